/* Stand-in for the Yuntongxun ECSDK's im.ECLocationMessageBody (the SDK is not served by any registry):
   a position (latitude, longitude). */
package com.yuntongxun.ecsdk.im;

public class ECLocationMessageBody extends ECMessageBody {

    double latitude;
    double longitude;
    String title;

    ECLocationMessageBody() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "ECLocationMessageBody{latitude=" + latitude + ", longitude=" + longitude + ", title=" + title + "}";
    }
}
