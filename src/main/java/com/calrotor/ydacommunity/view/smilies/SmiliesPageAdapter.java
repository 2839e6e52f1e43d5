/*
 * Pager adapter for the emoji panel. It hands its prebuilt page views, one grid per page, to
 * ViewPagerAdapter.
 */
package com.calrotor.ydacommunity.view.smilies;

import android.content.Context;
import android.view.View;

import com.calrotor.ydacommunity.view.picviewpager.ViewPagerAdapter;

import java.util.List;

/**
 * 表情窗口的 ViewPager 适配器，每页是一个表情网格。
 */
public class SmiliesPageAdapter extends ViewPagerAdapter {

    public SmiliesPageAdapter(Context context, List<View> pageList) {
        super(pageList);
    }
}
