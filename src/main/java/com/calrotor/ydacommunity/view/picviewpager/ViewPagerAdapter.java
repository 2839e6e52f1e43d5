/*
 * Serves a caller-owned list of prebuilt Views as ViewPager pages, with each View itself used as
 * the page key. Pages are added to and removed from the container on demand. getItemPosition
 * reports a page's current index in the list, so removals from the list take effect after
 * notifyDataSetChanged.
 */
package com.calrotor.ydacommunity.view.picviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的 View 为页面的 PagerAdapter（引导页、图片查看器）。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so it is detached from any earlier container first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 页面被删除后（图片查看器里删除图片）让 ViewPager 重新取页面
        int index = views == null ? -1 : views.indexOf(object);
        // Views no longer in the list return POSITION_NONE, which tells the pager to destroy them.
        // The rest keep their current list index.
        return index >= 0 ? index : POSITION_NONE;
    }
}
