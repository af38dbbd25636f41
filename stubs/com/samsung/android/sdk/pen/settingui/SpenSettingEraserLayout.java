package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in for the pen SDK's eraser settings panel: a plain panel with a row of eraser sizes and a
 * "Clear all" choice. It holds the eraser info and hands it to its canvas; "Clear all" calls the
 * eraser listener, which clears the page.
 */
public class SpenSettingEraserLayout extends LinearLayout {

    public interface EventListener {

        void onClearAll();
    }

    private static final int[] SIZES = {10, 30, 60, 100};

    private SpenSettingEraserInfo info = new SpenSettingEraserInfo();
    private SpenSurfaceView canvasView = null;
    private EventListener eraserListener = null;

    public SpenSettingEraserLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = SpenSettingPenLayout.row(this);
        for (final int size : SIZES) {
            SpenSettingPenLayout.choice(row, String.valueOf(size), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.size = size;
                    setInfo(info);
                }
            });
        }
        SpenSettingPenLayout.choice(row, "Clear all", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserListener != null) {
                    eraserListener.onClearAll();
                }
            }
        });
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        this.canvasView = canvasView;
    }

    public void setInfo(SpenSettingEraserInfo info) {
        this.info = info;
        if (canvasView != null) {
            canvasView.setEraserSettingInfo(info);
        }
    }

    public void setEraserListener(EventListener listener) {
        eraserListener = listener;
    }

    public void close() {
        canvasView = null;
        eraserListener = null;
    }
}
