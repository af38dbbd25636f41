/*
 * Coordinates and accuracy reach listeners exactly as Android's Location gives them, whatever
 * coordinate type the option names. The SDK converts them to the type that was asked for.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client: while started, it takes the newest last known
 * location of Android's LocationManager (GPS only when the option opens it) and gives it, with the
 * address Android's Geocoder finds there when the option asks for one, to its listeners on the
 * main thread; again every scan span. Without a known location (or the permission) it gives none.
 */
public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(lastKnownLocation());
                }
            }).start();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            locate.run();
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locate);
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        if (newest == null) {
            return null;
        }
        String address = option.isNeedAddress
                ? GeoCoder.addressAt(context, newest.getLatitude(), newest.getLongitude()) : null;
        return new BDLocation(newest.getLatitude(), newest.getLongitude(), newest.getAccuracy(), address);
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                if (location != null) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
                if (started && option.scanSpan >= 1000) {
                    mainHandler.postDelayed(locate, option.scanSpan);
                } else {
                    started = false;
                }
            }
        });
    }
}
