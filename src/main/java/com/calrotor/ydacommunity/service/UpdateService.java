/*
 * Downloads a new APK in the background and shows its progress as a status-bar notification.
 * onStartCommand picks the source in one of two ways: an UpDateInfo passed as the "update" extra,
 * or else the result of Util.update() delivered through Util.asynTask. Util.update() must return a
 * String array holding the URL first and the version second. Both ways end in download(), which
 * posts a notification that cannot be cleared and then fetches the file with HttpUtils. While the
 * file loads, download() re-posts that notification now and then. When the download succeeds, it
 * turns the notification into one that installs the APK when tapped.
 */
package com.calrotor.ydacommunity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.UpDateInfo;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.Util;

import java.io.File;
import java.io.Serializable;

/**
 * 更新下载服务
 */
public class UpdateService extends Service {
    public static String TAG = UpdateService.class.getName();// TAG

    /**
     * Returned from onBind, so bound clients reach this instance through getService().
     */
    private UpdateBinder updateBinder = new UpdateBinder();// 服务接口
    /**
     * Notification id; it starts at 0 and is incremented before each download posts its
     * notification, so the first download uses 1.
     */
    private int id;

    /**
     * 服务创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 后台发布服务，下载新版本apk
     *
     * @param intent  通知
     * @param flags   服务状态
     * @param startId 服务ID
     */
    @SuppressWarnings("serial")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An explicit UpDateInfo takes priority. A null intent, which a sticky restart delivers,
        // falls to the online check below.
        if (intent != null && intent.hasExtra("update")) {
            UpDateInfo updateInfo = (UpDateInfo) intent.getSerializableExtra("update");
            download(updateInfo.getDownloadUrl(), updateInfo.getVersion(), updateInfo.getName(), "YdaPhone");
        } else {
            Util.asynTask(new IAsynTask() {
                @Override
                public Serializable run() {
                    return Util.update();
                }

                @Override
                public void updateUI(Serializable runData) {
                    String[] urlAndVersion = (String[]) runData;
                    // Only an array of at least two elements starts a download, with index 0 as
                    // the URL and index 1 as the version; a null or shorter result does nothing.
                    if (urlAndVersion != null && 2 <= urlAndVersion.length) {
                        download(urlAndVersion[0], urlAndVersion[1], "示例商城", "Mall");
                    }
                }
            });
        }
        // START_STICKY has the system recreate the service after it is killed, with a null intent
        // that takes the else branch.
        return Service.START_STICKY;
    }

    /**
     * 绑定服务时起作用
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return updateBinder;
    }

    /**
     * 接口，用于服务调用
     */
    public class UpdateBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    /**
     * 下载新版本apk文件
     *
     * @param downloadUrl apk文件地址
     * @param serVer      apk更新文件版本号
     * @param name        通知中显示的名称
     * @param apkName     apk文件名称
     */
    public void download(String downloadUrl, final String serVer, final String name, final String apkName) {
        LogUtils.e("tishi xiazai ");
        final Notification notification = new Notification(android.R.drawable.stat_sys_download, name + serVer
                + "版下载中...", System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // 下载过程中通知不可清除
        notification.flags = Notification.FLAG_NO_CLEAR;
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Incremented before notify so this download does not post over the previous one's id; the
        // callbacks below read the field again whenever they run.
        id++;
        manager.notify(id, notification);

        // The 10000 passed to HttpUtils is its connection timeout in milliseconds.
        HttpUtils util = new HttpUtils(10000);

        // The file is named apkName + serVer + ".apk", so YdaPhone with version 2.1 becomes
        // YdaPhone2.1.apk; the two false arguments turn off xUtils' autoResume and autoRename.
        util.download(downloadUrl, "/sdcard/yuanda/download/" + apkName + serVer + ".apk", false,
                false, new RequestCallBack<File>() {
                    // Bytes counted since the last notification refresh; each download's callback
                    // object keeps its own counter.
                    private long updateTotal = 0;

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Intent mIntent = new Intent();
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setAction(Intent.ACTION_VIEW);
                        // Points the notification at the downloaded file as a package archive, so
                        // tapping it opens the installer.
                        mIntent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                        PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.contentIntent = contentIntent;
                        notification.icon = R.drawable.ic_launcher;
                        notification.defaults = Notification.DEFAULT_SOUND;
                        // AUTO_CANCEL replaces NO_CLEAR, so the finished notification can be
                        // dismissed and vanishes when tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        manager.notify(id, notification);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // 累计达到100KB时刷新一次通知
                        updateTotal += current;
                        // 200 * 512 = 102400 bytes, the 100KB threshold. Callbacks reporting 40000
                        // and then 80000 sum to 120000, which is at least 102400, so the
                        // notification is re-posted and the counter resets to 0.
                        if (updateTotal >= (200 * 512l)) {
                            LogUtils.d(current + "/" + total);
                            manager.notify(id, notification);
                            updateTotal = 0;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Only the flags change, so the downloading text stays but the
                        // notification becomes dismissible.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        manager.notify(id, notification);
                    }

                });
    }

    /**
     * 引导用户安装新版本文件
     */
    public void instance(File file) {
        // Builds the same install intent as onSuccess but opens it at once; NEW_TASK is required
        // when a Service starts an activity.
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(mIntent);
    }
}
