package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in for the pen SDK's pen settings panel: a plain panel with a row of colours and a row of
 * sizes. It holds the pen info and hands each choice, and each info set on it, to its canvas.
 */
public class SpenSettingPenLayout extends LinearLayout {

    public static final int VIEW_MODE_NORMAL = 0;

    /** Told when the panel's colour-pick (spuit) view shows or hides; this panel has none. */
    public interface SpenPenSpuitViewListener {

        void onVisibilityChanged(int visibility);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
    private static final int[] SIZES = {5, 10, 20, 40};

    private SpenSettingPenInfo info = new SpenSettingPenInfo();
    private SpenSurfaceView canvasView = null;
    private SpenPenSpuitViewListener spuitListener = null;
    private int viewMode = VIEW_MODE_NORMAL;

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout colorRow = row(this);
        for (final int color : COLORS) {
            View swatch = choice(colorRow, "", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.color = color;
                    setInfo(info);
                }
            });
            swatch.setBackgroundColor(color);
        }
        LinearLayout sizeRow = row(this);
        for (final int size : SIZES) {
            choice(sizeRow, String.valueOf(size), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.size = size;
                    setInfo(info);
                }
            });
        }
    }

    /** Adds a row of choices to a panel. */
    static LinearLayout row(LinearLayout panel) {
        LinearLayout row = new LinearLayout(panel.getContext());
        row.setBackgroundColor(Color.LTGRAY);
        panel.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Adds a choice (a square with a label) to a row. */
    static TextView choice(LinearLayout row, String label, OnClickListener listener) {
        int side = (int) (40 * row.getResources().getDisplayMetrics().density);
        TextView choice = new TextView(row.getContext());
        choice.setText(label);
        choice.setTextColor(Color.BLACK);
        choice.setGravity(Gravity.CENTER);
        choice.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, side);
        params.setMargins(side / 8, side / 8, side / 8, side / 8);
        choice.setMinWidth(side);
        row.addView(choice, params);
        return choice;
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        this.canvasView = canvasView;
    }

    public SpenSettingPenInfo getInfo() {
        return info;
    }

    public void setInfo(SpenSettingPenInfo info) {
        this.info = info;
        if (canvasView != null) {
            canvasView.setPenSettingInfo(info);
        }
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setPenSpuitVisibilityChangedListener(SpenPenSpuitViewListener listener) {
        spuitListener = listener;
    }

    public void close() {
        canvasView = null;
        spuitListener = null;
    }
}
