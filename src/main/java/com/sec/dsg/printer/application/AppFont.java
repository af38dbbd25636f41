package com.sec.dsg.printer.application;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces the screens set on their texts. The app ships no font files, so they are the
 * system's sans-serif families; the dialog and option faces are the same ones as the screens'.
 */
public class AppFont {

	public static Typeface regular;
	public static Typeface medium;
	public static Typeface light;
	public static Typeface thin;
	public static Typeface dialog_regular;
	public static Typeface dialog_medium;
	public static Typeface dialog_light;
	public static Typeface option_regular;
	public static Typeface option_medium;

	/**
	 * Called once by AppCore before any screen is made.
	 */
	public static void init(Context context) {
		regular = Typeface.create("sans-serif", Typeface.NORMAL);
		medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		light = Typeface.create("sans-serif-light", Typeface.NORMAL);
		thin = Typeface.create("sans-serif-thin", Typeface.NORMAL);

		dialog_regular = regular;
		dialog_medium = medium;
		dialog_light = light;
		option_regular = regular;
		option_medium = medium;
	}
}
