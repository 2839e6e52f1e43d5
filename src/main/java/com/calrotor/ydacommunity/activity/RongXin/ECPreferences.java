/*
 * Returns the IM module's private SharedPreferences file, named by NAME and opened through the
 * application context; this class keeps no state of its own.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrotor.ydacommunity.App;

/**
 * IM 模块的设置（见 ECPreferenceSettings）。
 */
public class ECPreferences {

    private static final String NAME = "ec_preferences";

    public static SharedPreferences getSharedPreferences() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
