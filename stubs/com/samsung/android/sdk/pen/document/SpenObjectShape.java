package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

/**
 * Stand-in for the pen SDK's shape object: shape type, outline path, bounds and rotation.
 */
public class SpenObjectShape extends SpenObjectShapeBase {

    private final int mShapeType;
    private final SpenPath mPath;
    private final RectF mRect;
    private final float mCorrectionAngle;
    private final boolean mRotatedPath;
    private float mRotation;

    public SpenObjectShape(int shapeType, SpenPath path, RectF rect, float correctionAngle, boolean rotatedPath) {
        super(TYPE_SHAPE);
        mShapeType = shapeType;
        mPath = path;
        mRect = rect;
        mCorrectionAngle = correctionAngle;
        mRotatedPath = rotatedPath;
    }

    public int getShapeType() {
        return mShapeType;
    }

    public RectF getRect() {
        return mRect;
    }

    /**
     * The value is only stored here. The rectangle stays as given and nothing is drawn, while the
     * SDK draws the shape turned by this angle.
     */
    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getRotation() {
        return mRotation;
    }
}
