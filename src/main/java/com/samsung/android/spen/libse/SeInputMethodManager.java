/*
 * Adapts a platform InputMethodManager to the library interface by forwarding each query or show
 * request to its Samsung-specific method and passing any failure on unchanged.
 */
package com.samsung.android.spen.libse;

import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libinterface.InputMethodManagerInterface;

public class SeInputMethodManager implements InputMethodManagerInterface{

    /**
     * Set only by the constructor; if it is null, every method throws a NullPointerException,
     * which the catch rethrows.
     */
    InputMethodManager instance = null;

    public SeInputMethodManager(InputMethodManager imm){
        instance = imm;
    }

    public boolean isInputMethodShown() throws Exception{
        try{
            return instance.semIsInputMethodShown();
        } catch (Error | Exception e){
           throw e;
        }
    }

    public boolean isAccessoryKeyboardState() throws Exception{
        try{
            return instance.semIsAccessoryKeyboard();
        } catch (Error | Exception e){
            throw e;
        }
    }

    public void showSoftInputUnchecked(int flags, ResultReceiver rr) throws Exception{
        try{
            // The flags and receiver go to the platform call as given.
            instance.semShowSoftInput(flags, rr);
        } catch (Error | Exception e){
            throw e;
        }
    }

}
