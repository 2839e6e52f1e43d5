/* Stand-in for AMap (高德) location SDK's AMapLocationClient (not served by any registry): a device stand-in.
   The position comes from a setting, assets/location.properties (keys lat, lon, country, province, city,
   district, citycode, adcode, address), read through the app's AssetManager, or from setPosition(...) when a test
   has called it. startLocation hands an AMapLocation to the listener on the main Looper: once, or again every
   option interval until stopLocation when the option is not once-location. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AMapLocationClient {

    /** 位置设置文件（assets 下） */
    static final String SETTING_FILE = "location.properties";

    /** 测试设置的位置；null 时读 assets/location.properties */
    private static volatile Properties positionOverride;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationClientOption opt = option;
            if (opt.onceLocation) {
                started = false;
            } else {
                mainHandler.postDelayed(this, Math.max(1000, opt.interval));
            }
            AMapLocation loc = locate(opt);
            if (listener != null) {
                listener.onLocationChanged(loc);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 测试用：把设备位置设为给定值（覆盖 assets/location.properties），对之后的每次定位生效。
     */
    public static void setPosition(double lat, double lon, String province, String city, String district,
                                   String address) {
        Properties p = new Properties();
        p.setProperty("lat", String.valueOf(lat));
        p.setProperty("lon", String.valueOf(lon));
        if (province != null) p.setProperty("province", province);
        if (city != null) p.setProperty("city", city);
        if (district != null) p.setProperty("district", district);
        if (address != null) p.setProperty("address", address);
        positionOverride = p;
    }

    /** 测试用：回到 assets/location.properties 的位置 */
    public static void clearPosition() {
        positionOverride = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(deliver);
        started = true;
        mainHandler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    private AMapLocation locate(AMapLocationClientOption opt) {
        AMapLocation loc = new AMapLocation("lbs");
        loc.setTime(System.currentTimeMillis());
        Properties p = positionOverride;
        String problem = null;
        if (p == null) {
            p = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(SETTING_FILE);
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                problem = "no position setting (assets/" + SETTING_FILE + "): " + e;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (problem == null) {
            try {
                loc.setLatitude(Double.parseDouble(p.getProperty("lat", "").trim()));
                loc.setLongitude(Double.parseDouble(p.getProperty("lon", "").trim()));
            } catch (NumberFormatException e) {
                problem = "bad lat/lon in the position setting";
            }
        }
        if (problem != null) {
            loc.errorCode = 13;
            loc.errorInfo = "定位失败";
            loc.locationDetail = problem;
            return loc;
        }
        loc.errorCode = 0;
        loc.locationType = 1;
        // Accuracy, satellite count and location type are fixed here, while the real SDK reports
        // them for each fix.
        loc.setAccuracy(30f);
        loc.satellites = 8;
        if (opt.needAddress) {
            loc.country = p.getProperty("country", "中国");
            loc.province = p.getProperty("province");
            loc.city = p.getProperty("city");
            loc.district = p.getProperty("district");
            loc.cityCode = p.getProperty("citycode");
            loc.adCode = p.getProperty("adcode");
            loc.address = p.getProperty("address");
        }
        return loc;
    }
}
