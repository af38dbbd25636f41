package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

/**
 * Stand-in for the pen SDK's container object: a group of objects.
 */
public class SpenObjectContainer extends SpenObjectBase {

    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<>();

    public SpenObjectContainer() {
        super(TYPE_CONTAINER);
    }

    public void appendObject(SpenObjectBase object) {
        mObjects.add(object);
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return mObjects;
    }
}
