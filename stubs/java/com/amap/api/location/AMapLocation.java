/* Stand-in for AMap (高德) location SDK's AMapLocation (not served by any registry): an android Location with the
   reverse-geocoded address fields; AMapLocationClient fills it from the position setting. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 0 = 定位成功 */
    int errorCode;
    String errorInfo;
    String locationDetail;
    int locationType;
    int satellites;
    String country;
    String province;
    String city;
    String cityCode;
    String district;
    String adCode;
    String address;
    String poiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getSatellites() {
        return satellites;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
