/*
 * Reads and writes app settings in one private preferences file. Each call fetches the file
 * through the application context, so any class can use it without holding a Context.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrotor.ydacommunity.App;

/**
 * 应用设置的读写（消息提醒、筛选条件、首次运行标记等），存在应用的 SharedPreferences 里。
 * 未保存过的 int 读作 0，String 读作 ""。
 */
public class SharedPreferencesUtils {

    private static final String NAME = "ydacommunity_settings";

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getSharedPreferencesInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void setSharedPreferencesInt(String key, int value) {
        // commit writes synchronously before returning, so the calling thread waits on disk I/O.
        getPreferences().edit().putInt(key, value).commit();
    }

    public static String getSharedPreferencesString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setSharedPreferencesString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}
