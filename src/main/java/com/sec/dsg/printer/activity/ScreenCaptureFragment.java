/*
 * Captures one frame of the device screen through MediaProjection, saves it as a JPEG and opens it
 * in TemplateActivity. Attaching checks free storage and write permission, and 500 ms later asks
 * the user for capture consent. The consent result builds a MediaProjection; 500 ms later, and
 * only when AppCore.templateActivity is null, a VirtualDisplay mirrors the screen into an
 * ImageReader sized to the fragment's SurfaceView. After 1000 ms more the display is released and
 * an AsyncTask turns the latest image into a saved file, handed on through AppCore.capturePath and
 * PhotoManager's current target photo. A cancelled consent, an empty capture or a display failure
 * routes back to IntroActivity or MainActivity instead.
 */
package com.sec.dsg.printer.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.StorageCheckUtil;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Fragment that captures the screen contents, saves them to a file and
 * opens the captured image in the template screen.
 */
@SuppressWarnings ("deprecation")
public class ScreenCaptureFragment extends Fragment
{
	// Assigned in onActivityCreated; the delayed runnable in startProjection reads it, so it must
	// be set before that runnable fires.
	private MediaProjectionManager mMediaProjectionManager;
	// Built from the stored consent result by setUpMediaProjection and stopped in onDestroy.
	private MediaProjection mMediaProjection;
	// Mirrors the screen into mSurface between startScreenCapture and stopScreenCapture.
	private VirtualDisplay mVirtualDisplay;
	// Receives the mirrored frames; saveFile closes it after reading, and onDestroy closes it when
	// no save was started.
	private ImageReader mImageReader;
	
	// Screen density in dpi, passed to createVirtualDisplay.
	private int mScreenDensity;
	// Consent result from the capture dialog, kept across recreation through onSaveInstanceState
	// so startScreenCapture can rebuild a projection when mMediaProjection is null.
	private int mResultCode;
	private Intent mResultData;
	
	private SurfaceView mSurfaceView;
	// The ImageReader's input surface, used as the virtual display's target rather than the
	// SurfaceView's own surface.
	private Surface mSurface;
	// Application context, assigned in onAttach after checkPermissions has run; used for system
	// services, toasts and the file save.
	private Context mContext = null;
 
	private static final int REQUEST_CODE = 100;
	private static final String STATE_RESULT_CODE = "result_code";
	private static final String STATE_RESULT_DATA = "result_data";
 
	// Matched in onActivityResult to pick out the consent dialog's answer.
	private static final int REQUEST_MEDIA_PROJECTION = 1;
	// Matched in onRequestPermissionsResult for the storage write permission.
	private static final int RC_PERMISSIONS = 2909;

	// mHandler starts the capture 500 ms after consent; mHandler_capture_end stops it and starts
	// the save 1000 ms after that.
	private Handler mHandler;
	private Handler mHandler_capture_end;
	// Shown while the file is saved; a non-null value also tells onDestroy that a save has begun.
	private ProgressDialog progressDialog;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
 
		// Restores the consent result saved by onSaveInstanceState.
		if (savedInstanceState != null)
		{
			mResultCode = savedInstanceState.getInt (STATE_RESULT_CODE);
			mResultData = savedInstanceState.getParcelable (STATE_RESULT_DATA);
		}
		// setSystemUiVisibility replaces the whole flag set, so the second call below decides the
		// final state: fullscreen, hidden navigation, immersive sticky.
		getActivity ().getWindow ()
					  .getDecorView ()
					  .setSystemUiVisibility (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getActivity ().getWindow ()
					  .getDecorView ()
					  .setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							  | View.SYSTEM_UI_FLAG_FULLSCREEN
							  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// A 200 ms vibration each time the fragment is created.
		vibeOn ();
	}
 
	@Override
	public void onAttach (Context context)
	{
		// Runs before super.onAttach and before mContext is set, so checkPermissions works through
		// getActivity(); it either finishes the activity, requests the permission or starts the
		// consent flow.
		checkPermissions ();
		super.onAttach (context);
		mContext = context.getApplicationContext ();
	}

