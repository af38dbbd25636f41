/*
 * Holds process-wide state for a printing app and offers helpers that its activities share. The
 * Application subclass is reachable through a static instance. When the process starts, it
 * measures the screen and then sets up preferences, colours, fonts and, if needed, the map SDK.
 * The rest of the app reads and writes flags, activity references, sticker view data and Wi-Fi
 * Direct fields here. The helpers look up paths, URIs, dates and orientation in the MediaStore
 * images table, create the app's folders, scale layout rectangles to the screen, and send socket
 * start requests to the ConnectionService handler.
 */
package com.sec.dsg.printer.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.RequestManager;
import com.sec.dsg.printer.activity.MainActivity;
import com.sec.dsg.printer.activity.OptionActivity;
import com.sec.dsg.printer.activity.PrintActivity;
import com.sec.dsg.printer.activity.QRActivity;
import com.sec.dsg.printer.activity.ScreenCaptureActivity;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.utils.JSONUtils;
import com.sec.dsg.printer.utils.MessageRow;
import com.sec.dsg.printer.view.StickerViewData;

import java.io.File;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android creates one instance of this class per process, and the constructor records it as the
 * static instance. Most state is static, so it stays alive as long as the process does, not any
 * one activity.
 */
public class AppCore extends MultiDexApplication {

	private static AppCore instance;

	/**
	 * These activity references stay null until other code assigns them. isAllActivityClear looks
	 * only at the first four of them.
	 */
	public static MainActivity mainActivity = null;
	public static TemplateActivity templateActivity = null;
	public static PrintActivity printActivity = null;
	public static OptionActivity optionActivity = null;
	public static ScreenCaptureActivity screenCaptureActivity = null;
	public static QRActivity qrActivity = null;

	/**
	 * Set in init from the "pref" file; it stays null until onCreate has run.
	 */
	public static SharedPreferences pref;
	public static String locale;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Width of one thumbnail in pixels, set by setLayoutOffset from the screen width at startup.
	 */
	public static int thumnailSize;
	private static boolean reservedNfcTaggingPhoto = false;
	public static boolean moveToTaskbackreservedNfcTaggingPhoto = false;
	public static boolean homeNfcTag = false;
	public static boolean optionsNfcTag = false;
	/**
	 * The three share and clipboard strings start empty. getPhotoDate treats an empty or null
	 * mShareFile as no share file.
	 */
	public static String mClipboardUrl = "";
	public static String mShareUrl = "";
	public static String mShareFile = "";

	/**
	 * Written and read through the synchronized setSwipe/getSwipe pair, and also read without a
	 * lock by isSwipe().
	 */
	private static boolean isSwipe = false;

	public static boolean isMultiCheck = false;
	public static boolean firstAutoScroll = false;

	public static int mTemplateCurrentPage = 0;
	private static Intent actionIntent = null;

	public static Intent getActionIntent() {
		if (actionIntent != null) {
			return actionIntent;
		} else {
			return null;
		}
	}

	public static void setActionIntent(Intent mActionIntent) {
		actionIntent = mActionIntent;
	}

	public static boolean mainActivityIsRunning = false;
	public static boolean optionActivityIsRunning = false;

	static final String PREF_NAME = "pref";

	public static synchronized void setSwipe(boolean isSwipe) {
		AppCore.isSwipe = isSwipe;
	}

	public static synchronized boolean getSwipe() {
		return isSwipe;
	}

	public static boolean isSwipe() {
		return isSwipe;
	}

	/**
	 * Wi-Fi Direct fields are instance fields on the single Application object, so every caller
	 * sees the same manager, channel and peer data through getInstance().
	 */
	public WifiP2pManager mP2pMan = null;
	public Channel mP2pChannel = null;
	public boolean mP2pConnected = false;
	public String mDeviceName = null;
	public WifiP2pDevice mThisDevice = null;
	public WifiP2pInfo mP2pInfo = null;
	public boolean mIsServer = false;

