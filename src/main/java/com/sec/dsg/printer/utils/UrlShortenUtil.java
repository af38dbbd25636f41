/*
 * Turns a long URL into a short one by posting it to a URL shortener web service and reading the
 * short form from the reply. The endpoint comes from the "printer.shortener" system property when
 * set, otherwise from the built-in default. The body is the JSON object {"longUrl": orgUrl}, and
 * the result is the reply's "id" field. Any failure ends in a null result instead of an exception.
 */
package com.sec.dsg.printer.utils;

import android.util.Log;

import com.sec.dsg.printer.util.PLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UrlShortenUtil {
    /**
     * Read once, when the class is loaded, so changing the system property later has no effect on
     * this value.
     */
    private static final String URL_GOOGL_SERVICE = System.getProperty("printer.shortener", "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY");

    static final String TAG = UrlShortenUtil.class.getName();

    /**
     * Asks the URL shortener service for a short form of the given URL.
     * @param orgUrl the URL to shorten
     * @return the short URL, or null when the request or the response parsing fails
     */
    public static String shorten(String orgUrl){
        HttpResponse response = null;
        // A new client is created on every call and closed in the finally block, so no connection
        // state is kept between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        String shortenUrl = null;
        try
        {
            HttpPost httpPost = new HttpPost(URL_GOOGL_SERVICE);
            httpPost.setHeader("Content-Type", "application/json");

            JSONObject postObject = new JSONObject();
            postObject.put("longUrl", orgUrl);

            StringEntity postEntity = new StringEntity(postObject.toString(), "UTF-8");
            httpPost.setEntity(postEntity);
            response = client.execute(httpPost);
            // The whole reply body is read into a string before parsing. A reply without an "id"
            // field throws inside the inner try, and the method returns null.
            String responseData = EntityUtils.toString(response.getEntity());
            try {
                JSONObject responseObject = new JSONObject(responseData);
                if (responseObject != null)
                {
                    shortenUrl = responseObject.getString("id");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(Log.getStackTraceString(new Throwable()));
            }

        }
        catch(Exception e){
            e.printStackTrace();
            PLog.e(Log.getStackTraceString(new Throwable()));
        } finally {
            // Runs on success and on failure, so the connections opened by this call's client are
            // always released.
            client.getConnectionManager().shutdown();
        }

        return shortenUrl;
    }
}
