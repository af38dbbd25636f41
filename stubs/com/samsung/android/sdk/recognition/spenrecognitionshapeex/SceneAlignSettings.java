package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's alignment tolerances (radians).
 */
public class SceneAlignSettings {

    private float mPolygonAngle;
    private float mPolylineAngle;
    private float mShapeAngle;

    public void setPolygonAngle(float angle) {
        mPolygonAngle = angle;
    }

    public void setPolylineAngle(float angle) {
        mPolylineAngle = angle;
    }

    public void setShapeAngle(float angle) {
        mShapeAngle = angle;
    }
}
