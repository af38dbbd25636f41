package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's shape description: kind, key points and relevance.
 */
public class ShapeInfo {

    private final ShapeType mShapeType;
    private final PointFVector mRecognizedPoints;
    private final float mRelevance;

    public ShapeInfo(ShapeType shapeType, PointFVector recognizedPoints, float relevance) {
        mShapeType = shapeType;
        mRecognizedPoints = recognizedPoints;
        mRelevance = relevance;
    }

    public ShapeType getShapeType() {
        return mShapeType;
    }

    public PointFVector getRecognizedPoints() {
        return mRecognizedPoints;
    }

    public float getRelevance() {
        return mRelevance;
    }
}
