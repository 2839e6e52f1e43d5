/*
 * Keeps the most recent successful AMap fix in a static field, so any code can read it through the
 * static getters without binding. onCreate creates the client and requests a single fix with
 * address lookup, which fills in province and city. A fix with a nonzero error code is ignored and
 * the previous value stays. The service also opens a topic invitation dialog when a start intent
 * carries one.
 */
package com.calrotor.ydacommunity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calrotor.ydacommunity.activity.topic.GolbalTopicDialog;

/**
 * 后台定位服务：保存最近一次定位得到的位置、省份和城市
 */
public class LocationService extends Service {

    public static final String TAG = LocationService.class.getName();

    /**
     * Static, so it outlives the service instance. It is null until the first successful fix;
     * after that the getters keep returning the last values even once the service is destroyed.
     */
    private static AMapLocation location;
    private AMapLocationClient locationClient;
    private final LocationBinder binder = new LocationBinder();

    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        // One fix per request, and within this class startLocation is called only in onCreate, so
        // a new fix needs a new service instance.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (loc != null && loc.getErrorCode() == 0) {
                    location = loc;
                }
            }
        });
        locationClient.startLocation();
    }

    /** IMChattingHelper hands a topic invitation on here ("message"): it opens GolbalTopicDialog. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("message")) {
            // NEW_TASK is required because the activity is started from a Service context, not
            // from an activity.
            startActivity(new Intent(this, GolbalTopicDialog.class).putExtra("message", intent.getStringExtra("message"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        locationClient.stopLocation();
        super.onDestroy();
    }

    public static AMapLocation getLocationLatlng() {
        return location;
    }

    public static String getCity() {
        // Returns "" before the first fix; afterwards, whatever AMap reported for that fix.
        return location == null ? "" : location.getCity();
    }

    public static String getProvince() {
        return location == null ? "" : location.getProvince();
    }
}
