package com.sec.dsg.printer.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * null when the text is not a JSON object.
     */
    public static JSONObject getJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps the last max entries, the newest ones, since entries are appended with put. An array
     * that is short enough is returned as it is.
     */
    public static JSONArray truncateJSONArray(JSONArray array, int max) {
        if (array.length() <= max) {
            return array;
        }
        JSONArray result = new JSONArray();
        for (int i = array.length() - max; i < array.length(); i++) {
            result.put(array.opt(i));
        }
        return result;
    }
}
