package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the pen SDK's touch listener: called with every touch on the surface before it
 * draws; returning true consumes the touch.
 */
public interface SpenTouchListener {

    boolean onTouch(View view, MotionEvent event);
}
