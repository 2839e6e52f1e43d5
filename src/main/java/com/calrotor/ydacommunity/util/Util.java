/*
 * Static helpers shared by the screens: toasts and progress dialogs, intent launching, number and
 * time parsing and formatting, bitmap loading and shaping, voice playback, image-upload keys,
 * login with an MD5 password, and version checks. Shared state lives in static fields. These are a
 * main-thread Handler that every background result passes through, a cached daemon thread pool
 * behind asynTask, and the single MediaPlayer for voice clips, guarded by the class lock. Network
 * work goes through NewWebAPI callbacks or, for blocking reads, through Web; the blocking helpers
 * must run off the main thread.
 */
package com.calrotor.ydacommunity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.model.UpDateInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.UpdateService;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.progress.CustomProgress;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * 应用的通用工具：提示、跳转、尺寸、时间、图片、网络、更新检查等。
 */
public class Util {

    private static final String TAG = "Util";

    /** 本应用的版本号（与 AndroidManifest 的 versionName 一致），用于更新检查和首次运行判断 */
    public static String version = "1.0";

    /** 由其他应用（远大创业）带登录信息打开时的账号、MD5 密码和标记 */
    public static String isothername;
    public static String isotherpass;
    public static boolean isotherapp = false;

    /** 图片上传接口的密钥种子：userKeyPwd = md5(userKey + 种子) */
    private static final String USER_KEY_SEED = "ydacommunity";

    /**
     * Handler on the main looper; worker results in asynTask and animation stops in stopAnimation
     * are posted through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A cached pool reuses idle threads and creates new ones as tasks arrive, with no upper bound
     * on the thread count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int n = 0;

        // synchronized so that threads created concurrently still get distinct numbers in their
        // names.
        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Util-asyn-" + (++n));
            // Daemon threads do not keep the process alive when only background tasks remain.
            t.setDaemon(true);
            return t;
        }
    });

    /** 语音消息播放器（同一时间只放一条） */
    private static MediaPlayer soundPlayer;

    // ------------------------------------------------------------------ 提示

    /** 在主线程弹出短提示 */
    public static void show(final String message) {
        show(message, App.getContext());
    }

    public static void show(final String message, final Context context) {
        if (message == null) {
            return;
        }
        // A null context falls back to the application context, so toasts still show from non-UI
        // code.
        final Context ctx = context != null ? context : App.getContext();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        };
        // Runs inline on the main thread and otherwise posts, because Toast.makeText needs a
        // Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** 显示一个不可多开的进度框 */
    public static void showProgress(String message, Context context) {
        CustomProgress.showProgressDialog(context, message);
    }

    public static void closeProgress() {
        CustomProgress.hideProgressDialog();
    }

    // ------------------------------------------------------------------ 判断