	public static String targetDeviceAddress;
	/** The printer's address for the control and data sockets; a run sets -Dprinter.host=127.0.0.1. */
	public static String printerHost = System.getProperty("printer.host", "10.192.168.1");

	/**
	 * getConnectedPeer locks on this list while scanning it, so code that changes it from other
	 * threads should lock on it as well.
	 */
	public List<WifiP2pDevice> mPeers = new ArrayList<WifiP2pDevice>();

	/**
	 * Recent messages as JSON objects. Each insert is followed by truncation to 10 entries.
	 */
	JSONArray mMessageArray = new JSONArray();

	public SocketChannel mSocketCh = null;

	public RequestManager mGlideRequestManager;
	public RequestManager mGlideRequestManager_main_activity;

	/**
	 * A plain holder for four int edges, all zero when it is built. It does no geometry of its
	 * own.
	 */
	public static class ScreenRatio {
		private int left;
		private int top;
		private int right;
		private int bottom;

		public ScreenRatio() {
			setLeft(0);
			setTop(0);
			setRight(0);
			setBottom(0);
		}// ScreenRatio

		public int getLeft() {
			return left;
		}// getLeft

		public void setLeft(int left) {
			this.left = left;
		}// setLeft

		public int getTop() {
			return top;
		}// getTop

		public void setTop(int top) {
			this.top = top;
		}// setTop

		public int getRight() {
			return right;
		}// getRight

		public void setRight(int right) {
			this.right = right;
		}// setRight

		public int getBottom() {
			return bottom;
		}// getBottom

		public void setBottom(int bottom) {
			this.bottom = bottom;
		}// setBottom
	}// class ScreenRatio

	public static ScreenRatio mScreenRatio = null;

	public static String MACAddressStrFull = "a6:";
	public static boolean wifiTurnOnStatus = false;

	/**
	 * One StickerViewData for each editing mode, all shared across the process. resetViewData
	 * resets these seven but leaves mOriginalBasicViewData alone.
	 */
	public static StickerViewData mBasicViewData = new StickerViewData();
	public static StickerViewData mMaskViewData = new StickerViewData();
	public static StickerViewData mIDViewData = new StickerViewData();
	public static StickerViewData mSNSViewData = new StickerViewData();
	public static StickerViewData mNameCardViewData = new StickerViewData();
	public static StickerViewData mGrayViewData = new StickerViewData();
	public static StickerViewData mTempViewData = new StickerViewData();
	private static StickerViewData mOriginalBasicViewData = new StickerViewData();

	public static int last_temp_mode = 0;
	public static int last_temp = 0;

	public Tag mTag;

	public boolean wifiStatus = true;

	public boolean device_status_cooling = false;

	public String capturePath = null;

	public int orientationHold = 0;

	/**
	 * The screen is measured before init runs, so screenWidth, screenHeight and thumnailSize are
	 * set before any later startup code reads them.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		setLayoutOffset();
		init();
	}// onCreate

	/**
	 * Application objects are built by the framework, so getInstance() returns null only before
	 * that happens.
	 */
	public AppCore() {
		instance = this;
	}// AppCore

	/**
	 * Clears all six static activity references, which makes isAllActivityClear true afterwards.
	 */
	public void initActivityInstance() {
		mainActivity = null;
		templateActivity = null;
		printActivity = null;
		optionActivity = null;
		screenCaptureActivity = null;
		qrActivity = null;
	}// initActivityInstance

	private void init() {
		// The locale is kept as its toString() form, built by joining it with an empty string.
		pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		locale = getResources().getConfiguration().locale + "";

		TypeDef.setLastTemplate(getApplicationContext(), 200);

		AppColor.init(this);
		AppStatus.init();
		AppFont.init(this);

		// Notifications are cancelled only when none of the four main activity references is set,
		// so they are not removed while one of those screens is still registered.
		if (isAllActivityClear()) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}

