/*
 * Recomputes some of the recognized points of moon-type shapes and leaves every other shape type
 * as it is. beautifyShape dispatches on the shape type. For a moon, the number of recognized
 * points picks the routine: four points or six points. Both routines write midpoints, and in the
 * six-point case a circle center, into the vector returned by getRecognizedPoints. They then wrap
 * that vector in a new ShapeInfo with the same type and relevance.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointFVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapeInfo;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapeType;

class NRRShapeBeautifier {

    /**
     * Non-moon shapes come back as the same object they went in as.
     */
    public static ShapeInfo beautifyShape(ShapeInfo shape) {
        switch (shape.getShapeType()) {
        case ShapeType_Moon:
            shape = beautifyMoon(shape);
            break;

        default:
            break;
        }
        return shape;
    }

    /**
     * A moon with any other point count, such as 5, reaches the throw below.
     */
    private static ShapeInfo beautifyMoon(ShapeInfo shape) {

        if (shape.getShapeType() == ShapeType.ShapeType_Moon) {
            PointFVector inVector = shape.getRecognizedPoints();

            if (inVector.size() == 4) {
                return beautifyMoonFourPoint(shape);

            } else if (inVector.size() == 6) {
                return beautifyMoonSixPoint(shape);

            }

        }

        throw new IllegalArgumentException();

    }

    /**
     * pc is the midpoint of points 0 and 2, and r is the midpoint of pc and point 3; r replaces
     * point 1. For example, p0=(0,0), q=(4,0) and opp=(2,4) give pc=(2,0) and r=(2,2).
     */
    private static ShapeInfo beautifyMoonFourPoint(ShapeInfo shape) {
        PointFVector inVector = shape.getRecognizedPoints();
        float relevance = shape.getRelevance();

        PointF p0 = inVector.get(0);
        PointF opp = inVector.get(3);

        PointF q = inVector.get(2);

        float avgX = (p0.getX() + q.getX()) / 2.0f;
        float avgY = (p0.getY() + q.getY()) / 2.0f;
        PointF pc = new PointF(avgX, avgY);

        avgX = (pc.getX() + opp.getX()) / 2.0f;
        avgY = (pc.getY() + opp.getY()) / 2.0f;
        PointF r = new PointF(avgX, avgY);

        inVector.set(1, r);

        return new ShapeInfo(ShapeType.ShapeType_Moon, inVector, relevance);
    }

    private static ShapeInfo beautifyMoonSixPoint(ShapeInfo shape) {
        PointFVector inShape = shape.getRecognizedPoints();
        // This repeats the type and size check so the method also rejects bad input when reached
        // without beautifyMoon.
        if (shape.getShapeType() != ShapeType.ShapeType_Moon || inShape.size() != 6) {
            throw new IllegalArgumentException();
        }

        float relevance = shape.getRelevance();

        PointF p0 = inShape.get(0);
        PointF q0 = inShape.get(1);

        PointF p1 = inShape.get(2);
        PointF q1 = inShape.get(3);

        float avgX = (p0.getX() + p1.getX()) / 2.0f;
        float avgY = (p0.getY() + p1.getY()) / 2.0f;
        PointF pc = new PointF(avgX, avgY);

        // These are squared distances from pc; no square root is needed because they are only
        // compared.
        float dq0 = (q0.getX() - pc.getX()) * (q0.getX() - pc.getX()) + (q0.getY() - pc.getY()) * (q0.getY() - pc.getY());
        float dq1 = (q1.getX() - pc.getX()) * (q1.getX() - pc.getX()) + (q1.getY() - pc.getY()) * (q1.getY() - pc.getY());

        PointF q0c, q1c, opp;
        int q0c_, q1c_;
        // The point nearer to pc, index 1 or 3, becomes q0c, and the farther one becomes opp. If
        // index 1 is nearer, the midpoint goes to index 1 and the center to index 4; otherwise
        // they go to indices 3 and 5. Equal distances take the else branch.
        if (dq0 < dq1) {
            q0c = q0;
            q1c = opp = q1;

            q0c_ = 1;
            q1c_ = 4;
        } else {
            q0c = q1;
            q1c = opp = q0;

            q0c_ = 3;
            q1c_ = 5;
        }

        avgX = (pc.getX() + opp.getX()) / 2.0f;
        avgY = (pc.getY() + opp.getY()) / 2.0f;

        PointF r = new PointF(avgX, avgY);
        inShape.set(q0c_, r);

        // This is the center of the circle through the two end points and the nearer middle point.
        PointF o = getCircleCenter(p0, p1, q0c);
        inShape.set(q1c_, o);

        return new ShapeInfo(ShapeType.ShapeType_Moon, inShape, relevance);
    }

    // Center of the circle passing through the three given points
    private static PointF getCircleCenter(PointF b, PointF c, PointF d) {

        // The center comes from a 2x2 determinant of coordinate differences. For b=(1,0), c=(0,1),
        // d=(-1,0): zx=0, zy=0 and det=-2, giving (0,0). Collinear points make det zero, and float
        // division by zero yields infinity or NaN.
        float xbc = b.getX() - c.getX();
        float xcd = c.getX() - d.getX();
        float xdb = d.getX() - b.getX();
        float ybc = b.getY() - c.getY();
        float ycd = c.getY() - d.getY();
        float ydb = d.getY() - b.getY();
        float zb = b.getX() * b.getX() + b.getY() * b.getY();
        float zc = c.getX() * c.getX() + c.getY() * c.getY();
        float zd = d.getX() * d.getX() + d.getY() * d.getY();
        float zx = ybc * zd + ycd * zb + ydb * zc;
        float zy = xbc * zd + xcd * zb + xdb * zc;
        float det = xbc * ydb - ybc * xdb;
        float centerX = -zx / (2.0f * det);
        float centerY = zy / (2.0f * det);

        return new PointF(centerX, centerY);
    }
}
