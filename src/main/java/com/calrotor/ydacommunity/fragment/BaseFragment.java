package com.calrotor.ydacommunity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 页面 Fragment 的基类：context 是所在的 Activity；fragementOnResume 是主界面切回本页时的刷新钩子，
 * onMenuClick 是菜单键的钩子，子类按需覆盖。
 */
public class BaseFragment extends Fragment {

    protected Activity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof Activity) {
            context = (Activity) ctx;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
    }

    /** 本页重新显示时刷新数据 */
    public void fragementOnResume() {
    }

    /** 菜单键 */
    public void onMenuClick() {
    }
}
