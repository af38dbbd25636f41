package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen SDK's stroke object: the points with their pressure and time, and the pen
 * that drew it. Orientation and tilt are 0 for every point (no pen hardware here).
 */
public class SpenObjectStroke extends SpenObjectBase {

    private final List<PointF> mPoints = new ArrayList<>();
    private final List<Float> mPressures = new ArrayList<>();
    private final List<Integer> mTimeStamps = new ArrayList<>();
    private String mPenName;
    private float mPenSize;
    private int mColor;
    private int mToolType;
    private boolean mCurveEnabled;

    public SpenObjectStroke() {
        super(TYPE_STROKE);
    }

    public void addPoint(PointF point, float pressure, int timeStamp) {
        mPoints.add(new PointF(point.x, point.y));
        mPressures.add(pressure);
        mTimeStamps.add(timeStamp);
    }

    public PointF[] getPoints() {
        return mPoints.toArray(new PointF[0]);
    }

    public float[] getPressures() {
        float[] pressures = new float[mPressures.size()];
        for (int i = 0; i < pressures.length; i++) {
            pressures[i] = mPressures.get(i);
        }
        return pressures;
    }

    public int[] getTimeStamps() {
        int[] timeStamps = new int[mTimeStamps.size()];
        for (int i = 0; i < timeStamps.length; i++) {
            timeStamps[i] = mTimeStamps.get(i);
        }
        return timeStamps;
    }

    public float[] getOrientations() {
        return new float[mPoints.size()];
    }

    public float[] getTilts() {
        return new float[mPoints.size()];
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setPenSize(float penSize) {
        mPenSize = penSize;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    /**
     * The flag is only stored here, and the points stay exactly as they were added. The SDK draws
     * a curve-enabled stroke as a smoothed curve through its points.
     */
    public void setCurveEnabled(boolean curveEnabled) {
        mCurveEnabled = curveEnabled;
    }
}
