package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's recognition context: the screen's pixels per inch.
 */
public class RecognitionContext {

    private final float mPpi;

    public RecognitionContext(float ppi) {
        mPpi = ppi;
    }
}
