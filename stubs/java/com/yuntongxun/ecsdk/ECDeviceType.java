/* Stand-in for the Yuntongxun ECSDK's ECDeviceType (the SDK is not served by any registry):
   the kinds of device an account can be logged in on. */
package com.yuntongxun.ecsdk;

public enum ECDeviceType {
    ANDROID_PHONE, ANDROID_PAD, IPHONE, IPAD, PC, WEB, UN_KNOW
}
