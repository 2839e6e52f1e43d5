/*
 * Posts each dynamic from a started service. onStartCommand counts the posting in sending and
 * calls send, which uploads any local images first; addDynamic then builds the form and posts it
 * off the main thread through Util.asynTask. Every path ends in finish, which updates the stored
 * row, shows a toast, broadcasts the result inside the app package and decrements sending. The
 * service stops itself only when that count reaches zero. A start with no DynamicInfo only checks
 * whether the service is idle.
 */
package com.calrotor.ydacommunity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.UpLoadPicUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台发布动态（心情）。
 * <p/>
 * 以 action TAG 启动，extra "DynamicInfo" 是已存入 xUtils 库的一条待发动态（send_type 为发送中）。
 * 先把 files 里的本地图片经 UpLoadPicUtil 上传，再以 /addUserMessageBoard 发布；
 * 完成后把库里这一行的 send_type 改为发送完成或发送失败，
 * 并发出广播 "com.yda.action.dynamic.wait"：
 * extra "success" 为 "success"（成功）或服务器的提示（失败），
 * "id" 为这条动态在库里的 id（5 分钟内重复发布被服务器拒绝时为 "707"），
 * "type" 为新的 send_type。
 */
public class DynamicService extends Service {

    public static final String TAG = DynamicService.class.getName();

    /** 动态发送状态变化的广播 */
    public static final String ACTION_WAIT = "com.yda.action.dynamic.wait";

    /** 服务器拒绝（5 分钟内只能发布一条动态）时的应答码 */
    private static final String CODE_TOO_OFTEN = "707";

    /** 正在发送的动态数，全部结束后停止服务 */
    private int sending = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra posts nothing. START_NOT_STICKY keeps the system from
        // restarting the service with a null intent after it is killed.
        DynamicInfo info = intent == null ? null : (DynamicInfo) intent.getSerializableExtra("DynamicInfo");
        if (info == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        Log.e(TAG, "发布动态 id=" + info.getId());
        sending++;
        send(info);
        return START_NOT_STICKY;
    }

    /**
     * 有图片先上传图片，再发布
     */
    private void send(final DynamicInfo info) {
        String[] localFiles = getLocalFiles(info.getFiles());
        // With no local images the upload step is skipped and files is sent as an empty string.
        if (localFiles.length == 0) {
            addDynamic(info, "");
            return;
        }
        UpLoadPicUtil.uploadImageFromLocalFiles(localFiles, new UpLoadPicUtil.UpLoadPicCallBack() {
            @Override
            public void success(String fileNames) {
                // The names produced by UpLoadPicUtil are sent unchanged as the files parameter.
                addDynamic(info, fileNames);
            }

            @Override
            public void fail() {
                // An upload failure ends the posting without contacting the board; the broadcast
                // id is the row id.
                finish(info, UserMessageBoard.type_fail, "图片上传失败，请重发！", String.valueOf(info.getId()));
            }
        });
    }

