/*
 * Turns a batch of handwritten pen strokes into line and shape objects by passing their points to
 * an external shape recognizer and mapping each recognized path onto a pen-document object.
 * processRecognition drives the flow: it converts the strokes to point vectors and stores the
 * first stroke's color in mStrokeColor, which the line and shape builders later read. It then
 * sends each recognized path to either the line builder or the shape builder, and finally deals
 * with the strokes the recognizer could not classify. The shape builder first maps the recognizer
 * type to a numeric shape type, then adjusts the bounds and rotation so the object renders
 * upright. An optional usage-logging broadcast shares static context and feature-flag state across
 * all instances.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PathSegment;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PathSegmentVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointFVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapePath;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapePathVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.ShapeRecognizerExternal;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SizeTVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.VectorPointFVectors;
import com.samsung.android.spen.libwrapper.FloatingFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each instance holds its own failure mode, PPI and current stroke color, but every instance
 * shares the static logging state, and each new instance replaces the shared context.
 */
class SpenShapeRecognitionHandler {
	
	// if shape recognition is failed, recognized strokes will be removed. (default)
	private static final int RECOGNITION_FAILURE_MODE_REMOVE_STROKE	= 0;
	
	// if shape recognition is failed, recognized strokes will remain. 
	private static final int RECOGNITION_FAILURE_MODE_REMAIN_STROKE	= 1;
				
	// member variable
	private int	mRecognitionFailureAction	= RECOGNITION_FAILURE_MODE_REMOVE_STROKE;
				
	/**
	 * Overwritten with the first stroke's color on every processRecognition call, before any
	 * recognized object is built, so every object from one batch gets that single color.
	 */
	private int mStrokeColor	= 0xFF000000;
	/**
	 * Stays 0.0 until setPPI is called, and is passed to each new recognizer as-is.
	 */
	private float mPpi;
		
	private static final boolean newImpl = true;
	
	/**
	 * Replaced on every construction, so insertLog uses the context of the most recently created
	 * handler.
	 */
	private static WeakReference<Context> sWeakContext = null;
	private static boolean sIsLogEnabled = false;
	/**
	 * Once set, the floating-feature lookup is never repeated for the life of the process, so
	 * sIsLogEnabled keeps its first value.
	 */
	private static boolean sIsFeatureChecked = false;	
	private static int sSdkVersionCode = 0;

	public SpenShapeRecognitionHandler(Context context, int action)
	{
		mRecognitionFailureAction = action;
		
		sWeakContext = new WeakReference<Context>(context);	
		// The SDK version code is fetched only while it is still 0, so only the first construction
		// (or any later one, if the call returned 0) queries it.
		if(sSdkVersionCode == 0)
			sSdkVersionCode = new Spen().getVersionCode();
	}
	
	/**
	 * No range check is done: any value other than RECOGNITION_FAILURE_MODE_REMAIN_STROKE behaves
	 * like the remove mode.
	 */
	public void setFailureAction(int action)
	{
		mRecognitionFailureAction = action;
	}
	
	public void setPPI(float ppi)
	{
		mPpi = ppi;
	}
	
