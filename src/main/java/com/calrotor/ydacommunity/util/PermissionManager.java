/*
 * Checks a set of runtime permissions and requests the missing ones in a single call. checkPress
 * returns 0 when the device is below API 23 or every permission is already granted. Otherwise it
 * collects each denied permission, toasts group labels for those the system says need a rationale,
 * calls ApplyForPermissions and returns -1. The user's answer comes back later in the activity's
 * onRequestPermissionsResult, tagged with requestCode.
 */
package com.calrotor.ydacommunity.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    //申请多个权限
    /**
     * 检查权限
     * @param permissions 检查权限的数组
     * @param requestCode 回调
     * @param activity  当前的activity对象
     * @return 如果是-1,那么就需要申请权限，注意！
     *          如果是0，那么就是6.0以下或者都可以使用的
     */
    public int checkPress(String[] permissions, int requestCode, Context activity) {
        List<String> needRequestPermissonList = new ArrayList();
        Log.e("权限检查", "1");
        // The method returns 0 only when this count equals permissions.length, so an empty array
        // also returns 0 and requests nothing.
        int grantedCount=0;
        // Gets one label per denied permission, each ending in a separator. For example,
        // READ_CALENDAR and WRITE_CALENDAR together add the calendar label twice.
        String MSG="";
        // Below API 23, permissions are granted at install time, so no check runs and the method
        // falls through to return 0.
        if (Build.VERSION.SDK_INT < 23) {
        } else {
            //遍历检查所有权限
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    // This is true when the user denied the permission before without choosing not
                    // to ask again. The context must be an Activity for this cast to work. Both
                    // branches add the permission to the list, so the rationale only affects the
                    // toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) activity,
                            permission)) {
                        // Permissions not listed here add no label but are still requested.
                        switch (permission){
                            case Manifest.permission.READ_CALENDAR:
                            case Manifest.permission.WRITE_CALENDAR:
                                MSG+="读写日历、";
                                break;
                            case Manifest.permission.CAMERA:
                                MSG+="相机权限、";
                                break;
                            case Manifest.permission.READ_CONTACTS:
                            case Manifest.permission.WRITE_CONTACTS:
                            case Manifest.permission.GET_ACCOUNTS:
                                MSG+="读取联系人权限、";
                                break;
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                MSG+="获取位置权限、";
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                MSG+="获取麦克风权限、";
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                            case Manifest.permission.CALL_PHONE:
                            case Manifest.permission.READ_CALL_LOG:
                            case Manifest.permission.WRITE_CALL_LOG:
                            case Manifest.permission.ADD_VOICEMAIL:
                            case Manifest.permission.USE_SIP:
                            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                                MSG+="获取打电话权限、";
                                break;
                            case Manifest.permission.BODY_SENSORS:
                                MSG+="获取传感器权限、";
                                break;
                            case Manifest.permission.SEND_SMS:
                            case Manifest.permission.RECEIVE_SMS:
                            case Manifest.permission.READ_SMS:
                            case Manifest.permission.RECEIVE_WAP_PUSH:
                            case Manifest.permission.RECEIVE_MMS:
                                MSG+="获取读取短信权限、";
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                MSG+="获取读取文件权限、";
                                break;
                        }

                        needRequestPermissonList.add(permission);

                    } else {
                        needRequestPermissonList.add(permission);
                    }
                }else {
                    grantedCount++;
                }
            }

            //权限检查
            if (grantedCount==permissions.length){
                return 0;
            }else {
                // The toast shows the joined labels, including the trailing separator.
                if (!MSG.equals("")){
                    Toast.makeText(activity,MSG,Toast.LENGTH_SHORT).show();
                }
                // Reaching this point means at least one permission was not granted, and each such
                // permission was added, so the list is not empty and -1 is returned.
                if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
                    Log.e("权限检查", "6");
                    ApplyForPermissions(needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), requestCode, activity);
                    return -1;
                }
            }

        }
        // Reached only below API 23, where no request is made.
        return 0;
    }

    //申请权限
    public void ApplyForPermissions(String[] permissions, final int code, Context activity) {
        //申请权限，code为回调结果的判定标识，为了区分结果是谁申请的。返回rusult里面自己判断就是了。
        ActivityCompat.requestPermissions((Activity) activity, permissions, code);
    }
}
