/*
 * Wraps the InputMethodManager given to the constructor and calls three of its methods by
 * reflection, looking each one up by name at runtime. Every method reads the shared instance
 * field, so a null manager makes each call fail with NullPointerException. Lookup and invocation
 * failures are rethrown to the caller.
 */
package com.samsung.android.spen.libsdl;

import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libinterface.InputMethodManagerInterface;

import java.lang.reflect.Method;

public class SdlInputMethodManager implements InputMethodManagerInterface {
    public SdlInputMethodManager(InputMethodManager imm) {
        instance = imm;
    }

    public boolean isInputMethodShown() throws Exception {
        boolean IMMShown = false;
        try {
            // Resolved against the declared InputMethodManager type, whereas the other two methods
            // resolve against the runtime class of instance, which also exposes public methods a
            // subclass adds.
            Method m = InputMethodManager.class.getMethod("isInputMethodShown", new Class[0]);
            // The cast unboxes the returned Boolean; a null result would throw
            // NullPointerException here.
            IMMShown = (Boolean) m.invoke(instance, new Object[0]);
        } catch (NoSuchMethodError e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            throw e;
        }
        return IMMShown;
    }

    public boolean isAccessoryKeyboardState() throws Exception {
        Class<?> mTargetClass = instance.getClass();
        try {
            // A null parameter-type array is treated by getMethod as an empty one, selecting the
            // no-argument method.
            Method m = mTargetClass.getMethod("isAccessoryKeyboardState", (Class[]) null);
            try {
                 return (Boolean) m.invoke(instance);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (IllegalAccessException e) {
                throw e;
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e;
            }
        } catch (NoSuchMethodException e) {
            throw e;
        }
    }

    public void showSoftInputUnchecked(int setflags, ResultReceiver setResultReceiver) throws Exception {
        try {
            Class<?> clazzTarget = instance.getClass();
            // public void showSoftInputUnchecked(int flags, ResultReceiver resultReceiver)
            Class<?>[] paramTypes = {Integer.TYPE, ResultReceiver.class};
            Method mInputMethod = clazzTarget.getMethod("showSoftInputUnchecked", paramTypes);
            // The int flags are boxed for invoke and unboxed again by reflection to fit the int
            // parameter.
            mInputMethod.invoke(instance, setflags, setResultReceiver);
        } catch (NoSuchMethodError err) {
            throw err;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e;
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        }
    }
    /**
     * Assigned only by the constructor.
     */
    InputMethodManager instance = null;
}
