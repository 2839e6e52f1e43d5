/* Stand-in for ShareSDK's OnekeyShare panel (not served by any registry): a share service stand-in. show()
   "picks" a platform (Wechat unless a test chose another with setPickedPlatform), builds the share parameters
   from the setters, hands them to the ShareContentCustomizeCallback the code set, if any, then reports the share
   as done ("分享成功" toast) on the main Looper. No network. The last share is kept for tests (getLastShare). */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private static volatile String pickedPlatform = "Wechat";
    private static volatile HashMap<String, Object> lastShare;

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;

    /** 测试用：show() 时"用户"选的平台名，默认 Wechat */
    public static void setPickedPlatform(String platformName) {
        pickedPlatform = platformName;
    }

    /** 测试用：最近一次分享的参数（含 platform），没有时为 null */
    public static HashMap<String, Object> getLastShare() {
        return lastShare;
    }

    /** 分享的心情（app 的 UserMessageBoard） */
    public void setMood(Object mood) {
        params.put("mood", mood);
    }

    public void setNotification(int icon, String title) {
        params.put("notificationIcon", icon);
        params.put("notificationTitle", title);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setAddress(String address) {
        params.put("address", address);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setVenueName(String venueName) {
        params.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        params.put("venueDescription", venueDescription);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /**
     * No panel appears here. The platform is the static pick, and the share always ends in the
     * success toast. The real panel lets the user choose a platform, and the share can fail or be
     * cancelled.
     */
    public void show(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Platform platform = new Platform(pickedPlatform);
        final Platform.ShareParams shareParams = new Platform.ShareParams(params);
        final ShareContentCustomizeCallback callback = customizeCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShare(platform, shareParams);
                }
                HashMap<String, Object> done = shareParams.toMap();
                done.put("platform", platform.getName());
                lastShare = done;
                Toast.makeText(appContext, "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
