package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the pen SDK's page: keeps the page's strokes, its background colour and volatile
 * background image, and a history of the steps that changed the strokes (a drawn stroke, an eraser
 * touch, clearing the page) for undo and redo. The history listener is called on the UI thread.
 * Strokes are kept in this stand-in's own form; the stand-in SpenSurfaceView adds, erases and
 * draws them through the methods marked "for the surface".
 */
public class SpenPageDoc {

    public interface HistoryListener {

        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    /** What an undo or redo changed; the stand-in surface redraws the whole page after either. */
    public static class HistoryUpdateInfo {
    }

    /** A stroke: its points as x, y pairs, its colour and its width. */
    private static class Stroke {

        final float[] points;
        final int color;
        final float size;

        Stroke(float[] points, int color, float size) {
            this.points = points;
            this.color = color;
            this.size = size;
        }

        /** True when a circle of the given radius around x, y touches the stroke's line. */
        boolean touches(float x, float y, float radius) {
            int last = points.length - 2;
            for (int i = 0; i <= last; i += 2) {
                int j = Math.min(i + 2, last);
                if (distance(x, y, points[i], points[i + 1], points[j], points[j + 1]) <= radius + size / 2) {
                    return true;
                }
            }
            return false;
        }

        /** Paints the stroke over the pixels of a page of the given width, segment by segment. */
        void paint(int[] pixels, int width, int height) {
            float reach = Math.max(size / 2, 0.5f);
            int last = points.length - 2;
            for (int i = 0; i <= last; i += 2) {
                int j = Math.min(i + 2, last);
                float ax = points[i];
                float ay = points[i + 1];
                float bx = points[j];
                float by = points[j + 1];
                int top = Math.max(0, (int) Math.floor(Math.min(ay, by) - reach));
                int bottom = Math.min(height - 1, (int) Math.ceil(Math.max(ay, by) + reach));
                int left = Math.max(0, (int) Math.floor(Math.min(ax, bx) - reach));
                int right = Math.min(width - 1, (int) Math.ceil(Math.max(ax, bx) + reach));
                for (int y = top; y <= bottom; y++) {
                    for (int x = left; x <= right; x++) {
                        if (distance(x + 0.5f, y + 0.5f, ax, ay, bx, by) <= reach) {
                            pixels[y * width + x] = over(color, pixels[y * width + x]);
                        }
                    }
                }
            }
        }
    }

