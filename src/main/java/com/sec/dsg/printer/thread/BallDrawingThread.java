/*
 * Runs a render loop on a Panel's surface. Each frame covers the whole surface with translucent
 * red, then advances and draws every ball in panel.ballList with a paint that writes transparent
 * pixels. The loop checks the volatile flag set by stopSafely() once per frame, so it ends after
 * the frame in progress. Ball movement is driven by the wall-clock time since the last posted
 * frame.
 */
package com.sec.dsg.printer.thread;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.sec.dsg.printer.model.Ball;
import com.sec.dsg.printer.view.Panel;

public class BallDrawingThread extends Thread {

    /**
     * volatile so that a write from another thread is seen by the loop without locking.
     */
    private volatile boolean shouldStop = false;

    private Panel panel;
    private SurfaceHolder holder;

    private Paint textPaint;

    /**
     * Time the last frame was posted. It is not advanced when lockCanvas returns null, so the next
     * frame's elapsed time includes the skipped interval.
     */
    private long lastDrawnTime;

    public BallDrawingThread(Panel panel) {
        this.panel = panel;
        holder = panel.getHolder();

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(100);
    }

    public void stopSafely() {
        shouldStop = true;
    }

    @Override
    public void run() {
        lastDrawnTime = System.currentTimeMillis();

        while (!shouldStop) {

            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {

                long currTime = System.currentTimeMillis();
                long elapsedTime = currTime - lastDrawnTime;

                Paint paint = new Paint(
                        Paint.ANTI_ALIAS_FLAG);

                RectF outerRectangle = new RectF(0, 0, Panel.surfaceWidth, Panel.surfaceHeight);

                paint.setColor(0xFFFF0000);
                // setAlpha must follow setColor, because setColor would otherwise replace the
                // alpha. A value of 99 out of 255 leaves the red about 39% opaque.
                paint.setAlpha(99);
                canvas.drawRect(outerRectangle, paint);

                paint.setColor(0x00000000);
                // SRC_OUT with a fully transparent source colour produces transparent output
                // wherever this paint draws, so shapes drawn with it clear the red overlay.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

                // Other threads that lock the same list cannot change it while a frame is
                // iterating it.
                synchronized (panel.ballList) {
                    for (Ball ball : panel.ballList) {
                        ball.updatePosition(elapsedTime);
                        ball.drawOnCanvas(canvas, paint);
                    }
                }
                holder.unlockCanvasAndPost(canvas);
                lastDrawnTime = currTime;
            }
        }
    }

}
