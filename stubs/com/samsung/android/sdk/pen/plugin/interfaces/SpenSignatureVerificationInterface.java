package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.List;

/**
 * Stand-in for the pen SDK's contract of a signature plug-in: signatures are registered until the
 * minimum count is reached, then a signature sent through request is verified and the answer comes
 * back through the listener.
 */
public interface SpenSignatureVerificationInterface {

    void onLoad(Context context) throws Exception;

    void onUnload();

    void setResultListener(ResultListener listener) throws Exception;

    void register(List<SpenObjectStroke> signature);

    void request(List<SpenObjectStroke> signature);

    int getMinimumRequiredCount();

    int getRegisteredCount();

    void unregisterAll();

    void prepareRegistration(List<SpenObjectStroke> signature);

    void completeRegistration() throws Exception;

    boolean isRegistrationCompleted();

    boolean isRegistrationPrepared();

    void setProperty(Bundle property);

    void getProperty(Bundle property);

    String getPrivateKeyHint();

    boolean unlock(String key);

    long getNativeHandle();

    interface ResultListener {
        void onResult(List<SpenObjectStroke> signature, boolean verified);
    }
}
