package com.sec.dsg.printer.application;

/**
 * The printer's auto power-off time in minutes (3, 5 or 10) as the app last set or read it. It is
 * kept in memory only; the options screen takes it from the printer's report.
 */
public class AppStatus {

	public static int autoPowerOffMin = 3;

	/**
	 * Back to the printer's default, 3 minutes (device code 4).
	 */
	public static void init() {
		autoPowerOffMin = 3;
	}

	public static void setAutoPowerOffMin(int min) {
		autoPowerOffMin = min;
	}
}
