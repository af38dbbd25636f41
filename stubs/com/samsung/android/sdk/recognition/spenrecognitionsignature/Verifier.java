package com.samsung.android.sdk.recognition.spenrecognitionsignature;

/**
 * Stand-in for the native signature verifier (the engine is not on this machine). It keeps the
 * model it is given and takes a signature as authentic when it has the strokes of a registered one
 * and, at 16 points spread over each stroke, lies within a share of that signature's size: 20 %,
 * 10 % or 5 % for low, medium or high strictness.
 */
public class Verifier {

    public enum StrictnessLevel {
        StrictnessLevel_Low, StrictnessLevel_Medium, StrictnessLevel_High
    }

    private static final int SAMPLES = 16;
    private final UserModel mModel;
    private StrictnessLevel mStrictnessLevel = StrictnessLevel.StrictnessLevel_High;
    private boolean mAddExtraSignatures;

    public Verifier(UserModel model) {
        mModel = model;
    }

    public void setStrictnessLevel(StrictnessLevel level) {
        mStrictnessLevel = level;
    }

    public void setAddExtraSignatures(boolean add) {
        mAddExtraSignatures = add;
    }

    public UserModel getModel() {
        return mModel;
    }

    public boolean isAuthentic(Signature signature) {
        float share = mStrictnessLevel == StrictnessLevel.StrictnessLevel_Low ? 0.2f
                : mStrictnessLevel == StrictnessLevel.StrictnessLevel_Medium ? 0.1f : 0.05f;
        for (Signature registered : mModel.mSignatures) {
            if (matches(registered, signature, share * size(registered))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Signature registered, Signature signature, float tolerance) {
        if (registered.size() != signature.size()) {
            return false;
        }
        for (int s = 0; s < registered.size(); s++) {
            Stroke a = registered.get(s);
            Stroke b = signature.get(s);
            if (a.isEmpty() || b.isEmpty()) {
                if (a.isEmpty() != b.isEmpty()) {
                    return false;
                }
                continue;
            }
            for (int i = 0; i < SAMPLES; i++) {
                PointF p = a.get(i * (a.size() - 1) / (SAMPLES - 1)).getPoint();
                PointF q = b.get(i * (b.size() - 1) / (SAMPLES - 1)).getPoint();
                if (Math.hypot(p.getX() - q.getX(), p.getY() - q.getY()) > tolerance) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The diagonal of the signature's bounds. */
    private static float size(Signature signature) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (Stroke stroke : signature) {
            for (TouchPoint point : stroke) {
                left = Math.min(left, point.getPoint().getX());
                right = Math.max(right, point.getPoint().getX());
                top = Math.min(top, point.getPoint().getY());
                bottom = Math.max(bottom, point.getPoint().getY());
            }
        }
        return (float) Math.hypot(right - left, bottom - top);
    }
}
