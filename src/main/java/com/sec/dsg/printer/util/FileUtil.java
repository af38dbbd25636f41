package com.sec.dsg.printer.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the app's image and log files. Each write runs synchronously, as callers read the file
 * right after, and creates the folder when it is missing.
 */
public class FileUtil {

    /**
     * Deletes the files in the folder of temporary print images. The folder and its .nomedia marker
     * stay. True when every file was deleted.
     */
    public static boolean deletePrivateImageFile(File dir) {
        boolean deleted = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(".nomedia") && !file.delete()) {
                    deleted = false;
                }
            }
        }
        return deleted;
    }

    /**
     * Saves the bitmap as a JPEG at quality 100 to dir/fileName. The bitmap is not recycled.
     */
    public static void saveBitmapToFileCache(Context context, Bitmap bm, String dir, String fileName) {
        OutputStream out = null;
        try {
            out = openFile(dir, fileName);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            PLog.e("saveBitmapToFileCache : " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Writes the raw bytes, such as a printer's log dump, to dir/fileName.
     */
    public static void saveLogTextToFileCache(Context context, byte[] data, String dir, String fileName) {
        OutputStream out = null;
        try {
            out = openFile(dir, fileName);
            out.write(data);
        } catch (IOException e) {
            PLog.e("saveLogTextToFileCache : " + e.getMessage());
        } finally {
            close(out);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private static OutputStream openFile(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new FileOutputStream(new File(folder, fileName));
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                PLog.e("close : " + e.getMessage());
            }
        }
    }
}
