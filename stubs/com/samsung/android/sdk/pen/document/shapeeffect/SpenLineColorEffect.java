package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * Stand-in for the pen SDK's outline colour effect: a solid colour.
 */
public class SpenLineColorEffect {

    private int mSolidColor;

    public void setSolidColor(int color) {
        mSolidColor = color;
    }

    public int getSolidColor() {
        return mSolidColor;
    }
}
