/*
 * Location source used through binding: a client binds, gets the service from PositionBinder, sets
 * a listener and calls startLocation. The AMap client is built on the first startLocation and
 * reused after that, and each call requests one fix. Every successful fix is stored statically and
 * reported to the listener with a running count. stopLocation and onDestroy stop the client if it
 * exists.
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

/**
 * 定位服务：绑定者调用startLocation开始定位，每次得到位置后通知OngetPositionListener
 */
public class PositionService extends Service {

    public static final String TAG = PositionService.class.getName();

    /**
     * Static last successful fix, readable through getLocationLatlng without binding; it stays
     * after the service is destroyed.
     */
    private static AMapLocation location;
    private AMapLocationClient locationClient;
    private OngetPositionListener onPositionListener;
    /**
     * Counts successful fixes for this instance and is never reset: three successful startLocation
     * calls report onProgress(1), (2) and (3).
     */
    private int count = 0;
    private final PositionBinder binder = new PositionBinder();

    public interface OngetPositionListener {
        /**
         * 得到一次新位置
         *
         * @param messageId 本次服务得到位置的次数
         */
        void onProgress(int messageId);
    }

    public class PositionBinder extends Binder {
        public PositionService getService() {
            return PositionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnPositionListener(OngetPositionListener listener) {
        this.onPositionListener = listener;
    }

    public void startLocation() {
        // Built only once, so the listener and options are registered once; later calls just
        // request another fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    // Failed fixes are neither counted nor reported, and the previous location
                    // stays.
                    if (loc == null || loc.getErrorCode() != 0) {
                        return;
                    }
                    location = loc;
                    count++;
                    // The listener is read when the fix arrives, so one set after startLocation
                    // still receives it; with none set, the fix is only stored.
                    if (onPositionListener != null) {
                        onPositionListener.onProgress(count);
                    }
                }
            });
        }
        locationClient.startLocation();
    }

    public void stopLocation() {
        // Does nothing if startLocation has never run.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    public static AMapLocation getLocationLatlng() {
        return location;
    }
}
