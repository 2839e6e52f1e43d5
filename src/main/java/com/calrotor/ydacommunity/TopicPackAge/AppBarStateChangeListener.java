/*
 * Turns the raw vertical offset of an AppBarLayout into one of three states: expanded, collapsed
 * or in between. Subclasses get onStateChanged only when the state differs from the last one, and
 * onOffsetChangedWithState on every offset change.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 的展开 / 折叠状态监听。
 * <ul>
 * <li>onStateChanged：状态（展开、折叠、中间）发生变化时调用；</li>
 * <li>onOffsetChangedWithState：每次偏移变化都调用，带当前状态。</li>
 * </ul>
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        /** 完全展开 */
        EXPANDED,
        /** 完全折叠 */
        COLLAPSED,
        /** 中间状态 */
        IDLE
    }

    /**
     * Starts as IDLE, so the first offset of 0 counts as a change and reports EXPANDED.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state, verticalOffset);
        }
        // Runs on every call, after onStateChanged when the state has changed.
        onOffsetChangedWithState(appBarLayout, state, verticalOffset);
    }

    /**
     * 状态变化时调用
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);

    /**
     * 每次偏移变化时调用
     */
    public abstract void onOffsetChangedWithState(AppBarLayout appBarLayout, State state, int verticalOffset);
}
