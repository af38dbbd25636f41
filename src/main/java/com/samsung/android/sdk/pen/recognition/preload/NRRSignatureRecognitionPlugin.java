/*
 * Registers sample signatures in an NRRUserModel and checks new strokes against it. onLoad loads
 * the native signature library, starts a single-thread executor and builds the model under the
 * app's files directory. The model is static and volatile, so every instance shares it.
 * Registration runs on the caller's thread, either through register or through prepareRegistration
 * followed by completeRegistration. Verification runs on the executor, and ResultNotifier posts
 * its result to the main thread. Strictness is kept internally as 1 to 3 but is exchanged through
 * the Bundle as 0 to 2.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.Verifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface {
    private static final String LOG_TAG = NRRSignatureRecognitionPlugin.class.getSimpleName();
    /**
     * Once this many signatures are registered, model.drop(false) is called before the next one is
     * added.
     */
    private static final int m_nMaxNumRegistration = 3;
    private final Handler mUiHandler;
    /**
     * Being static, the model is shared by all instances; being volatile, a worker thread sees the
     * latest assignment, including the null set by onUnload.
     */
    private static volatile NRRUserModel mModel = null;
    private ResultListener mListener;
    private ExecutorService mExecutor;

    public static final String VERIFICATION_LEVEL_KEY = "VerificationLevel";
    public static final int VERIFICATION_STRICTNESS_LOW = 1;
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 2;
    public static final int VERIFICATION_STRICTNESS_HIGH = 3;

    /**
     * Verification uses the strictest level until setProperty changes it.
     */
    private int mStrictLevel = VERIFICATION_STRICTNESS_HIGH;

    public NRRSignatureRecognitionPlugin() {
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    private class ResultNotifier implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final boolean mResult;

        private ResultNotifier(List<SpenObjectStroke> spenObjectStrokes, boolean result) {
            mSpenObjectStrokes = spenObjectStrokes;
            mResult = result;
        }

        @Override
        public void run() {
            // The listener is copied to a local so the null check and the call use the same value
            // even if it changes concurrently.
            ResultListener listener = mListener;
            if (listener != null) {
                listener.onResult(mSpenObjectStrokes, mResult);
            }
        }
    }

    private class SignatureRecognitionTask implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final Verifier.StrictnessLevel mVerifierStrictLevel;

        /**
         * Maps the public 1 to 3 constants to the verifier enum; any other value falls back to
         * High.
         */
        private SignatureRecognitionTask(List<SpenObjectStroke> spenObjectStrokes, int strictLevel) {
            mSpenObjectStrokes = spenObjectStrokes;
            switch (strictLevel) {
                case VERIFICATION_STRICTNESS_LOW:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                default: mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
            }
        }

        @Override
        public void run() {
            NRRUserModel model = mModel;
            // If the model was cleared by onUnload, the result is false rather than an exception.
            boolean result = model != null && model.verify(mVerifierStrictLevel, mSpenObjectStrokes);

            mUiHandler.post(new ResultNotifier(mSpenObjectStrokes, result));
        }
    }

    @Override
    public void onLoad(Context context) {
        Log.d(LOG_TAG, "onLoad");
        NRRNativeInit.initializeSignature();
        mExecutor = Executors.newSingleThreadExecutor();
        mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
    }

    @Override
    public void onUnload() {
        Log.d(LOG_TAG, "onUnload");
        // After shutdownNow the fields are nulled, so later register and request calls throw
        // IllegalStateException.
        mExecutor.shutdownNow();
        mExecutor = null;
        mModel = null;
    }

    @Override
    public void register(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "register");

        if (mModel != null && mExecutor != null) {
            if (spenObjectStrokes == null) {
                throw new NullPointerException("stroke is null");
            }
            // For example, with 3 already registered, drop(false) runs and then the new signature
            // is added.
            if(getRegisteredCount() >= m_nMaxNumRegistration) {
                mModel.drop(false);
            }

            if (!mModel.addSignature(spenObjectStrokes)) {
                throw new IllegalArgumentException("Fail to register the signature!");
            }

        } else {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
    }

    @Override
    public void request(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "request");
        if (mModel != null && mExecutor != null) {
            if (spenObjectStrokes == null) {
                throw new NullPointerException("stroke is null");
            } else if (spenObjectStrokes.isEmpty()) {
                throw new IllegalArgumentException("stroke is empty");
            }
            // The strictness is captured when the request is submitted, so a later setProperty
            // does not change a task already queued.
            mExecutor.execute(new SignatureRecognitionTask(spenObjectStrokes, mStrictLevel));
        } else {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
    }

    @Override
    public int getMinimumRequiredCount() {
        return NRRUserModel.getMinimumRequiredCount();
    }

    @Override
    public int getRegisteredCount() {
        return mModel.getSignaturesNumber();
    }

    @Override
    public void unregisterAll() {
        Log.d(LOG_TAG, "unregisterAll()");

        if(mModel != null) {
            // empty the signatures
            mModel.drop();

        } else {
            throw new IllegalStateException(" Engine is not loaded yet");
        }
    }

    @Override
    public void setResultListener(ResultListener resultListener) throws Exception {
        this.mListener = resultListener;
    }

    @Override
    public void setProperty(Bundle bundle) {
        // Bundle values map as 0 to LOW, 1 to MEDIUM and 2 to HIGH; any other value, such as 7,
        // gives HIGH. A null bundle or a missing key leaves the level unchanged.
        if (bundle != null && bundle.containsKey(VERIFICATION_LEVEL_KEY)) {
            int level = bundle.getInt(VERIFICATION_LEVEL_KEY);
            switch (level) {
                case 0: mStrictLevel = VERIFICATION_STRICTNESS_LOW;
                        break;
                case 1: mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
                        break;
                case 2: mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                        break;
                default:mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                        break;
            }
            Log.d(LOG_TAG, "setProperty: Strictness level set to " + mStrictLevel);
        }
    }

    @Override
    public void getProperty(Bundle bundle) {
        if (bundle != null) {
            // This is the inverse of setProperty, so a value of 0, 1 or 2 set there reads back
            // unchanged.
            switch (mStrictLevel) {
                case VERIFICATION_STRICTNESS_LOW:
                    bundle.putInt(VERIFICATION_LEVEL_KEY, 0);
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    bundle.putInt(VERIFICATION_LEVEL_KEY, 1);
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    bundle.putInt(VERIFICATION_LEVEL_KEY, 2);
                    break;
                default:
                    bundle.putInt(VERIFICATION_LEVEL_KEY, 2);
                    break;
            }
        }
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public boolean unlock(String s) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public void prepareRegistration(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "register");

        if (null != mModel && null != mExecutor) {
            if (spenObjectStrokes == null) {
                throw new NullPointerException("stroke is null");
            }
            if(getRegisteredCount() >= m_nMaxNumRegistration) {
                mModel.drop(false);
            }

            if (!mModel.add(spenObjectStrokes)) {
                throw new IllegalArgumentException("Fail to register the signature!");
            }

        } else {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
    }

    @Override
    public void completeRegistration() throws Exception {
        // A false result from apply is reported as IllegalArgumentException.
        if (!mModel.apply()) {
            throw new IllegalArgumentException("Fail to store the signature model!");
        }
    }

    @Override
    public boolean isRegistrationCompleted() {
        if (mModel != null) {
            return mModel.checkRegistration();
        } else {
            throw new IllegalStateException("E_INVALID_STATE : Signature Engine is not Opened!");
        }
    }

    @Override
    public boolean isRegistrationPrepared() {
        // This uses equality rather than at-least, so a registered count above the minimum returns
        // false.
        return getMinimumRequiredCount() == getRegisteredCount();
    }
}
