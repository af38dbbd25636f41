package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's path segment: its kind and up to three points.
 */
public class PathSegment {

    public static final int TYPE_MOVETO = 0;
    public static final int TYPE_LINETO = 1;
    public static final int TYPE_QUADTO = 2;
    public static final int TYPE_CUBICTO = 3;
    public static final int TYPE_ARCTO = 4;
    public static final int TYPE_CLOSE = 5;

    private final int mType;
    private final float[] mCoordinates;

    /** coordinates: x, y, then x1, y1 and x2, y2 as the kind needs. */
    public PathSegment(int type, float... coordinates) {
        mType = type;
        mCoordinates = new float[6];
        System.arraycopy(coordinates, 0, mCoordinates, 0, coordinates.length);
    }

    public int getType() {
        return mType;
    }

    public float getX() {
        return mCoordinates[0];
    }

    public float getY() {
        return mCoordinates[1];
    }

    public float getX1() {
        return mCoordinates[2];
    }

    public float getY1() {
        return mCoordinates[3];
    }

    public float getX2() {
        return mCoordinates[4];
    }

    public float getY2() {
        return mCoordinates[5];
    }
}
