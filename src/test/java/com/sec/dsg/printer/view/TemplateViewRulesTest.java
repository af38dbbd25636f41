/*
 * Checks the geometry behind the template pages without drawing anything. StickerViewData gets
 * synthetic finger events, passed through a real ScaleGestureDetector for pinches and directly for
 * drags, and its matrix and mBitmapScale are then read back. MaskOverlayView is given each aspect
 * ratio and drags on its handles, with a listener copying the last crop rect it reports. Expected
 * mask rects come from AppCore.getLayoutRect on design coordinates. setQualifiers("+land")
 * switches to landscape for the later checks within a test.
 */
package com.sec.dsg.printer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.callback.MaskOverlayViewChangeListener;
import com.sec.dsg.printer.utils.RectUtils;

/**
 * The rules the template pages rest on: how far a photo zooms and pans (StickerViewData), and
 * where the mask of each ratio lies and how its handles move it (MaskOverlayView).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateViewRulesTest {

    /** A photo of 200 x 100 fitted in a view of 200 x 200: scale 1, 50 free above and below. */
    private static StickerViewData fitted() {
        StickerViewData d = new StickerViewData();
        d.setBitmapSize(200, 100);
        // Fitting a width of 200 into 200 gives scale 1, and the 100-high photo centred in 200
        // leaves (200 - 100) / 2 = 50 free. This is the y offset of 50 that the pan test expects.
        d.setMeasureMatrix(200, 200);
        return d;
    }

    /** A finger's event (fingers' for several points): each point is x, y of one pointer. */
    public static MotionEvent event(int action, long down, long time, float... xy) {
        // Values are read in pairs, so an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its index, so pointer i keeps the same id across the down,
            // pointer-down and move events.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Creates the event with no meta state or buttons, precision 1 on both axes, and zero
        // device, edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on x = 100 from span `from` to span `to`; the first step starts the gesture, each later one scales. */
    private static void pinch(final StickerViewData d, float from, float to, int steps) {
        // Each pinch builds a new detector, so it always starts with no gesture in progress; only
        // onScale is forwarded to the data.
        ScaleGestureDetector detector = new ScaleGestureDetector(RuntimeEnvironment.getApplication(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector g) {
                        d.onScale(g);
                        return true;
                    }
                });
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, 100, 100 - from / 2));
        // The second finger's down carries pointer index 1 in the action. The two fingers sit at y
        // = 100 - from / 2 and 100 + from / 2, so for from = 200 at y 0 and 200, a span of 200.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                t, t, 100, 100 - from / 2, 100, 100 + from / 2));
        for (int i = 1; i <= steps; i++) {
            // The span moves linearly; pinch(d, 200, 400, 2) passes through 300 and then 400.
            float s = from + (to - from) * i / steps;
            detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 16 * i, 100, 100 - s / 2, 100, 100 + s / 2));
        }
    }

    private static float[] drag(StickerViewData d, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up follow on one finger shifted by dx and dy; only the matrix after the
        // up is returned.
        d.onTouch(event(MotionEvent.ACTION_DOWN, t, t, 100, 100));
        d.onTouch(event(MotionEvent.ACTION_MOVE, t, t + 16, 100 + dx, 100 + dy));
        d.onTouch(event(MotionEvent.ACTION_UP, t, t + 32, 100 + dx, 100 + dy));
        // The nine matrix values are read by index with the Matrix constants.
        float[] m = new float[9];
        d.getMatrix().getValues(m);
        return m;
    }

    @Test
    public void zoomGoesByFivePercentAStepBetweenTheFitAndTheMaximum() {
        StickerViewData d = fitted();
        d.setMaxZoom(3);
        // The first step only starts the gesture and the second scales once, so the result, 1.05,
        // is a single five-percent step.
        pinch(d, 200, 400, 2);
        assertEquals(1.05f, d.mBitmapScale, 0.001f);
        // Fifty-nine more growing steps at five percent each would pass 3 long before the end, so
        // the scale shows the cap set by setMaxZoom, and the matrix agrees.
        pinch(d, 200, 1000, 60);
        assertEquals(3f, d.mBitmapScale, 0.001f);
        float[] m = new float[9];
        d.getMatrix().getValues(m);
        assertEquals(3f, m[Matrix.MSCALE_X], 0.001f);
        // Shrinking back stops at 1, the fitted scale, never below it.
        pinch(d, 1000, 200, 80);
        assertEquals(1f, d.mBitmapScale, 0.001f);
    }

    @Test
    public void panStopsAtTheEdgesOfThePhoto() {
        StickerViewData d = fitted();
        // fitted: the photo fills the width, so it moves neither sideways nor, being fitted, up or down
        float[] m = drag(d, 80, 30);
        // A drag of 80 right and 30 down leaves the x offset at 0 and the y offset at the fitted
        // 50.
        assertEquals(0f, m[Matrix.MTRANS_X], 0.001f);
        assertEquals(50f, m[Matrix.MTRANS_Y], 0.001f);
        // zoomed twice: sideways up to the photo's edges, 200 px of overhang on the right
        d.setMaxZoom(2);
        // At scale 2 the photo is 400 wide in a view 200 wide, so the x offset is held between
        // -200 and 0.
        pinch(d, 200, 1000, 40);
        assertEquals(2f, d.mBitmapScale, 0.001f);
        // Drags of 500 each way are clamped to 0 and to -200.
        assertEquals(0f, drag(d, 500, 0)[Matrix.MTRANS_X], 0.001f);
        assertEquals(-200f, drag(d, -500, 0)[Matrix.MTRANS_X], 0.001f);
    }

    /**
     * updated[0] receives a copy of each rect the view reports, so tests can compare what it
     * announced with its own state.
     */
    private static MaskOverlayView mask(final RectF[] updated) {
        MaskOverlayView v = new MaskOverlayView(RuntimeEnvironment.getApplication());
        v.setMaskOverlayViewChangeListener(new MaskOverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF r) {
                updated[0] = new RectF(r);
            }

            @Override
            public void onCropMoveDown() {
            }
        });
        v.processDefaultStyle();
        v.setFreestyleCropEnabled(true);
        return v;
    }

    @Test
    public void eachRatioPlacesItsMaskOnTheDesignScreen() {
        AppCore app = AppCore.getInstance();
        RectF[] updated = new RectF[1];
        MaskOverlayView v = mask(updated);
        MaskOverlayView.MASK_RATIO[] ratios = {MaskOverlayView.MASK_RATIO.ONEbyONE, MaskOverlayView.MASK_RATIO.THREEbyFOUR,
            MaskOverlayView.MASK_RATIO.FOURbyTHREE, MaskOverlayView.MASK_RATIO.XVIbyNINE, MaskOverlayView.MASK_RATIO.NINEbyXVI_P};
        // Rects are listed in the same order as the ratios. For example, 1:1 spans 300 x 300 from
        // (30, 170), 3:4 spans 300 x 400, and 16:9 spans 586 - 54 = 532 by 300.
        Rect[] rects = {app.getLayoutRect(30, 170, 330, 470), app.getLayoutRect(30, 43, 330, 443),
            app.getLayoutRect(43, 30, 443, 330), app.getLayoutRect(54, 30, 586, 330), app.getLayoutRect(30, 54, 330, 586)};
        for (int i = 0; i < ratios.length; i++) {
            v.setTargetAspectRatio(ratios[i]);
            // After each ratio change the mask rect, the crop view rect and the reported rect must
            // all match.
            assertEquals(rects[i], v.getMaskRect());
            assertEquals(new RectF(rects[i]), v.getCropViewRect());
            assertEquals(new RectF(rects[i]), updated[0]);
        }
        // a ratio without a mask of its own keeps the last one
        v.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.All);
        assertEquals(rects[4], v.getMaskRect());

        RuntimeEnvironment.setQualifiers("+land");
        v.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.ONEbyONE);
        // In landscape the 1:1 mask keeps its 300 x 300 size with x and y swapped, from (30, 170)
        // to (170, 30).
        assertEquals(app.getLayoutRect(170, 30, 470, 330), v.getMaskRect());
    }

    @Test
    public void handlesMoveTheMaskAlongTheLongSideOnly() {
        RectF[] updated = new RectF[1];
        MaskOverlayView v = mask(updated);
        v.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.ONEbyONE);
        RectF start = new RectF(v.getCropViewRect());
        // Index 0 is used as the bottom handle's x and index 2 as its y.
        float[] handles = RectUtils.getCenterFromRectPortrait(start);
        long t = SystemClock.uptimeMillis();
        // a touch away from the handles is left to the photo below
        assertFalse(v.onTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, start.centerX(), start.centerY())));
        // the bottom handle, dragged 40 down and 25 sideways: the mask moves 40 down
        assertTrue(v.onTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, handles[0], handles[2])));
        // The move is 25 sideways and 40 down, but the expected rect moves only the 40, so motion
        // across the long side is dropped.
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 16, handles[0] + 25, handles[2] + 40));
        v.onTouchEvent(event(MotionEvent.ACTION_UP, t, t + 32, handles[0] + 25, handles[2] + 40));
        RectF moved = new RectF(start);
        moved.offset(0, 40);
        assertEquals(moved, v.getCropViewRect());
        assertEquals(moved, updated[0]);

        RuntimeEnvironment.setQualifiers("+land");
        v.setTargetAspectRatio(MaskOverlayView.MASK_RATIO.FOURbyTHREE);
        start = new RectF(v.getCropViewRect());
        // In landscape, index 1 is used as the handle's x and index 0 as its y.
        handles = RectUtils.getCenterFromRectLandscape(start);
        assertTrue(v.onTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, handles[1], handles[0])));
        // The 30-left, 20-down move shifts the 4:3 mask 30 left only, since in landscape the long
        // side lies along x.
        v.onTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 16, handles[1] - 30, handles[0] + 20));
        v.onTouchEvent(event(MotionEvent.ACTION_UP, t, t + 32, handles[1] - 30, handles[0] + 20));
        moved = new RectF(start);
        moved.offset(-30, 0);
        assertEquals(moved, v.getCropViewRect());
    }
}
