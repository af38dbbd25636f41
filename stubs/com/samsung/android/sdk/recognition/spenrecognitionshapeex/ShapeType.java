package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's shape kinds.
 */
public enum ShapeType {
    ShapeType_Unknown, ShapeType_Moon
}
