package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * Stand-in for the pen SDK's outline style: width and the arrow heads at both ends (type 0 none,
 * 2 angle, as the pen pieces use them).
 */
public class SpenLineStyleEffect {

    private float mWidth;
    private int mBeginArrowType;
    private int mBeginArrowSize;
    private int mEndArrowType;
    private int mEndArrowSize;

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setBeginArrow(int type, int size) {
        mBeginArrowType = type;
        mBeginArrowSize = size;
    }

    public void setEndArrow(int type, int size) {
        mEndArrowType = type;
        mEndArrowSize = size;
    }

    public int getBeginArrowType() {
        return mBeginArrowType;
    }

    public int getEndArrowType() {
        return mEndArrowType;
    }
}
