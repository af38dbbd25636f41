package com.samsung.android.sdk.pen.util;

import android.content.Context;

/**
 * Stand-in for the pen SDK's text helper. The font the user chose on a Samsung phone (FlipFont) is
 * a setting of that phone's system; here none is chosen and the path is empty.
 */
public class SPenUtilText {

    public SPenUtilText(Context context) {
    }

    public String getFontPathFlipFont(Context context, int index) {
        return "";
    }
}
