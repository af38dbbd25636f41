package com.sec.dsg.printer.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the debug message list: who sent it, its bytes, an optional label and the time it
 * was made.
 */
public class MessageRow {

    private static final String SENDER_PRINTER = "printer";

    private final String mSender;
    public byte[] mMsg;
    private final String mLabel;
    private final long mTime;

    public MessageRow(String sender, byte[] msg, String label) {
        mSender = sender;
        mMsg = msg;
        mLabel = label;
        mTime = System.currentTimeMillis();
    }

    /**
     * A row for a packet received from the printer. Any packet is accepted; null gives null.
     */
    public static MessageRow parseMessageRow(byte[] raw) {
        if (raw == null) {
            return null;
        }
        return new MessageRow(SENDER_PRINTER, raw, null);
    }

    /**
     * The row under the Constants MSG_SENDER, MSG_CONTENT and MSG_TIME keys, the bytes read as
     * text, and its label when it has one; null for a null row or when the object cannot be built.
     */
    public static JSONObject getAsJSONObject(MessageRow row) {
        if (row == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(Constants.MSG_SENDER, row.mSender);
            json.put(Constants.MSG_CONTENT, row.mMsg == null ? "" : new String(row.mMsg));
            json.put(Constants.MSG_TIME, row.mTime);
            json.putOpt("label", row.mLabel);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
