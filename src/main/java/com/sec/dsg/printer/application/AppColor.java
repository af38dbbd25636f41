package com.sec.dsg.printer.application;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.sec.dsg.printer.R;

/**
 * The app's text and accent colours, read from the resources once. mainText and background are
 * also the QR code's dark and light modules.
 */
public class AppColor {

	public static int primary;
	public static int mainText;
	public static int secondText;
	public static int background;
	public static int colorQREditEnable;
	public static int colorQREditDisable;

	/**
	 * Called once by AppCore before any screen is made.
	 */
	public static void init(Context context) {
		primary = ContextCompat.getColor(context, R.color.app_color_primary);
		mainText = ContextCompat.getColor(context, R.color.app_color_main_text);
		secondText = ContextCompat.getColor(context, R.color.app_color_second_text);
		background = ContextCompat.getColor(context, R.color.app_color_background);
		colorQREditEnable = ContextCompat.getColor(context, R.color.app_color_qr_edit_enable);
		colorQREditDisable = ContextCompat.getColor(context, R.color.app_color_qr_edit_disable);
	}
}
