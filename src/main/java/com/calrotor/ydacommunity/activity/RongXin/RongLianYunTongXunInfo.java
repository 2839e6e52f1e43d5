/*
 * Holds two constant strings, APP_ID and APP_TOKEN, that other code reads; the class has no
 * behaviour.
 */
package com.calrotor.ydacommunity.activity.RongXin;

/**
 * 容联云通讯应用的标识，IM SDK初始化登录时使用
 */
public class RongLianYunTongXunInfo {
    public static final String APP_ID = "ydacommunity";
    public static final String APP_TOKEN = "ydacommunity";
}
