/*
 * Turns a page or image URL into a list of Photo entries by trying four steps in order: a direct
 * image check, Open Graph meta tags, a YouTube oEmbed lookup, and finally every img tag on the
 * page. The first step that produces a result ends the chain. Every step does network I/O, and the
 * last one also decodes images synchronously through Glide, so extractImageUrl has to run off the
 * main thread. A separate helper resolves a content Uri to a file path through the media store.
 */
package com.sec.dsg.printer.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.sec.dsg.printer.model.Photo;

import java.io.IOException;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DataUtil {

    final static String TAG = DataUtil.class.getName();

    /**
     * Expects the query to return at least one row that contains the MediaStore DATA column. The
     * value from the first row is returned.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        cursor.moveToNext();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String filepath = cursor.getString(column_index);
        cursor.close();
        return filepath;
    }

    /**
     * The first three steps add at most one Photo each. Only the img-tag scan can add several, and
     * it can also add none, which leaves the list empty.
     */
    public static List<Photo> extractImageUrl(Activity activity, String url) throws IOException {

        List<Photo> imageUrlList = new ArrayList<>();

        PLog.d("1");
        Photo photo = checkImageContent(url);
        if (photo != null) {
            imageUrlList.add(photo);
        } else {
            PLog.d("2");
            // The parsed page is reused by both the meta-tag check and the img-tag scan, so it is
            // downloaded only once.
            Document doc = Jsoup.connect(url).get();
            // Runs before the YouTube check, so a YouTube page that carries og:site_name and
            // og:image is handled here rather than through oEmbed.
            photo = checkSnsPhoto(doc);
            if (photo != null) {
                imageUrlList.add(photo);
            } else {
                PLog.d("3");
                photo = checkYoutubePhoto(url);
                if (photo != null) {
                    imageUrlList.add(photo);
                } else {
                    PLog.d("4");
                    getImagesFromNormalUrl(url, doc, activity, imageUrlList);
                    PLog.d("5");
                }
            }
        }
        return imageUrlList;
    }

    private static Photo checkImageContent(String url) throws IOException {

        // getContentType connects and reads the response headers. Only a type beginning with
        // image/ makes the URL itself the photo.
        URLConnection connection = new URL(url).openConnection();
        String contentType = connection.getContentType();
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }

        Photo photo = null;
        if (contentType != null && contentType.startsWith("image/")) {
            photo = new Photo();
            photo.setImgUri(url);
            photo.setImgType(1);
            photo.setSnsType(0);
        }

        return photo;
    }

    private static Photo checkYoutubePhoto(String url) {

        if (url.contains("youtu.be") ||
                url.contains("www.youtube.com")) {

            try {
                // The oEmbed JSON supplies thumbnail_url as the image, along with the title. Any
                // failure, including a network error or a missing key, is logged and yields null.
                String embededURL = "http://www.youtube.com/oembed?url=" + url + "&format=json";

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(embededURL)
                        .build();
                Response response = client.newCall(request).execute();

                JSONObject jsonObject;

                jsonObject = new JSONObject(response.body().string());
                Photo photo = new Photo();
                photo.setSnsType(4);
                photo.setUrl(url);
                photo.setImgUri(jsonObject.getString("thumbnail_url"));
                photo.setTitle(jsonObject.getString("title"));
                photo.setImgType(1);
                return photo;

            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }
        }
        return null;
    }

    private static Photo checkSnsPhoto(Document doc) {

        Elements meta = doc.getElementsByTag("meta");

        PLog.i("meta tag size : " + meta.size());
        boolean isSetHash = false;

        Photo photo = new Photo();
        // Tags are applied in document order, so a later tag overrides an earlier one. The
        // exception is the first instapp:hashtags tag: it sets the title to '#' plus its content
        // and stops any later og:description from being stored. An og:title that comes after it
        // still replaces the title.
        for (Element el : meta) {

            PLog.i(el.toString());

            // Site names map to type codes: Instagram 1, YouTube 4, Google Photos 5, and anything
            // else 0. The variant that uses the name attribute recognizes only Google Photos.
            if (el.attr("property").equals("og:site_name")) {

                if (el.attr("content").equals("Instagram")) {
                    photo.setSnsType(1);
                } else if (el.attr("content").equals("YouTube")) {
                    photo.setSnsType(4);
                }else if (el.attr("content").equals("Google Photos")) {
                    photo.setSnsType(5);
                } else {
                    photo.setSnsType(0);
                }

            } else if (el.attr("name").equals("og:site_name")) {

                if (el.attr("content").equals("Google Photos")) {
                    photo.setSnsType(5);
                }

            } else if (el.attr("property").equals("og:image")) {
                photo.setImgUri(el.attr("content"));
            } else if (el.attr("property").equals("og:title")) {
                photo.setTitle(el.attr("content"));
            } else if (el.attr("property").equals("og:description")) {
                if (!isSetHash) {
                    photo.setDescription(el.attr("content"));
                }
            } else if (el.attr("property").equals("instapp:hashtags")) {
                if (!isSetHash) {
                    isSetHash = true;
                    photo.setTitle("#" + el.attr("content"));
                }
            }
        }

        // A result needs both an image and a recognized site. For example, a page with og:image
        // but another site's og:site_name gets type 0 and is discarded.
        if (TextUtils.isEmpty(photo.getImgUri()) || photo.getSnsType() == 0) {
            photo = null;
        } else {
            photo.setImgType(1);
        }

        return photo;
    }

    private static void getImagesFromNormalUrl(String url, Document doc, Activity activity, List<Photo> imageUrlList) {

        String image_url;
        Bitmap bitmap;
        String first_img_path = null;
        int w, h;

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
            PLog.e(Log.getStackTraceString(new Throwable()));
        }

        Elements img = doc.getElementsByTag("img");

        for (Element el : img) {

            PLog.i(el.toString());

            // Protocol-relative sources get an http scheme and root-relative ones get the page
            // host. Anything else, including relative paths without ./, is used as written and is
            // loaded only if it contains "http".
            if (el.attr("src").startsWith("./")) {
                image_url = el.absUrl("src");//resolve against the page folder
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

            // Only InterruptedException and ExecutionException from Glide are caught. They are
            // logged, and the scan moves on to the next tag. Any other exception leaves the
            // method, keeping the photos added so far in the caller's list.
            try {

                if (image_url != null && image_url.contains("http")) {

                    // Blocks until Glide downloads the image and decodes it at full size as
                    // ARGB_8888, only so its dimensions can be read.
                    bitmap =
                            Glide.with(activity).load(image_url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if (bitmap == null) {
                        PLog.d("getImagesFromNormalUrl - The bitmap is null, open next bitmap");
                        continue;
                    }

                    w = bitmap.getWidth();
                    h = bitmap.getHeight();

                    PLog.i(image_url + " " + w + "/" + h);

                    // An image is kept when either side reaches 200 pixels: 640x100 is kept,
                    // 150x150 is dropped.
                    if (w >= 200 || h >= 200) {
                        Photo photo = new Photo();
                        photo.setImgUri(image_url);
                        photo.setImgType(1);
                        photo.setUrl(url);
                        photo.setSnsType(0);
                        imageUrlList.add(photo);
                    }

                    // Recycled right after measuring, since only the URL is stored.
                    bitmap.recycle();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            } catch (ExecutionException e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }
        }
    }

    private static Bitmap imageRotate(Bitmap bmp) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Matrix matrix = new Matrix();

        matrix.postRotate(90);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bmp, 0, 0, width, height, matrix, true);

        bmp.recycle();
        return resizedBitmap;
    }
}
