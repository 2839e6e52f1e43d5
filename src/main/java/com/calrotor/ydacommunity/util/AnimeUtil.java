/*
 * Groups unrelated UI helpers that share only a main-thread handler and some lazily built image
 * options. startAnimation wraps a view animation so the caller's end callback fires once, either
 * from the animation or from a fallback timer. The empty-view helpers build a layout in code and
 * install it beside the list, replacing any earlier empty view. getImageLoad sets up the global
 * ImageLoader on first call with getImageOption as the default, and each option getter builds one
 * DisplayImageOptions from a common base and caches it. The rest save records, check IM connection
 * state and test whether the process is in the foreground.
 */
package com.calrotor.ydacommunity.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.model.UserData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.List;

/**
 * 动画、图片加载（universal-image-loader）、列表空白页和几个与登录状态有关的小工具。
 */
public class AnimeUtil {

    private static final String TAG = "AnimeUtil";

    /**
     * The fallback end timers are posted here so end() runs on the main thread, and
     * removeCallbacks must use this same handler to cancel them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 图片加载占位色 */
    private static final int PLACEHOLDER = 0xffe5e5e5;

    /**
     * Each is built on the first call to its synchronized getter and reused after that.
     */
    private static DisplayImageOptions imageOption;
    private static DisplayImageOptions imageRectOption;
    private static DisplayImageOptions imageRoundOption;
    private static DisplayImageOptions imageViewPagerOption;
    private static DisplayImageOptions imageCallOption;

    /** 动画的开始、重复和结束回调 */
    public interface OnAnimEnd {
        void start();

        void repeat();

        void end();
    }

    /** 列表条目进入时的动画 */
    public enum AnimationAdapterType {
        /** 条目从下方滑入 */
        BottomIn
    }

    // ------------------------------------------------------------------ 动画

