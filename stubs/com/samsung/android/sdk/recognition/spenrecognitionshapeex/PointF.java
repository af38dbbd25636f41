package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's point.
 */
public class PointF {

    private final float mX;
    private final float mY;

    public PointF(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
