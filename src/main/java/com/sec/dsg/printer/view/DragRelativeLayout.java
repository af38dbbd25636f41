package com.sec.dsg.printer.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.util.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that lets the user long-press one of its registered child views and then drag it by
 * changing its margins. onInterceptTouchEvent hit-tests the registered views on each down event
 * and starts a touchTimer thread. After a short hold, that thread sets longClick and vibrates
 * once. Later move events then shift the pressed view, but only while AppCore.mTemplateCurrentPage
 * is 0. The touch handling and the timer thread share longClick, is_vibe, x1 and x2.
 */
public class DragRelativeLayout extends RelativeLayout {

    boolean isDraging = false;
    int mode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;

    PointF last = new PointF();

    View view = null;

    volatile boolean longClick = false;
    boolean is_vibe = false;

    Vibrator mVibe = null;
    static int touch_duration = 0;

    float x1;
    float x2;

    PointF down_pt = new PointF(0f, 0f);
    PointF up_pt = new PointF(0f, 0f);

    boolean move_flag = false;

    int s_width = 0;
    int s_height = 0;
    int rotate = 0;

    private float startX;
    private float startY;

    private int startLeft;
    private int startTop;

    boolean isLongClick = false;

    /**
     * Index into list of the view under the last down event, or -1 for none. Only indexes 0 and 1
     * can be dragged.
     */
    private int focus = -1;

    private touchTimer timer;

    List<View> list = new ArrayList<View>();

