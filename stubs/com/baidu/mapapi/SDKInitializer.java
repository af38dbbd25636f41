package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (the SDK and its servers are not used here): it
 * keeps the application context, through which the stand-in GeoCoder reaches Android's Geocoder.
 */
public class SDKInitializer {

    private static Context context = null;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The application context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
