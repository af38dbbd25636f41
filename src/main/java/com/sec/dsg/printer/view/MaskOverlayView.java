/*
 * Draws a mask overlay for a crop area. Everything outside mCropViewRect is covered by a color or
 * a scaled bitmap, and in edit mode grid lines, a frame and two pointer bitmaps are drawn on top.
 * The rectangle starts as mMaskRect, which comes from a caller or from preset layout rects.
 * setupCropBounds copies it into mCropViewRect, notifies the listener and rebuilds the hit-test
 * centers and oval path through updateGridPoints. When freestyle crop is enabled, a touch near the
 * grid center drags the rectangle along one axis chosen by orientation. Each edit-mode draw copies
 * the live rectangle back into mMaskRect.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.callback.MaskOverlayViewChangeListener;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.utils.RectUtils;

/**
 * Public constructor is required for this view to be usable in XML.
 * This view can be added to an xml layout and have it's desired attributes set.
 */
public class MaskOverlayView extends View {

    private static final String TAG = MaskOverlayView.class.getSimpleName();

    /**
     * Compile-time defaults; processDefaultStyle copies SHOW_CROP_FRAME, SHOW_CROP_GRID and the
     * two grid counts into the instance fields.
     */
    public static final boolean FREESTYLE_CROP_ENABLED = false;
    public static final boolean SHOW_CROP_FRAME = true;
    public static final boolean SHOW_CROP_GRID = true;
    public static final boolean OVAL_DIMMED_LAYER = false;
    public static final int CROP_GRID_ROW_CNT = 2;
    public static final int CROP_GRID_COL_CNT = 2;

    /**
     * setTargetAspectRatio(MASK_RATIO) maps ONEbyONE, THREEbyFOUR, FOURbyTHREE, XVIbyNINE and
     * NINEbyXVI_P to preset layout rects; SCREEN_C, All and NINEbyXVI_L leave mMaskRect as it is.
     */
    public enum MASK_RATIO {
        All,
        ONEbyONE,
        THREEbyFOUR,
        FOURbyTHREE,
        XVIbyNINE,
        NINEbyXVI_P,
        NINEbyXVI_L,
        SCREEN_C,
    }

    /**
     * CORNER translates the rectangle by the drag delta; LINES moves the single edge chosen by
     * mCurrentTouchLineIndex. onTouchEvent passes CORNER.
     */
    private enum TOUCH_POS {
        CORNER,
        LINES
    }

    /**
     * Content size, captured once by processDefaultStyle when both are still zero.
     */
    protected int mThisWidth, mThisHeight;
    /**
     * Filled by RectUtils; getCurrentTouchCenter reads indices 0 to 2, pairing index 0 with one
     * axis and indices 1 and 2 with the other, depending on orientation.
     */
    protected float[] mCropGridCenter;

    /**
     * Requested mask in view coordinates; copied into mCropViewRect by setupCropBounds and
     * overwritten from it by setMaskRectF on every edit-mode draw.
     */
    private Rect mMaskRect = new Rect();
    /**
     * Live rectangle that is dimmed around, drawn and dragged; any change to it should be followed
     * by updateGridPoints so hit testing and the oval path match.
     */
    private RectF mCropViewRect = null;
    /**
     * Scratch candidate, so a resize can be checked against the minimum size before it is
     * committed to mCropViewRect.
     */
    private RectF mTempRect = null;
    /**
     * Cached endpoints for drawLines; null means drawCropGrid rebuilds them on the next draw.
     */
    private float[] mGridPoints = null;

    private int mCropRectMinSize;
    private int mCropRectMinWidth;
    /**
     * One third of the crop rect size, set after a ratio is applied, e.g. 300x400 gives 100x133;
     * resizes must stay strictly above both.
     */
    private int mCropRectMinHeight;
    private int mCropRectCornerTouchAreaLineLength;

