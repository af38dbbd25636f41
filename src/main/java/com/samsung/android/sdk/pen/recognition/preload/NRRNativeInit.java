/*
 * Loads the native recognition libraries, one for shape recognition and one for signature
 * recognition, before their engines are used. Each initializer picks a mode from
 * Spen.IS_SPEN_PRELOAD_MODE. In preload mode it loads the library by name from the system library
 * path and turns any load failure into IllegalStateException. Otherwise it builds an absolute path
 * under the pen package's data directory and loads the .so only if that file exists, logging a
 * failure instead of throwing. The plugins call these from onLoad before they create any object
 * backed by native code.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

class NRRNativeInit {
    private static final String LOG_TAG = NRRNativeInit.class.getSimpleName();
    private static final String SHAPE_LIBNAME = "SPenRecognitionShapeEx";
    private static final String SIGNATURE_LIBNAME = "SPenRecognitionNRRSignature";

    /**
     * The lint suppression covers the hard-coded /data/data prefix that the non-preload branch
     * builds.
     */
    @SuppressLint("SdCardPath")
    public static void initializeShape() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");

        // System.loadLibrary maps the bare name to a platform file name, so
        // "SPenRecognitionShapeEx" resolves to libSPenRecognitionShapeEx.so on the library path.
        if (Spen.IS_SPEN_PRELOAD_MODE == true) {
            try {
                System.loadLibrary(SHAPE_LIBNAME);
            } catch (Exception | UnsatisfiedLinkError error) {
                Log.e(LOG_TAG, error.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            // The result has the form /data/data/<pen package>/lib/libSPenRecognitionShapeEx.so,
            // which System.load needs as an absolute path.
            String libFullName = "/data/data/" +
                                 Spen.getSpenPackageName() +
                                 "/lib/lib" + SHAPE_LIBNAME + ".so";
            File libFilePath = new File(libFullName);
            // When the file is absent, nothing is loaded and the method returns without an
            // exception.
            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                } catch (Exception | UnsatisfiedLinkError error) {
                    Log.e(LOG_TAG, error.getMessage());
                }
            }
        }
    }

    @SuppressLint("SdCardPath")
    public static void initializeSignature() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");

        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SIGNATURE_LIBNAME);
            } catch (Exception | UnsatisfiedLinkError error) {
                Log.e(LOG_TAG, error.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            String libFullName = "/data/data/" +
                                 Spen.getSpenPackageName() +
                                 "/lib/lib" + SIGNATURE_LIBNAME + ".so";
            File libFilePath = new File(libFullName);
            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                } catch (Exception | UnsatisfiedLinkError error) {
                    Log.e(LOG_TAG, error.getMessage());
                }
            }
        }
    }
}
