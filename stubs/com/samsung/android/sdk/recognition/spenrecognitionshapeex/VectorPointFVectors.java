package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;

/**
 * Stand-in for the native shape engine's vector of point vectors (one per stroke).
 */
public class VectorPointFVectors extends ArrayList<PointFVector> {
}
