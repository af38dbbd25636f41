package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the pen SDK's wrapper of Samsung's floating features (switches of that phone's
 * system). This system has none: every feature is off and reads as "".
 */
public class FloatingFeatureWrapper {

    public static FloatingFeatureWrapper create(Context context) throws PlatformException {
        return new FloatingFeatureWrapper();
    }

    public String getString(String feature) throws PlatformException {
        return "";
    }
}
