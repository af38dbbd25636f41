package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;

/**
 * Stand-in for the native shape engine's vector of points.
 */
public class PointFVector extends ArrayList<PointF> {

    public void reserve(long capacity) {
        ensureCapacity((int) capacity);
    }
}
