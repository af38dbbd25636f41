package android.view.inputmethod;

import android.os.ResultReceiver;
import android.view.View;

/**
 * Compile-only stand-in for Android's InputMethodManager with the methods that Samsung's system adds
 * (sem*), and the standard ones the same files call. It is compiled into target/compile-only for
 * build/compile-only.sh and is never on a run's class path: there the real class is used.
 */
public final class InputMethodManager {

    public boolean showSoftInput(View view, int flags) {
        throw new UnsupportedOperationException("compile-only");
    }

    public boolean semIsAccessoryKeyboard() {
        throw new UnsupportedOperationException("compile-only");
    }

    public void semShowSoftInput(int flags, ResultReceiver resultReceiver) {
        throw new UnsupportedOperationException("compile-only");
    }

    public boolean semIsInputMethodShown() {
        throw new UnsupportedOperationException("compile-only");
    }
}
