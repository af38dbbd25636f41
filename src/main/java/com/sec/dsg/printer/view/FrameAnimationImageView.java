/*
 * Dashed rectangle border drawn in two strokes over the view's full measured size. The two dash
 * phases differ by 10 in a 20 px dash pattern, so each stroke's dashes fill the other stroke's
 * gaps. Each setMode call advances both phases by 2, so calling it before each redraw makes the
 * dashes crawl around the border.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.util.PLog;

@RemoteViews.RemoteView
public class FrameAnimationImageView extends View {
    private int mode = 0;
    private int mode2 = 10;
    private DashPathEffect dashPath = new DashPathEffect(new float[]{10, 10}, mode);
    /**
     * Screen size is used until onMeasure supplies the real measured size.
     */
    private int width = AppCore.screenWidth;
    private int height = AppCore.screenHeight;
    private Paint paint1 = new Paint();
    private Path path = new Path();

    public FrameAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both phases step by 2 and wrap after 11 values (0..20 and 10..30), so mode2 always stays
     * exactly mode + 10.
     */
    public void setMode() {
        mode = mode + 2;
        if (mode > 20)
            mode = 0;
        mode2 = mode2 + 2;
        if (mode2 > 30)
            mode2 = 10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        PLog.d("dashed view onMeasure : " + width + " / " + height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint1);
        path.addRect(0, 0, width, height, Path.Direction.CW);
        // The dash phase object is rebuilt on every draw because DashPathEffect's phase is fixed
        // when it is constructed.
        dashPath = new DashPathEffect(new float[]{10, 10}, mode2);
        paint1.setPathEffect(dashPath);
        paint1.setStrokeWidth(10);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.parseColor("#26ffffff"));
        canvas.drawPath(path, paint1);

        path.addRect(0, 0, width, height, Path.Direction.CW);
        dashPath = new DashPathEffect(new float[]{10, 10}, mode);
        paint1.setPathEffect(dashPath);
        paint1.setStrokeWidth(10);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.parseColor("#26000000"));
        canvas.drawPath(path, paint1);

        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        PLog.d("dashed view onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        PLog.d("dashed view onDetachedFromWindow");
        super.onDetachedFromWindow();
    }
}