    /** The distance from a point to the segment from a to b. */
    private static double distance(float x, float y, float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / lengthSquared));
        return Math.hypot(x - ax - t * dx, y - ay - t * dy);
    }

    /** The colour src drawn over the colour dst. */
    private static int over(int src, int dst) {
        int srcAlpha = Color.alpha(src);
        int dstAlpha = Color.alpha(dst) * (255 - srcAlpha) / 255;
        int alpha = srcAlpha + dstAlpha;
        if (alpha == 0) {
            return Color.TRANSPARENT;
        }
        return Color.argb(alpha, (Color.red(src) * srcAlpha + Color.red(dst) * dstAlpha) / alpha,
                (Color.green(src) * srcAlpha + Color.green(dst) * dstAlpha) / alpha,
                (Color.blue(src) * srcAlpha + Color.blue(dst) * dstAlpha) / alpha);
    }

    /** One change of a history step: a stroke added to or removed from the page at an index. */
    private static class Change {

        final Stroke stroke;
        final int index;
        final boolean added;

        Change(Stroke stroke, int index, boolean added) {
            this.stroke = stroke;
            this.index = index;
            this.added = added;
        }
    }

    private final int width;
    private final int height;
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    /** Steps before historyPosition are done; those from it on were undone and can be redone. */
    private final List<List<Change>> history = new ArrayList<List<Change>>();
    private int historyPosition = 0;
    /** The step an eraser touch is building until the touch ends. */
    private List<Change> erasing = null;
    private int backgroundColor = Color.WHITE;
    private Bitmap volatileBackground = null;
    private HistoryListener historyListener = null;
    private boolean valid = true;

    SpenPageDoc(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void close() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    /** 0 for a portrait page, 1 for a landscape one. */
    public int getOrientation() {
        return width > height ? 1 : 0;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** An image drawn behind the strokes; it is no object of the page and no history step. */
    public void setVolatileBackgroundImage(Bitmap bitmap) {
        volatileBackground = bitmap;
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    public int getObjectCount(boolean includeInvisible) {
        return strokes.size();
    }

    public void removeAllObject() {
        List<Change> step = new ArrayList<Change>();
        for (int i = strokes.size() - 1; i >= 0; i--) {
            step.add(new Change(strokes.remove(i), i, false));
        }
        commit(step);
    }

    public boolean isUndoable() {
        return historyPosition > 0;
    }

    public boolean isRedoable() {
        return historyPosition < history.size();
    }

    public HistoryUpdateInfo[] undo() {
        return undo(1);
    }

    /** Undoes every step since the history was last cleared. */
    public HistoryUpdateInfo[] undoAll() {
        return undo(historyPosition);
    }

    public HistoryUpdateInfo[] redo() {
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        if (!redoable) {
            return new HistoryUpdateInfo[0];
        }
        for (Change change : history.get(historyPosition++)) {
            apply(change, false);
        }
        notifyHistory(undoable, redoable, false);
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo()};
    }

    /** Drops every step; the strokes stay on the page. */
    public void clearHistory() {
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        history.clear();
        historyPosition = 0;
        notifyHistory(undoable, redoable, false);
    }

    /** This stand-in records nothing besides the history, so there is nothing to drop. */
    public void clearRecordedObject() {
    }

    /** For the surface: adds a finished stroke (points as x, y pairs) as one history step. */
    public void appendStroke(float[] points, int color, float size) {
        Stroke stroke = new Stroke(points, color, size);
        strokes.add(stroke);
        commit(Collections.singletonList(new Change(stroke, strokes.size() - 1, true)));
    }

    /** For the surface: removes the strokes an eraser circle touches; true if any was removed. */
    public boolean eraseStrokes(float x, float y, float radius) {
        boolean removed = false;
        for (int i = strokes.size() - 1; i >= 0; i--) {
            if (strokes.get(i).touches(x, y, radius)) {
                if (erasing == null) {
                    erasing = new ArrayList<Change>();
                }
                erasing.add(new Change(strokes.remove(i), i, false));
                removed = true;
            }
        }
        return removed;
    }

    /** For the surface: the eraser touch ended; what it removed becomes one history step. */
    public void finishErasing() {
        if (erasing != null) {
            commit(erasing);
            erasing = null;
        }
    }

    /**
     * For the surface: the page in a bitmap of the given size, computed pixel by pixel: the
     * background colour, the volatile background stretched to the size, then the strokes.
     */
    public Bitmap drawPage(int viewWidth, int viewHeight) {
        int[] pixels = new int[viewWidth * viewHeight];
        Arrays.fill(pixels, backgroundColor);
        if (volatileBackground != null && !volatileBackground.isRecycled()) {
            int imageWidth = volatileBackground.getWidth();
            int imageHeight = volatileBackground.getHeight();
            int[] image = new int[imageWidth * imageHeight];
            volatileBackground.getPixels(image, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            for (int y = 0; y < viewHeight; y++) {
                for (int x = 0; x < viewWidth; x++) {
                    int i = y * viewWidth + x;
                    pixels[i] = over(image[y * imageHeight / viewHeight * imageWidth + x * imageWidth / viewWidth], pixels[i]);
                }
            }
        }
        for (Stroke stroke : strokes) {
            stroke.paint(pixels, viewWidth, viewHeight);
        }
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        return bitmap;
    }

    private HistoryUpdateInfo[] undo(int steps) {
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        if (!undoable) {
            return new HistoryUpdateInfo[0];
        }
        HistoryUpdateInfo[] infos = new HistoryUpdateInfo[steps];
        for (int s = 0; s < steps; s++) {
            List<Change> step = history.get(--historyPosition);
            for (int i = step.size() - 1; i >= 0; i--) {
                apply(step.get(i), true);
            }
            infos[s] = new HistoryUpdateInfo();
        }
        notifyHistory(undoable, redoable, false);
        return infos;
    }

    private void apply(Change change, boolean reverse) {
        if (change.added != reverse) {
            strokes.add(change.index, change.stroke);
        } else {
            strokes.remove(change.index);
        }
    }

    /** Adds a step after the done ones; the undone steps can no longer be redone. */
    private void commit(List<Change> step) {
        if (step.isEmpty()) {
            return;
        }
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        history.subList(historyPosition, history.size()).clear();
        history.add(step);
        historyPosition++;
        notifyHistory(undoable, redoable, true);
    }

    /** Tells the listener, on the UI thread, of changed undo/redo states and then of a commit. */
    private void notifyHistory(boolean wasUndoable, boolean wasRedoable, final boolean committed) {
        final HistoryListener listener = historyListener;
        final boolean undoable = isUndoable();
        final boolean redoable = isRedoable();
        final boolean undoableChanged = undoable != wasUndoable;
        final boolean redoableChanged = redoable != wasRedoable;
        if (listener == null || !(undoableChanged || redoableChanged || committed)) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (undoableChanged) {
                    listener.onUndoable(SpenPageDoc.this, undoable);
                }
                if (redoableChanged) {
                    listener.onRedoable(SpenPageDoc.this, redoable);
                }
                if (committed) {
                    listener.onCommit(SpenPageDoc.this);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
