package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libinterface.InputMethodManagerInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the pen SDK's input-method wrapper. It hands the call to the pen pieces' adapter of
 * the phone's platform: libse's on a system with Samsung's framework (android.os.SemSystemProperties
 * present), else libsdl's, which reaches the platform's methods by reflection. A call that the
 * system cannot answer fails with PlatformException.
 */
public class InputMethodManagerWrapper {

    private final InputMethodManagerInterface mInstance;

    private InputMethodManagerWrapper(InputMethodManagerInterface instance) {
        mInstance = instance;
    }

    public static InputMethodManagerWrapper create(Context context, InputMethodManager imm) throws PlatformException {
        String adapter;
        try {
            Class.forName("android.os.SemSystemProperties");
            adapter = "com.samsung.android.spen.libse.SeInputMethodManager";
        } catch (ClassNotFoundException e) {
            adapter = "com.samsung.android.spen.libsdl.SdlInputMethodManager";
        }
        try {
            return new InputMethodManagerWrapper((InputMethodManagerInterface)
                    Class.forName(adapter).getConstructor(InputMethodManager.class).newInstance(imm));
        } catch (Exception e) {
            throw new PlatformException(e);
        }
    }

    public boolean isAccessoryKeyboardState() throws PlatformException {
        try {
            return mInstance.isAccessoryKeyboardState();
        } catch (Exception | LinkageError e) {
            throw new PlatformException(e);
        }
    }
}