	private void checkPermissions ()
	{
		// Below 10240000 as reported by StorageCheckUtil, the capture is abandoned: MainActivity
		// is started with the "storage_fail" action and this activity finishes.
		if (StorageCheckUtil.getExternalMemorySize () < 10240000)
		{
			Intent intent = new Intent (getActivity (), MainActivity.class);
			intent.setAction ("storage_fail");

			startActivity (intent);

			Toast.makeText (getActivity (), getString (R.string.storage_fail), Toast.LENGTH_SHORT)
				 .show ();

			getActivity ().finish ();
		}
		else
		{
			// With the permission already held the flow goes straight to initView; otherwise it
			// continues in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission (getActivity (), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions (new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSIONS);
			}
			else
			{
				initView ();
			}
		}
	}

	private void initView ()
	{
		startProjection ();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult (requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case RC_PERMISSIONS:
				// An empty grantResults array counts as a denial, which shows a toast and finishes
				// the activity.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					initView ();
				}
				else
				{
					AppCore.getInstance ()
							.showToast (getActivity (), getString (R.string.permission_denied));
					getActivity ().finish ();
				}
				break;
		}
	}
	
	@TargetApi(21)
	private void startProjection ()
	{
		// onAttach runs before onActivityCreated, where mMediaProjectionManager is assigned, so
		// the consent intent is only created after this 500 ms delay.
		new Handler ().postDelayed (new Runnable ()
		{
			@Override
			public void run ()
			{
				// The fragment may have left its activity during the delay, and the request is
				// then dropped.
				if (getActivity () == null || isDetached ())
				{
					return;
				}

				// The answer comes back through onActivityResult with REQUEST_MEDIA_PROJECTION.
				startActivityForResult (mMediaProjectionManager.createScreenCaptureIntent (), REQUEST_MEDIA_PROJECTION);
			}
		}, 500);
	}
	
	@Override
	public void onResume ()
	{
		super.onResume ();
	}

	// Runs on the AsyncTask worker thread. The reader is closed whether or not a bitmap came back,
	// and an empty string marks failure, which onPostExecute turns into the capture-error path; on
	// success the file is named with the current milliseconds plus ".jpg" under
	// PhotoManager.CAPTURED_FILE_PATH.
	private String saveFile ()
	{
		AppCore.getInstance().checkMyPath ();
		Bitmap bm = viewToBitmap ();
		mImageReader.close ();
		if (bm == null)
		{
			return "";
		}

		String filePath = PhotoManager.CAPTURED_FILE_PATH;
		String fileName = System.currentTimeMillis () + ".jpg";
		FileUtil.saveBitmapToFileCache (mContext, bm, filePath, fileName);
		PhotoManager.getInstance().setPrintedPhotoList();

		return filePath + "/" + fileName;
	}
	
	// Copies all capacity bytes from position 0 into a new heap buffer. The original is rewound
	// before and after, so its position ends at 0 whatever it was; flip leaves the copy at
	// position 0 with its limit at the copied length.
	public static ByteBuffer clone (ByteBuffer original)
	{
		ByteBuffer clone = ByteBuffer.allocate (original.capacity ());
		original.rewind ();//copy from the beginning
		clone.put (original);
		original.rewind ();
		clone.flip ();
		return clone;
	}
	
	@TargetApi(19)
	public Bitmap viewToBitmap ()
	{
		Bitmap bmp_rst = null;

		// Takes the newest frame and drops older ones; null means no frame reached the reader in
		// the capture window, and the method then returns null.
		Image image = mImageReader.acquireLatestImage ();
		if (image == null)
		{
			PLog.e ("viewToBitmap -- error[1]");
			return bmp_rst;
		}

		final Image.Plane [] planes = image.getPlanes ();
		final ByteBuffer buffer = planes[0].getBuffer ();
		int pixelStride = planes[0].getPixelStride ();
		int rowStride = planes[0].getRowStride ();
		// Buffer rows may be wider than the image. Example: width 1080, pixelStride 4, rowStride
		// 4352 gives rowPadding 4352 − 4320 = 32 bytes, that is 8 pixels, so the bitmap below is
		// 1088 pixels wide and each padded row is copied whole; the SurfaceView width equals the
		// image width because the reader was created from it.
		int rowPadding = rowStride - pixelStride * image.getWidth ();

		// create bitmap
		Bitmap bmp = Bitmap.createBitmap (mSurfaceView.getWidth () + rowPadding / pixelStride, mSurfaceView.getHeight (), Bitmap.Config.ARGB_8888);
		// Copies from the buffer's current position into the padded bitmap, 4 bytes per pixel for
		// both RGBA_8888 and ARGB_8888.
		bmp.copyPixelsFromBuffer (buffer);

		try
		{
			// A failed draw check is only logged; the method carries on.
			CommonUtils.throwIfCannotDraw (bmp);
		}
		catch (Exception e)
		{
			PLog.e (e.getMessage ());
		}

		// Crops away the padding columns, keeping the image's own width and height.
		bmp_rst = Bitmap.createBitmap (bmp, 0, 0, image.getWidth (), image.getHeight ());

		try
		{
			CommonUtils.throwIfCannotDraw (bmp_rst);
		}
		catch (Exception e)
		{
			PLog.e (e.getMessage ());
		}

		// The bitmaps hold their own pixel copies, so the image can be released here, freeing one
		// of the reader's two slots.
		image.close ();

		// When CommonUtils.checkBlackImageWH reports true the bitmap is discarded, and saveFile
		// then returns an empty string.
		if (CommonUtils.checkBlackImageWH (bmp_rst))
		{
			PLog.e ("viewToBitmap -- error[2]");
			bmp_rst = null;
		}
		return bmp_rst;
	}
	
	@Override
	@Nullable
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates through a wrapper themed with R.style.noAnimTheme rather than the activity's
		// own theme.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper (getActivity(), R.style.noAnimTheme);
		LayoutInflater localInflater = inflater.cloneInContext (contextThemeWrapper);
		View view = localInflater.inflate (R.layout.fragment_screen_capture, container, false);
		return view;
	}
	
	@TargetApi(19)
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		mSurfaceView = (SurfaceView) view.findViewById (R.id.surface);
		// Translucent format for the SurfaceView whose size later sizes the reader and virtual
		// display.
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		mHandler = new Handler ();
		mHandler_capture_end = new Handler ();

		// Pins the activity to its current orientation and records it in OrientationManager;
		// onActivityResult repeats this after consent.
		int orient = OrientationManager.getInstance().getScreenOrientation(mContext);
		OrientationManager.getInstance().setFixedOrientation(getActivity(), orient);
		OrientationManager.getInstance().setOrientationStatus(orient);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);
 
		// Get the display density.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity ().getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
		mScreenDensity = metrics.densityDpi;

		// Needed by the runnable that startProjection posted from onAttach.
		mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService (Context.MEDIA_PROJECTION_SERVICE);

		checkBackgroundScreen ();
	}

	private void checkBackgroundScreen ()
	{
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService (Context.ACTIVITY_SERVICE);
		ComponentName cn = mActivityManager.getRunningTasks (1).get(0).topActivity;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
		// Nothing is written until a consent result exists, so onCreate restores only real
		// results.
		if (mResultData != null)
		{
			outState.putInt (STATE_RESULT_CODE, mResultCode);
			outState.putParcelable (STATE_RESULT_DATA, mResultData);
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Without an activity the result is only logged and no projection is created.
		if (getActivity () == null)
		{
			PLog.d ("onActivityResult: exception case.  activity is null");
		}
		else if (requestCode == REQUEST_MEDIA_PROJECTION)
		{
			// A refused consent clears the reserved NFC photo flag and returns to IntroActivity.
			if (resultCode != Activity.RESULT_OK)
			{
				PLog.i ("User canceled");
				AppCore.getInstance ().showToast (mContext, getString (R.string.canceled));

				AppCore.setReservedNfcTaggingPhoto (false);

				Intent intent = new Intent (mContext, IntroActivity.class);
				startActivity (intent);
				getActivity ().finish ();
				return;
			}
			else
			{
				int orient = OrientationManager.getInstance().getScreenOrientation(mContext);
				OrientationManager.getInstance().setFixedOrientation(getActivity(), orient);
				OrientationManager.getInstance().setOrientationStatus(orient);
				getActivity ().getWindow ()
							  .getDecorView ()
							  .setSystemUiVisibility (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				getActivity ().getWindow ()
							  .getDecorView ()
							  .setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									  | View.SYSTEM_UI_FLAG_FULLSCREEN
									  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			}

			// Stored so onSaveInstanceState and startScreenCapture's fallback can reuse the
			// consent.
			mResultCode = resultCode;
			mResultData = data;
			setUpMediaProjection ();

			// When TemplateActivity is already registered in AppCore, nothing further happens
			// here.
			mHandler.postDelayed (new Runnable ()
			{
				@Override
				public void run ()
				{
					if(AppCore.templateActivity == null)
					{
						startScreenCapture ();

						// The virtual display runs for 1000 ms; releasing it first stops new
						// frames, while the last frames stay in the reader for saveFile.
						mHandler_capture_end.postDelayed (new Runnable ()
						{
							@TargetApi(23)
							@Override
							public void run ()
							{
								stopScreenCapture ();

								// If the activity is gone, no save starts and progressDialog stays
								// null, so onDestroy closes the reader.
								if (getActivity () == null || getActivity ().isFinishing ())
								{
									PLog.d ("onActivityResult: ...  activity is already destroyed. stop capturing.. ");
								}
								else
								{
									progressDialog = new ProgressDialog (getActivity ());
									progressDialog.setMessage (getString (R.string.processing));
									progressDialog.show ();

									// The thread pool lets the save run beside other AsyncTasks
									// instead of waiting in the default serial queue.
									new AsyncTask<Object, Object, Object> ()
									{
										String saved_file;

										@Override
										protected void onPreExecute () { super.onPreExecute (); }

										@Override
										protected Object doInBackground (Object[] params)
										{
											saved_file = saveFile ();
											// Set even when the save failed, in which case it is
											// an empty string.
											AppCore.getInstance ().capturePath = saved_file;

											return null;
										}
										@Override
										protected void onPostExecute (Object o)
										{
											// A fragment that is no longer added only dismisses
											// the dialog.
											if(!isAdded()) {
												if (progressDialog != null && progressDialog.isShowing ())
												{
													progressDialog.dismiss ();
												}
												return;
											}

											// Finishes the activities registered in AppCore and
											// clears their static references; MainActivity is
											// closed only on success, so the failure path below
											// can still bring its task forward.
											if(AppCore.templateActivity != null){
												AppCore.templateActivity.finish();
												AppCore.templateActivity = null;
											}

											if(AppCore.printActivity != null){
												AppCore.printActivity.finish();
												AppCore.printActivity = null;
											}

											if(AppCore.qrActivity != null){
												AppCore.qrActivity.finish();
												AppCore.qrActivity = null;
											}

											if(AppCore.optionActivity != null){
												AppCore.optionActivity.finish();
												AppCore.optionActivity = null;
											}

											if(AppCore.mainActivity != null && !saved_file.equals ("")){
												AppCore.mainActivity.finish();
												AppCore.mainActivity = null;
											}

											if (getActivity() == null || getActivity().isFinishing()) {
												PLog.d ("activity is already destroyed.. stop capturing.");
												return;
											}

											if (progressDialog != null && progressDialog.isShowing ())
											{
												progressDialog.dismiss ();
											}
											Photo saved_photo = new Photo ();
											saved_photo.setImgType (0);
											saved_photo.setBirthType (0);

											// On failure an existing MainActivity task is moved to
											// the front; otherwise IntroActivity restarts in a
											// cleared task with the "fail_capture" action.
											if (saved_file.equals (""))
											{
												Toast.makeText (mContext, getString (R.string.capture_error), Toast.LENGTH_SHORT).show ();

												if (isActRunning (MainActivity.class))
												{
													setMoveTaskToFront (MainActivity.class);
												}
												else
												{
													Intent intent = new Intent (getActivity (), IntroActivity.class);
													intent.setAction ("fail_capture");
													intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity (intent);
												}

												getActivity ().finish ();
												return;
											}

											// The saved path becomes the photo's URI, with image
											// type and birth type 0, and the photo is made
											// PhotoManager's current target.
											saved_photo.setImgUri (saved_file);

											saved_photo.setIsChanged (false);

											PhotoManager.getInstance ().setCurrentTargetPhoto (saved_photo);
											
											//if from NFC
											TemplateActivity.initNFCTagImage ();
											
											// TemplateActivity opens in a new, cleared task with
											// the "from_nfc" action, and this activity finishes.
											Intent intent_activity = new Intent (getActivity (), TemplateActivity.class);
											intent_activity.setAction ("from_nfc");
											
											intent_activity.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity (intent_activity);

											getActivity ().finish ();

											super.onPostExecute (o);
										}
									}.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}
						}, 1000);
					}
				}
			}, 500);
		}
	}

	// Returns true only when a task was moved; the caller here ignores the result.
	private Boolean setMoveTaskToFront (Class activity)
	{
		Boolean bRst = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService (Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> RunningTask = activityManager.getRunningTasks (Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : RunningTask)
		{
			// Matches on the task's top activity, case-insensitively, and moves only the first
			// matching task forward.
			if (activity.getCanonicalName ().equalsIgnoreCase (task.topActivity.getClassName ()))
			{
				bRst = true;

				activityManager.moveTaskToFront (task.id, 0);
				break;
			}
		}

		return bRst;
	}

	// An activity lower in a task's back stack is not counted as running.
	private boolean isActRunning (Class activity)
	{
		boolean bRtn = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService (Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> RunningTask = activityManager.getRunningTasks (Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : RunningTask)
		{
			// Like setMoveTaskToFront, this matches on the task's top activity.
			if (activity.getCanonicalName ().equalsIgnoreCase (task.topActivity.getClassName ()))
			{
				bRtn = true;
				break;
			}
		}
		return bRtn;
	}

	@Override
	public void onPause ()
	{
		super.onPause ();
		// Leaving the screen during the 1000 ms window releases the display early; the projection
		// stays until onDestroy.
		stopScreenCapture ();
	}
 
	@Override
	public void onDestroy ()
	{
		super.onDestroy ();
		mHandler.removeMessages (0);
		mHandler_capture_end.removeMessages (0);
		// Stops the projection so capture cannot resume after the fragment is gone.
		tearDownMediaProjection ();
		if (progressDialog != null && progressDialog.isShowing ())
		{
			progressDialog.dismiss ();
		}
		// With no save started, saveFile never closes the reader.
		if (progressDialog == null && mImageReader != null)
		{
			mImageReader.close ();
		}
	}

	@TargetApi(21)
	private void setUpMediaProjection ()
	{
		// Uses the stored consent result; called right after consent and again by
		// startScreenCapture when no projection exists.
		mMediaProjection = mMediaProjectionManager.getMediaProjection (mResultCode, mResultData);
	}

	@TargetApi(21)
	private void tearDownMediaProjection ()
	{
		if (mMediaProjection != null)
		{
			mMediaProjection.stop ();
			mMediaProjection = null;
		}
	}

	@TargetApi(21)
	private void startScreenCapture ()
	{
		if (getActivity () == null)
		{
			PLog.i ("startScreenCapture : activity is null.");
		}
		else
		{
			Display display = getActivity ().getWindowManager ().getDefaultDisplay ();
			Point size = new Point ();
			display.getSize (size);
			int x = size.x;
			int y = size.y;

			// Replaces any earlier reader; it matches the SurfaceView size, uses 4 bytes per pixel
			// and holds at most 2 images.
			mImageReader = ImageReader.newInstance (mSurfaceView.getWidth (), mSurfaceView.getHeight (), PixelFormat.RGBA_8888, 2);

			mSurface = mImageReader.getSurface ();

			// An existing projection is used directly; otherwise one is rebuilt from a stored
			// consent result.
			if (mSurface != null)
			{
				if (mMediaProjection != null)
				{
					setUpVirtualDisplay ();
				}
				else if (mResultCode != 0 && mResultData != null)
				{
					setUpMediaProjection ();
					setUpVirtualDisplay ();
				}
				else
				{
					// Without a projection or consent data, this only logs and no capture takes
					// place.
					PLog.i ("Requesting confirmation");
				}
			}
		}
	}

	@TargetApi(21)
	private void setUpVirtualDisplay ()
	{
		PLog.i ("Setting up a VirtualDisplay: " + mSurfaceView.getWidth () + "x" + mSurfaceView.getHeight () + " (" + mScreenDensity + ")");

		try
		{
			// AUTO_MIRROR copies the default display's content into mSurface at the reader's size.
			// Any failure restarts IntroActivity in a cleared task with "fail_capture".
			mVirtualDisplay = mMediaProjection.createVirtualDisplay ("ScreenCapture", mSurfaceView.getWidth (), mSurfaceView.getHeight (), mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Intent intent = new Intent (getActivity (), IntroActivity.class);
			intent.setAction ("fail_capture");
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity (intent);
			getActivity ().finish ();
		}
	}
	
	@TargetApi(19)
	private void stopScreenCapture ()
	{
		// The null check makes repeated calls harmless, as both onPause and the capture-end
		// runnable call this.
		if (mVirtualDisplay != null)
		{
			mVirtualDisplay.release ();
			mVirtualDisplay = null;
		}
	}
	
	private void vibeOn()
	{
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200);
	}
	
}
