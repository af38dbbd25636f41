package com.samsung.android.sdk.pen.engine;

/**
 * Stand-in for the pen SDK's colour picker listener: the colour picked at a point of the surface.
 */
public interface SpenColorPickerListener {

    void onChanged(int color, int x, int y);
}
