/*
 * Inflates a layout that holds a clickable image and plays an entry animation when the view is
 * built from XML. A click reads the static IndexActivity.supple value to decide whether to show or
 * hide a supplement panel in the hosting activity. When the value is in range, the panel is shown
 * and the click ends there. Otherwise the panel is hidden and the image plays a grow animation.
 * setListView only switches this view between visible and gone, depending on whether a list was
 * passed.
 */
package com.calrotor.ydacommunity.view.randomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.nearby.NewNearByActivity;
import com.calrotor.ydacommunity.util.AnimeUtil;

/**
 * 随机图标
 * 
 */
public class RandomView extends LinearLayout {

    // 上下移动 要显示的或隐藏的动画
    private Animation mHiddenAction;
    private Animation mShowAction;
    private int _start_index; // 第一个单元格的下标
    private int _end_index; // 最后一个单元格的下标
    private View iv_random;

    /**
     * The XML constructor does all the setup: inflate, find the image, load both animations,
     * attach the click listener, then start the show animation once.
     */
    public RandomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.community_custom_randomview, null);
        iv_random = view.findViewById(R.id.iv_random);
        addView(view);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.below_close);
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.in_translate_top);
        setListener();
        startAnimation(mShowAction);
    }

    /**
     * This constructor only builds an empty layout: no child is inflated, iv_random stays null,
     * and no animation or listener is set up.
     */
    public RandomView(Context context) {
        super(context);
    }

    public void setListener() {
        iv_random.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                LogUtils.e("IndexActivity.supple=====" + IndexActivity.supple);
                LogUtils.e(IndexActivity.supple + "_____________-");
                // The range is 0 to 4 inclusive: supple 3 shows the panel and returns without
                // animating, while 5 or -1 hides the panel and then plays the animation.
                if (IndexActivity.supple >= 0 && IndexActivity.supple < 5) {
                    // Any host that is not an IndexActivity is cast to NewNearByActivity, so the
                    // view's context must be one of these two activities.
                    if (context instanceof IndexActivity) {
                        ((IndexActivity) context).getLl_supplement().setVisibility(View.VISIBLE);
                    } else {
                        ((NewNearByActivity) context).getLl_supplement().setVisibility(View.VISIBLE);
                    }
                    return;
                } else {
                    if (context instanceof IndexActivity) {
                        ((IndexActivity) context).getLl_supplement().setVisibility(View.GONE);
                    } else {
                        ((NewNearByActivity) context).getLl_supplement().setVisibility(View.GONE);
                    }
                }
                // The start, repeat and end callbacks are all empty, so the animation is purely
                // visual and nothing runs when it finishes.
                AnimeUtil.startAnimation(getContext(), v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void repeat() {
                    }

                    @Override
                    public void end() {
                    }
                });

            }
        });
    }

    /**
     * 绑定列表框
     * 
     * @param lv
     * @return
     */
    public RandomView setListView(ListView lv) {
        // The list is used only for its null check; this view keeps no reference to it.
        if (lv == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        return this;
    }
}
