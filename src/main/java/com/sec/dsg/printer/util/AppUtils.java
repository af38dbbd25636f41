package com.sec.dsg.printer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and bitmap rotation helpers. The rotations return a new bitmap (or the source
 * itself for an identity transform, as Bitmap.createBitmap does), never recycle the source, and
 * return null when the bitmap cannot be made.
 */
public class AppUtils {

    public static void hideKeyboard(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * A touch on the view, or on any child that is not an EditText, hides the keyboard. The
     * listeners return false, so clicks and check boxes still get the touch.
     */
    public static void setAutoHideSoftKeyboardOutsideTouch(final Activity activity, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity, v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAutoHideSoftKeyboardOutsideTouch(activity, group.getChildAt(i));
            }
        }
    }

    public static Bitmap rotateBitmap(Bitmap src, float degrees) {
        return rotateBitmap(src, 1f, degrees);
    }

    /**
     * Scales by scale, then rotates by degrees around the origin; createBitmap moves the result
     * back into view.
     */
    public static Bitmap rotateBitmap(Bitmap src, float scale, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return createBitmap(src, src.getWidth(), src.getHeight(), matrix);
    }

    /**
     * Rotates the width x height area from the top left corner, e.g. the whole image for an EXIF
     * orientation.
     */
    public static Bitmap rotateBitmap(Bitmap src, int width, int height, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return createBitmap(src, width, height, matrix);
    }

    private static Bitmap createBitmap(Bitmap src, int width, int height, Matrix matrix) {
        try {
            return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        } catch (IllegalArgumentException e) {
            PLog.e("rotateBitmap : " + e.getMessage());
        } catch (OutOfMemoryError e) {
            PLog.e("rotateBitmap : out of memory");
        }
        return null;
    }
}
