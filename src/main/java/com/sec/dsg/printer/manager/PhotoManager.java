/*
 * Holds app-wide photo state in one eagerly created instance: the currently selected Photo, a
 * target URL, the list of files in the printed folder, and six reusable scratch bitmaps. getPhotos
 * and getAllPhotos turn DeviceMediaManager rows into Photo objects, and getPhotos drops images
 * under the app's own picture folders. Each create*Bitmap method allocates its bitmap on the first
 * call and afterwards only erases and returns that same instance. A bitmap of a new size therefore
 * needs the matching recycle* call, or recycle for all six, first, and callers must stop drawing
 * into a bitmap once it has been recycled.
 */
package com.sec.dsg.printer.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.PLog;

import java.io.File;
import java.util.ArrayList;

/**
 * PhotoManager class is used for setting the current selected photo, collecting photos from the device
 * and the printed folder, and holding the reusable temporary bitmaps.
 */
public class PhotoManager {

	/**
	 * These folder paths are built once, when the class loads, from the public Pictures directory;
	 * getPhotos compares them against image paths by substring.
	 */
	public static final String PRINTED_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/SamsungMobilePrinter";
	public static final String CAPTURED_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Captured";
	public static final String SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ShareToMobilePrinter";
        public static final String PRINTED_IMSI_FILE_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ImsiMobilePrinter";/*for Imsi*/
        public static final String FWLOG_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/IsFwLog";
	/**
	 * Created at class load; the private constructor leaves getInstance as the only way to reach
	 * this state.
	 */
	private static PhotoManager uniqueInstance = new PhotoManager();
	private ArrayList<Photo> printedPhotos = new ArrayList<Photo>();
	private Photo mCurrentTargetPhoto;

