package com.samsung.android.sdk.recognition.spenrecognitionsignature;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native signature trainer (the engine is not on this machine). It collects the
 * signatures it is given, refusing one without points, and makes a model of them.
 */
public class Trainer {

    public static final int MIN_SIGNATURES_AMOUNT = 3;

    public enum EResult {
        RES_OK, RES_EMPTY_SIGNATURE
    }

    public enum SimplicityLevel {
        SimplicityLevel_Low, SimplicityLevel_Medium, SimplicityLevel_High
    }

    private final List<Signature> mSignatures = new ArrayList<>();
    private boolean mValidateNextSignature;
    private boolean mSimplicityChecking;
    private SimplicityLevel mSimplicityLevel;

    public void setValidateNextSignature(boolean validate) {
        mValidateNextSignature = validate;
    }

    public void setSimplicityChecking(boolean checking) {
        mSimplicityChecking = checking;
    }

    public void setSimplicityLevel(SimplicityLevel level) {
        mSimplicityLevel = level;
    }

    public EResult addSignature(Signature signature) {
        for (Stroke stroke : signature) {
            if (!stroke.isEmpty()) {
                mSignatures.add(signature);
                return EResult.RES_OK;
            }
        }
        return EResult.RES_EMPTY_SIGNATURE;
    }

    public long getSignaturesNumber() {
        return mSignatures.size();
    }

    public UserModel trainModel() {
        return new UserModel(new ArrayList<>(mSignatures));
    }
}
