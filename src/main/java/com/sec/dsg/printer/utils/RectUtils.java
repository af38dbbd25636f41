package com.sec.dsg.printer.utils;

import android.graphics.RectF;

/**
 * Positions of the mask's two drag handles, the midpoints of two opposite edges.
 */
public class RectUtils {

    /**
     * {centre x, top, bottom}: the handles on the top and bottom edges.
     */
    public static float[] getCenterFromRectPortrait(RectF r) {
        return new float[]{r.centerX(), r.top, r.bottom};
    }

    /**
     * {centre y, left, right}: the handles on the left and right edges.
     */
    public static float[] getCenterFromRectLandscape(RectF r) {
        return new float[]{r.centerY(), r.left, r.right};
    }
}
