package com.calrotor.ydacommunity.fragment;

import android.os.Bundle;

/**
 * ViewPager 里的页面：isVisible 表示当前是否是用户看到的那一页；变为可见、以及视图建好时调用
 * lazyLoad，子类在其中判断（视图已建好、可见、还没加载过）后做第一次加载。
 */
public abstract class BasePagerFragment extends BaseReceiverFragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    /** 第一次加载（子类实现） */
    protected abstract void lazyLoad();
}
