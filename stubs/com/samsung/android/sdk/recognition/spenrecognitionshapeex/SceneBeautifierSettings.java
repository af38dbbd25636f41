package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's beautifier settings.
 */
public class SceneBeautifierSettings {

    private SceneAlignSettings mAlignSettings;

    public void setAlignSettings(SceneAlignSettings alignSettings) {
        mAlignSettings = alignSettings;
    }
}
