package com.sec.dsg.printer.animation;

import android.view.animation.Interpolator;

/**
 * A damped bounce past the end value: 1 - e^(-t / amplitude) * cos(frequency * t). A smaller
 * amplitude settles sooner, a larger frequency bounces more often.
 */
public class BounceInterpolator implements Interpolator {

    private final double mAmplitude;
    private final double mFrequency;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / mAmplitude) * Math.cos(mFrequency * time));
    }
}
