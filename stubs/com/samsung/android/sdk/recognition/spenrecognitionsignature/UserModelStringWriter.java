package com.samsung.android.sdk.recognition.spenrecognitionsignature;

/**
 * Stand-in for the native signature engine's model writer: collects the model's text.
 */
public class UserModelStringWriter {

    final StringBuilder mText = new StringBuilder();

    public String getString() {
        return mText.toString();
    }
}