    /**
     * 在 v 上播放动画资源 animId；onAnimEnd 可为 null。动画没能跑完（例如视图不在屏幕上）时，
     * 到了动画时长也会回调 end()，end() 只回调一次。
     */
    public static void startAnimation(Context context, View v, int animId, final OnAnimEnd onAnimEnd) {
        Animation animation = null;
        try {
            // A null context falls back to the App context; a bad resource id is logged, not
            // thrown.
            animation = AnimationUtils.loadAnimation(context != null ? context : App.getContext(), animId);
        } catch (Exception e) {
            Log.e(TAG, "animation " + animId + " not loaded", e);
        }
        // When nothing can play, the callback still gets start followed by end right away, so
        // callers waiting on end can go on.
        if (animation == null || v == null) {
            if (onAnimEnd != null) {
                onAnimEnd.start();
                onAnimEnd.end();
            }
            return;
        }
        // A one-element array lets the anonymous Runnable change the flag, so the listener and the
        // timer together call end() only once.
        final boolean[] ended = {false};
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (ended[0]) {
                    return;
                }
                ended[0] = true;
                if (onAnimEnd != null) {
                    onAnimEnd.end();
                }
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (onAnimEnd != null) {
                    onAnimEnd.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (onAnimEnd != null) {
                    onAnimEnd.repeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // On a normal end the pending timer is cancelled first; if the timer already
                // fired, the flag turns this into a no-op.
                MAIN.removeCallbacks(end);
                end.run();
            }
        });
        v.startAnimation(animation);
        // Infinite animations never end, so they get no timer; nor is one posted when there is no
        // callback.
        if (onAnimEnd != null && animation.getRepeatCount() != Animation.INFINITE) {
            // For example, an offset of 100, a duration of 300 and a repeat count of 2 give 100 +
            // 300 × 3 = 1000 ms, and the timer fires at 1050 ms. The 50 ms margin lets the real
            // onAnimationEnd arrive first.
            long duration = animation.getStartOffset()
                    + animation.getDuration() * (animation.getRepeatCount() + 1);
            MAIN.postDelayed(end, duration + 50);
        }
    }

    /** 中间的加载图标：显示并不停旋转（图片本身是帧动画时也开始播放） */
    public static void startImageAnimation(ImageView iv) {
        if (iv == null) {
            return;
        }
        iv.setVisibility(View.VISIBLE);
        // A frame-animation drawable is started in place of the rotation.
        if (iv.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv.getDrawable()).start();
            return;
        }
        // Pivots on the view's center, turns once per second at constant speed and repeats until
        // the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        iv.startAnimation(rotate);
    }

    /** 给列表设上 adapter，条目按 type 的动画进入 */
    public static void setAnimationAdapter(BaseAdapter adapter, AbsListView listView, AnimationAdapterType type) {
        // Each item starts one own-height below its place and slides up over 300 ms. The 0.1 delay
        // starts each item 10% of the duration (30 ms) after the one before.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        LayoutAnimationController controller = new LayoutAnimationController(in, 0.1f);
        listView.setLayoutAnimation(controller);
        listView.setAdapter(adapter);
    }

    /** saturation 为 1 时原色，0 时灰色 */
    public static void setImageViewGray(ImageView iv, float saturation) {
        if (iv == null) {
            return;
        }
        // At 1 or above, the filter is removed instead of applying an identity matrix; 0.5 gives a
        // half-gray image.
        if (saturation >= 1f) {
            iv.clearColorFilter();
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        iv.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // ------------------------------------------------------------------ 列表空白页

    /**
     * 列表为空时的 "加载中" 视图；show 为 false 时空白（数据来自本地、马上就有时）。
     */
    public static void setAnimationEmptyView(Context context, AbsListView listView, boolean show) {
        // listView must not be null: it supplies the fallback context and is used again in
        // installEmptyView.
        Context ctx = context != null ? context : listView.getContext();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // With show false, an empty layout is still installed, so an empty list shows blank
        // instead of an older empty view.
        if (show) {
            ProgressBar bar = new ProgressBar(ctx);
            bar.setIndeterminate(true);
            layout.addView(bar, new LinearLayout.LayoutParams(Util.dpToPx(40), Util.dpToPx(40)));
            TextView tv = new TextView(ctx);
            tv.setText("加载中...");
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, Util.dpToPx(10), 0, 0);
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        installEmptyView(listView, layout);
    }

    /** 列表为空时的 "没有数据" 视图：图片 drawableId 加文字 text；点击交给 listener（可为 null） */
    public static void setNoDataEmptyView(String text, int drawableId, Context context, AbsListView listView,
                                          boolean show, View.OnClickListener listener) {
        Context ctx = context != null ? context : listView.getContext();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (show) {
            // A drawableId of 0 means text only.
            if (drawableId != 0) {
                ImageView iv = new ImageView(ctx);
                iv.setImageResource(drawableId);
                layout.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView tv = new TextView(ctx);
            tv.setText(text);
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(Util.dpToPx(20), Util.dpToPx(10), Util.dpToPx(20), 0);
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The click listener goes on the whole layout and is set even when show is false.
        if (listener != null) {
            layout.setOnClickListener(listener);
        }
        installEmptyView(listView, layout);
    }

    public static void setNoDataEmptyView(Context context, AbsListView listView, int drawableId, String text,
                                          View.OnClickListener listener) {
        setNoDataEmptyView(text, drawableId, context, listView, true, listener);
    }

    /** 把 empty 放到列表旁边（同一父布局、同样的布局参数）并设为列表的空视图，替换掉原来的空视图 */
    private static void installEmptyView(AbsListView listView, View empty) {
        // Taking out the previous empty view first keeps repeated calls from piling views into the
        // parent.
        View old = listView.getEmptyView();
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        if (listView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            ViewGroup.LayoutParams src = listView.getLayoutParams();
            ViewGroup.LayoutParams lp;
            // The copy keeps the parent's own parameter type, so the empty view gets the same
            // size, weight or relative rules as the list. Unknown types get a plain copy, and
            // missing parameters give MATCH_PARENT on both axes.
            if (src instanceof LinearLayout.LayoutParams) {
                lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) src);
            } else if (src instanceof RelativeLayout.LayoutParams) {
                lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) src);
            } else if (src instanceof FrameLayout.LayoutParams) {
                lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) src);
            } else if (src != null) {
                lp = new ViewGroup.LayoutParams(src);
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            try {
                // Inserted directly after the list in the parent's child order.
                parent.addView(empty, parent.indexOfChild(listView) + 1, lp);
            } catch (Exception e) {
                // 有的容器（如 ScrollView、AdapterView）不收第二个子视图，此时只设空视图
                Log.e(TAG, "empty view not added to " + parent.getClass().getSimpleName());
            }
        }
        // Set even when adding failed, so the list still switches between itself and the empty
        // view.
        listView.setEmptyView(empty);
    }

    // ------------------------------------------------------------------ 图片加载

    /** 全局的 ImageLoader，第一次取时初始化 */
    public static synchronized ImageLoader getImageLoad() {
        // Synchronization keeps two threads from both initializing the shared loader.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Three loader threads below normal priority, one cached size per image in memory, a
            // 50 MB disk cache with MD5 file names, and the newest requests served first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(App.getContext())
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(getImageOption())
                    .build();
            loader.init(config);
        }
        return loader;
    }

    private static DisplayImageOptions.Builder base() {
        // A gray placeholder shows while loading, for an empty URI and on failure. RGB_565 uses 2
        // bytes per pixel instead of the 4 that ARGB_8888 uses.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(PLACEHOLDER))
                .showImageForEmptyUri(new ColorDrawable(PLACEHOLDER))
                .showImageOnFail(new ColorDrawable(PLACEHOLDER))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** 一般图片（动态配图、照片墙） */
    public static synchronized DisplayImageOptions getImageOption() {
        if (imageOption == null) {
            imageOption = base().imageScaleType(ImageScaleType.EXACTLY).build();
        }
        return imageOption;
    }

    /** 方形小圆角头像 */
    public static synchronized DisplayImageOptions getImageRectOption() {
        if (imageRectOption == null) {
            // The 5 dp radius is converted to pixels once, when the options are first built.
            imageRectOption = base().imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(Util.dpToPx(5))).build();
        }
        return imageRectOption;
    }

    /** 圆形头像 */
    public static synchronized DisplayImageOptions getImageRoundOption() {
        if (imageRoundOption == null) {
            imageRoundOption = base().imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new CircleBitmapDisplayer()).build();
        }
        return imageRoundOption;
    }

    /** 相册选图（本地文件）：不写磁盘缓存，加载前清空旧图 */
    public static synchronized DisplayImageOptions getImageViewPagerOption() {
        if (imageViewPagerOption == null) {
            // Overrides the base disk caching, and decodes with power-of-two subsampling instead
            // of exact scaling.
            imageViewPagerOption = base().cacheOnDisk(false).resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        }
        return imageViewPagerOption;
    }

    /** 附近的人网格头像：渐显 */
    public static synchronized DisplayImageOptions getImageCallOption() {
        if (imageCallOption == null) {
            imageCallOption = base().imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
        }
        return imageCallOption;
    }

    // ------------------------------------------------------------------ 其他

    /** 把一批记录存进本地库（失败只记日志） */
    public static void dbSaveAll(List<?> list) {
        // A null or empty list returns before the database is opened.
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            DbUtils.create(App.getContext()).saveAll(list);
        } catch (DbException e) {
            Log.e(TAG, "dbSaveAll", e);
        }
    }

    /** IM 是否已连上 */
    public static boolean checkMyOnline() {
        // Only CONNECT_SUCCESS counts as online; CONNECTING does not.
        return SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
    }

    /** 已登录但 IM 没连上（也不在连接中）时重新连接 */
    public static void reDoLogin() {
        if (UserData.getUser() == null) {
            return;
        }
        ECDevice.ECConnectState state = SDKCoreHelper.getConnectState();
        // Skipped while connected or still connecting, so a second init isn't started. It is also
        // skipped when logged out or kicked off.
        if (state == ECDevice.ECConnectState.CONNECT_SUCCESS || state == ECDevice.ECConnectState.CONNECTING) {
            return;
        }
        if (SDKCoreHelper.isKickOff()) {
            return;
        }
        SDKCoreHelper.init(App.getContext());
    }

    /** 本应用是否在后台（本进程不是前台进程，即没有界面在前台） */
    public static boolean isRunBackground() {
        // getMyMemoryState fills in importance, where a larger number means less important;
        // anything above FOREGROUND, such as visible or cached, counts as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
