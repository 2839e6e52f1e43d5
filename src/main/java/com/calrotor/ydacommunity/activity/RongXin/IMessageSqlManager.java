/*
 * Holds two public string constants that serve as action names.
 */
package com.calrotor.ydacommunity.activity.RongXin;

public class IMessageSqlManager {

    public static final String ACTION_SESSION_DEL = "com.yuntonxun.ecdemo.ACTION_SESSION_DEL";
    public static final String ACTION_GROUP_DEL = "com.yuntonxun.ecdemo.ACTION_GROUP_DEL";
    
}
