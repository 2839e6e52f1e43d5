/*
 * Defines the IM module's stored settings, each pairing a preference key string with a default of
 * any type. It has one constant, the account of the peer being chatted with, whose default is
 * empty.
 */
package com.calrotor.ydacommunity.activity.RongXin;

/**
 * IM 设置项：存储键和默认值。
 */
public enum ECPreferenceSettings {

    /** 正在聊天的对方账号（没有时为 ""） */
    SETTING_CHATTING_CONTACTID("com.calrotor.ydacommunity_chatting_contactid", "");

    private final String id;
    private final Object defaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
