/*
 * Builds the app's confirm and choice dialogs. showApplyDialog asks before a friend request; on
 * confirm it either opens login or calls addFriend. addFriend posts the request through NewWebAPI
 * and, on code 200, updates one stored NearbyInfo row, sends a broadcast and saves a RecordInfo
 * for the target. ShowPictrueDialog chooses between camera and album. showSetInforDialog offers a
 * jump to the profile screen.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.activity.BaseUpPicActivity;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.set.SetInformationActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.RecordInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.CustomListDialog;
import com.calrotor.ydacommunity.view.uploadpics.AlbumUtil;

import java.util.Map;

@SuppressWarnings("deprecation")
public class DialogUtil {


    public static void showApplyDialog(final Context context, final boolean iscall,final NearbyInfo info) {
        // The self-check runs only when a user is logged in; with none, the dialog still opens and
        // confirming leads to login instead.
        if (UserData.getUser() != null)
            if (info.getUserId().equals(UserData.getUser().getUserId())) {
                Util.show("不能加自己为好友！");
                return;
            }
        CustomDialog dialog = new CustomDialog("好友申请", "是否申请加对方为好友？",
                context, "取消", "确定", null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These values are the same for every request: content and RECORDSTATUS go into
                // the saved RecordInfo, and rowUserId "1" selects which stored NearbyInfo row is
                // updated, not the target's own row.
                final String content = "向Ta发出一条好友申请";
                final int RECORDSTATUS=0;
                final String USERID="userdata_addfriend";
                final String rowUserId="1";
                // When iscall is true, confirming closes nothing and sends no request. With no
                // logged-in user it opens login instead, as the topic screens do.
                if (!iscall) {
                    if (UserData.getUser() == null)
                        Util.showIntent(context, LoginFrame.class);
                    else
                        addFriend(context,info,USERID, rowUserId,content,RECORDSTATUS);
                }
            }
        });
        dialog.show();
    }

    private static void addFriend(final Context context, final NearbyInfo info, final String userdata, final String rowUserId, final String content, final int RECORDSTATUS) {
        // Sends the target's userId with the current user's id and md5 password. It needs a
        // logged-in user, which the dialog checks before calling.
        NewWebAPI.getNewInstance().addFriend(info.getUserId(),UserData.getUser().getUserId(), UserData
                .getUser().getMd5Pwd(), new WebRequestCallBack() {
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result
                        .toString());
                String message = map.get("message");
                // Only code 200 counts as sent. Any other code shows the server's message, or
                // nothing when the message is empty.
                if (map.get("code").equals("200")) {
                    Util.show("请等待对方同意！");
                    try {
                        // Looks up the current user's stored row whose userId equals rowUserId.
                        // The time update, broadcast and RecordInfo save happen only if that row
                        // exists, so a successful request with no such row records nothing
                        // locally.
                        NearbyInfo minfo = DbUtils.create(App.getContext())
                                .findFirst(Selector.from(NearbyInfo.class).where(
                                        "myUserId", "=",
                                        UserData.getUser().getUserId()).and(
                                        "userId", "=", rowUserId));
                        if (minfo != null) {
                            minfo.setLoginTime(Configs.getNowTime());
                            DbUtils.create(App.getContext()).update(minfo);
                            String actionName = "com.yda.intent.im.recive";
                            Intent intent = new Intent(actionName);
                            context.sendBroadcast(intent);

                            // The record describes the target from info, not the looked-up row,
                            // and carries the fixed request text and status 0.
                            RecordInfo recordInfo = new RecordInfo();
                            recordInfo.setSignature(info
                                    .getSignature());
                            recordInfo.setName(info.getNickName());
                            recordInfo.setUserFace(info.getUserFace());
                            recordInfo.setTime(Configs.getNowTime());
                            recordInfo.setMessage(content);
                            recordInfo.setUserId(info.getUserId());
                            recordInfo.setRecordStatus(RECORDSTATUS);
                            DbUtils.create(App.getContext()).saveBindingId(recordInfo);

                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(message)) {
                    Util.show(message);
                }
            }
        });
    }

    /**
     * 弹窗选择拍照或从相册选取图片
     */
    public static void ShowPictrueDialog(final BaseUpPicActivity context,final int type){
        CustomListDialog dialog = new CustomListDialog(context, "请选择图片",
                new String[] { "拍照", "从相册中选取" },
                new CustomListDialog.OnItemClick() {

                    @Override
                    public void itemClick(AdapterView<?> parent, View parentView,
                                          int position, long id) {
                        // Position 0 is the camera item and 1 the album item, following the array
                        // order; type is passed on to the album picker unchanged.
                        switch (position) {
                            case 0:
                                context.photo();
                                break;
                            case 1:

                                AlbumUtil.gotoAlbum(context,null,type);
                                break;
                        }
                    }
                });
        dialog.show();
    }

    public static void showSetInforDialog(final Context context)
    {
        CustomDialog dialog = new CustomDialog("尚不可用", "完善资料后可用，是否马上去完善资料？",
                context, "取消", "确定", null, new View.OnClickListener() {
            // Only the confirm button is given an action: it opens SetInformationActivity.
            @Override
            public void onClick(View v) {
                Util.showIntent(context, SetInformationActivity.class);
            }
        });
        dialog.show();
    }

}
