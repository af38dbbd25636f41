/*
 * Builds a row of ten round views, each 24 density-independent pixels wide. A tap takes the colour
 * from the child's index, or the current colour for the last child, rings the matching swatch and
 * tells the listener. This stub ignores the customImagePath argument, and setColorSpuitEnable does
 * nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pen SDK's colour palette: a row of nine colour swatches and, as item 9, the
 * entry that asks for the colour picker ("+"). A tap reports the colour, its index and its name;
 * the picker entry reports the current colour.
 */
public class SpenColorPalleteView extends LinearLayout {

    private static final int COLOR_PICKER_INDEX = 9;
    private static final int[] COLORS = {
            0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00,
            0xFF00A000, 0xFF0000FF, 0xFF800080, 0xFF808080
    };
    private static final String[] NAMES = {
            "Black", "White", "Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Grey"
    };

    private OnColorChangedListener mListener;
    private int mColor;

    public interface OnColorChangedListener {
        void colorChanged(int color, int index, String colorDescription);
    }

    public SpenColorPalleteView(Context context, String customImagePath, int color) {
        super(context);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i <= COLOR_PICKER_INDEX; i++) {
            TextView item = new TextView(context);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(i < COLORS.length ? COLORS[i] : Color.LTGRAY);
            swatch.setStroke(1, Color.DKGRAY);
            item.setBackgroundDrawable(swatch);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.BLACK);
            item.setContentDescription(i < NAMES.length ? NAMES[i] : "Color picker");
            item.setOnClickListener(mItemClickListener);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, size / 4, size / 8, size / 4);
            addView(item, params);
        }
        ((TextView) getChildAt(COLOR_PICKER_INDEX)).setText("+");
        setColor(color);
    }

    private final OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfChild(v);
            int color = index < COLORS.length ? COLORS[index] : mColor;
            setColor(color);
            if (mListener != null) {
                mListener.colorChanged(color, index, v.getContentDescription().toString());
            }
        }
    };

    /** Marks the swatch of the colour with a thick ring. */
    public void setColor(int color) {
        mColor = color;
        for (int i = 0; i < COLORS.length; i++) {
            View item = getChildAt(i);
            item.setSelected(COLORS[i] == color);
            ((GradientDrawable) item.getBackground()).setStroke(item.isSelected() ? 4 : 1, Color.DKGRAY);
        }
    }

    public void setColorChangeListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColorFocusOnTalkback(boolean focus) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setFocusable(focus);
        }
    }

    public void setColorPickerEnable(boolean enable) {
        getChildAt(COLOR_PICKER_INDEX).setVisibility(enable ? VISIBLE : GONE);
    }

    /** There is no colour spuit in this palette. */
    public void setColorSpuitEnable(boolean enable) {
    }

    public void close() {
        mListener = null;
    }
}
