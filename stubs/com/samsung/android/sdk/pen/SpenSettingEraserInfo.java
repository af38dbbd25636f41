package com.samsung.android.sdk.pen;

/**
 * Stand-in for the pen SDK's eraser settings: the eraser's size (its diameter in pixels).
 */
public class SpenSettingEraserInfo {

    public float size;
}
