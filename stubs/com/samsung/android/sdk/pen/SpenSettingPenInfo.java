package com.samsung.android.sdk.pen;

/**
 * Stand-in for the pen SDK's pen settings: the pen's name, size and colour.
 */
public class SpenSettingPenInfo {

    public String name;
    public float size;
    public int color;
}
