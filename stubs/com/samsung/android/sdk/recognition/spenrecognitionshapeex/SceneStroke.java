package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's scene stroke: points and style.
 */
public class SceneStroke {

    private final PointFVector mPoints;
    private final SceneStrokeStyle mStyle;

    public SceneStroke(PointFVector points, SceneStrokeStyle style) {
        mPoints = points;
        mStyle = style;
    }

    public PointFVector getPoints() {
        return mPoints;
    }

    public SceneStrokeStyle getStyle() {
        return mStyle;
    }
}
