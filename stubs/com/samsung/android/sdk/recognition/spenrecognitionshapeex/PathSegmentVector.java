package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

import java.util.ArrayList;

/**
 * Stand-in for the native shape engine's vector of path segments.
 */
public class PathSegmentVector extends ArrayList<PathSegment> {
}
