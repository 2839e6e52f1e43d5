/* Stand-in for the Yuntongxun ECSDK's ECNotifyOptions (the SDK is not served by any registry): the
   new-message notification settings handed to ECDevice.setNotifyOptions (notify on/off, icon, silence
   window, shake, sound). The stand-in SDK posts no notifications of its own; the app does. */
package com.yuntongxun.ecsdk;

public class ECNotifyOptions {

    boolean newMsgNotify = true;
    int icon;
    boolean silenceEnable;
    int silenceStartHour;
    int silenceStartMinute;
    int silenceEndHour;
    int silenceEndMinute;
    boolean shake;
    boolean sound;

    public ECNotifyOptions() {
    }

    public void setNewMsgNotify(boolean newMsgNotify) {
        this.newMsgNotify = newMsgNotify;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSilenceEnable(boolean silenceEnable) {
        this.silenceEnable = silenceEnable;
    }

    /** The silence window, from startHour:startMinute to endHour:endMinute. */
    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        this.silenceStartHour = startHour;
        this.silenceStartMinute = startMinute;
        this.silenceEndHour = endHour;
        this.silenceEndMinute = endMinute;
    }

    public void enableShake(boolean shake) {
        this.shake = shake;
    }

    public void enableSound(boolean sound) {
        this.sound = sound;
    }
}
