/*
 * Horizontal scroller that turns swipes into single page steps instead of free scrolling. A move
 * of more than 70 px from the touch-down point selects the previous or next page through setItem.
 * setItem scrolls to that page and tells the PrintActivity which image is selected. After a swipe
 * that changed the page, lifting the finger schedules a delayed message through CMessage. A later
 * schedule or dragTaskCancel cancels any message still pending.
 */
package com.sec.dsg.printer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sec.dsg.printer.activity.PrintActivity;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalPagingView extends HorizontalScrollView {
    /**
     * Width of one page in pixels, used as the scroll step.
     */
    public int queue_ly_size;
    Activity printActivity;

    int posX1 = 0;
    int posX2 = 0;

    static final int NONE = 0;
    static final int DRAG = 1;

    static final int END_DRAG = 2;

    int mode = NONE;

    public int current_position = 0;
    public int max_size = 0;

    private TimerTask mDragTask = null;
    private Timer mDragTimer = null;

    public HorizontalPagingView(Context context) {
        super(context);
    }

    public HorizontalPagingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPagingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        int act = ev.getAction();
        // Only down events, and up events that did not change page, reach the scroll view. Move
        // events and all other actions are consumed here, so the view never scrolls freely.
        switch (act & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                posX1 = (int) ev.getX();
                mode = DRAG;
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    posX2 = (int) ev.getX();
                    // A positive distance means the finger moved right, which goes to the previous
                    // page. END_DRAG stops further moves in the same gesture from turning another
                    // page.
                    if (posX2 - posX1 > 70) {

                        setItem(current_position - 1);

                        mode = END_DRAG;

                    } else if (posX2 - posX1 < -70) {

                        setItem(current_position + 1);

                        mode = END_DRAG;

                    }

                }

                break;

            case MotionEvent.ACTION_UP:
                if (mode == END_DRAG) {
                    // The page changed during this gesture, so the delayed message is scheduled
                    // and the up event is not passed on.
                    dragTaskStart(false);
                    break;
                }
                return super.dispatchTouchEvent(ev);
        }

        return result;
    }

    public void init(int ly_size, Activity mActivity, int max) {
        queue_ly_size = ly_size;
        printActivity = mActivity;
        max_size = max;
    }

    public void setItem(int current_pos) {

        // Positions outside 0..max_size-1 are ignored, so swiping past either end does nothing.
        // For example, with a page width of 500, position 3 scrolls to x 1500.
        if (current_pos >= 0 && current_pos < max_size) {
            current_position = current_pos;

            smoothScrollTo(queue_ly_size * current_position, 0);

            if (printActivity != null) {
                ((PrintActivity) printActivity).selectedImage(current_pos);
            }
        }

    }

    public void dragTaskSelect(int currentItem2) {
        dragTaskCancel();
        setItem(currentItem2);
    }

    /**
     * The earlier timer is cancelled first, so at most one message is pending. The delay is 200 ms
     * when update is true and 2000 ms otherwise.
     */
    public void dragTaskStart(boolean update) {
        dragTaskCancel();
        mDragTask = new DragTaskStart();
        mDragTimer = new Timer();
        mDragTimer.schedule(mDragTask, update ? 200 : 2000);
    }

    public void dragTaskCancel() {
        if (mDragTimer != null) {
            mDragTimer.cancel();
            mDragTimer = null;
        }
        if (mDragTask != null) {
            mDragTask.cancel();
            mDragTask = null;
        }
    }

    /**
     * Runs on the Timer's background thread, not the UI thread. The lock is on the task itself.
     */
    public class DragTaskStart extends TimerTask {
        @Override
        public void run() {
            synchronized (this) {
                sendMessage(12289, 24);
            }
        }
    }

    private void sendMessage(int mid, CParam p) {
        CMessage msg = CMessage.getInstance();
        // If CMessage has no instance, the message is silently dropped.
        if (msg != null)
            msg.sendMessage(mid, p);
    }

    private void sendMessage(int mid, int p) {
        // The int value is wrapped as the first CParam argument, with 0 as the second.
        sendMessage(mid, new CParam(p, 0));
    }
}
