package com.sec.dsg.printer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/**
 * The host's media store for runs and tests: the system's MediaStore images table, kept in an
 * in-memory SQLite table, and JPEG files made on the spot in the Pictures folder.
 */
public class MediaStoreHost extends ContentProvider {

    private static SQLiteDatabase db;

    /** Registers the media store, once per test. */
    public static void install() {
        Host.app();
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_modified INTEGER,"
                    + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
            Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        }
    }

    /** Makes a w x h JPEG in one colour under Pictures/Camera and adds it, newest first. */
    public static Uri addPhoto(String name, int w, int h, int color) throws Exception {
        install();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        File f = new File(dir, name + ".jpg");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("bucket_display_name", "Camera");
        v.put("mime_type", "image/jpeg");
        v.put("datetaken", now);
        v.put("date_modified", now / 1000);
        v.put("width", w);
        v.put("height", h);
        return Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id = " + ContentUris.parseId(uri);
            args = null;
        }
        Cursor c = db.query("images", projection, selection, args, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    /** The image's file, for apps that read a shared content URI. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    /** Robolectric starts each test in a new sandbox: forget the old table. */
    static void reset() {
        db = null;
    }
}
