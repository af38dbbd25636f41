package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape recognizer (the engine is not on this machine). It recognizes
 * nothing: all the strokes it is given come back as one path of unknown type.
 */
public class ShapeRecognizerExternal {

    private float mPpi;

    public void setPPI(float ppi) {
        mPpi = ppi;
    }

    public ShapePathVector recognize(VectorPointFVectors strokes) {
        ShapePathVector paths = new ShapePathVector();
        if (!strokes.isEmpty()) {
            ShapePath unknown = new ShapePath(ShapePath.Type.Type_Unknown, new PathSegmentVector(), null, 0,
                    ShapePath.ArrowType.ArrowType_None, ShapePath.ArrowType.ArrowType_None);
            for (int i = 0; i < strokes.size(); i++) {
                unknown.mStrokeIndexes.add(i);
            }
            paths.add(unknown);
        }
        return paths;
    }

    public SizeTVector getIndexesOfStrokesForShapePath(ShapePath path) {
        return path.mStrokeIndexes;
    }
}
