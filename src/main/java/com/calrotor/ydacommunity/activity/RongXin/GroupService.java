/*
 * Lazily created singleton that wraps the SDK group manager to send requests to join a group. Each
 * join request first replaces the held manager with whatever SDKCoreHelper returns at that moment,
 * then calls joinGroup. The outcome arrives asynchronously and goes to an optional listener: true
 * for code 200 or 590017, false for anything else, with failure toasts.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import android.util.Log;

import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.ToastUtil;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

public class GroupService {

    private static GroupService sInstance;
    private ECGroupManager mGroupManager;

    private GroupService() {
        mGroupManager = SDKCoreHelper.getECGroupManager();
    }

    /**
     * Creates the single instance on first use; there is no locking, so concurrent first calls
     * could each build one.
     */
    private static GroupService getInstance() {
        if(sInstance == null) {
            sInstance = new GroupService();
        }
        return sInstance;
    }
    private static void refreshGroupManager() {
        GroupService groupService = getInstance();
        groupService.mGroupManager = SDKCoreHelper.getECGroupManager();
    }

    public interface OnApplyGroupCallbackListener {
        void onApplyGroup(boolean action);
    }

    /**
     * 发布申请入群请求
     */
    public static void applyGroup(final String groupId, String declare
            , final OnApplyGroupCallbackListener l) {
        // Refreshing here means the join uses the manager SDKCoreHelper returns now, not the one
        // captured when the singleton was built.
        refreshGroupManager();
        getInstance().mGroupManager.joinGroup(groupId, declare, new ECGroupManager.OnJoinGroupListener() {
            @Override
            public void onJoinGroupComplete(ECError error, String groupId) {
                // Both 200 and 590017 count as success and notify the listener with true; the log
                // line is written in either case.
                if(getInstance().isSuccess(error) || 590017 == error.errorCode) {
                    Log.e("群组", error.errorCode + "群组成员已经存在了" + groupId);
                    if(l != null) {
                        l.onApplyGroup(true);
                    }
                    return;
                }
                if(590010 == error.errorCode) {
                    ToastUtil.showMessage("群组不存在" + " 申请加入群组失败["+ error.errorCode +"]");
                }
                // The generic failure toast and the false callback happen only when a listener is
                // set, so a 590010 error with a listener shows two toasts and one without shows
                // one.
                if(l != null) {
                    if(error != null) {
                        ToastUtil.showMessage("申请加入群组失败["+ error.errorCode +"]");
                    }
                    l.onApplyGroup(false);
                    return;
                }
            }
        });

    }

    private boolean isSuccess(ECError error) {
        if(error.errorCode == 200) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for every groupId and does nothing else.
     */
    public static int delGroup(String groupId) {
        return -1;
    }
}