    private Bitmap mDimmedBitmap = null;
    private int mDimmedBitmap_init = 0; // 0: fit the bitmap inside the area, otherwise fill the area
    private Path mCircularPath = null;
    private Paint mDimmedStrokePaint = null;
    private Paint mCropGridPaint = null;
    private Paint mCropFramePaint = null;
    private Paint mCropFrameCornersPaint = null;
    private int mDimmedColor;
    private int mCropGridRowCnt, mCropGridColCnt;
    private boolean mOvalDimmedLayer;
    private boolean mShowCropFrame;
    private boolean mShowCropGrid;
    private boolean mIsFreestyleCropEnabled = false;
    /**
     * Radius in pixels around a grid center point within which a touch down starts a drag.
     */
    private int mTouchPointThreshold;
    /**
     * -1 means no drag is active; 0 means the center was grabbed.
     */
    private int mCurrentTouchCornerIndex = -1;
    private int mCurrentTouchLineIndex = -1;

    /**
     * Last touch position on the drag axis; resizeCropViewRect advances it after each move so
     * every delta is incremental.
     */
    private float startTouchX;
    private float startTouchY;

    /**
     * Pointer image chosen once by orientation in create, drawn centered on two opposite edges of
     * the rect.
     */
    private Bitmap mBmpPoint = null;
    /**
     * When false, drawCropGrid draws nothing and mMaskRect is not synced from the crop rect.
     */
    private boolean mIsEditMode = false;

    private MaskOverlayViewChangeListener mCallback;

