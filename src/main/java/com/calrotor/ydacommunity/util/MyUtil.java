/*
 * Shows a short toast through the application context; unlike ToastUtil, it must be called on a
 * thread that has a Looper.
 */
package com.calrotor.ydacommunity.util;

import android.widget.Toast;

import com.calrotor.ydacommunity.App;

/**
 * 提示工具
 */
public class MyUtil {

    public static void showToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