    public DragRelativeLayout(Context context) {
        super(context);
        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float rx = ev.getRawX();
        float ry = ev.getRawY();

        PointF curr = new PointF(ev.getX(), ev.getY());

        // When dragging is disabled, every event is intercepted before any handling, so no child
        // receives touches.
        if(!isDraging)
            return true;

        Rect mFrame_view=new Rect();
        this.getGlobalVisibleRect(mFrame_view);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                isLongClick = false;

                last.set(ev.getX(), ev.getY());

                focus = -1;

                for (int i = 0; i < list.size(); i++) {

                    View view = list.get(i);

                    Rect mFrame=new Rect();
                    view.getGlobalVisibleRect(mFrame);
                    // The global rect is shifted by this layout's global origin so it is in the
                    // same local coordinates as ev.getX()/getY(). If views overlap, the highest
                    // index that contains the point wins.
                    mFrame.offset(-mFrame_view.left, -mFrame_view.top);
                    view.invalidate();

                    if(mFrame.contains((int)ev.getX(),(int)ev.getY()))
                    {
                        focus = i;

                        down_pt = curr;
                    }
                }

                if(focus==0 || focus==1)
                {
                    touch_duration = 0;
                    longClick = false;

                    x1 = ev.getX();
                    x2 = x1;

                    is_vibe = false;

                    this.timer = new touchTimer(true);
                    this.timer.start();

                    move_flag = false;

                    DisplayMetrics dispMetrics = new DisplayMetrics();
                    ((WindowManager) this.getContext().getSystemService(
                            Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dispMetrics);

                    s_width = dispMetrics.widthPixels;
                    s_height = dispMetrics.heightPixels;

                    // 1 = portrait, 2 = landscape
                    if (s_width < s_height) {
                        rotate = 1;
                    } else {
                        rotate = 2;
                    }

                    // Raw screen coordinates are used for the drag offset because the dragged view
                    // moves under the finger, so its local coordinates would shift during the
                    // drag.
                    startX = rx;
                    startY = ry;

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((View) list
                            .get(focus)).getLayoutParams();

                    startLeft = lp.leftMargin;
                    startTop = lp.topMargin;


                }

                mode = DRAG;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                if (timer != null)
                    this.timer.stopThread();

                up_pt = curr;
                break;

            case MotionEvent.ACTION_UP:
                mode = NONE;
                if (longClick) {
                    longClick = false;
                    isLongClick = false;
                }
                if (timer != null)
                    this.timer.stopThread();

                up_pt = curr;
                break;

            case MotionEvent.ACTION_MOVE:

                x2 = ev.getX();
                // The drag starts only after the timer thread has set longClick. A move before the
                // hold time has passed changes nothing.
                if (mode == DRAG && AppCore.mTemplateCurrentPage == 0 && longClick) {
                    last.set(curr.x, curr.y);
                    if (focus == 0 || focus == 1)
                     {

                        View view = list
                                .get(focus);

                    if (!isLongClick && focus == 0) {
                        isLongClick = true;
                    }
                    move_flag = true;
                    // Each new margin is the start margin plus the finger's travel. For example,
                    // startLeft 100, startX 300 and rx 340 give dstX -40 and leftMargin 140.
                    float dstX = startX - rx;
                    float dstY = startY - ry;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();

                    if (rotate == 1) {

                        // Each axis is checked on its own. It must stay more than 1 px from the
                        // top or left edge, and its far edge must stay within 1 px of the screen
                        // size. A rejected axis keeps its previous margin while the other axis
                        // still moves.
                        if (1 < startTop - (int) dstY
                                && s_height - 1 > (lp.height + (startTop - (int) dstY))) {
                            lp.topMargin = startTop - (int) dstY;
                        }
                        if (1 < startLeft - (int) dstX
                                && s_width - 1 > (lp.width + (startLeft - (int) dstX))) {
                            lp.leftMargin = startLeft - (int) dstX;
                        }

                        view.setLayoutParams(lp);

                        // Ends the switch early. Portrait and landscape apply the same bounds,
                        // only checking the two axes in a different order.
                        break;

                    } else {

                        if (1 < startLeft - (int) dstX
                                && s_width - 1 > (lp.width + (startLeft - (int) dstX))) {
                            lp.leftMargin = startLeft - (int) dstX;
                        }
                        if (1 < startTop - (int) dstY
                                && s_height - 1 > (lp.height + (startTop - (int) dstY))) {
                            lp.topMargin = startTop - (int) dstY;
                        }
                        view.setLayoutParams(lp);
                    }
                }

                    }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * One-shot long-press detector started on each down event over view 0 or 1. It sleeps in 10 ms
     * steps and checks once, after the 16th step (at least 160 ms). It sets longClick only if it
     * has not been stopped and the finger has not moved 50 px or more to the left of where it went
     * down. The synchronized blocks lock this thread object, not the layout.
     */
    private class touchTimer extends Thread {

        public touchTimer(boolean b) {
            synchronized (this) {
                longClick = false;
            }
            isPlay = b;
        }

        private int i = 0;
        private volatile boolean isPlay = false;

        /**
         * Called on up events. It also clears longClick, so a drag cannot continue after the
         * finger lifts.
         */
        public void stopThread() {
            synchronized (this) {
                longClick = false;
                isPlay = false;
            }
        }

        @Override
        public void run() {
            super.run();

            while (isPlay) {
                try {
                    sleep(10);
                    i++;

                    if (i > 15) {

                        synchronized (this) {

                            if (isPlay && x1 - x2 < 50) {

                                longClick = true;

                                // is_vibe is reset on each qualifying down event, so the 7 ms
                                // vibration happens at most once per press.
                                if (!is_vibe) {
                                    mVibe.vibrate(7);
                                    is_vibe = true;
                                    isPlay = false;
                                }
                            }
                        }
                        // the long-click check runs only once
                        return;
                    }

                } catch (InterruptedException e) {
                    PLog.e(e.toString());
                }
            }
        }
    }

    /**
     * A view is skipped only if it is the same object as the last entry. A view that is not last
     * can still be added again. Insertion order sets the index, so only the first two added views
     * can be dragged.
     */
    public void addDragView(View mView) {

        if (list.size() == 0) {
            list.add(mView);
        } else {

            if (list.size() > 0 && list.get(list.size() - 1) != mView) {

                list.add(mView);
            }
        }
    }

    /**
     * Removes entries that are the same object as mView, compared by reference.
     */
    public void removeDragView(View mView) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == mView) {
                list.remove(i);
            }
        }
    }

    public void setDragPossible(boolean mDragPossible) {
        this.isDraging = mDragPossible;
    }
}