	/**
	 * Returns null for an empty input and otherwise a new list: first one object per recognized
	 * path in recognizer order, then, only in remain mode, the unrecognized source strokes.
	 */
	public ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> strokes)
	{
		ArrayList<SpenObjectBase> list = null;
		
		if(strokes.size() == 0)
			return list;

		list = new ArrayList<SpenObjectBase>();		
		
		// make vector
		VectorPointFVectors in = new VectorPointFVectors();
		
		// Stroke order is kept, so the stroke indexes the recognizer reports later index straight
		// into strokes.
		convertStrokeToPointVector(strokes, in);
	
		// set stroke color
		mStrokeColor = strokes.get(0).getColor();
		
		// recognition request
		ShapeRecognizerExternal mExternal = new ShapeRecognizerExternal();
		// A fresh recognizer is made per call. It must stay alive through the loop below because
		// getIndexesOfStrokesForShapePath is queried on this same instance.
		mExternal.setPPI(mPpi);
		ShapePathVector vs = mExternal.recognize(in);
		
		Log.d("Debug", "vs count = " + vs.size());
		
		VectorPointFVectors vpf = new VectorPointFVectors();
		
		// 정상적으로 인식하지 못한 stroke를 담는다. (recognition failed strokes)
		ArrayList<Integer> indexArray = new ArrayList<Integer>();
				
		// Paths of unknown type produce no object; only their source stroke indexes are collected.
		// For example, if path 2 is unknown and came from strokes 3 and 4, indexArray gains 3 and
		// 4.
		for(int i = 0; i < vs.size(); i++)
		{
			ShapePath path = vs.get(i);
			
			if(path.getType() == ShapePath.Type.Type_Unknown)
			{
				SizeTVector vecIndex = mExternal.getIndexesOfStrokesForShapePath(path);
				
				// recognized failed stroke index
				int size = (int)vecIndex.size();
				
				for(int j = 0; j < size; j++)
					indexArray.add((int)vecIndex.get(j));
				
				continue;
			}
			
			// Every path reaching here has a known type; lines, arrows and connectors become line
			// objects, and anything else becomes a shape object.
			SpenObjectBase object = createRecognizedObject(path);
			setExtraData(object, mExternal, path);
			list.add(object);
		}
		
		// Remove or remain option for failure action.
		if(mRecognitionFailureAction == RECOGNITION_FAILURE_MODE_REMAIN_STROKE)
		{
			Log.d("Debug", "mRecognitionFailureAction == RECOGNITION_FAILURE_MODE_REMAIN_STROKE");
			Log.d("Debug", "stroke index count = " + indexArray.size());

			// Strokes are appended in the order the unknown paths were reported, after all
			// recognized objects. In remove mode they are simply left out of the returned list.
			for(int index : indexArray)
			{
				Log.d("Debug", "stroke index = " + index);
				SpenObjectStroke stroke = strokes.get(index);
				list.add(stroke);
			}
		}
		
		return list;
	}
	
	/**
	 * Stores the indexes of the source strokes that formed this path on the object under the key
	 * "rawStrokeIndex", one byte per index, so the object can be traced back to the input strokes.
	 */
	private void setExtraData(SpenObjectBase object, ShapeRecognizerExternal mExternal, ShapePath path)
	{
		SizeTVector vecIndex = mExternal.getIndexesOfStrokesForShapePath(path);
		
		int size = (int) vecIndex.size();
		
		// make byte array
		byte[] indexByteArray = new byte[size];

		// The cast to byte keeps only the low 8 bits of each index.
		for(int i = 0; i < size; i++)
			indexByteArray[i] = (byte) vecIndex.get(i);
		
		// add extra data to object.
		object.setExtraDataByteArray("rawStrokeIndex", indexByteArray);
	}
	
	/**
	 * Chooses the builder by recognizer type: the six line and connector types go to the line
	 * builder, and every other type, including unlisted ones, goes to the shape builder.
	 */
	private SpenObjectBase createRecognizedObject(ShapePath path)
	{
		SpenObjectShapeBase obj;
		
		switch(path.getType())
		{
			case Type_Line:
			case Type_Arrow:
			case Type_DoubleArrow:
			case Type_Connector_Straight:
			case Type_Connector_Elbow:
			case Type_Connector_Curved:
				obj = createRecognizedObjectLine(path);
				break;	
			default:
				obj = createRecognizedObjectShape(path);
				break;			
		}
		
		return obj;
	}
	
	/**
	 * Appends one point vector per stroke to in, in list order, copying each stroke's x and y into
	 * the recognizer's own PointF type.
	 */
	private void convertStrokeToPointVector(ArrayList<SpenObjectStroke> strokes, VectorPointFVectors in)
	{
		Iterator<SpenObjectStroke> iter = strokes.iterator();
						
		while(iter.hasNext())
		{
			SpenObjectStroke tempStroke = (SpenObjectStroke) iter.next();
			
			// make point vector
			PointFVector pv = new PointFVector();		
			pv.reserve(strokes.size());
			
			PointF[] pl = (PointF[]) tempStroke.getPoints();		
		
			for(int i = 0; i < pl.length; i++)
				pv.add(new com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF(pl[i].x, pl[i].y));
				
			in.add(pv);
		}
	}
	
	/**
	 * Mutable rotation state shared between convertShapeType and createRecognizedObjectShape.
	 * degree starts as the recognizer's angle, and both methods may rewrite it before it is
	 * applied.
	 */
	private static class ShapeRotationInfo
	{
		// rotation degree.
		float degree = 0;
		
		// correction degree.
		float correction_angle = 0;
		
		// true if the path is rotated by correction_angle.
		boolean isRotatedPath = false;
	}
	
	/**
	 * Maps the recognizer type to the numeric shape type used by SpenObjectShape, returning 0 for
	 * unlisted types. For the two block-arrow types it also rewrites rotInfo, so rotInfo.degree
	 * must be set before this call.
	 */
	private int convertShapeType(ShapePath path, ShapeRotationInfo rotInfo)
	{
		int shapeType = 1;
		
		ShapePath.Type type = path.getType();
		
		// Each shape conversion reports the raw recognizer type to the optional usage log.
		insertLog("RECOGNITION_TYPE", type.toString());
		
		switch(type)
		{
			case Type_Ellipse:
				shapeType = 1;
				break;
			case Type_Triangle:
				shapeType = 2;
				break;
			case Type_IsoscelesTriangle:
				shapeType = 2;
				break;
			case Type_RightTriangle:
				shapeType = 3;
				break;
			case Type_Rectangle:
				shapeType = 4;
				break;
			case Type_RegularPentagon:
				shapeType = 11;
				break;
			case Type_RegularHexagon:
				shapeType = 6;
				break;
			case Type_Star4:
				shapeType = 12;
				break;
			case Type_Star5:
				shapeType = 13;
				break;
			case Type_Diamond:
				shapeType = 8;
				break;
			case Type_Cross:
				shapeType = 17;
				break;
			case Type_Parallelogram:
				shapeType = 7;
				break;
			case Type_RightTrapezoid:
				shapeType = 63;
				break;
			case Type_IsoscelesTrapezoid:
				shapeType = 9;
				break;
			case Type_RightPentagon:
				shapeType = 10;
				break;
			case Type_LShape:
				shapeType = 18;
				break;
			case Type_Chevron:
				shapeType = 19;
				break;
			case Type_Heart:
				shapeType = 23;
				break;
			case Type_Cylinder:
				shapeType = 26;
				break;
			case Type_Cube:
				shapeType = 27;
				break;
			case Type_Wave:
				shapeType = 42;
				break;
			case Type_Moon:
				shapeType = 21;
				break;
			case Type_Donut:
				shapeType = 35;
				break;
			// The angle picks one of four arrow shape types, and the leftover angle is reduced to
			// that quadrant. For example, 100 gives type 46, a correction of 270 and a degree of
			// 10; 200 gives 45, 180 and 20; 300 gives 47, 90 and 30; 30 or 330 gives 44 with no
			// change.
			case Type_BlockArrow:
			{
				if(rotInfo.degree > 315 || rotInfo.degree < 45) 
				{									
					shapeType = 44;
				}
				else
				{
					if(rotInfo.degree < 135) 
					{	
						shapeType = 46;
						rotInfo.correction_angle = 270;
						rotInfo.degree = rotInfo.degree - 90;
						rotInfo.isRotatedPath = true;
					} 
					else if(rotInfo.degree < 225) 
					{	
						shapeType = 45;
						rotInfo.correction_angle = 180;
						rotInfo.degree = rotInfo.degree - 180;
						rotInfo.isRotatedPath = true;						
					} 
					else 
					{
						shapeType = 47;
						rotInfo.correction_angle = 90;
						rotInfo.degree = rotInfo.degree - 270;
						rotInfo.isRotatedPath = true;
					}
				}																			
				break;
			}
			// Only angles strictly between 45 and 135 switch to the other type (for example, 100
			// gives 49 with a degree of 10). Every other angle, including 180, keeps type 48 and
			// its original degree.
			case Type_BlockDoubleArrow:
			{
				if(rotInfo.degree > 45 && rotInfo.degree < 135) 
				{	
					shapeType = 49;
					rotInfo.correction_angle = 270;
					rotInfo.degree = rotInfo.degree - 90;
					rotInfo.isRotatedPath = true;
				} 
				else 
				{
					shapeType = 48;
				}													
				break;				
			}
			case Type_FlowchartTerminator:			
				shapeType = 64;
				break;			
			case Type_FlowchartPredefinedProcess:
				shapeType = 65;
				break;
			case Type_FlowchartStoredData:
				shapeType = 66;
				break;
			case Type_FlowchartDelay:
				shapeType = 67;
				break;			
			case Type_FlowchartCard:
				shapeType = 68;
				break;					
			case Type_FlowchartDocument:
				shapeType = 71;
				break;
			case Type_RectCallout:
				shapeType = 78;
				break;
			case Type_OvalCallout:
				shapeType = 80;
				break;
			case Type_NotchedArrow:
				shapeType = 60;
				break;
			default:
				shapeType = 0;
				break;
		}		
		
		return shapeType;
	}
	
	/**
	 * Replays the recognizer's segments onto the pen path in order. Segment types not listed here
	 * are skipped without adding anything.
	 */
	private void convertPath(PathSegmentVector vecSeg, SpenPath path)
	{
		for(int i = 0; i < vecSeg.size(); i++)
		{
			PathSegment ps = vecSeg.get(i);
			
			int curType = ps.getType();
			
			if(curType == PathSegment.TYPE_MOVETO)
				path.moveTo(ps.getX(), ps.getY());
			else if(curType == PathSegment.TYPE_LINETO)
				path.lineTo(ps.getX(), ps.getY());
			else if(curType == PathSegment.TYPE_QUADTO)
				path.quadTo(ps.getX(), ps.getY(), ps.getX1(), ps.getY1());
			else if(curType == PathSegment.TYPE_CUBICTO)
				path.cubicTo(ps.getX(), ps.getY(), ps.getX1(), ps.getY1(), ps.getX2(), ps.getY2());
			else if(curType == PathSegment.TYPE_ARCTO)
				path.arcTo(ps.getX(), ps.getY(), ps.getX1(), ps.getY1(), ps.getX2(), ps.getY2());
			else if(curType == PathSegment.TYPE_CLOSE)
				path.close();
		}
	}
	
	/**
	 * Copies the recognizer's bounds into rect, using the left-top corner for left and top and the
	 * right-bottom corner for right and bottom.
	 */
	private void convertRect(ShapePath shapePath, RectF rect)
	{
		com.samsung.android.sdk.recognition.spenrecognitionshapeex.RectF inRect = shapePath.getBounds();
		
		rect.left = inRect.getLeftTop().getX();
		rect.top = inRect.getLeftTop().getY();
		rect.right = inRect.getRightBottom().getX();
		rect.bottom = inRect.getRightBottom().getY();		
	}
	
	/**
	 * Elbow connectors map to 1, curved connectors to 2, and every other type to 0.
	 */
	private int convertLineType(ShapePath.Type type)
	{
		int ret = 0;
		
		switch(type)
		{
			case Type_Connector_Elbow:
				ret = 1;
				break;
			case Type_Connector_Curved:
				ret = 2;
				break;
		}

		return ret;
	}
	
	/**
	 * Only the angle arrow head maps to a non-zero value (2); ArrowType_None and all other arrow
	 * types give 0.
	 */
	private int convertArrowType(ShapePath.ArrowType type)
	{
		int ret = 0;
		
		switch(type)
		{
			case ArrowType_Angle:
				ret = 2;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Builds a line from the first segment's start to an end point whose source depends on the
	 * type, with arrow heads, the batch stroke color and a fixed width of 5. It returns null for
	 * non-line types, which createRecognizedObject never passes in.
	 */
	private SpenObjectLine createRecognizedObjectLine(ShapePath shapePath)
	{
		Log.d("Debug", "createRecognizedObjectLine()" );
		
		ShapePath.Type recogType = shapePath.getType();
		
		PathSegmentVector vecSeg = shapePath.getPathSegments();
		int numVecSeg = (int) vecSeg.size();
		
		// make start and end point
		PointF startPoint = new PointF(vecSeg.get(0).getX(), vecSeg.get(0).getY());
		PointF endPoint;
		
		// make arrow
		ShapePath.Type lineType = shapePath.getType();
		
		ShapePath.ArrowType begin = ShapePath.ArrowType.ArrowType_None;
		ShapePath.ArrowType end = ShapePath.ArrowType.ArrowType_None;
		
		switch(lineType)
		{
			case Type_Line:
				endPoint = new PointF(vecSeg.get(1).getX(), vecSeg.get(1).getY());
				break;
			// A single arrow gets its head only at the begin end, while the double arrow sets both
			// ends.
			case Type_Arrow:
				begin = ShapePath.ArrowType.ArrowType_Angle;
				
				endPoint = new PointF(vecSeg.get(1).getX(), vecSeg.get(1).getY());
				break;
			case Type_DoubleArrow:
				begin = ShapePath.ArrowType.ArrowType_Angle;
				end = ShapePath.ArrowType.ArrowType_Angle;
				
				endPoint = new PointF(vecSeg.get(1).getX(), vecSeg.get(1).getY());
				break;
			// Connectors take their arrow heads from the recognizer and end at the last segment's
			// x and y instead of segment 1.
			case Type_Connector_Straight:
			case Type_Connector_Elbow:
				begin = shapePath.getBeginPointType();
				end = shapePath.getEndPointType();
				
				endPoint = new PointF(vecSeg.get(numVecSeg - 1).getX(), vecSeg.get(numVecSeg - 1).getY());
				break;

			// For curved connectors the end point is read from the x2 and y2 fields of the last
			// segment.
			case Type_Connector_Curved:
				begin = shapePath.getBeginPointType();
				end = shapePath.getEndPointType();
				
				endPoint = new PointF(vecSeg.get(numVecSeg - 1).getX2(), vecSeg.get(numVecSeg - 1).getY2());
				break;

			default:
				return null;
		}
		
		// make LineColorEffect
		SpenLineColorEffect lce = new SpenLineColorEffect();
		lce.setSolidColor(mStrokeColor);
		
		// make LineStyleEffect
		SpenLineStyleEffect lse = new SpenLineStyleEffect();
		lse.setWidth(5);
		lse.setBeginArrow(convertArrowType(begin), 0);
		lse.setEndArrow(convertArrowType(end), 0);
		
		// make line
		SpenObjectLine line = new SpenObjectLine(
				convertLineType(lineType), startPoint, endPoint);
		line.setLineColorEffect(lce);
		line.setLineStyleEffect(lse);
		
		Log.d("Debug", "recogType - " + recogType );
		Log.i("Debug", "start [" + startPoint.x + ", " + startPoint.y + "]");
		Log.i("Debug", "end [" + endPoint.x + ", " + endPoint.y + "]");
		Log.d("Debug", "begin arrow type = " + lse.getBeginArrowType() + ", end arrow type = " + lse.getEndArrowType());
		
		// Every line type is reported to the usage log under the same "Type_Line" value.
		insertLog("RECOGNITION_TYPE", "Type_Line");
			
		return line;
	}
		
	/**
	 * Builds a shape from the recognized outline and bounds. It first lets convertShapeType adjust
	 * the rotation, then may mirror the bounds, and passes the final correction angle and
	 * rotated-path flag to the shape constructor.
	 */
	private SpenObjectShape createRecognizedObjectShape(ShapePath shapePath)
	{				
		ShapeRotationInfo rotInfo = new ShapeRotationInfo();
		
		// This must come before convertShapeType, because the block-arrow cases read and rewrite
		// degree.
		rotInfo.degree = shapePath.getAngleOfShape();
		
		int shapeType = convertShapeType(shapePath, rotInfo);
				
		PathSegmentVector vecSeg = shapePath.getPathSegments();
		
		SpenPath path = new SpenPath();
		
		convertPath(vecSeg, path);
						
		RectF rect = new RectF();		
		
		convertRect(shapePath, rect);
	
		// make LineColorEffect
		SpenLineColorEffect lce = new SpenLineColorEffect();
		lce.setSolidColor(mStrokeColor);
		
		// make LineStyleEffect
		SpenLineStyleEffect lse = new SpenLineStyleEffect();
		lse.setWidth(5);
		
		// mirror rect
		if(shapeType == 11 ||
				shapeType == 1 ||
				shapeType == 4 ||
				shapeType == 13 ||
				shapeType == 17 ||
				shapeType == 18 ||
				shapeType == 19 ||
				shapeType == 2 ||
				shapeType == 7 ||
				shapeType == 35 ||
				shapeType == 8 ||
				shapeType == 9 ||
				shapeType == 3 ||
				shapeType == 63 ||
				shapeType == 6 ||
				shapeType == 12 ||
				shapeType == 10 ||
				shapeType == 60)
		{
			// For the listed types, an angle strictly between 90 and 270 is replaced by mirroring
			// the bounds through their center and subtracting 180. For example, 200 becomes 20
			// with no correction angle, while exactly 90 or 270 is left unchanged.
			if(rotInfo.degree > 90 && rotInfo.degree < 270)
			{
				// mirror rect
				float temp;
				
				temp = rect.left;
				rect.left = rect.right;
				rect.right = temp;
				
				temp = rect.top;
				rect.top = rect.bottom;
				rect.bottom = temp;
				
				// correct degree
				rotInfo.correction_angle = 0;
				rotInfo.degree = rotInfo.degree - 180;
				
				rotInfo.isRotatedPath = false;
			}
		}
		else if(shapeType == 21)
		{
			// Only an exact angle of 180 is moved into the correction angle; any other angle for
			// this type is applied unchanged through setRotation.
			if(rotInfo.degree == 180)
			{
				// correct degree
				rotInfo.correction_angle = 180;
				rotInfo.degree = 0;
				rotInfo.isRotatedPath = false;
			}
		}
		
		// make shape
		SpenObjectShape shape = new SpenObjectShape(shapeType, path, rect,
				rotInfo.correction_angle, rotInfo.isRotatedPath);
		// The rotation set here is the value left after all the corrections above, not the
		// recognizer's raw angle.
		shape.setRotation(rotInfo.degree);
		shape.setLineColorEffect(lce);
		shape.setLineStyleEffect(lse);
		
		return shape;
	}
		
	/**
	 * Sends a usage record as a broadcast only when the device feature flag reads "TRUE". Any
	 * Exception or Error, including the one raised when no handler was ever constructed and
	 * sWeakContext is null, is swallowed, so logging never breaks recognition.
	 */
	private static void insertLog(String key, String value)
	{
		final String appId = "com.samsung.android.sdk.pen";

		try
		{
			Context context = sWeakContext.get();
			// The context is held weakly, so it may already have been collected; in that case only
			// a warning is logged.
			if (context == null)
			{
				Log.w("SpenSdk", "Cannot log. lost context");
				return;
			}

			if (!sIsFeatureChecked)
			{
				String value1 = FloatingFeatureWrapper.create(context).getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
				sIsLogEnabled = "TRUE".equals(value1) ? true : false;
				sIsFeatureChecked = true;
			}

			if (sIsLogEnabled)
			{

				ContentValues cv = new ContentValues();
				cv.put("app_id", appId);
				// The feature field combines the calling app's package name with the SDK version
				// code cached at construction, for example "pkg#N".
				cv.put("feature", context.getPackageName() + "#" + sSdkVersionCode);
				cv.put("extra", key);
				cv.put("value", value);

				Intent intent = new Intent();
				intent.setAction(("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY"));
				intent.putExtra("data", cv);
				// The broadcast is restricted to a single receiving package rather than sent to
				// every app.
				intent.setPackage("com.samsung.android.providers.context");
				context.sendBroadcast(intent);
			}
		}
		catch (PlatformException e)
		{
			// do nothing
		}
		catch (Exception | Error e)
		{
			// do nothing
		}
	}
}
