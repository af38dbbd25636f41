package com.samsung.android.sdk.recognition.spenrecognitionsignature;

import java.util.ArrayList;

/**
 * Stand-in for the native signature engine's signature: its strokes in order.
 */
public class Signature extends ArrayList<Stroke> {
}
