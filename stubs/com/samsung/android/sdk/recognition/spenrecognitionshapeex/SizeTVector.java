package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native shape engine's vector of sizes (stroke indexes).
 */
public class SizeTVector {

    private final List<Long> mValues = new ArrayList<>();

    public void add(long value) {
        mValues.add(value);
    }

    public long get(int index) {
        return mValues.get(index);
    }

    public long size() {
        return mValues.size();
    }
}
