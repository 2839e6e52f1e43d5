/* Stand-in for the Yuntongxun ECSDK's ECMultiDeviceState (the SDK is not served by any registry): that the
   account went on or off line on another device of some type. */
package com.yuntongxun.ecsdk;

public class ECMultiDeviceState {

    private final ECDeviceType deviceType;
    private final boolean online;

    public ECMultiDeviceState(ECDeviceType deviceType, boolean online) {
        this.deviceType = deviceType;
        this.online = online;
    }

    public ECDeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "ECMultiDeviceState{deviceType=" + deviceType + ", online=" + online + "}";
    }
}
