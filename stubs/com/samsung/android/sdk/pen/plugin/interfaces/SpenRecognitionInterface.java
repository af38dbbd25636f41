package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.List;

/**
 * Stand-in for the pen SDK's contract of a recognition plug-in: the SDK loads the plug-in by class
 * name, calls onLoad, sets a result listener and sends objects through request; the result comes
 * back through the listener.
 */
public interface SpenRecognitionInterface {

    void onLoad(Context context) throws Exception;

    void onUnload();

    void setResultListener(ResultListener listener) throws Exception;

    void request(List<SpenObjectBase> input) throws Exception;

    void setProperty(Bundle property);

    void getProperty(Bundle property);

    String getPrivateKeyHint();

    boolean unlock(String key);

    long getNativeHandle();

    interface ResultListener {
        void onResult(List<SpenObjectBase> input, List<SpenObjectBase> output);
    }
}
