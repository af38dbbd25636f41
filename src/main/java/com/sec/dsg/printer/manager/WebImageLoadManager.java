/*
 * Turns shared or linked content into local JPEG files or Photo entries, and turns views into
 * bitmaps. For a content or file Uri, getPathFromUri decodes the image, reads its media
 * orientation, and saveBitmaptoJpeg writes it, rotated if needed, under a timestamped name in the
 * download folder. For a web address, extractImageUrl tries four checks in turn: the address
 * serving an image directly, Open Graph meta tags in the fetched page, a YouTube oEmbed lookup,
 * and a scan of every img tag downloaded through Glide. Those checks block on network I/O, and
 * Android rejects network access on the main thread. viewToBitmap builds a bitmap from a view's
 * drawing cache, turning landscape captures upright.
 */
package com.sec.dsg.printer.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.AppUtils;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.PLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebImageLoadManager {
    final static String TAG = WebImageLoadManager.class.getName();

    /**
     * Returns the "orientation" column of the first row, but only for URIs AppCore reports as
     * media images; anything else, or an empty cursor, gives 0. saveBitmaptoJpeg rotates only for
     * values 1 to 359.
     */
    private int getFileOrientation(Context ctx, Uri uri) {
        int ret = 0;
        if (AppCore.getInstance().isImagesMediaFile(uri)) {
            Cursor cursorOrientation = null;
            try {
                cursorOrientation = ctx.getContentResolver().query(uri, null, null, null, null);
                if (cursorOrientation != null && cursorOrientation.moveToFirst()) {
                    int orientation = cursorOrientation.getInt(cursorOrientation.getColumnIndex("orientation"));
                    ret = orientation;
                }
            } finally {
                // Runs even when the query or getInt throws, so the cursor is closed; the
                // exception still reaches the caller.
                if (cursorOrientation != null) {
                    cursorOrientation.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns a file name that no file uses yet in the download directory, or null when that
     * directory is missing and cannot be created.
     */
    private File getSaveFile() {
        AppCore.getInstance().checkMyPath();

        // Names have one-second resolution, so a numeric suffix is added when the name is already
        // taken.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        final String file_name= timeStamp + ".jpg";
        boolean isMakeDir = true;
        File ret = null;
        File dir = new File(PhotoManager.SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so a missing parent makes it return
            // false and the method returns null.
            isMakeDir = dir.mkdir();
        }

        if (isMakeDir) {
            ret = new File(dir, file_name);
            // If the plain name and the "_1" name both exist, the loop tests "_1", then "_2", and
            // returns the "_2" file.
            for (int i = 1; ret.exists(); i++) {
                ret = new File(dir, timeStamp + "_" + i + ".jpg");
            }
        }

        return ret;
    }

    /**
     * Content and file URIs (matched anywhere in the string) are decoded and re-saved as a new
     * JPEG, and that copy's path is returned; other URIs return the "_data" column. An undecodable
     * stream gives "", and a failure to get a save file gives null.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String ret = "";
        if (uri.toString().contains("content://") || uri.toString().contains("file:///")) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            // Orientation comes from a separate query, made before the stream is opened.
            int orientation = getFileOrientation(context, uri);

            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    // decodeStream returns null for data it cannot decode, which leaves ret as "".
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmap != null) {
                    ret = saveBitmaptoJpeg(bitmap, orientation);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PLog.d(Log.getStackTraceString(new Throwable()));
            } catch (Exception e) {
                e.printStackTrace();
                PLog.d(Log.getStackTraceString(new Throwable()));
            } finally {
                // The full-size decode is recycled here after its JPEG is written;
                // saveBitmaptoJpeg frees only its own rotated copy.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        PLog.d(Log.getStackTraceString(new Throwable()));
                    }
                }
            }

        } else {
            // moveToNext on a new cursor moves to the first row, so the path of the first row is
            // read.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToNext();
                ret = cursor.getString(cursor.getColumnIndex("_data"));
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns the absolute path of the written JPEG, null when no save file could be chosen, or ""
     * when opening the output throws. The caller keeps ownership of the bitmap passed in.
     * Orientation 90 writes a rotated copy; 0, 360 or a negative value writes the bitmap as it is.
     */
    public String saveBitmaptoJpeg(Bitmap bitmap, int orientation) {
        String ret = "";
        Bitmap source = null;
        File file = getSaveFile();
        if (file == null) {
            PLog.d("saveBitmaptoJpeg: file is null. Invalid status. ");
            ret = null;
        } else {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file);
                // Quality 100 is used on both branches, so only the rotation differs.
                if (orientation > 0 && orientation < 360) {
                    source = AppUtils.rotateBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), orientation);
                    source.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                }
                ret = file.getAbsolutePath();
            } catch (IOException e) {
                PLog.d(e.getMessage());
            } finally {
                try {
                    if (fout != null) {
                        fout.flush();
                        fout.close();
                    }
                    // Frees the rotated copy made above; source stays null when no rotation was
                    // done.
                    CommonUtils.recycleBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                    PLog.d(Log.getStackTraceString(new Throwable()));
                }
            }
        }

        return ret;
    }

    /**
     * The first check that matches decides the result, so the list holds one entry, except in the
     * img-tag scan, which can add any number, including none. IOExceptions from the content-type
     * probe or the page fetch reach the caller.
     */
    public List<Photo> extractImageUrl(final Activity activity, String url) throws IOException {
        List<Photo> imageUrlList = new ArrayList<>();

        Photo imagePhoto = checkImageContent(url);
        if (imagePhoto != null) {
            imageUrlList.add(imagePhoto);
        } else {
            // The page is fetched once and its parsed document serves both the meta-tag check and
            // the img-tag scan. The meta-tag check runs before the YouTube lookup, so a YouTube
            // page that carries Open Graph tags is handled there.
            Document doc = Jsoup.connect(url).userAgent("Mozilla").get();
            Photo snsPhoto = checkSnsPhoto(doc);
            if (snsPhoto != null) {
                imageUrlList.add(snsPhoto);
            } else {
                Photo youtubePhoto = checkYoutubePhoto(url);
                if(youtubePhoto != null){
                	imageUrlList.add(youtubePhoto);
                }else{
                	getImagesFromNormalUrl(url, doc, activity, imageUrlList);	
                }
                
            }
        }

        return imageUrlList;
    }

    /**
     * getContentType sends the request; a type such as "image/png" matches, while "text/html" or a
     * missing header gives null.
     */
    private Photo checkImageContent(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        String contentType;
        try {
            contentType = connection.getContentType();
        } finally {
            // Disconnecting in finally releases the HTTP connection even when reading the header
            // throws.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        Photo imagePhoto = null;
        if (contentType != null && contentType.startsWith("image/")) {
            imagePhoto = new Photo();
            imagePhoto.setImgUri(url);
            imagePhoto.setImgType(1);
            imagePhoto.setSnsType(0);
        }
        return imagePhoto;
    }

    /** youtube info : Interested to get thumbnail from youtube**/
    private Photo checkYoutubePhoto(String url) {
        try {
        	if(url.contains("youtu.be") || url.contains("www.youtube.com")){
        		
	        	// The page address is URL-encoded so it survives as a single query parameter of
	        	// the oEmbed endpoint.
	        	String embededURL = "http://www.youtube.com/oembed?url=" + URLEncoder.encode(url, "UTF-8") + "&format=json";
	        	OkHttpClient client = new OkHttpClient();
	        	Request request = new Request.Builder()
	        	           .url(embededURL)
	        	           .build();
	        	
	        	Response response = client.newCall(request).execute();
	        	JSONObject jsonObject = new JSONObject(response.body().string());            
        	    
        	    Photo imagePhoto = new Photo();
                imagePhoto.setSnsType(4);
                imagePhoto.setUrl(url);                				
                imagePhoto.setImgUri(jsonObject.getString("thumbnail_url"));
                imagePhoto.setTitle(jsonObject.getString("title"));
                imagePhoto.setImgType(1);
                return imagePhoto;
        	}  
        }
        catch (Exception e) {
        		e.printStackTrace();
        		PLog.d(Log.getStackTraceString(new Throwable()));
        }
        return null;
    }
    
    

    /** SNS Parsing */
    private Photo checkSnsPhoto(Document doc) {
        // A single pass over every meta tag; a later tag with the same property overwrites an
        // earlier value. Site name "Instagram" maps to 1, "YouTube" to 4, "Google Photos" to 5,
        // and any other name to 0.
        boolean isSetHash = false;
	    Elements meta = doc.getElementsByTag("meta");
	    Photo snsPhoto = new Photo();
	    for (Element el : meta) {
	
	        if (el.attr("property").equals("og:site_name")) {
	            if (el.attr("content").equals("Instagram")) {
	                snsPhoto.setSnsType(1);
	            } else if (el.attr("content").equals("YouTube")) {
	                snsPhoto.setSnsType(4);
	            } else if (el.attr("content").equals("Google Photos")) {
	                snsPhoto.setSnsType(5);
	            } else {
                    snsPhoto.setSnsType(0);
                }
	        }
	        else if(el.attr("name").equals("og:site_name")){
	        	// A site name given through the "name" attribute is only recognised for Google
	        	// Photos.
	        	if (el.attr("content").equals("Google Photos")) {
	                snsPhoto.setSnsType(5);
	            }
	        }
	        else if (el.attr("property").equals("og:image")) {
	            snsPhoto.setImgUri(el.attr("content"));
	        } else if (el.attr("property").equals("og:title")) {
	            snsPhoto.setTitle(el.attr("content"));
	        } else if (el.attr("property").equals("og:description")) {
	            // Once a hashtags tag has been seen, later descriptions and later hashtag tags are
	            // ignored.
	            if(!isSetHash) {
	                snsPhoto.setDescription(el.attr("content"));
                }
	        }else if (el.attr("property").equals("instapp:hashtags")) {
	        	if(!isSetHash){
	        		isSetHash = true;
                    // The hashtag title can still be replaced by an og:title tag that comes later;
                    // if og:title comes first, the hashtag title wins.
                    snsPhoto.setTitle("#" + el.attr("content"));
                }
	        }
	
	    }
	    
	    // Both an image and a recognised site are needed: a page with og:image but site name
	    // "Example" gets type 0 and is dropped.
	    if (TextUtils.isEmpty(snsPhoto.getImgUri()) || snsPhoto.getSnsType() == 0) {
	        snsPhoto = null;
	    } else {
	        snsPhoto.setImgType(1);
	    }
	
	    return snsPhoto;
	}
    
    /**
     * Resolves each img src to an absolute address, downloads it at full size through Glide, and
     * adds a Photo for each image with a width or height of at least 500; 600x300 is kept, 499x499
     * is not.
     */
    private void getImagesFromNormalUrl(String url, Document doc, Activity activity, List<Photo> imageUrlList) {
            String domain = "";
            try {
                domain = new URI(url).getHost();
                if (domain == null) {
                    domain = "";
                } else if (!domain.startsWith("http")) {
                    domain = "http://" + domain;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                PLog.d(Log.getStackTraceString(new Throwable()));
            }

            Elements img = doc.getElementsByTag("img");
            String first_img_path = null;
            for (Element el : img) {
                String image_url = null;
                // "./x.png" is resolved against the document's base URL, "//cdn/x.png" gets
                // "http:", "/x.png" gets the host prefix, and anything else is used as written. A
                // bare relative path such as "img/x.png" therefore has no "http" and is skipped.
                if (el.attr("src").startsWith("./")) {
                    image_url = el.absUrl("src");
                } else if (el.attr("src").startsWith("//")) {
                    image_url = "http:" + el.attr("src");
                } else if (el.attr("src").startsWith("/")) {
                    image_url = domain + el.attr("src");
                } else {
                    image_url = el.attr("src");
                }
                    
                if (first_img_path == null) {
                    first_img_path = image_url;
                }

                FutureTarget<Bitmap> future = null;
                try {
                    // continue inside the try still runs the finally block, which does nothing
                    // while future is null.
                    if(image_url == null || !image_url.contains("http")) continue;
                    future = Glide.with(activity)
                            .load(image_url)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    // Blocks this thread until Glide has downloaded and decoded the image; a
                    // failed load throws ExecutionException and only that image is skipped.
                    Bitmap bitmap = future.get();
                    if(bitmap == null){
                        PLog.d("getImagesFromNormalUrl - The bitmap is null, open next bitmap");
                        continue;
                    }
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    if (w >= 500 || h >= 500) {
                        Photo imagePhoto = new Photo();
                        imagePhoto.setImgUri(image_url);
                        imagePhoto.setImgType(1);
                        imagePhoto.setUrl(url);
                        imagePhoto.setSnsType(0);
                        imageUrlList.add(imagePhoto);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PLog.d(Log.getStackTraceString(new Throwable()));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    PLog.d(Log.getStackTraceString(new Throwable()));
                } finally {
                    if (future != null) {
                        // Clearing the target after each image lets Glide release its bitmap
                        // before the next download, so only the address is kept.
                        Glide.clear(future);
                    }
                }

            }
        }

    /**
     * Return the bitmap from a specific view
     */
    public Bitmap viewToBitmap(View view) {
        // The view must be a ViewGroup; one with no children, or a null view, gives null. A
        // landscape cache is turned 90 degrees, so a 1200x800 capture comes back as 800x1200.
        Bitmap bitmap = null;
        if (view == null || ((ViewGroup)view).getChildCount() == 0) {
            PLog.d("viewToBitmap() getChildCount() == 0");
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap bm = view.getDrawingCache();
            // A null cache still turns caching off again before returning null.
            if (bm == null) {
                view.setDrawingCacheEnabled(false);
            } else {
                if (bm.getWidth() > bm.getHeight()) {
                    bitmap = imageRotate(bm);
                } else {
                    bitmap = createBitmap(bm, bm.getWidth(), bm.getHeight());
                }
                view.setDrawingCacheEnabled(false);
            }
        }
        return bitmap;
    }

    public Bitmap viewToBitmap(View view, int orientation) {
        // Same capture as the one-argument form, but it never rotates, whatever the shape.
        Bitmap bitmap = null;
        if (view == null || ((ViewGroup)view).getChildCount() == 0) {
            PLog.d("viewToBitmap() getChildCount() == 0");
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap bm = view.getDrawingCache();
            if (bm == null) {
                view.setDrawingCacheEnabled(false);
            } else {
                bitmap = createBitmap(bm, bm.getWidth(), bm.getHeight());
                view.setDrawingCacheEnabled(false);
            }
        }
        return bitmap;
    }

    /**
     * Rotates 90 degrees clockwise, so width and height swap; an exception or OutOfMemoryError is
     * logged and gives null.
     */
    private Bitmap imageRotate(Bitmap bmp) {
        Bitmap target = null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        try {
            target = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            PLog.d(Log.getStackTraceString(new Throwable()));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            PLog.d(Log.getStackTraceString(new Throwable()));
        }
        return target;
    }

    /**
     * Returns the top-left w by h region of bm; callers pass its full size. Failure, including
     * OutOfMemoryError, gives null.
     */
    private Bitmap createBitmap(Bitmap bm, int w, int h) {
        Bitmap target = null;

        try {
            target = Bitmap.createBitmap(bm, 0, 0, w, h);

        } catch (Exception e) {
            e.printStackTrace();
            PLog.d(Log.getStackTraceString(new Throwable()));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            PLog.d(Log.getStackTraceString(new Throwable()));
        }
        return target;
    }
}
