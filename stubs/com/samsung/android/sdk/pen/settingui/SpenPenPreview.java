package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the pen SDK's pen preview: instead of a stroke drawn by the pen plug-in, a dot of
 * the stroke's size and colour, kept the end margin inside the view.
 */
public class SpenPenPreview extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SpenPenPluginManager mPenPluginManager;
    private String mPenType;
    private String mAdvancedSetting;
    private float mOriginalStrokeSize;
    private int mStrokeColor = Color.BLACK;
    private int mStrokeAlpha = 255;
    private int mStrokeSize;
    private int mStrokePointNum;
    private int mStrokeEndMargin;

    public SpenPenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPenPlugin(SpenPenPluginManager penPluginManager) {
        mPenPluginManager = penPluginManager;
    }

    public void setPenType(String penType) {
        mPenType = penType;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public void setStrokeAlpha(int alpha) {
        mStrokeAlpha = alpha;
    }

    public void setStrokeAdvancedSetting(String advancedSetting) {
        mAdvancedSetting = advancedSetting;
    }

    public void setOriginalStrokeSize(float size) {
        mOriginalStrokeSize = size;
    }

    public void setStrokeSize(int size) {
        mStrokeSize = size;
    }

    public void setStrokePointNum(int pointNum) {
        mStrokePointNum = pointNum;
    }

    public void setStrokeEndMargin(int margin) {
        mStrokeEndMargin = margin;
    }

    public void close() {
        mPenPluginManager = null;
    }

    /**
     * Only the colour, alpha, size and end margin shape the dot; the pen type, plug-in manager,
     * advanced setting, original size and point count are stored but never read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float room = Math.min(getWidth(), getHeight()) - 2 * mStrokeEndMargin;
        mPaint.setColor(mStrokeColor);
        mPaint.setAlpha(mStrokeAlpha);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(mStrokeSize, room) / 2f, mPaint);
    }
}
