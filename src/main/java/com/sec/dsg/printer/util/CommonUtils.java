/*
 * Pixel tests that decide whether parts of a Bitmap are entirely black, plus a recycle helper that
 * accepts null. A pixel counts as black when its red, green and blue sum to 0; alpha is ignored.
 * checkBlackImage and checkBlackImageHeight scan a thin strip lying between 1/13 and 1/12 of one
 * dimension. checkBlackImageWH samples eight evenly spaced 5-pixel bands in each direction through
 * getBitmapPixelBlack.
 */
package com.sec.dsg.printer.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CommonUtils {

	public static void recycleBitmap(Bitmap target) {
		if (target != null) {
			target.recycle();
		}
	}
	
	public static void throwIfCannotDraw(Bitmap bitmap) {
	}
	
	public static boolean checkBlackImage(Bitmap bitmap) {
		
		int pixel = 0;
		int hSize = bitmap.getHeight();
		int wSize = bitmap.getWidth();

		// Scans columns from width/13 up to, but not including, width/12, across all rows. For a
		// width of 1300 that is columns 100 to 107. When the width is below 12 the range is empty,
		// both counts stay 0, and the method returns true.
		wSize = bitmap.getWidth() / 12;
		int wSize2 = bitmap.getWidth() / 13;

		int totalCount = 0;
		int blackCount = 0;
		for(int h=0; h<hSize; h++)
		{
			for(int w = wSize2; w<wSize; w++)
			{
				pixel = bitmap.getPixel(w, h);
				totalCount++;
				int redColors = Color.red(pixel);
				int blueColors = Color.blue(pixel);
				int greenColors = Color.green(pixel);

				if ((redColors + blueColors + greenColors) == 0) {
					blackCount++;
				}
			}
		}
		if (blackCount == totalCount) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean checkBlackImageHeight(Bitmap bitmap) {
		
		int pixel = 0;
		int hSize = bitmap.getWidth();
		// The same strip test turned sideways: rows from height/13 up to height/12, across every
		// column. Here the loop variable h walks x and w walks y.
		int wSize = bitmap.getHeight() / 12;

		int wSize2 = bitmap.getHeight() / 13;

		int totalCount = 0;
		int blackCount = 0;
		for(int h=0; h<hSize; h++)
		{
			for(int w = wSize2; w<wSize; w++)
			{
				pixel = bitmap.getPixel(h, w);
				totalCount++;
				int redColors = Color.red(pixel);
				int blueColors = Color.blue(pixel);
				int greenColors = Color.green(pixel);

				if ((redColors + blueColors + greenColors) == 0) {
					blackCount++;
				}
			}
		}
		if (blackCount == totalCount) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean checkBlackImageWH(Bitmap bitmap) {
		int hSize = bitmap.getHeight();
		int wSize = bitmap.getWidth();

		int marginHeight = hSize / 9;
		// Each band ends at a ninth of the height. For a height of 900 the rows checked are 96 to
		// 100, 196 to 200, and so on up to 796 to 800.
		int[] arrayHeight = { marginHeight, marginHeight * 2, marginHeight * 3, marginHeight * 4, marginHeight * 5, marginHeight * 6, marginHeight * 7, marginHeight * 8};

		int marginWidth = wSize / 9;
		int[] arrayWidth = { marginWidth, marginWidth * 2, marginWidth * 3, marginWidth * 4, marginWidth * 5, marginWidth * 6, marginWidth * 7, marginWidth * 8};

		boolean bResult = true;
		for(int i=0; i<arrayHeight.length; i++) {
			for(int h=arrayHeight[i] - 4; h<=arrayHeight[i]; h++) {
				for(int w=0; w<wSize; w++) {
					bResult = getBitmapPixelBlack(bitmap, w, h);
					if (!bResult)
						break;
				}
				if (!bResult)
					break;
			}
			if (!bResult)
				break;
		}

		// Columns are checked only if every sampled row was black. The first non-black pixel ends
		// all loops with false.
		if (bResult) {
			for(int i=0; i<arrayWidth.length; i++) {
				for(int w=arrayWidth[i] - 4; w<=arrayWidth[i]; w++) {
					for(int h=0; h<hSize; h++) {
						bResult = getBitmapPixelBlack(bitmap, w, h);
						if (!bResult)
							break;
					}
					if (!bResult)
						break;
				}
				if (!bResult)
					return bResult;
			}
		}
		return bResult;
	}

	private static boolean getBitmapPixelBlack(Bitmap bitmap, int x, int y) {
		boolean bResult = true;
		// getPixel can throw, for example on a negative coordinate when a side is under 36 pixels.
		// The exception is logged and the pixel is treated as black, because bResult keeps its
		// initial true.
		try {
			int pixel = bitmap.getPixel(x, y);
			int redColors = Color.red(pixel);
			int blueColors = Color.blue(pixel);
			int greenColors = Color.green(pixel);

			if ((redColors + blueColors + greenColors) == 0) {
				bResult = true;
			} else {
				bResult = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bResult;
	}
}
