package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's scene: the strokes recognition leaves in it.
 */
public class Scene {

    final SceneStrokeVector mStrokes = new SceneStrokeVector();
}
