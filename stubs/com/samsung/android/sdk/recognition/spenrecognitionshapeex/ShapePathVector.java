package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;

/**
 * Stand-in for the native shape engine's vector of recognized shape paths.
 */
public class ShapePathVector extends ArrayList<ShapePath> {
}
