package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's stroke style: pen index, colour and width.
 */
public class SceneStrokeStyle {

    private int mPen;
    private int mColor;
    private float mWidth;

    public int getPen() {
        return mPen;
    }

    public void setPen(int pen) {
        mPen = pen;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}