		// No Play Store installed: initialize the Baidu map SDK instead
		if (getPackageManager().getLaunchIntentForPackage("com.android.vending") == null) {
	        // mGooglePlay starts true, and this is the only place it becomes false, so
	        // isGooglePlay reflects this startup check alone.
	        SDKInitializer.initialize(getApplicationContext());
	        mGooglePlay = false;
		}
	}// init

	public void setLayoutOffset() {
		DisplayMetrics dm = getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Takes 10 pixels off the width and splits the rest into four columns, using integer
		// division. For a 1080-pixel width, (1080 - 10) / 4 = 267.
		thumnailSize = (screenWidth - 10) / 4;
	}// setLayoutOffset

	public static AppCore getInstance() {
		return instance;
	}// getInstance

	/**
	 * The fields are static, so getInstance() is just another way to reach the same objects.
	 */
	public void resetViewData() {
		AppCore.getInstance().mBasicViewData.reset();
		AppCore.getInstance().mMaskViewData.reset();
		AppCore.getInstance().mIDViewData.reset();
		AppCore.getInstance().mSNSViewData.reset();
		AppCore.getInstance().mNameCardViewData.reset();
		AppCore.getInstance().mGrayViewData.reset();
		AppCore.getInstance().mTempViewData.reset();
	}// resetViewData

	public StickerViewData getOriginalBasicViewData() {
		return mOriginalBasicViewData;
	}// getOriginalBasicViewData

	/**
	 * Replaces the shared static field, so every caller of getOriginalBasicViewData sees the new
	 * object.
	 */
	public void setOriginalBasicViewData(StickerViewData mOriginalBasicViewData) {
		this.mOriginalBasicViewData = mOriginalBasicViewData;
	}// setOriginalBasicViewData

	private SharedPreferences getSharedPrefSelectPhotoType() {
		return getSharedPreferences("select_photo", MODE_PRIVATE);
	}// getSharedPrefSelectPhotoType

	/**
	 * Select Photo Type
	 */
	public void setPrefSelectPhotoType(int photo_type) {
		// Uses a separate "select_photo" preferences file rather than the shared pref. commit()
		// writes synchronously.
		SharedPreferences pref = getSharedPrefSelectPhotoType();
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("select_photo_type", photo_type);
		edit.commit();
	}// setPrefSelectPhotoType

	/**
	 * Select Photo Type
	 */
	public int getPrefSelectPrintPhotoType() {
		// Returns 0 when no value has been stored yet.
		SharedPreferences pref = getSharedPrefSelectPhotoType();
		int selectPhotoType = pref.getInt("select_photo_type", 0);
		return selectPhotoType;
	}// getPrefSelectPrintPhotoType

	public void checkFirstDeviceConnection() {
		SharedPreferences sp = getSharedPreferences("pref_first_device_connection", MODE_PRIVATE);

		// The flag defaults to true and is set to false before logging, so the log entry is
		// written only on the first call while this preferences file exists.
		boolean enable = sp.getBoolean("pref_first_device_connection", true);
		if (enable) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("pref_first_device_connection", false);
			edit.commit();

			long now = System.currentTimeMillis(); // 현재시간을 msec 으로 구한다.
			Date date = new Date(now); // 현재 시간을 출력형태로 저장한다.
			// Only the year and month are logged, so the event does not carry a precise time.
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM");
			String formatDate = sdfNow.format(date);

			SecLogger.insertLog(getApplicationContext(), "FDCN", null, formatDate);
		}
	}// checkFirstDeviceConnection

	public boolean isP2pEnabled() {
		String value = AppPreferences.getStringFromPref(this, AppPreferences.PREF_NAME, "p2pEnabled");
		// Only the exact text "1" after trimming counts as enabled. A missing value (null) or any
		// other text gives false.
		if (value != null && "1".equals(value.trim())) {
			return true;
		} else {
			return false;
		}
	}// isP2pEnabled

	public void startSocketServer() {

		// The request is not carried out here. It is posted to the ConnectionService handler,
		// tagged with its what code, and runs on that handler's thread.
		Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
		msg.what = 1001;
		ConnectionService.getInstance().getHandler().sendMessage(msg);

	}// startSocketServer

	public void startSocketClient(String hostname) {

		// Same as startSocketServer, but with a different what code and the host name in msg.obj
		// for the handler to read.
		Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
		msg.what = 1002;
		msg.obj = hostname;
		ConnectionService.getInstance().getHandler().sendMessage(msg);

	}// startSocketClient

	@SuppressLint("UseValueOf")
	public WifiP2pDevice getConnectedPeer() {
		WifiP2pDevice ret = null;
		// Scans every peer while holding the list's lock. Each peer whose status is 0 or 4
		// replaces the earlier match, so the last match in list order is returned, or null if none
		// match.
		synchronized (mPeers) {
			for (WifiP2pDevice d : mPeers) {
				if (d.status == 0 || d.status == 4) {
					ret = d;
				}
			}
		}
		return ret;
	}// getConnectedPeer

	@SuppressLint("UseValueOf")
	public WifiP2pDevice getInvitedPeer() {
		WifiP2pDevice ret = null;
		// Keeps the last peer whose status is 0 or 1, or returns null. Unlike getConnectedPeer,
		// this does not lock the list.
		for (WifiP2pDevice d : mPeers) {
			if (d.status == 0 || d.status == 1) {
				ret = d;
			}
		}
		return ret;
	}// getInvitedPeer

	public void shiftInsertMessage(String jsonmsg) {
		// The parsed object is appended as-is, and the array reference is then replaced by what
		// truncateJSONArray returns for a limit of 10.
		JSONObject jsonobj = JSONUtils.getJsonObject(jsonmsg);
		mMessageArray.put(jsonobj);
		mMessageArray = JSONUtils.truncateJSONArray(mMessageArray, 10);
	}// shiftInsertMessage

	public String shiftInsertMessage(MessageRow row) {
		JSONObject jsonobj = MessageRow.getAsJSONObject(row);
		// A row that cannot be turned into JSON leaves the list untouched and gives null.
		// Otherwise the caller gets the stored object's JSON text.
		if (jsonobj == null)
			return null;
		mMessageArray.put(jsonobj);
		mMessageArray = JSONUtils.truncateJSONArray(mMessageArray, 10);
		return jsonobj.toString();
	}// shiftInsertMessage

	public void clearMessages() {
		// Starts a new array instead of emptying the old one, so code still holding the old array
		// keeps its contents.
		mMessageArray = new JSONArray();
	}// clearMessages

	public Intent getLauchActivityIntent(java.lang.Class<?> cls, String initmsg, java.lang.Class<? extends Activity> cls1) {
		// The intent's extra "FIRST_MSG" holds the cls1 Class object, which is Serializable.
		// initmsg does not go into the intent.
		Intent i = new Intent(this, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		i.putExtra("FIRST_MSG", cls1);
		return i;
	}// getLauchActivityIntent

	/**
	 * Only stores the flag, which getWifiStatus returns. The field starts as true.
	 */
	public void wifiOnFunc(boolean b) {
		if (b == true) {
			wifiStatus = true;

		} else {
			wifiStatus = false;
		}
	}// wifiOnFunc

	public boolean getWifiStatus() {
		return wifiStatus;
	}// getWifiStatus

	private Activity mCurrentActivity = null;

	/**
	 * Returns whatever setCurrentActivity stored last, which may be null.
	 */
	public Activity getCurrentActivity() {
		if (mCurrentActivity != null) {
		}
		return mCurrentActivity;
	}// getCurrentActivity

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}// setCurrentActivity

	/**
	 * Reads fresh metrics from the default display on every call, so the result follows rotation.
	 * screenWidth and screenHeight are set once in setLayoutOffset.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public DisplayMetrics getDisplayMetrics() {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		return dm;
	}// getDisplayMetrics

	public int getOrientation() {
		int orientation = Configuration.ORIENTATION_PORTRAIT; // 디바이스 방향

		DisplayMetrics dm = getDisplayMetrics();
		// A square screen, where width equals height, counts as portrait.
		if (dm.widthPixels > dm.heightPixels) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		return orientation;
	}// getOrientation

	/**
	 * Scales a rectangle from a 360x640 portrait or 640x360 landscape design grid to the real
	 * screen, one axis at a time, using integer math. For a 1080x1920 portrait screen, left 10 and
	 * right 350 become 30 and 1050, and top 20 becomes 60.
	 */
	public Rect getLayoutRect(int left, int top, int right, int bottom) {
		Rect rcLayout = new Rect(left, top, right, bottom);

		DisplayMetrics dm = getDisplayMetrics();
		int orientation = Configuration.ORIENTATION_PORTRAIT; // 디바이스 방향
		if (dm.widthPixels > dm.heightPixels) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT: // 360 X 640
			// When a screen side already equals the design size, the inputs are kept as given,
			// which is the same as scaling by 1.
			if (dm.widthPixels != 360) {
				rcLayout.left = (dm.widthPixels * left) / 360;
				rcLayout.right = (dm.widthPixels * right) / 360;
			}

			if (dm.heightPixels != 640) {
				rcLayout.top = (dm.heightPixels * top) / 640;
				rcLayout.bottom = (dm.heightPixels * bottom) / 640;
			}

			break;

		case Configuration.ORIENTATION_LANDSCAPE: // 640 X 360
			// Landscape uses the wider base on the horizontal axis, so a 1920x1080 screen scales x
			// by 1920/640 = 3 and y by 1080/360 = 3.
			if (dm.widthPixels != 640) {
				rcLayout.left = (dm.widthPixels * left) / 640;
				rcLayout.right = (dm.widthPixels * right) / 640;
			}

			if (dm.heightPixels != 360) {
				rcLayout.top = (dm.heightPixels * top) / 360;
				rcLayout.bottom = (dm.heightPixels * bottom) / 360;
			}

			break;
		}

		return rcLayout;
	}// getLayoutRect

	public boolean isTACAgree() {
		return AppPreferences.getBooleanSharedPreferences(this, AppPreferences.PREF_NAME, "first_start_terms_and_condition_dialog");
	}

	public void setTACAgree(boolean bool) {
		AppPreferences.setBooleanSharedPreferences(this, AppPreferences.PREF_NAME, "first_start_terms_and_condition_dialog", bool);
	}

	public String getRealPathFromURI(Uri contentUri) {
		// The URI's own text is the fallback when the query gives no row, the cursor is null, or
		// reading the column throws.
		String rtnString = contentUri.toString();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(contentUri, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
				// If there is no DATA column, the index is -1 and getString throws. The catch
				// below then leaves the fallback in place.
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				rtnString = cursor.getString(column_index);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		} catch (SQLException e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		} catch (Exception e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		} finally {
		    if (cursor != null) {
		    	cursor.close();
		    }
		}
		return rtnString;
	}// getRealPathFromURI

	public String getPathFromUri(Uri uri) {
		String path = null;

		// URIs outside the MediaStore external images table give null. Inside it, the URI text is
		// the fallback if the DATA lookup fails.
		if (isImagesMediaFile(uri)) {
		    Cursor cursor = null;
		    path = uri.toString();
		    try {
			    cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
				    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
		    } catch (IllegalStateException e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} catch (SQLException e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} catch (Exception e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} finally {
			    if (cursor != null) {
			    	cursor.close();
			    }
			}
		}
		return path;
	}// getPathFromUri

	public Uri getUriFromPath(String filePath) {
		Uri uri = null;

		if (filePath != null) {
			Uri fileUri = Uri.parse(filePath);

			filePath = fileUri.getPath();

			int imageId = 0;

			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					"_data = ?", new String[] { filePath }, null);

				if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
					imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} catch (SQLException e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} catch (Exception e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} finally {
			    if (cursor != null) {
			    	cursor.close();
			    }
			}
			// A URI is built even when no row matched, in which case it ends in id 0. Only a null
			// filePath gives a null result.
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
		}

		return uri;
	}// getUriFromPath

	public long getFileDate(Uri imageFileUri) {
		Cursor cursor = null;
		// The current time is the default for a null URI, a non-MediaStore URI, no row, or any
		// query failure.
		long date_time = System.currentTimeMillis();

		if (imageFileUri != null) {
			if (isImagesMediaFile(imageFileUri)) {
				try {
					cursor = getContentResolver().query(imageFileUri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						date_time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
						// DATE_TAKEN is in milliseconds, while DATE_MODIFIED is in seconds, so the
						// fallback is multiplied by 1000 to match.
						if (date_time <= 0) {
							date_time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} catch (SQLException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} catch (Exception e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} finally {
				    if (cursor != null) {
				    	cursor.close();
				    }
				}
			}
		}

		return date_time;
	}// getFileDate

	public long getFileDate(String filePath) {
		// Goes through getUriFromPath, so a path with no MediaStore row gives a URI ending in id
		// 0.
		Uri imageFileUri = getUriFromPath(filePath);
		return getFileDate(imageFileUri);
	}// getFileDate

	public long getCurrentPhotoDate() {
		return getPhotoDate(PhotoManager.getInstance().getCurrentTargetPhoto());
	}// getCurrentPhotoDate

	public long getPhotoDate(Photo photo) {
		long date_time = System.currentTimeMillis();

		// Type 0 is dated from the media store, and type 1 and any other type get the current
		// time. The photo must not be null.
		if (photo.getImgType() == 0) {
			// When a share file is pending, it is recorded on the photo and dated by its path.
			// Otherwise the share file is cleared and the photo's own URI is used.
			if (mShareFile != null && !"".equals(mShareFile)) {
				photo.setShareFile(mShareFile);

				date_time = getFileDate(mShareFile);
				// A non-positive result falls back to PhotoManager's own date lookup for the
				// photo's URI.
				if (date_time <= 0) {
					date_time = PhotoManager.getInstance().getFileDate(photo.getImgUri());
				}
			} else {
				photo.setShareFile(null);
				date_time = getFileDate(photo.getImgUri());
				if (date_time <= 0) {
					date_time = PhotoManager.getInstance().getFileDate(photo.getImgUri());
				}
			}
		} else if (photo.getImgType() == 1) {
			date_time = System.currentTimeMillis();
		}

		return date_time;
	}// getPhotoDate

	/**
	 * Returns the ORIENTATION column value, or 0 for null or non-MediaStore URIs, for no row, or
	 * when the query fails.
	 */
	public int getFileOrientation(Uri imageFileUri) {
		Cursor cursor = null;
		int orientation = 0;

		if (imageFileUri != null) {
			if (isImagesMediaFile(imageFileUri)) {
				try {
					cursor = getContentResolver().query(imageFileUri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} catch (SQLException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} catch (Exception e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				} finally {
				    if (cursor != null) {
				    	cursor.close();
				    }
				}
			}
		}

		return orientation;
	}// getFileOrientation

	public int getFileOrientation(String filePath) {
		// A null path returns 0 before any URI conversion happens.
		if (filePath == null) {
			return 0;
		}

		Uri imageFileUri = getUriFromPath(filePath);
		return getFileOrientation(imageFileUri);
	}// getFileOrientation

	public boolean isImagesMediaFile(Uri imageUri) {
		// A prefix test: it passes any URI whose text starts with the external images content URI,
		// including URIs that point at single items. A null URI throws here.
		return imageUri.toString().matches(Media.EXTERNAL_CONTENT_URI.toString() + ".*");
	}//isImagesMediaFile

	/**
	 * Creates each folder if it is missing. Every path except the public Pictures folder and the
	 * firmware log folder is checked for a .nomedia marker by createMyPath.
	 */
	public void checkMyPath() {
		createMyPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
		createMyPath(PhotoManager.PRINTED_FILE_PATH);
		createMyPath(PhotoManager.CAPTURED_FILE_PATH);
		createMyPath(PhotoManager.SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH);
		createMyPath(PhotoManager.PRINTED_IMSI_FILE_FOLDER);
		createMyPath(PhotoManager.FWLOG_FILE_PATH);
	}// checkMyPath

	private void createMyPath(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// The result of mkdirs() is not checked, so a failed create only shows up later, when
			// the folder is used.
			file.mkdirs();
		}

		// Only these four app folders get a .nomedia file, which tells the Android media scanner
		// to skip their images.
		if (filePath.equals(PhotoManager.PRINTED_FILE_PATH)
				|| filePath.equals(PhotoManager.SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH)
				|| filePath.equals(PhotoManager.CAPTURED_FILE_PATH)
				|| filePath.equals(PhotoManager.PRINTED_IMSI_FILE_FOLDER)) {

			try {
				boolean isCreateNomediaFile = true;
				File[] files = file.listFiles();
				if (files != null) {
					for (File item : files) {
						// This is a text test on the full path of each entry, so any entry whose
						// path contains ".nomedia" counts as present.
						if (item.toString().contains(".nomedia")) {
							isCreateNomediaFile = false;
						}
					}
				}

				if (isCreateNomediaFile) {
					file = new File(filePath + "/" + ".nomedia");
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}// createMyPath

	public boolean isShowGuidePopup() {
		return AppPreferences.getBooleanSharedPreferences(this, AppPreferences.PREF_NAME, "hide_multi_select_guide_popup");
	}

	public void setHideGuidePopup(boolean bool) {
		AppPreferences.setBooleanSharedPreferences(this, AppPreferences.PREF_NAME, "hide_multi_select_guide_popup", bool);
	}

	public void showToast(Context context, String message) {
		try {
			// Relies on the toast's default view being a ViewGroup whose first child is a
			// TextView. If that is not so, the exception is caught and logged, and no toast
			// appears.
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			ViewGroup group = (ViewGroup) toast.getView();
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTypeface(AppFont.medium);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		}
	}//showToast

	public void showToastBottom(Context context, String message, int bottomMargin) {
		try {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			ViewGroup group = (ViewGroup) toast.getView();
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTypeface(AppFont.medium);
			// Same as showToast, but the toast is pinned to the bottom and lifted by bottomMargin
			// pixels.
			toast.setGravity(Gravity.BOTTOM, 0, bottomMargin);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		}
	}//showToastBottom

	/**
	 * Each change is logged with its new value, so the log records when an NFC photo is reserved
	 * or released.
	 */
	public static void setReservedNfcTaggingPhoto(boolean reservedNfcTaggingPhoto) {
		PLog.d("reservedNfcTaggingPhoto = " + reservedNfcTaggingPhoto);
		AppCore.reservedNfcTaggingPhoto = reservedNfcTaggingPhoto;
	}//setReservedNfcTaggingPhoto

	public static boolean getReservedNfcTaggingPhoto() {
		return reservedNfcTaggingPhoto;
	}//getReservedNfcTaggingPhoto

	public boolean isAllActivityClear() {
		// screenCaptureActivity and qrActivity are not part of this check.
		if (mainActivity == null && templateActivity == null && printActivity == null && optionActivity == null) {
			return true;
		}

		return false;
	}//isAllActivityClear

	private boolean mGooglePlay = true;
	public boolean isGooglePlay() {
		return mGooglePlay;
	}

}
