package com.samsung.android.sdk.recognition.spenrecognitionsignature;

/**
 * Stand-in for the native signature engine's model reader: the text a model was written to.
 */
public class UserModelStringReader {

    final String mText;

    public UserModelStringReader(String text) {
        mText = text;
    }
}
