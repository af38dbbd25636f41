/*
 * Adapts the Samsung info extraction manager to the Hermes interface: the constructor builds one
 * manager from the context, and showHermes passes text to it.
 */
package com.samsung.android.spen.libse;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.infoextraction.SemInfoExtractionManager;
import com.samsung.android.spen.libinterface.HermesServiceInterface;

public class SeHermesService implements HermesServiceInterface {

    private SemInfoExtractionManager mInfoExtractionManager = null;
    private Context mContext = null;

    public SeHermesService(Context context) {
        mContext = context;
        // Created once per instance and bound to the context given here.
        mInfoExtractionManager = new SemInfoExtractionManager(mContext);
    }

    // Hands the text to the info extraction service; the rect is not used
    public void showHermes(String text, Rect rect) throws Exception{
        try {
            mInfoExtractionManager.extract(text);
            // Logged only after extract returns, so a failing call logs nothing.
            Log.d("HVT", "SE-SemInfoExtractionManager.extract url = " + text);
        } catch (Exception | Error e) {
            // Rethrows the same object, so callers see the original failure type.
            throw e;
        }
    }

    public void dismissHermes() throws Exception{

    }

}
