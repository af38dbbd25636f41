package com.samsung.android.spen.libinterface;

import android.graphics.Rect;

/**
 * The interface of the Hermes service.
 */
public interface HermesServiceInterface {
    /**
     * Show the Hermes service for the given text.
     *
     * @param word Text passed to the Hermes service.
     * @param bounds Rectangle of area on the screen.
     */
    void showHermes(String word, Rect bounds) throws Exception;

    /**
     * Dismiss the Hermes service.
     */
    void dismissHermes() throws Exception;

}
