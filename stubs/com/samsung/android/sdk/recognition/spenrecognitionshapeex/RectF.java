package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's rectangle, given by its left-top and right-bottom corners.
 */
public class RectF {

    private final PointF mLeftTop;
    private final PointF mRightBottom;

    public RectF(PointF leftTop, PointF rightBottom) {
        mLeftTop = leftTop;
        mRightBottom = rightBottom;
    }

    public PointF getLeftTop() {
        return mLeftTop;
    }

    public PointF getRightBottom() {
        return mRightBottom;
    }
}
