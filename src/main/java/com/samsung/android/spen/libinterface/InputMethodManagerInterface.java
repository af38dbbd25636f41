package com.samsung.android.spen.libinterface;

import android.os.ResultReceiver;

/**
 * The interface to control the input method. You can operate the input method
 * of the current focused window by using this interface.
 */
public interface InputMethodManagerInterface {
    /**
     * Whether the current input method is visible.
     */
    boolean isInputMethodShown() throws Exception;
    /**
     * Check whether current keyboard state is accessory one.
     * @return State of accessory keyboard
     */
    boolean isAccessoryKeyboardState() throws Exception;
    /**
     * Explicitly ask for the input method to be shown.
     * Corresponds to InputMethodManager#showSoftInputUnchecked.
     * @param flags Provides additional information about the show request.
     * @param resultReceiver If non-null, this will be called by the IME when
     * it has processed your request to tell you what it has done.
     */
    void showSoftInputUnchecked(int flags, ResultReceiver resultReceiver) throws Exception;

}
