/* Stand-in for the Yuntongxun ECSDK's im.ECMessageNotify (the SDK is not served by any registry): a notice
   about an earlier message, handed to OnChatReceiveListener.onReceiveMessageNotify. The stand-in server sends
   none; the class travels in intents (Parcelable). */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

public class ECMessageNotify implements Parcelable {

    public ECMessageNotify() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
        @Override
        public ECMessageNotify createFromParcel(Parcel source) {
            return new ECMessageNotify();
        }

        @Override
        public ECMessageNotify[] newArray(int size) {
            return new ECMessageNotify[size];
        }
    };

    @Override
    public String toString() {
        return "ECMessageNotify{}";
    }
}
