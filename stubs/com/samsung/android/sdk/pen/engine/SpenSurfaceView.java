package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.Arrays;

/**
 * Stand-in for the pen SDK's drawing surface (the SDK's renderer is not rebuilt). A plain view at
 * scale 1 that draws its page (background colour, volatile background, strokes). A touch with the
 * stroke action becomes a stroke of the current pen colour and size in the page; one with the
 * eraser action removes the strokes the eraser circle touches. Each finished touch is one step of
 * the page's history. Stylus touches use the TOOL_SPEN action and all others the TOOL_FINGER
 * action, which follows the TOOL_SPEN action, so a finger draws and erases too on devices without
 * a pen.
 */
public class SpenSurfaceView extends View {

    public static final int TOOL_FINGER = 1;
    public static final int TOOL_SPEN = 2;
    public static final int ACTION_STROKE = 1;
    public static final int ACTION_ERASER = 2;

    private SpenPageDoc pageDoc = null;
    private SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
    private SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
    private SpenTouchListener preTouchListener = null;
    /** No tool of this stand-in picks colours, so this listener is kept but never called. */
    private SpenColorPickerListener colorPickerListener = null;
    private int spenAction = ACTION_STROKE;
    private int fingerAction = ACTION_STROKE;
    /** The action of the touch in progress, 0 when there is none. */
    private int touchAction = 0;
    /** The points of the stroke being drawn, as x, y pairs. */
    private float[] points = new float[64];
    private int pointCount = 0;
    /** The page as last drawn by it, null when it is to be drawn again. */
    private Bitmap pageImage = null;

    public SpenSurfaceView(Context context) {
        super(context);
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean update) {
        this.pageDoc = pageDoc;
        update();
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        penInfo = info;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        eraserInfo = info;
    }

    public void setPreTouchListener(SpenTouchListener listener) {
        preTouchListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        colorPickerListener = listener;
    }

    public int getToolTypeAction(int toolType) {
        return toolType == TOOL_SPEN ? spenAction : fingerAction;
    }

    public void setToolTypeAction(int toolType, int action) {
        if (toolType == TOOL_SPEN) {
            spenAction = action;
        }
        fingerAction = action;
    }

    /** This surface shows no tool tips. */
    public void setToolTipEnabled(boolean enabled) {
    }

    /** This surface always draws at scale 1. */
    public void setMaxZoomRatio(float ratio) {
    }

    /** This surface always draws at scale 1. */
    public void setMinZoomRatio(float ratio) {
    }

    public void update() {
        pageImage = null;
        invalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        update();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        update();
    }

    /**
     * The page as this view draws it, in a bitmap of the view's size, transparent where neither
     * the background colour, the volatile background nor a stroke is drawn. The flag is ignored.
     */
    public Bitmap captureCurrentView(boolean option) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            throw new IllegalStateException("The surface has no size yet");
        }
        if (pageDoc == null) {
            return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        return pageDoc.drawPage(getWidth(), getHeight());
    }

    /** This surface has no control (text box, selection) open, so there is none to close. */
    public void closeControl() {
    }

    public void close() {
        pageDoc = null;
        preTouchListener = null;
        colorPickerListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageDoc == null || !pageDoc.isValid()) {
            return false;
        }
        if (preTouchListener != null && preTouchListener.onTouch(this, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean stylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
                touchAction = getToolTypeAction(stylus ? TOOL_SPEN : TOOL_FINGER);
                pointCount = 0;
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    touchAt(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchAt(event.getX(), event.getY());
                if (touchAction == ACTION_STROKE) {
                    pageDoc.appendStroke(Arrays.copyOf(points, pointCount), penInfo.color, penInfo.size);
                } else if (touchAction == ACTION_ERASER) {
                    pageDoc.finishErasing();
                }
                touchAction = 0;
                pointCount = 0;
                update();
                break;
            default:
                break;
        }
        return true;
    }

    private void touchAt(float x, float y) {
        if (touchAction == ACTION_STROKE) {
            if (pointCount + 2 > points.length) {
                points = Arrays.copyOf(points, points.length * 2);
            }
            points[pointCount++] = x;
            points[pointCount++] = y;
            invalidate();
        } else if (touchAction == ACTION_ERASER && pageDoc.eraseStrokes(x, y, eraserInfo.size / 2)) {
            update();
        }
    }

    /** Draws the page, then the stroke being drawn. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (pageDoc == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (pageImage == null || pageImage.getWidth() != getWidth() || pageImage.getHeight() != getHeight()) {
            pageImage = pageDoc.drawPage(getWidth(), getHeight());
        }
        canvas.drawBitmap(pageImage, 0, 0, null);
        if (touchAction == ACTION_STROKE && pointCount > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(penInfo.color);
            paint.setStrokeWidth(penInfo.size);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 2; i + 1 < pointCount; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
            path.lineTo(points[pointCount - 2], points[pointCount - 1]);
            canvas.drawPath(path, paint);
        }
    }
}
