package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

/**
 * Stand-in for the pen SDK's line object: line type (0 straight, 1 elbow, 2 curved) and its ends.
 */
public class SpenObjectLine extends SpenObjectShapeBase {

    private final int mLineType;
    private final PointF mStartPoint;
    private final PointF mEndPoint;

    public SpenObjectLine(int lineType, PointF startPoint, PointF endPoint) {
        super(TYPE_LINE);
        mLineType = lineType;
        mStartPoint = startPoint;
        mEndPoint = endPoint;
    }

    public int getLineType() {
        return mLineType;
    }

    public PointF getStartPoint() {
        return mStartPoint;
    }

    public PointF getEndPoint() {
        return mEndPoint;
    }
}
