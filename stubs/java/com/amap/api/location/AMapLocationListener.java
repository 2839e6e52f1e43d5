/* Stand-in for AMap (高德) location SDK's AMapLocationListener (not served by any registry): receives the fixes of AMapLocationClient. */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