    /** null、空白串和文字 "null" 视为空；空集合也视为空 */
    public static boolean isNull(Object o) {
        if (o == null) {
            return true;
        }
        // Collections are checked for emptiness before toString; otherwise an empty list would
        // print as "[]" and count as non-empty.
        if (o instanceof java.util.Collection) {
            return ((java.util.Collection<?>) o).isEmpty();
        }
        String s = o.toString().trim();
        // For example, "  NULL " trims to "NULL" and counts as empty, while "0" does not.
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static boolean isInt(String s) {
        // For example, " -12 " is an int, but "1.5" and "+3" are not.
        return s != null && s.trim().matches("-?\\d+");
    }

    /** 转 int，空或非数字得 0 */
    public static int getInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                // Fallback for decimal text: "3.9" parses as a double and truncates to 3.
                // Overflowing text such as "3000000000" also lands here, and the cast clamps it to
                // Integer.MAX_VALUE.
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isPhoneNumber(String phone) {
        // The second digit must be 3 to 9, so "12345678901" fails while "13812345678" passes.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
    }

    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) App.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when there is no active network, which counts as
            // offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** 是否装有指定包名的应用 */
    public static boolean isInstall(String packageName) {
        try {
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ 跳转

    public static void showIntent(Context context, Class<?> cls) {
        showIntent(context, cls, null, null);
    }

    /** 打开 cls，names[i] 对应 values[i] 作为 extra */
    public static void showIntent(Context context, Class<?> cls, String[] names, Serializable[] values) {
        Context ctx = context != null ? context : App.getContext();
        Intent intent = new Intent(ctx, cls);
        if (names != null && values != null) {
            // Pairing stops at the shorter array, so extra names or values are ignored.
            for (int i = 0; i < names.length && i < values.length; i++) {
                intent.putExtra(names[i], values[i]);
            }
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise the platform throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** 拨号界面（号码由用户确认后拨出） */
    public static void doPhone(String phone, Context context) {
        if (isNull(phone)) {
            show("对不起该用户还没有绑定电话！");
            return;
        }
        Context ctx = context != null ? context : App.getContext();
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** 关闭本应用：结束当前界面及其下方同一任务的界面 */
    public static void close() {
        Activity activity = App.getContext().getmActivity();
        if (activity != null && !activity.isFinishing()) {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            activity.finishAffinity();
        }
    }

    // ------------------------------------------------------------------ 视图

    public static View getIdView(int id, View parent) {
        return parent.findViewById(id);
    }

    public static View getIdView(int id, Activity activity) {
        return activity.findViewById(id);
    }

    public static TextView getTextView(int id, Activity activity) {
        return (TextView) activity.findViewById(id);
    }

    public static EditText getEditText(int id, Activity activity) {
        return (EditText) activity.findViewById(id);
    }

    public static Button getButton(int id, Activity activity) {
        return (Button) activity.findViewById(id);
    }

    public static RadioButton getRadioButton(int id, Activity activity) {
        return (RadioButton) activity.findViewById(id);
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dpToPx(float dp) {
        float density = App.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    // ------------------------------------------------------------------ 文本

    /** 显示用的账号：去掉账号末尾的 "_p" 标记 */
    public static String getNo_pUserId(String userId) {
        if (userId == null) {
            return null;
        }
        if (userId.endsWith("_p")) {
            // For example, "abc_p" becomes "abc"; ids without the suffix come back unchanged.
            return userId.substring(0, userId.length() - 2);
        }
        return userId;
    }

    /** 文件扩展名（不含点），没有扩展名时返回原名，null 返回 "" */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // A missing or trailing dot returns the whole name: "a.tar.gz" gives "gz", while "readme"
        // and "file." come back as given.
        if (dot > -1 && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return filename;
    }

    /** 把文字按 UTF-8 编码成可放进查询串的形式 */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset, so this branch is not expected to run.
            return text;
        }
    }

    // ------------------------------------------------------------------ 时间

    /** 把 time 从 fromPattern 转成 toPattern；解析不了时原样返回 */
    public static String formatDateTime(String fromPattern, String toPattern, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them over, sending
            // them to the return-as-is branch.
            from.setLenient(false);
            Date date = from.parse(time.trim());
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException covers a malformed pattern string.
            return time;
        }
    }

    private static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        // Longer patterns come first because parse ignores trailing text. "yyyy-MM-dd" tried first
        // on "2020-01-02 08:30" would drop the time; in this order the third pattern matches it.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        // Digit-only text is taken as an epoch timestamp: 10 digits are seconds and are scaled by
        // 1000, while 11 to 13 digits are used as milliseconds.
        if (t.matches("\\d{10,13}")) {
            long ms = Long.parseLong(t);
            return new Date(t.length() == 10 ? ms * 1000 : ms);
        }
        return null;
    }

    /**
     * 最近登录时间："yyyy-MM-dd HH:mm:ss" 变成 "刚刚"、"N分钟前"、"N小时前"、"N天前"，一个月以上为日期；
     * 空串或无法解析得 ""。
     */
    public static String getRecentTime(String time) {
        Date date = parseTime(time);
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A future time has a negative diff and also lands here.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        long minutes = diff / (60 * 1000L);
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // Each unit truncates, so a 125-minute gap shows as 2 hours.
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        // From 30 days on, the absolute date is shown instead of a count.
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 友好时间：今天的显示 "刚刚/N分钟前/N小时前"，昨天 "昨天 HH:mm"，前天 "前天 HH:mm"，
     * 一周内 "N天前"，今年内 "MM-dd HH:mm"，更早 "yyyy-MM-dd"；空串或无法解析得 ""。
     */
    public static String friendly_time(String time) {
        Date date = parseTime(time);
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // A time earlier today gives relative minutes or hours; a future time today falls through
        // to the later branches.
        if (diff >= 0 && isSameDay(today, then)) {
            if (diff < 60 * 1000L) {
                return "刚刚";
            }
            if (diff < 60 * 60 * 1000L) {
                return diff / (60 * 1000L) + "分钟前";
            }
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar c = Calendar.getInstance();
        // c starts at now and steps back one calendar day at a time, so the next checks compare
        // calendar days rather than 24-hour spans.
        c.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.CHINA);
        if (isSameDay(c, then)) {
            return "昨天 " + hm.format(date);
        }
        c.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(c, then)) {
            return "前天 " + hm.format(date);
        }
        long days = diff / (24 * 60 * 60 * 1000L);
        if (diff > 0 && days < 7) {
            // This is reached only for times at least three calendar days back, which can still be
            // under 72 hours. Something from 23:00 three days ago, seen at 08:00, is 57 hours old,
            // so days is 2 and it shows as 3天前.
            return (days < 3 ? 3 : days) + "天前";
        }
        // Older than a week but within this calendar year shows month, day and time; earlier years
        // show the date only.
        if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ------------------------------------------------------------------ 异步

    /** run() 在后台线程执行，其结果交给主线程的 updateUI() */
    public static void asynTask(final IAsynTask task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Serializable data = null;
                try {
                    // If run throws, updateUI still runs, but with null, so callers must treat
                    // null as failure.
                    data = task.run();
                } catch (Throwable e) {
                    Log.e(TAG, "asynTask run failed", e);
                }
                final Serializable result = data;
                // updateUI always runs on the main thread, after run has finished or failed.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        task.updateUI(result);
                    }
                });
            }
        });
    }

    /** 同 asynTask(task)，执行期间显示带 message 的进度框 */
    public static void asynTask(Context context, String message, final IAsynTask task) {
        // The dialog is built and shown on the calling thread before the task is queued.
        final CustomProgress progress = new CustomProgress(context != null ? context : App.getContext(), message);
        try {
            progress.show();
        } catch (Exception e) {
            // A dialog that cannot be shown is only logged; the task still runs.
            Log.e(TAG, "progress not shown", e);
        }
        asynTask(new IAsynTask() {
            @Override
            public Serializable run() {
                return task.run();
            }

            @Override
            public void updateUI(Serializable runData) {
                try {
                    // The dialog is dismissed before the caller's updateUI, so new UI opened there
                    // is not covered by it.
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "progress not dismissed", e);
                }
                task.updateUI(runData);
            }
        });
    }

    // ------------------------------------------------------------------ 图片

    /**
     * 取图片：http(s) 地址从网络下载，其余当作本地文件路径；按边长不超过 1280 采样。失败返回 null。
     * 须在后台线程调用（下载会阻塞）。
     */
    public static Bitmap getBitmapByNetWork(String path) {
        if (isNull(path)) {
            return null;
        }
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                // 10 s to connect and 20 s per read; a timeout throws and ends in the null return.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                InputStream in = conn.getInputStream();
                // The whole body is buffered because decodeByteArray runs twice, once for bounds
                // and once for pixels, and a network stream can be read only once.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                conn.disconnect();
                byte[] data = out.toByteArray();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight, without allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, 1280);
                opts.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
            String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
            if (!new File(file).exists()) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, 1280);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file, opts);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapByNetWork " + path, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getBitmapByNetWork out of memory " + path);
            return null;
        }
    }

    private static int sampleSize(int w, int h, int max) {
        int sample = 1;
        // Doubles the sample until both sides fit within max. For 4000x3000 with max 1280 it goes
        // 1, 2, then 4 (1000x750), so the result is 4.
        while (w / sample > max || h / sample > max) {
            sample *= 2;
        }
        return sample;
    }

    /** 质量压缩到约 100KB 以内 */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down by 10 while the JPEG is over 100 KB and stops at 10 even if the file
        // is still larger. Integer division lets up to 101 KB pass: 103,000 bytes counts as 100
        // KB.
        while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is the decoded JPEG, so transparency is lost; if decoding fails, the original
        // bitmap is returned.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap != null ? bitmap : image;
    }

    /** 缩放到 width x height */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Passing true smooths the scaled pixels; the aspect ratio is not preserved.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 圆角为 radius 像素的图片 */
    public static Bitmap getRectBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // The output is a new ARGB_8888 bitmap of the same size, so its corners can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The rounded rectangle acts as an opaque mask, and its colour never shows in the result.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the bitmap only where the mask was drawn, so the corners outside it stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly, so changes to the returned bitmap
        // affect the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A missing intrinsic size, as with a ColorDrawable, falls back to 1 pixel.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ------------------------------------------------------------------ 声音

    /** 播放语音消息，放完（或失败）时停住动画 */
    public static void playSound(String path, final AnimationDrawable animation) {
        // The class lock orders starting a clip against the completion listener clearing
        // soundPlayer, so only the latest player is tracked.
        synchronized (Util.class) {
            if (soundPlayer != null) {
                try {
                    // stop may throw if the player never started; that is ignored so the player
                    // still gets released.
                    soundPlayer.stop();
                } catch (Exception e) {
                    // 已停止
                }
                soundPlayer.release();
                soundPlayer = null;
            }
            final MediaPlayer player = new MediaPlayer();
            soundPlayer = player;
            MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAnimation(animation);
                    synchronized (Util.class) {
                        // The field is cleared only if no newer clip has replaced this player
                        // since it started.
                        if (soundPlayer == player) {
                            soundPlayer = null;
                        }
                    }
                    mp.release();
                }
            };
            player.setOnCompletionListener(done);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAnimation(animation);
                    // Returning false makes MediaPlayer call onCompletion afterwards, which
                    // releases the player.
                    return false;
                }
            });
            try {
                player.setDataSource(path);
                // prepare is synchronous and blocks the calling thread until the source is ready.
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.e(TAG, "playSound " + path, e);
                // A bad path or a failed prepare goes through the same completion path, so the
                // animation stops and the player is released.
                done.onCompletion(player);
            }
        }
    }

    private static void stopAnimation(final AnimationDrawable animation) {
        if (animation == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                // Selecting frame 0 resets the animation to its first frame.
                animation.selectDrawable(0);
            }
        });
    }

    // ------------------------------------------------------------------ 语音识别

    /** 打开语音识别对话框，结果交给 listener.onResults（"results_recognition"） */
    public static void startVoiceRecognition(Context context, DialogRecognitionListener listener) {
        Bundle params = new Bundle();
        // BCP 47 tag for Mandarin written in simplified characters in mainland China.
        params.putString("language", "cmn-Hans-CN");
        BaiduASRDigitalDialog dialog = new BaiduASRDigitalDialog(context, params);
        dialog.setDialogRecognitionListener(listener);
        dialog.show();
    }

    // ------------------------------------------------------------------ 图片上传密钥

    /** 图片上传接口的 userKey："yda" + yyyyMMddHHmmss */
    public static String getUSER_KEY(Date date) {
        // Keys have one-second precision, so two calls in the same second give the same key.
        return "yda" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }

    /** 图片上传接口的 userKeyPwd：md5(userKey + "ydacommunity")，小写十六进制 */
    public static String getUSER_KEYPWD(Date date) {
        // Pass the same Date to both methods; separate fresh Dates could fall in different
        // seconds, and then the key and password would not match.
        return md5(getUSER_KEY(date) + USER_KEY_SEED);
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // With b & 0xff, %02x gives two lowercase digits per byte, unlike the uppercase
                // MD5 class: byte 0x0A becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ 登录

    /** 忘记密码页的 "收不到验证码" 说明 */
    public static void showConnotYzm(Activity activity) {
        new CustomDialog("收不到验证码？",
                "1. 请确认手机号填写正确，且已绑定本账号；\n"
                        + "2. 请检查短信是否被手机安全软件拦截；\n"
                        + "3. 验证码可能延迟到达，请稍候 60 秒后再重新获取；\n"
                        + "4. 仍然收不到请联系客服。",
                activity, "知道了", null, null, null).show();
    }

    /**
     * 用 MD5 密码登录（由其他应用带账号打开时）：成功后保存用户并连接 IM，与登录页一致。
     */
    public static void doLogin(final Context context, final String userId, final String md5Pwd,
                               final boolean showProgress) {
        // Without both an account and a password the method returns silently, with no message.
        if (isNull(userId) || isNull(md5Pwd)) {
            return;
        }
        if (showProgress && context != null) {
            CustomProgress.showProgressDialog(context, "登录中...");
        }
        NewWebAPI.getNewInstance().doLogin(userId, md5Pwd, "", "", "", "", "", "",
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // A null or empty result is reported as a timeout.
                        if (isNull(result)) {
                            show("网络超时，请重试！");
                            return;
                        }
                        JSONObject json = JSON.parseObject(result.toString());
                        // Any code other than 200 shows the server's message and stops before
                        // anything is saved.
                        if (200 != json.getIntValue("code")) {
                            show(json.getString("message"));
                            return;
                        }
                        User user = JSON.parseObject(result.toString(), User.class);
                        user.setMd5Pwd(md5Pwd);
                        // userNo becomes the numeric id only when it is all digits; otherwise id
                        // keeps its parsed value.
                        if (!isNull(user.getUserNo()) && isInt(user.getUserNo())) {
                            user.setId(Long.parseLong(user.getUserNo()));
                        }
                        user.setSubAccountSid(json.getString("subAccountSid"));
                        UserData.setUser(user);
                        DbUtils dbUtils = DbUtils.create(App.getContext());
                        try {
                            // Existing rows are deleted first, so the local table holds only this
                            // user.
                            dbUtils.deleteAll(User.class);
                            dbUtils.save(user);
                        } catch (DbException e) {
                            Log.e(TAG, "doLogin save user", e);
                        }
                        // IM setup runs only after the user is stored in UserData and in the
                        // database.
                        SDKCoreHelper.init(App.getContext());
                    }

                    @Override
                    public void fail(Throwable e) {
                        super.fail(e);
                        show("登录失败，请重试！");
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        // The dialog is hidden only when this call asked for one.
                        if (showProgress) {
                            CustomProgress.hideProgressDialog();
                        }
                    }
                });
    }

    /** 推送别名设置成功后记下别名（推送统计用） */
    public static void getTotalData(Context context, String alias) {
        Log.i(TAG, "push alias " + alias);
        // A null alias is stored as an empty string, which is also what a read returns for a
        // missing key.
        SharedPreferencesUtils.setSharedPreferencesString("push_alias", alias == null ? "" : alias);
    }

    // ------------------------------------------------------------------ 更新

    /**
     * 检查新版本。tv 不为空时只在 tv 上写出检查结果；否则有新版本时询问是否下载（下载由 UpdateService
     * 完成），没有新版本且 isShow 时提示已是最新。
     */
    public static void ydaupdate(final Context context, final boolean isShow, final TextView tv) {
        if (isShow) {
            show("正在检查新版本...");
        }
        NewWebAPI.getNewInstance().getWebRequest("/Version.aspx?call=getVersion", new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                // parseVersion returns null for any failed or malformed reply; a valid item is
                // then bound to UpDateInfo by round-tripping through JSON text.
                final JSONObject item = parseVersion(result);
                final UpDateInfo info = item == null ? null : JSON.parseObject(item.toJSONString(), UpDateInfo.class);
                if (info == null) {
                    if (tv != null) {
                        tv.setText("当前版本 v" + version);
                    } else if (isShow) {
                        show("检查更新失败，请稍后再试！");
                    }
                    return;
                }
                // Comparison is numeric per part, so "1.10" counts as newer than "1.9".
                boolean newer = compareVersion(info.getVersion(), version) > 0;
                if (tv != null) {
                    tv.setText(newer ? "发现新版本 v" + info.getVersion() : "已是最新版本 v" + version);
                    return;
                }
                if (!newer) {
                    if (isShow) {
                        show("当前已是最新版本！");
                    }
                    return;
                }
                // No dialog is shown on an activity that is already finishing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new CustomDialog("发现新版本 v" + info.getVersion(),
                        isNull(item.getString("desc")) ? "是否下载更新？" : item.getString("desc") + "\n是否下载更新？",
                        context, "以后再说", "立即更新", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UpdateService.class);
                        // The whole UpDateInfo travels to UpdateService as an extra.
                        intent.putExtra("update", info);
                        context.startService(intent);
                        show("正在后台下载新版本...");
                    }
                }).show();
            }

            @Override
            public void fail(Throwable e) {
                super.fail(e);
                if (tv != null) {
                    tv.setText("当前版本 v" + version);
                } else if (isShow) {
                    show("检查更新失败，请稍后再试！");
                }
            }
        });
    }

    /** 下载远大创业（商城）应用：调用方已启动 UpdateService（它调 update() 取地址并下载），这里只作提示 */
    public static void ydaupchuanye(Context context, boolean isShow) {
        // Only the toast happens here; this method starts no download.
        if (isShow) {
            show("正在后台下载远大创业...");
        }
    }

    /**
     * 取远大创业（商城）应用的最新安装包：返回 {下载地址, 版本号}，失败返回 null。阻塞，须在后台线程调用。
     */
    public static String[] update() {
        try {
            String text = new Web("/Version.aspx", "call=getVersion&app=chuangye").getPlan();
            JSONObject item = parseVersion(text);
            // A reply without a download url counts as failure even when a version is present.
            if (item == null || isNull(item.getString("downloadUrl"))) {
                return null;
            }
            // Index 0 holds the download url and index 1 the version.
            return new String[]{item.getString("downloadUrl"), item.getString("version")};
        } catch (Exception e) {
            Log.e(TAG, "update", e);
            return null;
        }
    }

    /** 服务器回复 {code:200, message, list:{version, downloadUrl, name, desc}}（list 也可是只有一项的数组） */
    private static JSONObject parseVersion(Object result) {
        if (isNull(result)) {
            return null;
        }
        try {
            JSONObject json = JSON.parseObject(result.toString());
            if (json == null || 200 != json.getIntValue("code")) {
                return null;
            }
            Object list = json.get("list");
            JSONObject item = null;
            // list may be an array, in which case only its first entry is used, or a single
            // object; anything else yields null.
            if (list instanceof JSONArray) {
                JSONArray array = (JSONArray) list;
                if (array.size() > 0) {
                    item = array.getJSONObject(0);
                }
            } else if (list instanceof JSONObject) {
                item = (JSONObject) list;
            }
            // An entry without a version is rejected, so compareVersion always receives a
            // non-blank server version.
            if (item == null || isNull(item.getString("version"))) {
                return null;
            }
            return item;
        } catch (Exception e) {
            Log.e(TAG, "parseVersion " + result, e);
            return null;
        }
    }

    /** 比较点分版本号："1.10" > "1.9" */
    private static int compareVersion(String a, String b) {
        String[] x = (a == null ? "0" : a.trim()).split("\\.");
        String[] y = (b == null ? "0" : b.trim()).split("\\.");
        // Missing parts count as 0 and parts go through getInt, so "1.2" equals "1.2.0", and
        // "1.2b" is older than "1.2" because "2b" reads as 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? getInt(x[i]) : 0;
            int q = i < y.length ? getInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
