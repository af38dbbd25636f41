/*
 * Turns touch gestures on a view into calls that set the main activity's swiped-gallery flag
 * through the static AppCore.mainActivity reference. onTouch records where the finger went down,
 * then on release compares the travel against MIN_DISTANCE, checking horizontal movement before
 * vertical. Only a downward swipe sets the flag false, while upward, sideways and short gestures
 * and clicks set it true. Each call is skipped when the static reference is null.
 */
package com.sec.dsg.printer.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.sec.dsg.printer.activity.MainActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.util.PLog;

public class LayoutSwipeTouchListener implements View.OnTouchListener, View.OnClickListener {

    /**
     * Minimum travel in pixels along one axis for a gesture to count as a swipe; exactly 100 does
     * not qualify because the tests use strictly greater.
     */
    static final int MIN_DISTANCE = 100;
    static final String logTag = "LayoutSwipe";

    private Activity activity;
    /**
     * Down coordinates must persist between events so the ACTION_UP branch can compute
     * displacement from them.
     */
    private float downX, downY, upX, upY;

    public LayoutSwipeTouchListener(MainActivity ctx) {
        super();
        activity = ctx;
    }

    public void onRightToLeftSwipe() {
        if(AppCore.mainActivity != null){
            AppCore.mainActivity.setSwipedGallery(true);
        }
    }

    public void onLeftToRightSwipe() {
        if(AppCore.mainActivity != null){
            AppCore.mainActivity.setSwipedGallery(true);
        }
    }

    /**
     * The only handler that clears the flag.
     */
    public void onTopToBottomSwipe() {
        if(AppCore.mainActivity != null){
            AppCore.mainActivity.setSwipedGallery(false);
        }
    }

    public void onBottomToTopSwipe() {
        if(AppCore.mainActivity != null){
            AppCore.mainActivity.setSwipedGallery(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean swipe = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // consume the down event so the matching up event is delivered
                swipe = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Positive deltaX means the finger moved left; e.g. down at 300 and up at 150
                // gives 150, above MIN_DISTANCE, so onRightToLeftSwipe runs.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        swipe = true;
                    } else if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        swipe = true;
                    }
                } else {
                    PLog.i("Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // swipe vertical? (only when no horizontal swipe was handled)
                if (!swipe && Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe();
                        swipe = true;
                    } else if (deltaY > 0) {
                        this.onBottomToTopSwipe();
                        swipe = true;
                    }
                }

                // A tap or short drag falls through to here and still sets the flag true, yet
                // onTouch then returns false.
                if (!swipe && AppCore.mainActivity != null) {
                    AppCore.mainActivity.setSwipedGallery(true);
                }
                break;
            }
        }
        // Returning true on ACTION_DOWN keeps later events of the gesture coming; ACTION_MOVE and
        // other actions return false.
        return swipe;
    }

    @Override
    public void onClick(View view) {
        if(AppCore.mainActivity != null){
            AppCore.mainActivity.setSwipedGallery(true);
        }
    }
}
