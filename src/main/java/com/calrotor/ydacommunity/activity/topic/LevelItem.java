/*
 * Pairs a member level's display name and on/off choice with the level id that is sent to the
 * server. The static helper sets a ListView's height to the measured height of every row it holds,
 * plus dividers and padding. It needs an adapter already set and should run after the rows' data
 * is ready.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 创建话题时可加入的会员等级：名称、是否选中、等级编号（提交给服务器）。
 */
public class LevelItem {

    /** 等级名称 */
    public String name;
    /** 是否允许该等级加入 */
    public boolean isOn;
    /** 等级编号 */
    private String leve;

    public LevelItem(String name, boolean isOn, String leve) {
        this.name = name;
        this.isOn = isOn;
        this.leve = leve;
    }

    public String getLeve() {
        return leve;
    }

    /**
     * 按所有条目的高度设置 ListView 的高度（放在 ScrollView 中时全部显示）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The width comes from the list's own width minus horizontal padding. Before layout that
        // width is 0, and rows are then measured UNSPECIFIED, at their natural width.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
            // Passing null as convertView makes the adapter build a fresh row for every position
            // just for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // A row without layout params gets MATCH_PARENT by WRAP_CONTENT so measure has a known
            // shape to work from.
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 40 px, a 1 px divider and 8 px padding at top and bottom give 120
        // + 2 + 16 = 138. Math.max keeps an empty adapter from subtracting a divider, leaving only
        // the padding.
        int height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        // A list that has no layout params yet gets new ones of MATCH_PARENT width.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