    public MaskOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        create();
    }

    public MaskOverlayView(Context context) {
        this(context, null);
        create();
    }

    /**
     * Only this constructor reaches View; the other two delegate to it.
     */
    public MaskOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create();
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * Reads touch and size dimensions, picks the pointer bitmap by the AppCore orientation and
     * allocates the rects, path and paints. Paint colors and strokes stay unset until
     * processDefaultStyle runs.
     */
    private void create() {
        init();

        mTouchPointThreshold = getResources().getDimensionPixelSize(R.dimen.default_crop_rect_corner_touch_threshold);
        mCropRectMinSize = getResources().getDimensionPixelSize(R.dimen.default_crop_rect_min_size);
        mCropRectCornerTouchAreaLineLength = getResources().getDimensionPixelSize(R.dimen.default_crop_rect_touch_area_line_length);

        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
            mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.rtp_btn_ic_pointer_v);
        else
            mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.rtp_btn_ic_pointer_h);

        mCropViewRect = new RectF();
        mTempRect = new RectF();
        mCircularPath = new Path();
        mDimmedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropFrameCornersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Drops the rects, path and paints and recycles both bitmaps through CommonUtils; afterwards
     * onDraw and onTouchEvent would dereference null fields, so this belongs at the end of the
     * view's life.
     */
    public void destroy() {
        mCropViewRect = null;
        mTempRect = null;
        mCircularPath = null;
        mDimmedStrokePaint = null;
        mCropGridPaint = null;
        mCropFramePaint = null;
        mCropFrameCornersPaint = null;
        CommonUtils.recycleBitmap(mDimmedBitmap);
        CommonUtils.recycleBitmap(mBmpPoint);
    }

    public MaskOverlayViewChangeListener getOverlayViewChangeListener() {
        return mCallback;
    }

    public void setMaskOverlayViewChangeListener(MaskOverlayViewChangeListener callback) {
        mCallback = callback;
    }

    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    public Rect getMaskRect() {
        return mMaskRect;
    }

    /**
     * Copies the values into the existing mMaskRect, so the caller's Rect is not kept, then pushes
     * them into the crop rect and notifies the listener.
     */
    public void setMaskRect(Rect rc) {
        mMaskRect.set(rc);
        setTargetAspectRatio();
    }

    /**
     * Float edges are truncated by the int casts, e.g. a left of 30.7 becomes 30.
     */
    public void setMaskRectF() {
        RectF rc = mCropViewRect;
        mMaskRect.set((int) rc.left, (int) rc.top, (int) rc.right, (int) rc.bottom);
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    /**
     * Stores the given object itself, so later drags mutate the caller's RectF.
     */
    public void setCropViewRect(RectF _initCropView) {
        mCropViewRect = _initCropView;
    }

    public boolean isFreestlyeCropEnabled() {
        return mIsFreestyleCropEnabled;
    }

    public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
        mOvalDimmedLayer = ovalDimmedLayer;
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        mIsFreestyleCropEnabled = freestyleCropEnabled;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
    }

    /**
     * Does nothing without a listener. With one, it sends the same down-then-update pair a drag
     * produces and repaints.
     */
    public void redraw() {
        if (mCallback != null) {
            mCallback.onCropMoveDown();
            mCallback.onCropRectUpdated(mCropViewRect);
            invalidate();
        }
    }

    public void setDimmedColor(@ColorInt int dimmedColor) {
        mDimmedColor = dimmedColor;
    }

    /**
     * Recycles the previous bitmap before replacing it; a non-null bitmap switches onDraw from the
     * dim color to drawBlurLayer, and set_flag selects fit (0) or fill in DrawImageInRectangle.
     */
    public void setDimmedBitmap(Bitmap dimmdBitmap, int set_flag) {
        CommonUtils.recycleBitmap(mDimmedBitmap);
        mDimmedBitmap = dimmdBitmap;
        mDimmedBitmap_init = set_flag;
    }

    /**
     * Each preset passes x, y, width and height to getLayoutRect. ONEbyONE swaps its offsets
     * between portrait and landscape, and the minimum drag size is derived from the resulting crop
     * rect.
     */
    public void setTargetAspectRatio(MASK_RATIO ratio) {
        int orientation = AppCore.getInstance().getOrientation();
        switch (ratio) {
            case ONEbyONE:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mMaskRect = getLayoutRect(
                            30,
                            170,
                            300,
                            300);
                } else {
                    mMaskRect = getLayoutRect(
                            170,
                            30,
                            300,
                            300);
                }
                break;
            case THREEbyFOUR:
                mMaskRect = getLayoutRect(
                        30,
                        43,
                        300,
                        400);
                break;
            case FOURbyTHREE:
                mMaskRect = getLayoutRect(
                        43,
                        30,
                        400,
                        300);
                break;
            case XVIbyNINE:
                mMaskRect = getLayoutRect(
                        54,
                        30,
                        532,
                        300);
                break;
            case NINEbyXVI_P:
                mMaskRect = getLayoutRect(30, 54, 300, 532);
                break;
            case SCREEN_C:
                break;
        }
        setTargetAspectRatio();

        // Integer thirds of the new crop rect, e.g. a 532x300 rect gives 177 by 100.
        mCropRectMinWidth = (int) (mCropViewRect.width() / 3);
        mCropRectMinHeight = (int) (mCropViewRect.height() / 3);
    }

    /**
     * For SCREEN_C the crop rect is widened to the full view width, from paddingtop to the bottom,
     * after the base call. The listener is not notified, and the minimum sizes computed inside the
     * base call still reflect the rect before this override.
     */
    public void setTargetAspectRatio(MASK_RATIO ratio, int paddingtop) {
        setTargetAspectRatio(ratio);
        if (ratio == MASK_RATIO.SCREEN_C) {

            mCropViewRect.left    = 0;
            mCropViewRect.right   = getWidth();
            mCropViewRect.top     = paddingtop;
            mCropViewRect.bottom  = getHeight();

            updateGridPoints();
        }
    }

    /**
     * postInvalidate schedules the redraw, so this can also be called off the UI thread.
     */
    public void setTargetAspectRatio() {
        setupCropBounds();
        postInvalidate();
    }

    /**
     * The listener sees the new rect before updateGridPoints rebuilds the hit-test centers.
     */
    private void setupCropBounds() {
        mCropViewRect.set(getMaskRect());

        if (mCallback != null) {
            mCallback.onCropRectUpdated(mCropViewRect);

        }

        updateGridPoints();
    }

    /**
     * Recomputes the touch centers per orientation, clears the cached grid lines so drawCropGrid
     * rebuilds them, and rebuilds the oval used by clipping and the oval outline.
     */
    private void updateGridPoints() {
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
            mCropGridCenter = RectUtils.getCenterFromRectPortrait(mCropViewRect);
        else
            mCropGridCenter = RectUtils.getCenterFromRectLandscape(mCropViewRect);

        mGridPoints = null;
        mCircularPath.reset();
        mCircularPath.addOval(mCropViewRect, Path.Direction.CW);
    }

    protected void init() {
        // Software layers on API 11 to 17 because Canvas.clipPath is not supported with hardware
        // acceleration before API 18.
        if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Outside area first, either bitmap or color, then the grid, frame and pointers on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDimmedBitmap != null)
            drawBlurLayer(canvas);
        else
            drawDimmedLayer(canvas);
        drawCropGrid(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false here declines the gesture, so no further events of it arrive.
        if (mCropViewRect.isEmpty() || !isFreestlyeCropEnabled()) {
            return false;
        }

        float x, y;
        x = event.getX();
        y = event.getY();

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            mCurrentTouchCornerIndex = getCurrentTouchCenter(x, y);

            // Only a hit on the center returns true, which keeps MOVE and UP events coming for
            // this gesture.
            if (mCurrentTouchCornerIndex == 0) {
                if (mCallback != null)
                    mCallback.onCropMoveDown();
                // The grid is hidden while dragging and shown again on ACTION_UP.
                setShowCropGrid(false);
                startTouchX = x;
                startTouchY = y;

                return true;
            }
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1) {
                if (mCurrentTouchCornerIndex == 0) {
                    // Pinning one coordinate to its start value makes the drag one-dimensional. In
                    // portrait, starting at y 500 and moving to 520 shifts the rect down 20 with x
                    // unchanged.
                    if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                        resizeCropViewRect(startTouchX, y, TOUCH_POS.CORNER);
                    else
                        resizeCropViewRect(x, startTouchY, TOUCH_POS.CORNER);
                }
            }
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            // Clears the drag state so later moves without a new down on the center do nothing.
            mCurrentTouchCornerIndex = -1;
            mCurrentTouchLineIndex = -1;

            if (mCallback != null)
                mCallback.onCropRectUpdated(mCropViewRect);

            setShowCropGrid(true);
            invalidate();
        }

        return false;
    }

    /**
     * Builds the candidate in mTempRect, commits it only if both sides stay above the minimum, and
     * repaints when either side reaches the minimum.
     */
    private void resizeCropViewRect(float x, float y, TOUCH_POS lines) {
        boolean changeHeight;
        boolean changeWidth;

        mTempRect.set(mCropViewRect);

        if (lines == TOUCH_POS.CORNER) {
            float dif_x, dif_y;
            dif_x = x - startTouchX;
            dif_y = y - startTouchY;

            if (mCurrentTouchCornerIndex == 0) {// center


                // Just move the center of the cutting line to follow the touch position.
                mTempRect.set(mCropViewRect.left + dif_x, mCropViewRect.top + dif_y, mCropViewRect.right + dif_x, mCropViewRect.bottom + dif_y);

            }
            // Only the active axis advances, since the other start value is what onTouchEvent
            // passes back in as the pinned coordinate.
            if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                startTouchY = y;
            else
                startTouchX = x;
        } else { // whole line
            // Indices 0 to 3 move the top, right, bottom and left edge respectively to the touch
            // coordinate.
            switch (mCurrentTouchLineIndex) {
                case 0:
                    mTempRect.set(mCropViewRect.left, y, mCropViewRect.right, mCropViewRect.bottom);
                    break;
                case 1:
                    mTempRect.set(mCropViewRect.left, mCropViewRect.top, x, mCropViewRect.bottom);
                    break;
                case 2:
                    mTempRect.set(mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, y);
                    break;
                case 3:
                    mTempRect.set(x, mCropViewRect.top, mCropViewRect.right, mCropViewRect.bottom);
                    break;
            }
        }

        // Check if change flag is set.
        changeHeight = mTempRect.height() >= mCropRectMinHeight;
        // For a pure translation the size does not change, e.g. a 300x400 rect against a 100x133
        // minimum is always accepted and redrawn.
        changeWidth = mTempRect.width() >= mCropRectMinWidth;

        // A rejected candidate leaves mCropViewRect as it was.
        if (mTempRect.width() > mCropRectMinWidth && mTempRect.height() > mCropRectMinHeight) {
            mCropViewRect.set(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
        } else
            mCropViewRect.set(mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, mCropViewRect.bottom);

        // If need to update the grid points?
        if (changeHeight || changeWidth) {
            updateGridPoints();
            postInvalidate();
        }
    }

    /**
     * Returns 0 when the touch lies strictly within mTouchPointThreshold of either of two center
     * points, else -1. The second point is tried only if the first missed.
     */
    private int getCurrentTouchCenter(float x, float y) {
        int closestPointIndex = -1;
        // Starting at the threshold means any hit must be strictly closer, e.g. threshold 40,
        // point (100,200), touch (120,215) gives 25 and index 0.
        double closestPointDistance = mTouchPointThreshold;
        double distanceToLine;

        // Here we touch or closes Crop Grid
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // 1st, compare with mCropGridCenter[0], mCropGridCenter[1]
            if (closestPointIndex == -1) {
                distanceToLine = Math.sqrt(Math.pow(x - mCropGridCenter[0], 2) + Math.pow(y - mCropGridCenter[1], 2));
                if (distanceToLine < closestPointDistance) {
                    closestPointDistance = distanceToLine;
                    closestPointIndex = 0;
                }
            }

            // 2nd, compare with mCropGridCenter[0], mCropGridCenter[2]
            if (closestPointIndex == -1) {
                distanceToLine = Math.sqrt(Math.pow(x - mCropGridCenter[0], 2) + Math.pow(y - mCropGridCenter[2], 2));
                if (distanceToLine < closestPointDistance) {
                    closestPointDistance = distanceToLine;
                    closestPointIndex = 0;
                }
            }

        } else {
            // Here we touch or closes Crop Grid
            // 1st, compare with mCropGridCenter[0], mCropGridCenter[1]
            if (closestPointIndex == -1) {
                // Landscape swaps the axes: y is measured against index 0 and x against indices 1
                // and 2.
                distanceToLine = Math.sqrt(Math.pow(y - mCropGridCenter[0], 2) + Math.pow(x - mCropGridCenter[1], 2));
                if (distanceToLine < closestPointDistance) {
                    closestPointDistance = distanceToLine;
                    closestPointIndex = 0;
                }
            }
            // 2nd, compare with mCropGridCenter[0], mCropGridCenter[2]
            if (closestPointIndex == -1) {
                distanceToLine = Math.sqrt(Math.pow(y - mCropGridCenter[0], 2) + Math.pow(x - mCropGridCenter[2], 2));
                if (distanceToLine < closestPointDistance) {
                    closestPointDistance = distanceToLine;
                    closestPointIndex = 0;
                }
            }
        }

        return closestPointIndex;
    }

    protected void drawCropGrid(Canvas canvas) {
        if (mIsEditMode == true) {
            if (mShowCropGrid) {

                if (mGridPoints == null && !mCropViewRect.isEmpty()) {

                    // Four floats per line; the default 2 rows and 2 columns give 16 floats for
                    // four lines.
                    mGridPoints = new float[(4 * mCropGridRowCnt) + (4 * mCropGridColCnt)];

                    int index = 0;
                    for (int i = 0; i < mCropGridRowCnt; i++) {
                        mGridPoints[index++] = mCropViewRect.left;
                        // Rows sit at equal fractions of the height, e.g. 2 rows on a rect 300
                        // tall with top 0 give y 100 and 200.
                        mGridPoints[index++] = mCropViewRect.height() * ((1.0f + i) / (mCropGridRowCnt + 1)) + mCropViewRect.top;
                        mGridPoints[index++] = mCropViewRect.right;
                        mGridPoints[index++] = mCropViewRect.height() * ((1.0f + i) / (mCropGridRowCnt + 1)) + mCropViewRect.top;
                    }
                    for (int i = 0; i < mCropGridColCnt; i++) {
                        mGridPoints[index++] = mCropViewRect.width() * ((1.0f + i) / (mCropGridColCnt + 1)) + mCropViewRect.left;
                        mGridPoints[index++] = mCropViewRect.top;
                        mGridPoints[index++] = mCropViewRect.width() * ((1.0f + i) / (mCropGridColCnt + 1)) + mCropViewRect.left;
                        mGridPoints[index++] = mCropViewRect.bottom;
                    }

                }
                if (mGridPoints != null)
                    canvas.drawLines(mGridPoints, mCropGridPaint);
            }

            if (mShowCropFrame)
                canvas.drawRect(mCropViewRect, mCropFramePaint);

            Paint paint = new Paint();
            // Draws the pointer bitmaps at about half opacity.
            paint.setAlpha(127);

            if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // Subtracting half the bitmap size centers it on the edge midpoint; the halves use
                // integer division.
                canvas.drawBitmap(mBmpPoint, mCropViewRect.centerX() - mBmpPoint.getWidth() / 2, mCropViewRect.top - mBmpPoint.getHeight() / 2, paint);
                canvas.drawBitmap(mBmpPoint, mCropViewRect.centerX() - mBmpPoint.getWidth() / 2, mCropViewRect.bottom - mBmpPoint.getHeight() / 2, paint);
            } else {
                canvas.drawBitmap(mBmpPoint, mCropViewRect.left - mBmpPoint.getWidth() / 2, mCropViewRect.centerY() - mBmpPoint.getHeight() / 2, paint);
                canvas.drawBitmap(mBmpPoint, mCropViewRect.right - mBmpPoint.getWidth() / 2, mCropViewRect.centerY() - mBmpPoint.getHeight() / 2, paint);
            }

            // Every edit-mode draw writes the live rect back, so getMaskRect reflects drags after
            // the next frame.
            setMaskRectF();
        }
    }

    /**
     * Scales the bitmap to keep its aspect ratio and centers it in rtArea. In fit mode a 400x300
     * bitmap in 1080x1920 becomes 1080x810 at y 555. In fill mode it becomes 2560x1920 at x -740,
     * with the overflow falling outside the canvas.
     */
    void DrawImageInRectangle(Canvas canvas, Bitmap bitmap, Rect rtArea) {
        int nDestWidth = rtArea.right - rtArea.left;
        int nDestHeight = rtArea.bottom - rtArea.top;
        int nSourceWidth = bitmap.getWidth();
        int nSourceHeight = bitmap.getHeight();

        double fRateSource = nSourceWidth / (double) nSourceHeight;
        double fRateDest = nDestWidth / (double) nDestHeight;

        // Fit shrinks the dimension the source ratio cannot fill; fill instead enlarges the
        // dimension needed to cover the area.
        if (mDimmedBitmap_init == 0) {
            if (fRateSource > fRateDest) {
                nDestHeight = (int) (nDestWidth / fRateSource);
            } else {
                nDestWidth = (int) (nDestHeight * fRateSource);
            }
        } else {

            if (fRateSource < fRateDest) {
                nDestHeight = (int) (nDestWidth / fRateSource);
            } else {
                nDestWidth = (int) (nDestHeight * fRateSource);
            }

        }

        // Centering offsets go negative in fill mode when the image is larger than the area.
        int nDestX = rtArea.left + (rtArea.right - rtArea.left - nDestWidth) / 2;
        int nDestY = rtArea.top + (rtArea.bottom - rtArea.top - nDestHeight) / 2;

        Rect rtDest = new Rect(nDestX, nDestY, nDestX + nDestWidth, nDestY + nDestHeight);

        canvas.drawBitmap(bitmap, null, rtDest, null);
    }

    private void drawDimmedLayer(Canvas canvas) {

        canvas.save();

        // DIFFERENCE clipping restricts the color to the area outside the crop shape.
        if (mOvalDimmedLayer)
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE);
        else
            canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);

        canvas.drawColor(mDimmedColor);
        // Restoring before the outline lets the oval stroke draw unclipped over the edge.
        canvas.restore();

        if (mOvalDimmedLayer)
            canvas.drawOval(mCropViewRect, mDimmedStrokePaint);
    }


    private void drawBlurLayer(Canvas canvas) {

        canvas.save();

        if (mOvalDimmedLayer)
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE);
        else
            canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);

        if (mDimmedBitmap != null) {
            // The bitmap is fitted to the whole canvas and then clipped, so only the part outside
            // the crop shape shows.
            Rect dest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            DrawImageInRectangle(canvas, mDimmedBitmap, dest);
        }


        canvas.restore();

        if (mOvalDimmedLayer)
            canvas.drawOval(mCropViewRect, mDimmedStrokePaint);
    }


    /**
     * Sets every paint, the grid counts and the frame and grid flags. Until it runs the counts are
     * zero, which yields an empty grid array and no grid lines.
     */
    public void processDefaultStyle() {
        mDimmedStrokePaint.setColor(getColor(R.color.default_color_crop_dimmed));
        mDimmedStrokePaint.setStyle(Paint.Style.STROKE);
        mDimmedStrokePaint.setStrokeWidth(2);

        Resources r = getResources();
        // One dp in pixels, e.g. 3 px at density 3.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        mCropFramePaint.setStrokeWidth(px);
        mCropFramePaint.setColor(getColor(R.color.default_color_crop_frame_new));
        mCropFramePaint.setStyle(Paint.Style.STROKE);

        mCropFrameCornersPaint.setStrokeWidth(9);
        mCropFrameCornersPaint.setColor(getColor(R.color.default_color_crop_frame));
        mCropFrameCornersPaint.setStyle(Paint.Style.STROKE);

        mShowCropFrame = SHOW_CROP_FRAME;

        mCropGridPaint.setStrokeWidth(1);
        mCropGridPaint.setColor(getColor(R.color.default_color_crop_grid_new));
        mCropGridPaint.setAlpha(168);
        mCropGridRowCnt = CROP_GRID_ROW_CNT;
        mCropGridColCnt = CROP_GRID_COL_CNT;
        mShowCropGrid = SHOW_CROP_GRID;

        // If this runs before layout, getWidth is 0, both stay zero and a later call tries again.
        if (mThisHeight == 0 && mThisWidth == 0) {
            // Get these value the first time for calculate
            mThisWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            mThisHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        }
    }

    private int getColor(int resId) {
        // Context.getColor exists from API 23; older versions use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getContext().getColor(resId);
        } else {
            return getContext().getResources().getColor(resId);
        }
    }

    private Rect getLayoutRect(int x, int y, int width, int height) {
        // Converts width and height to right and bottom before AppCore sees them, e.g. (30, 43,
        // 300, 400) becomes (30, 43, 330, 443).
        return AppCore.getInstance().getLayoutRect(x, y, x + width, y + height);
    }
}
