package com.sec.dsg.printer.utils;

import android.graphics.Bitmap;

public class PhotoProcessing {

    /**
     * A new ARGB_8888 bitmap of the same size; the source is only read. Constants.FILTER_BLACK_WHITE
     * turns each pixel into its luma, 0.299 R + 0.587 G + 0.114 B, with alpha kept; any other id
     * gives a plain copy.
     */
    public static Bitmap filterPhoto(Bitmap src, int filterId) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (filterId == Constants.FILTER_BLACK_WHITE) {
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                int y = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                pixels[i] = (c & 0xff000000) | y << 16 | y << 8 | y;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
