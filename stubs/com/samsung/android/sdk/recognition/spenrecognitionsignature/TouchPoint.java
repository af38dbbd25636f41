package com.samsung.android.sdk.recognition.spenrecognitionsignature;

/**
 * Stand-in for the native signature engine's touch point: position, pressure, orientation, tilt
 * and time.
 */
public class TouchPoint {

    private PointF mPoint;
    /**
     * Only the point has a getter, and UserModel's text form keeps just x and y.
     */
    private float mPressure;
    private float mOrientation;
    private float mTilt;
    private int mTimestamp;

    public void setPoint(PointF point) {
        mPoint = point;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
    }

    public void setTimestamp(int timestamp) {
        mTimestamp = timestamp;
    }
}
