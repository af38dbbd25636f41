/*
 * Stores each outline call as a float array, kind code first, in a list that this stub never reads
 * or hands out.
 */
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen SDK's shape outline: the segments in the order they are added, each the
 * segment's kind followed by its coordinates.
 */
public class SpenPath {

    private static final int MOVE_TO = 0;
    private static final int LINE_TO = 1;
    private static final int QUAD_TO = 2;
    private static final int CUBIC_TO = 3;
    private static final int ARC_TO = 4;
    private static final int CLOSE = 5;

    private final List<float[]> mSegments = new ArrayList<>();

    public void moveTo(float x, float y) {
        mSegments.add(new float[] {MOVE_TO, x, y});
    }

    public void lineTo(float x, float y) {
        mSegments.add(new float[] {LINE_TO, x, y});
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        mSegments.add(new float[] {QUAD_TO, x1, y1, x2, y2});
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        mSegments.add(new float[] {CUBIC_TO, x1, y1, x2, y2, x3, y3});
    }

    public void arcTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        mSegments.add(new float[] {ARC_TO, x1, y1, x2, y2, x3, y3});
    }

    public void close() {
        mSegments.add(new float[] {CLOSE});
    }
}
