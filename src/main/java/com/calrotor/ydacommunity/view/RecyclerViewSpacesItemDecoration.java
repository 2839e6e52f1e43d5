/*
 * Gives every RecyclerView item the same pixel offset on each side, read from a caller-supplied
 * map on each layout pass; a side missing from the map, or a null map, gets 0.
 */
package com.calrotor.ydacommunity.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * RecyclerView 每一项四周的间距（像素）。键为 "top_decoration"、"bottom_decoration"、
 * "left_decoration"、"right_decoration"，没有给出的边为 0。
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TOP_DECORATION = "top_decoration";
    private static final String BOTTOM_DECORATION = "bottom_decoration";
    private static final String LEFT_DECORATION = "left_decoration";
    private static final String RIGHT_DECORATION = "right_decoration";

    /**
     * The map is held by reference, so later edits to the caller's map change the offsets on
     * subsequent layouts.
     */
    private final HashMap<String, Integer> mSpaceValueMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> mSpaceValueMap) {
        this.mSpaceValueMap = mSpaceValueMap;
    }

    private int value(String key) {
        if (mSpaceValueMap == null) {
            return 0;
        }
        Integer v = mSpaceValueMap.get(key);
        return v == null ? 0 : v;
    }

    /**
     * Offsets apply to every item, so the gaps between neighbours add up: a top of 10 plus a
     * bottom of 10 gives a 20 px gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = value(TOP_DECORATION);
        outRect.left = value(LEFT_DECORATION);
        outRect.bottom = value(BOTTOM_DECORATION);
        outRect.right = value(RIGHT_DECORATION);
    }
}
