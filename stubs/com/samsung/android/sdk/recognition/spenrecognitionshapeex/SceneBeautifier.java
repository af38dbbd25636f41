package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native scene beautifier (the engine is not on this machine). With no shape
 * recognized in the scene there is nothing to beautify: the scene stays as it is.
 */
public class SceneBeautifier {

    private final SceneBeautifierSettings mSettings;

    public SceneBeautifier(SceneBeautifierSettings settings) {
        mSettings = settings;
    }

    public void process(Scene scene) {
    }
}
