/*
 * Checks that beautifying a recognized four-point moon moves its second point, and that a shape of
 * unknown type comes back as the same object.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointFVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapeInfo;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapeType;

import org.junit.Test;

public class NRRShapeBeautifierTest {

    private static PointFVector points(float... xy) {
        PointFVector points = new PointFVector();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new PointF(xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void aFourPointMoonGetsItsInnerPointBetweenTheTipsAndTheBack() {
        // The second point (9,9) is out of place; the expected (2,2) lies midway between (2,0),
        // the midpoint of the first and third points, and the fourth point (2,4).
        ShapeInfo moon = NRRShapeBeautifier.beautifyShape(
                new ShapeInfo(ShapeType.ShapeType_Moon, points(0, 0, 9, 9, 4, 0, 2, 4), 0.5f));
        PointF inner = moon.getRecognizedPoints().get(1);
        assertEquals(2, inner.getX(), 0);
        assertEquals(2, inner.getY(), 0);

        ShapeInfo other = new ShapeInfo(ShapeType.ShapeType_Unknown, points(0, 0), 1);
        assertSame(other, NRRShapeBeautifier.beautifyShape(other));
    }
}
