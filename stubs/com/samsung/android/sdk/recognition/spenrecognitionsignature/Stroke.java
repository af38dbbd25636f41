package com.samsung.android.sdk.recognition.spenrecognitionsignature;

import java.util.ArrayList;

/**
 * Stand-in for the native signature engine's stroke: its touch points in order.
 */
public class Stroke extends ArrayList<TouchPoint> {
}
