/*
 * Checks how the shape-recognition handler turns engine results into pen objects. Line-type paths
 * become lines with the expected line type, end point and arrow types, and shape-type paths become
 * shapes whose rotation and box follow the path's angle. Strokes that are not recognized are
 * dropped or handed back, depending on the failure action. The private converter is reached by
 * reflection through one helper, and stroke handling goes through the public processRecognition.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PathSegment;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PathSegmentVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapePath;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapePath.ArrowType;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapePath.Type;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenShapeRecognitionHandlerTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh handler
     * and the failure action set in the last test stays within it.
     */
    private final SpenShapeRecognitionHandler handler = new SpenShapeRecognitionHandler(RuntimeEnvironment.getApplication(), 0);

    /** The handler's conversion of one path that the engine recognized. */
    private SpenObjectBase convert(Type type, float angle, PathSegment... segments) throws Exception {
        PathSegmentVector vector = new PathSegmentVector();
        Collections.addAll(vector, segments);
        // Every path shares the box from (0,0) to (40,20), an Angle begin arrow and no end arrow,
        // so only type, angle and segments vary between cases.
        ShapePath path = new ShapePath(type, vector, new com.samsung.android.sdk.recognition.spenrecognitionshapeex.RectF(
                new com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF(0, 0),
                new com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF(40, 20)),
                angle, ArrowType.ArrowType_Angle, ArrowType.ArrowType_None);
        // createRecognizedObject is private, so it is looked up by its ShapePath parameter and
        // made accessible; anything it throws arrives wrapped in InvocationTargetException.
        Method create = SpenShapeRecognitionHandler.class.getDeclaredMethod("createRecognizedObject", ShapePath.class);
        create.setAccessible(true);
        return (SpenObjectBase) create.invoke(handler, path);
    }

    @Test
    public void lineTypesBecomeLinesWithTheirArrowsAndEnds() throws Exception {
        PathSegment start = new PathSegment(PathSegment.TYPE_MOVETO, 0, 0);
        // A straight arrow from (0,0) to (40,20); its Angle begin arrow is expected as begin type
        // 2 and its missing end arrow as end type 0.
        SpenObjectLine arrow = (SpenObjectLine) convert(Type.Type_Arrow, 0, start, new PathSegment(PathSegment.TYPE_LINETO, 40, 20));
        assertEquals(0, arrow.getLineType());
        assertEquals(new PointF(40, 20), arrow.getEndPoint());
        assertEquals(2, arrow.getLineStyleEffect().getBeginArrowType());
        assertEquals(0, arrow.getLineStyleEffect().getEndArrowType());

        // For a cubic segment the end point is expected to be its last coordinate pair, (40,30),
        // not the box corner (40,20).
        SpenObjectLine curved = (SpenObjectLine) convert(Type.Type_Connector_Curved, 0, start,
                new PathSegment(PathSegment.TYPE_CUBICTO, 10, 0, 30, 20, 40, 30));
        assertEquals(2, curved.getLineType());
        assertEquals(new PointF(40, 30), curved.getEndPoint());
        // Even a degenerate elbow made of two MOVETO segments at the origin is expected to become
        // a line, of type 1.
        assertEquals(1, ((SpenObjectLine) convert(Type.Type_Connector_Elbow, 0, start, start)).getLineType());
    }

    @Test
    public void shapeTypesBecomeShapesTurnedOrMirroredByTheirAngle() throws Exception {
        SpenObjectShape ellipse = (SpenObjectShape) convert(Type.Type_Ellipse, 30);
        assertEquals(1, ellipse.getShapeType());
        assertEquals(30, ellipse.getRotation(), 0);
        assertEquals(new RectF(0, 0, 40, 20), ellipse.getRect());

        // Angle 200 is expected to give rotation 20 with the box's corners swapped to (40,20,0,0);
        // angle 100 below gives 10 with the box unchanged, and 180 gives 0.
        SpenObjectShape rectangle = (SpenObjectShape) convert(Type.Type_Rectangle, 200);
        assertEquals(4, rectangle.getShapeType());
        assertEquals(20, rectangle.getRotation(), 0);
        assertEquals(new RectF(40, 20, 0, 0), rectangle.getRect());

        SpenObjectShape blockArrow = (SpenObjectShape) convert(Type.Type_BlockArrow, 100);
        assertEquals(46, blockArrow.getShapeType());
        assertEquals(10, blockArrow.getRotation(), 0);
        assertEquals(new RectF(0, 0, 40, 20), blockArrow.getRect());

        SpenObjectShape moon = (SpenObjectShape) convert(Type.Type_Moon, 180);
        assertEquals(21, moon.getShapeType());
        assertEquals(0, moon.getRotation(), 0);
    }

    @Test
    public void strokesNotRecognizedAreDroppedOrKeptByTheFailureAction() {
        // Each stroke holds a single point, input the test expects the engine not to recognize.
        SpenObjectStroke first = new SpenObjectStroke();
        first.addPoint(new PointF(0, 0), 1, 0);
        SpenObjectStroke second = new SpenObjectStroke();
        second.addPoint(new PointF(5, 5), 1, 0);
        ArrayList<SpenObjectStroke> strokes = new ArrayList<>(Arrays.asList(first, second));

        // Under the default action the strokes are dropped, leaving an empty list; after action 1
        // they come back as an equal list, and empty input gives null.
        assertTrue(handler.processRecognition(strokes).isEmpty());
        handler.setFailureAction(1);
        assertEquals(strokes, handler.processRecognition(strokes));
        assertNull(handler.processRecognition(new ArrayList<SpenObjectStroke>()));
    }
}
