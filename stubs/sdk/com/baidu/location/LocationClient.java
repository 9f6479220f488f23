/*
 * Stand-in for the Baidu location SDK's LocationClient. It has no GPS or network fix: after
 * start() it reports, once and on the main thread, the place that a run or a test handed with
 * setPlace to every registered listener; with no place handed it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

    private static Double placeLongitude;
    private static Double placeLatitude;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    /**
     * Test/run entry point: the place (bd09ll) that clients report from now on; null for
     * either: no place, nothing is reported.
     */
    public static synchronized void setPlace(Double longitude, Double latitude) {
        placeLongitude = longitude;
        placeLatitude = latitude;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // the options change nothing for a handed place
    }

    public void start() {
        final BDLocation location;
        synchronized (LocationClient.class) {
            if (placeLongitude == null || placeLatitude == null) {
                return;
            }
            location = new BDLocation(placeLongitude, placeLatitude);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
