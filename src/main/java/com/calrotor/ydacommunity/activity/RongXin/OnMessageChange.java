/*
 * Single-method callback that onChanged calls with a voice URL string.
 */
package com.calrotor.ydacommunity.activity.RongXin;

/**
 * 消息变更回调接口
 */
public interface OnMessageChange {
    void onChanged(String voiceUrl);
}
