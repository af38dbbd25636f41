package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;

/**
 * Stand-in for the native shape engine's vector of scene stroke vectors.
 */
public class VectorSceneStrokeVector extends ArrayList<SceneStrokeVector> {
}
