/*
 * A RecyclerView that halves vertical fling speed and watches intercepted touches for a vertical
 * swipe, reporting it once per gesture to the registered SwipeInterface. A downward swipe counts
 * only if the list was scrolled to the top when the finger went down; an upward swipe counts only
 * while enabled. Interception itself is still decided by RecyclerView.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchRecyclerView extends RecyclerView {
    final static int DRAG = 1;
    final static int END_DRAG = 2;
    final static int NONE = 0;

    int posY1 = 0, posY2 = 0;
    int mode = NONE;
    int startScrollY = 0;
    boolean swipeUpEnable = true;
    SwipeInterface swipeInterface;
    final static String TAG = TouchRecyclerView.class.getName();

    public interface SwipeInterface {
        void onSwipeUp();

        void onSwipeDown();
    }

    public TouchRecyclerView(Context context) {
        super(context);
    }

    public TouchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSwipeInterface(SwipeInterface swipeInterface) {
        this.swipeInterface = swipeInterface;
    }

    public void setSwipeUpEnable(boolean enable) {
        swipeUpEnable = enable;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Integer division halves the vertical velocity, e.g. 3001 becomes 1500; horizontal
        // velocity is unchanged.
        return super.fling(velocityX, velocityY / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int act = event.getAction();
        switch (act & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                posY1 = (int) event.getY();
                // Scroll offset at touch-down; 0 means the list was at its top, which a swipe down
                // requires.
                startScrollY = computeVerticalScrollOffset();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    posY2 = (int) event.getY();
                    // Thresholds in pixels are more than 35 down or more than 50 up. The listener
                    // is called without a null check, so one must be registered before such a
                    // swipe.
                    if ((posY2 - posY1) > 35) {
                        if (startScrollY == 0) {
                            swipeInterface.onSwipeDown();
                        }
                        // END_DRAG stops further callbacks until the next ACTION_DOWN restarts
                        // tracking.
                        mode = END_DRAG;
                    } else if ((posY2 - posY1) < -50) {
                        if (swipeUpEnable) {
                            swipeInterface.onSwipeUp();
                        }
                        mode = END_DRAG;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
