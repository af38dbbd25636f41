package com.samsung.android.sdk.recognition.spenrecognitionshapeex;

/**
 * Stand-in for the native shape engine's recognized path: the shape's type, outline, bounds and
 * angle, the arrow kinds at a connector's ends, and the input strokes it was made from.
 */
public class ShapePath {

    public enum Type {
        Type_Unknown, Type_Line, Type_Arrow, Type_DoubleArrow, Type_Connector_Straight,
        Type_Connector_Elbow, Type_Connector_Curved, Type_Ellipse, Type_Triangle,
        Type_IsoscelesTriangle, Type_RightTriangle, Type_Rectangle, Type_RegularPentagon,
        Type_RegularHexagon, Type_Star4, Type_Star5, Type_Diamond, Type_Cross, Type_Parallelogram,
        Type_RightTrapezoid, Type_IsoscelesTrapezoid, Type_RightPentagon, Type_LShape, Type_Chevron,
        Type_Heart, Type_Cylinder, Type_Cube, Type_Wave, Type_Moon, Type_Donut, Type_BlockArrow,
        Type_BlockDoubleArrow, Type_FlowchartTerminator, Type_FlowchartPredefinedProcess,
        Type_FlowchartStoredData, Type_FlowchartDelay, Type_FlowchartCard, Type_FlowchartDocument,
        Type_RectCallout, Type_OvalCallout, Type_NotchedArrow
    }

    public enum ArrowType {
        ArrowType_None, ArrowType_Angle
    }

    private final Type mType;
    private final PathSegmentVector mSegments;
    private final RectF mBounds;
    private final float mAngle;
    private final ArrowType mBeginPointType;
    private final ArrowType mEndPointType;
    final SizeTVector mStrokeIndexes = new SizeTVector();

    public ShapePath(Type type, PathSegmentVector segments, RectF bounds, float angle,
                     ArrowType beginPointType, ArrowType endPointType) {
        mType = type;
        mSegments = segments;
        mBounds = bounds;
        mAngle = angle;
        mBeginPointType = beginPointType;
        mEndPointType = endPointType;
    }

    public Type getType() {
        return mType;
    }

    public PathSegmentVector getPathSegments() {
        return mSegments;
    }

    /**
     * For the unknown-type path that ShapeRecognizerExternal returns, this is null and the segment
     * list is empty.
     */
    public RectF getBounds() {
        return mBounds;
    }

    public float getAngleOfShape() {
        return mAngle;
    }

    public ArrowType getBeginPointType() {
        return mBeginPointType;
    }

    public ArrowType getEndPointType() {
        return mEndPointType;
    }
}
