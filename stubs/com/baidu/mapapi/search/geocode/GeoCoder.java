package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Baidu map SDK's geocoder: it looks places and addresses up with Android's
 * Geocoder (through the context given to SDKInitializer) off the main thread, and tells its
 * listener the result on the main thread, an error result when the Geocoder finds nothing.
 */
public class GeoCoder {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener = null;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** On Android 13 and later through the Geocoder's listener, before it on a background thread. */
    public void geocode(GeoCodeOption option) {
        final String name = (option.city + " " + option.address).trim();
        final Context context = SDKInitializer.getContext();
        if (context == null) {
            reportGeocode(null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            new Geocoder(context).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    reportGeocode(addresses.isEmpty() ? null : addresses.get(0));
                }

                @Override
                public void onError(String message) {
                    reportGeocode(null);
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> addresses = new Geocoder(context).getFromLocationName(name, 1);
                        reportGeocode(addresses == null || addresses.isEmpty() ? null : addresses.get(0));
                    } catch (IOException e) {
                        reportGeocode(null);
                    }
                }
            });
        }
    }

    public void reverseGeoCode(final ReverseGeoCodeOption option) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String address = addressAt(SDKInitializer.getContext(), option.location.latitude,
                        option.location.longitude);
                report(null, address == null
                        ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                        : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address));
            }
        });
    }

    public void destroy() {
        listener = null;
        executor.shutdownNow();
    }

    /** The place found, or an error result for none. */
    private void reportGeocode(Address found) {
        report(found == null || !found.hasLatitude() || !found.hasLongitude()
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                        new LatLng(found.getLatitude(), found.getLongitude()), addressText(found)), null);
    }

    /** Tells the listener, on the main thread, a geocoding or else a reverse geocoding result. */
    private void report(final GeoCodeResult result, final ReverseGeoCodeResult reverseResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener current = listener;
                if (current != null && result != null) {
                    current.onGetGeoCodeResult(result);
                } else if (current != null) {
                    current.onGetReverseGeoCodeResult(reverseResult);
                }
            }
        });
    }

    /**
     * The address Android's Geocoder finds at a place, or null when it finds none (no context, no
     * Geocoder service or no result). It blocks, so callers run it off the main thread.
     */
    public static String addressAt(Context context, double latitude, double longitude) {
        if (context == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addressText(addresses.get(0));
        } catch (IOException e) {
            return null;
        }
    }

    /** The address's first line, or else its parts from the area down to the feature name. */
    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {address.getAdminArea(), address.getLocality(),
                address.getThoroughfare(), address.getFeatureName()}) {
            if (part != null) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        return text.length() > 0 ? text.toString() : null;
    }
}
