package com.sec.dsg.printer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.sec.dsg.printer.util.PLog;

/**
 * OrientationManager used for getting the current orientation of user hand held device.
 * 
 */
public class OrientationManager {
	static final String TAG = OrientationManager.class.getName();

	/**
	 * Created when the class loads, so every caller shares one instance and its orientation
	 * status.
	 */
	private static OrientationManager orientationInstance = new OrientationManager();

	public static OrientationManager getInstance() {
		return orientationInstance;
	}

	/**
	 * It is used for identifying the current screen orientation of the user tablet or phone 
	 */
	public int getScreenOrientation(Context context) {
		
		// Rotation is relative to the display's natural orientation, so the pixel size decides
		// which way the screen actually faces.
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
		DisplayMetrics dm = new DisplayMetrics();
		
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		int orientation;
		// A square display (width equal to height) gives LANDSCAPE at 0, PORTRAIT at 90,
		// REVERSE_LANDSCAPE at 180 and REVERSE_PORTRAIT at 270.
		switch (rotation) {
			case Surface.ROTATION_0:
				// A 1080x1920 phone at rotation 0 reports PORTRAIT, while a 1920x1200 tablet that
				// is landscape by nature reports LANDSCAPE.
				orientation = height > width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = width > height ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = height > width ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = width > height ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				PLog.e("Unknown screen orientation. Defaulting to portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
		}

		return orientation;
	}
	private int orientationStatus;
	/**
	 * setOrientationStatus is used for updating the status of orientation
	 * 
	 * @param status
	 */
	public void setOrientationStatus(int status) {
		orientationStatus = status;
	}

	/**
	 * getOrientationStatus is used for fetching the current status of orientation
	 * 
	 * @return int
	 */
	public int getOrientationStatus() {
		return orientationStatus;
	}

	/**
	 * setFixedOrientation is used for update the fixed screen orientation of the current activity
	 * 
	 * @param mContext
	 * @param orientation
	 */
	public void setFixedOrientation(Context mContext, int orientation) {
		
		// The context must be an Activity, and any other Context throws ClassCastException here.
		Activity activity= (Activity) mContext;
		
		if(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		else if(orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else
		{
			// Any value other than the four fixed orientations releases the lock and lets the
			// sensor choose.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
	}

}
