/*
 * Gives NewWebAPIRequestCallback no-op defaults so anonymous subclasses override only what they
 * need. Only fail does anything: it logs the error.
 */
package com.calrotor.ydacommunity.net;

import android.util.Log;

/**
 * 网络请求的默认回调：调用方以匿名子类覆盖需要的方法，并可调用 super 的实现。
 * 默认实现什么也不做，失败时只打日志。
 */
public class WebRequestCallBack implements NewWebAPIRequestCallback {

    private static final String TAG = "WebRequestCallBack";

    @Override
    public void requestEnd() {
    }

    @Override
    public void timeout() {
    }

    @Override
    public void success(Object result) {
    }

    @Override
    public void fail(Throwable error) {
        Log.e(TAG, "请求失败：" + error);
    }
}
