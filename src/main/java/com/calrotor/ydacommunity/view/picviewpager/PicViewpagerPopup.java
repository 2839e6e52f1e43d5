/*
 * Shows a list of image URLs as full-screen pages in a ViewPager inside a PopupWindow, with a
 * "current/total" label that updates on page change; tapping an image dismisses it. urls, pages
 * and the pager adapter stay aligned by index: buildContent creates one ImageView per URL, and
 * deleteCurrent removes the same index from urls and pages before notifying the adapter. When
 * deleting is enabled, the caller's drr list is edited in place too. The constructor builds the
 * content and shows it at once; showing needs an Activity and waits for the decor view's window if
 * it is not attached yet.
 */
package com.calrotor.ydacommunity.view.picviewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.util.AnimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片的弹出窗口：黑底的 ViewPager，图片用 universal-image-loader 加载，顶部显示
 * “当前/总数”，点击图片关闭。构造后立即显示。
 * <p>
 * 第四个参数为 false 并且给了选中图片的路径列表 drr 时（选择本地图片后预览），右上角有“删除”，
 * 删除当前图片会同时从 drr 中去掉它（drr 中是不带 file:// 的路径），调用者在 onDismiss 里刷新。
 * 其他情况（网络图片，或 drr 只是一个标记列表）只能查看。
 */
public class PicViewpagerPopup extends PopupWindow {

    private static final String TAG = "PicViewpagerPopup";
    private static final String FILE_PREFIX = "file://";

    /**
     * Used to build views, convert dp, and as the Activity that show attaches to.
     */
    private final Context context;
    /**
     * Stored as given unless null, so deletions also change the caller's list.
     */
    private final List<String> urls;
    private final List<String> drr;
    /**
     * True only when isNet is false and a drr list was passed.
     */
    private final boolean canDelete;
    /**
     * One page per URL, at the same index as in urls.
     */
    private final List<View> pages = new ArrayList<View>();
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TextView tvIndex;

    /**
     * @param context  所在的 Activity
     * @param urls     图片地址（http:// 或 file://）
     * @param position 先显示第几张
     * @param isNet    true 只查看；false 为本地选中的图片，可删除
     * @param drr      本地图片时为选中路径的列表（删除时同步去掉）；可为 null
     */
    public PicViewpagerPopup(Context context, List<String> urls, int position, boolean isNet, List<String> drr) {
        super(context);
        this.context = context;
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.drr = drr;
        this.canDelete = !isNet && drr != null;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Built before show so the start page and label are already set when the window appears.
        setContentView(buildContent(position));
        show();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private View buildContent(int position) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        // Every page is created, and starts loading, up front.
        for (String url : urls) {
            pages.add(buildPage(url));
        }
        viewPager = new ViewPager(context);
        adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        root.addView(viewPager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        tvIndex = new TextView(context);
        tvIndex.setTextColor(Color.WHITE);
        tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indexLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexLp.topMargin = dp(24);
        root.addView(tvIndex, indexLp);

        if (canDelete) {
            TextView tvDelete = new TextView(context);
            tvDelete.setText("删除");
            tvDelete.setTextColor(Color.WHITE);
            tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvDelete.setPadding(dp(12), dp(8), dp(12), dp(8));
            FrameLayout.LayoutParams delLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT);
            delLp.topMargin = dp(16);
            delLp.rightMargin = dp(8);
            root.addView(tvDelete, delLp);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // An out-of-range start position falls back to the first image, e.g. 5 with 3 images gives
        // 0.
        if (position < 0 || position >= pages.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position, false);
        // Sets the label for the start page directly instead of waiting for the page listener.
        updateIndex();
        return root;
    }

    private View buildPage(String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        try {
            // Exceptions thrown by the call itself are logged and the page stays blank; the popup
            // still opens.
            AnimeUtil.getImageLoad().displayImage(url, imageView, AnimeUtil.getImageViewPagerOption());
        } catch (Exception e) {
            Log.e(TAG, "图片加载失败: " + url, e);
        }
        return imageView;
    }

    private void updateIndex() {
        if (pages.isEmpty()) {
            tvIndex.setText("");
        } else {
            // Shown 1-based: item 0 of 3 reads "1/3".
            tvIndex.setText((viewPager.getCurrentItem() + 1) + "/" + pages.size());
        }
    }

    /**
     * 删除当前显示的图片（同时从 drr 中去掉），删完后关闭
     */
    private void deleteCurrent() {
        if (pages.isEmpty()) {
            dismiss();
            return;
        }
        int index = viewPager.getCurrentItem();
        String url = urls.get(index);
        String path = url.startsWith(FILE_PREFIX) ? url.substring(FILE_PREFIX.length()) : url;
        if (drr != null) {
            // Tries the path without the prefix, then the full URL, then the same index, so at
            // most one entry leaves drr.
            if (!drr.remove(path) && !drr.remove(url) && index < drr.size()) {
                drr.remove(index);
            }
        }
        // The same index is removed from both lists so they stay aligned with the pager.
        urls.remove(index);
        pages.remove(index);
        // The adapter reports the removed page as POSITION_NONE, so the pager drops it.
        adapter.notifyDataSetChanged();
        if (pages.isEmpty()) {
            dismiss();
            return;
        }
        // Stays at the same index, which now holds the next image, or the last one. Deleting the
        // 3rd of 3 shows the new 2nd.
        viewPager.setCurrentItem(Math.min(index, pages.size() - 1), false);
        updateIndex();
    }

    /**
     * 全屏显示在当前 Activity 上
     */
    private void show() {
        // Without an Activity the popup is only logged and never appears.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "需要 Activity 才能显示图片");
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        final View anchor = activity.getWindow().getDecorView();
        // A null token means the decor view is not attached to a window yet, so showing is retried
        // once after a post.
        if (anchor.getWindowToken() != null) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may have started finishing, or the view
                    // may still be unattached, by the time the post runs.
                    if (!activity.isFinishing() && anchor.getWindowToken() != null) {
                        showAtLocation(anchor, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }
    }
}