	private PhotoManager() {
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public static PhotoManager getInstance() {
		return uniqueInstance;
	}

	public static ArrayList<Photo> getPhotos(Context context) {
		AppCore.getInstance().checkMyPath();

		ArrayList<Photo> photo_list = new ArrayList<Photo>();
		ArrayList<DeviceMediaManager.FileInfo> img_info_list = DeviceMediaManager.getImagesPath(context);
		for (int i = 0; i < img_info_list.size(); i++) {
			// contains matches anywhere in the path, so ".../Pictures/Captured/a.jpg" is skipped,
			// and so is ".../Pictures/CapturedOld/b.jpg", because it also contains the Captured
			// path.
			if (img_info_list.get(i).mPath.contains(PRINTED_FILE_PATH) || img_info_list.get(i).mPath.contains(CAPTURED_FILE_PATH) || img_info_list.get(i).mPath.contains(SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH) || img_info_list.get(i).mPath.contains(PRINTED_IMSI_FILE_FOLDER)) {/* skip the app's own printed, captured and shared images */
			} else {
				Photo photo = new Photo();
				photo.setImgUri(img_info_list.get(i).mPath);
				photo.setFileDate(img_info_list.get(i).mModify);
				// Device photos are all tagged with image type 0; the list keeps the query order,
				// newest taken first.
				photo.setImgType(0);
				photo_list.add(photo);
			}
		}
		return photo_list;
	}

	/**
	 * Performs the same conversion as getPhotos without the folder filter, so the app's own
	 * printed and captured images are included.
	 */
	public static ArrayList<Photo> getAllPhotos(Context context) {
		PLog.i("getAllPhotos() ");
		AppCore.getInstance().checkMyPath();
		ArrayList<Photo> photo_list = new ArrayList<Photo>();
		ArrayList<DeviceMediaManager.FileInfo> img_info_list = DeviceMediaManager.getImagesPath(context);
		for (int i = 0; i < img_info_list.size(); i++) {
			Photo photo = new Photo();
			photo.setImgUri(img_info_list.get(i).mPath);
			photo.setFileDate(img_info_list.get(i).mModify);
			photo.setImgType(0);
			photo_list.add(photo);
		}
		return photo_list;
	}

	/**
	 * Resolves the file path of imageUri and sets it as the current target photo.
	 * 
	 * @param context
	 * @param imageUri
	 * @return the new target photo
	 */
	public Photo setImageUriToTargetPhoto(Context context, Uri imageUri) {
		Photo temp_photo = new Photo();
		WebImageLoadManager webImageLoadManager = new WebImageLoadManager();
		// The URI is turned into a file path by WebImageLoadManager, and the new Photo replaces
		// any previous target unconditionally.
		temp_photo.setImgUri(webImageLoadManager.getPathFromUri(context, imageUri));
		setCurrentTargetPhoto(temp_photo);
		return temp_photo;
	}

	public void setPrintedPhotoList() {
		AppCore.getInstance().checkMyPath();

		// Clearing before the rescan keeps repeated calls from adding duplicate entries.
		printedPhotos.clear();

		File dir = new File(PRINTED_FILE_PATH);
		File[] list = dir.listFiles();
		// listFiles returns null when the folder is missing, is not a directory or cannot be read;
		// the list then stays empty.
		if (list != null) {
			for (File file : list) {
				// Any file whose path contains ".nomedia" is left out, which excludes the
				// media-scanner marker file.
				if (!file.toString().contains(".nomedia")) {
					Photo photo = new Photo();
					photo.setImgType(0);
					photo.setImgUri(file.getAbsolutePath());
					photo.setIsPrinted(true);
					photo.setFileDate(file.lastModified());
					// Inserting at index 0 reverses the order listFiles gave: for a, b, c the list
					// becomes c, b, a. listFiles has no fixed order, so the result is not sorted
					// by date.
					printedPhotos.add(0, photo);
				}
			}
		}
	}

	/**
	 * getPrintedPhotos is used for getting all printed photos from the printed file folder.
	 *
	 * @return ArrayList<Photo>
	 */
	public ArrayList<Photo> getPrintedPhotos() {
		// Every call rescans the folder and returns the internal list itself, so a list held by a
		// caller is cleared and refilled by the next call.
		setPrintedPhotoList();
		return printedPhotos;
	}

	/**
	 * getCurrentTargetPhoto is used for getting user current selected photo details
	 * 
	 * @return Photo
	 */
	public Photo getCurrentTargetPhoto() {
		return mCurrentTargetPhoto;
	}

	/**
	 * setCurrentTargetPhoto is used for setting user selected photo details 
	 * 
	 * @param targetPhoto
	 */
	public void setCurrentTargetPhoto(Photo targetPhoto) {
		mCurrentTargetPhoto = targetPhoto;
	}

	/**
	 * getFileDate returns the last modified time of the file, or the current time if the file does not exist
	 * 
	 * @param filename
	 * @return long
	 */
	public long getFileDate(String filename) {
		// Defaults to the current time in milliseconds, which also matches the unit of
		// File.lastModified.
		long date_time = System.currentTimeMillis();

		File file = new File(filename);
		if (file.exists()) {
			date_time = file.lastModified();
		}
		return date_time;
	}

	/**
	 * setCurrentTargetURL is used for updating or initializing the new URL 
	 * 
	 * @param targetUrl
	 */
	public void setCurrentTargetURL(String targetUrl) {
		url = targetUrl;
	}

	/**
	 * getCurrentTargetUrl is used for getting the current URL which specified
	 * 
	 * @return String
	 */
	public String getCurrentTargetUrl() {
		return url;
	}

	private String url;

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////// BITMAP RESOURCES //////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////
	private Bitmap basicTempViewToBitmap = null;
	private Bitmap idPhotoTempBitmap1 = null;
	private Bitmap maskTempBitmap1 = null;
	private Bitmap nameCardTempBitmap1 = null;
	private Bitmap snsTempBitmap1 = null;
	private Bitmap grayTempViewToBitmap = null;

	/**
	 * Reused bitmaps are reset to opaque black, whereas a newly created ARGB_8888 bitmap starts
	 * fully transparent.
	 */
	private int ERASE_COLOR = Color.BLACK;

	/**
	 * Returns null when either dimension is 0, or when allocation throws or runs out of memory;
	 * both of those failures are logged and swallowed.
	 */
	private Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = null;
		if (width != 0 && height != 0) {
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				PLog.e(Log.getStackTraceString(new Throwable()));
			}
		}
		return bitmap;
	}

	/**
	 * Each recycle* method frees the pixel memory and nulls the field so the next create call
	 * allocates afresh; it does nothing when the field is already null.
	 */
	public void recycleNameCardBitmap() {
		if (nameCardTempBitmap1 != null) {
			nameCardTempBitmap1.recycle();
			nameCardTempBitmap1 = null;
		}
	}

	public void recycleMaskBitmap() {
		if (maskTempBitmap1 != null) {
			maskTempBitmap1.recycle();
			maskTempBitmap1 = null;
		}
	}

	public void recycleIdphoto() {
		if (idPhotoTempBitmap1 != null) {
			idPhotoTempBitmap1.recycle();
			idPhotoTempBitmap1 = null;
		}
	}

	public void recycleSnsBitmap() {
		if (snsTempBitmap1 != null) {
			snsTempBitmap1.recycle();
			snsTempBitmap1 = null;
		}
	}

	public void recycleBasicBitmap() {
		if (basicTempViewToBitmap != null) {
			basicTempViewToBitmap.recycle();
			basicTempViewToBitmap = null;
		}
	}

	public void recycleGrayBitmap() {
		if (grayTempViewToBitmap != null) {
			grayTempViewToBitmap.recycle();
			grayTempViewToBitmap = null;
		}
	}

	/**
	 * width and height are used only when the bitmap is first allocated: after
	 * createNameCardBitmap(100, 100), a call with (200, 50) returns the same 100x100 bitmap,
	 * erased. The result goes through CommonUtils.throwIfCannotDraw before it is returned.
	 */
	public Bitmap createNameCardBitmap(int width, int height) {
		if (nameCardTempBitmap1 == null) {
			nameCardTempBitmap1 = createBitmap(width, height);
		} else {
			nameCardTempBitmap1.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(nameCardTempBitmap1);
		return nameCardTempBitmap1;
	}

	public Bitmap createMaskBitmap(int width, int height) {
		if (maskTempBitmap1 == null) {
			maskTempBitmap1 = createBitmap(width, height);
		} else {
			maskTempBitmap1.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(maskTempBitmap1);
		return maskTempBitmap1;
	}

	public Bitmap createIdphoto(int width, int height) {
		if (idPhotoTempBitmap1 == null) {
			idPhotoTempBitmap1 = createBitmap(width, height);
		} else {
			idPhotoTempBitmap1.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(idPhotoTempBitmap1);
		return idPhotoTempBitmap1;
	}

	public Bitmap createSnsBitmap(int width, int height) {
		if (snsTempBitmap1 == null) {
			snsTempBitmap1 = createBitmap(width, height);
		} else {
			snsTempBitmap1.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(snsTempBitmap1);
		return snsTempBitmap1;
	}

	public Bitmap createBasicBitmap(int width, int height) {
		if (basicTempViewToBitmap == null) {
			basicTempViewToBitmap = createBitmap(width, height);
		} else {
			basicTempViewToBitmap.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(basicTempViewToBitmap);
		return basicTempViewToBitmap;
	}

	public Bitmap createGrayBitmap(int width, int height) {
		if (grayTempViewToBitmap == null) {
			grayTempViewToBitmap = createBitmap(width, height);
		} else {
			grayTempViewToBitmap.eraseColor(ERASE_COLOR);
		}

		CommonUtils.throwIfCannotDraw(grayTempViewToBitmap);
		return grayTempViewToBitmap;
	}

	/**
	 * This is the public way to free all six scratch bitmaps at once; finalize reaches the same
	 * release path.
	 */
	public void recycle() {
		release();
	}

	private void release() {
		recycleIdphoto();
		recycleMaskBitmap();
		recycleNameCardBitmap();
		recycleSnsBitmap();
		recycleBasicBitmap();
		recycleGrayBitmap();

		// Both calls only ask the runtime to collect; they do not guarantee that memory is
		// reclaimed immediately.
		Runtime.getRuntime().gc();
		System.gc();
	}
}
