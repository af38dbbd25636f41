package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's scene converter: the scene's strokes, as one group.
 */
public class SceneConverter {

    public static VectorSceneStrokeVector convert2Strokes(Scene scene) {
        VectorSceneStrokeVector groups = new VectorSceneStrokeVector();
        groups.add(scene.mStrokes);
        return groups;
    }
}
