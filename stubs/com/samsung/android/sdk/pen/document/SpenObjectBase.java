package com.samsung.android.sdk.pen.document;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pen SDK's base of the objects on a page: its type (1 = stroke, as the pen
 * pieces test it) and named extra data.
 */
public class SpenObjectBase {

    public static final int TYPE_STROKE = 1;
    public static final int TYPE_CONTAINER = 2;
    public static final int TYPE_SHAPE = 3;
    public static final int TYPE_LINE = 4;

    private final int mType;
    private final Map<String, byte[]> mExtraData = new HashMap<>();

    protected SpenObjectBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setExtraDataByteArray(String key, byte[] value) {
        mExtraData.put(key, value);
    }

    public byte[] getExtraDataByteArray(String key) {
        return mExtraData.get(key);
    }
}
