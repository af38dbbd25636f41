package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native scene recognizer (the engine is not on this machine). It recognizes
 * nothing: the strokes go into the scene as they are.
 */
public class SceneRecognizer {

    public void recognize(Scene scene, SceneStrokeVector strokes, RecognitionContext context) {
        scene.mStrokes.addAll(strokes);
    }
}
