package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the pen SDK's layout helper: inflates a layout of the app's resources by name.
 */
public class SpenUtilLayout {

    private final Context mContext;

    public SpenUtilLayout(Context context) {
        mContext = context;
    }

    public View getLayout(String name) {
        int id = mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
        return LayoutInflater.from(mContext).inflate(id, null);
    }
}