    /**
     * 发布页存的路径以 "|,|" 分隔，每个带 "file:/" 前缀，如 "file://sdcard/a.jpg|,|"
     */
    private static String[] getLocalFiles(String files) {
        List<String> paths = new ArrayList<String>();
        if (!TextUtils.isEmpty(files)) {
            for (String path : files.replace("file:/", "").split("\\|,\\|")) {
                if (!TextUtils.isEmpty(path.trim())) {
                    paths.add(path.trim());
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * 发布到留言板
     *
     * @param fileNames 上传后的图片名（UpLoadPicUtil 的结果），无图为 ""
     */
    private void addDynamic(final DynamicInfo info, final String fileNames) {
        // The user is read on the calling thread before the task starts; with no logged-in user
        // the posting fails without any network call.
        final User user = UserData.getUser();
        if (user == null) {
            finish(info, UserMessageBoard.type_fail, "对不起，请先登录！", String.valueOf(info.getId()));
            return;
        }
        Util.asynTask(new IAsynTask() {
            @Override
            public Serializable run() {
                String city = "";
                // 与动态页一致：允许显示城市时才带上城市
                if (Configs.isDisplayCity) {
                    // The stored city wins; if it is empty, Configs.province and Configs.city are
                    // joined with no separator. With isDisplayCity off, an empty city is sent.
                    city = TextUtils.isEmpty(info.getCity()) ? Configs.province + Configs.city : info.getCity();
                }
                // Falls back to the logged-in user's id when the dynamic carries none.
                String userId = TextUtils.isEmpty(info.getUserId()) ? user.getUserId() : info.getUserId();
                StringBuilder query = new StringBuilder();
                // Each value is URL-encoded so that "&" or "=" in the message can't split the
                // form. forward is always -1.
                query.append("userId=").append(encodeParam(userId))
                        .append("&message=").append(encodeParam(info.getContent()))
                        .append("&files=").append(encodeParam(fileNames))
                        .append("&forward=-1")
                        .append("&userPaw=").append(encodeParam(user.getMd5Pwd()))
                        .append("&city=").append(encodeParam(city));
                // 在话题里发布的动态带上话题 id
                if (!TextUtils.isEmpty(info.getTypeId())) {
                    query.append("&typeId=").append(encodeParam(info.getTypeId()));
                }
                // getPlan returns null on a network error, and updateUI receives that null as
                // runData.
                return new Web("/addUserMessageBoard", query.toString()).getPlan();
            }

            @Override
            public void updateUI(Serializable runData) {
                String result = runData == null ? "" : runData.toString();
                // Success is a substring test, so any reply that contains "success" anywhere
                // counts as success.
                if (result.contains("success")) {
                    finish(info, UserMessageBoard.type_finish, "success", String.valueOf(info.getId()));
                } else {
                    String message = result;
                    String id = String.valueOf(info.getId());
                    // For example, the reply {"code":"707","message":"..."} gives the server's
                    // message and the broadcast id "707". A plain-text reply falls into the catch
                    // and keeps the raw text. A null reply becomes "" and gets the generic network
                    // message below.
                    try {
                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            if (!TextUtils.isEmpty(json.getString("message"))) {
                                message = json.getString("message");
                            }
                            if (CODE_TOO_OFTEN.equals(json.getString("code"))) {
                                id = CODE_TOO_OFTEN;
                            }
                        }
                    } catch (Exception e) {
                        // 应答不是 JSON，按原文提示
                    }
                    if (TextUtils.isEmpty(message)) {
                        message = "网络异常，发布失败！";
                    }
                    finish(info, UserMessageBoard.type_fail, message, id);
                }
            }
        });
    }

    /**
     * 更新库里的这条动态并广播结果
     *
     * @param type    新的 send_type
     * @param success 成功为 "success"，否则为提示
     * @param id      广播的 "id"
     */
    private void finish(DynamicInfo info, int type, String success, String id) {
        // The in-memory object is updated too, then the row is reloaded by id and saved. If the
        // row no longer exists, only the toast and the broadcast happen.
        info.setSend_type(type);
        DbUtils db = DbUtils.create(getApplicationContext());
        try {
            DynamicInfo stored = db.findById(DynamicInfo.class, info.getId());
            if (stored != null) {
                stored.setSend_type(type);
                db.update(stored);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (type == UserMessageBoard.type_finish) {
            Util.show("发布成功");
        } else {
            Util.show(success);
        }

        Intent intent = new Intent(ACTION_WAIT);
        intent.putExtra("success", success);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        // Limits delivery to receivers inside this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // Decremented only after the broadcast, so receivers get the result before the service can
        // stop.
        sending--;
        stopIfIdle();
    }

    private void stopIfIdle() {
        // Resetting to zero means an extra stray call can't push the counter negative and block a
        // later stop.
        if (sending <= 0) {
            sending = 0;
            stopSelf();
        }
    }

    private static String encodeParam(String value) {
        try {
            // UTF-8 is always supported, so this branch isn't reached. A null value is encoded as
            // "", which sends the key with an empty value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
