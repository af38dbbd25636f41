package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

/**
 * Stand-in for the pen SDK's watcher of the Samsung setting that shows shapes behind buttons. The
 * setting belongs to that phone's system and is off here: a button gets only a ripple in the given
 * colour, not the named shape.
 */
class SpenShowButtonBgObserver {

    SpenShowButtonBgObserver(Context context, SPenUtilImage utilImage) {
    }

    void addButtonBackground(View button, String shapeName, int textColor, int rippleColor) {
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), null,
                new ColorDrawable(Color.WHITE)));
    }

    void close() {
    }
}
