/*
 * Queries the external image store through the content resolver and returns one FileInfo per image
 * row, holding the file path and the modification value. FileInfo is a plain mutable holder that
 * getImagesPath fills field by field. A null cursor or a query with no rows yields an empty list,
 * and the finally block closes the cursor whenever one was obtained.
 */
package com.sec.dsg.printer.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * DeviceMediaManager contains the member variable FileInfo class and the method getImagesPath()
 * 
 */
public class DeviceMediaManager {

	public DeviceMediaManager() {
	}

	public static class FileInfo {

		public String mPath = null;
		public long mModify = 0;

		public FileInfo() {
			mPath = null;
			mModify = 0;
		}
	}

	/**
	 *  getImagesPath is used for getting all the images path information.
	 */
	public static ArrayList<FileInfo> getImagesPath(Context context) {
		
		ArrayList<FileInfo> listOfAllInfo = new ArrayList<DeviceMediaManager.FileInfo>();
		Cursor cursor = null;
		// which image properties are we querying
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED };

		try {
			// The sort string orders rows by the date-taken column, descending, so the list starts
			// with the most recently taken image.
			cursor = context.getContentResolver().query(uri, projection, null, null, "datetaken desc");
			if (cursor != null) {
				// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent; the
				// finally block still closes the cursor before the exception leaves the method.
				int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int columnIndexModify = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				while (cursor.moveToNext()) {
					FileInfo info = new FileInfo();
					info.mPath = cursor.getString(columnIndexData);
					info.mModify = cursor.getLong(columnIndexModify);
					listOfAllInfo.add(info);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listOfAllInfo;
	}
}
