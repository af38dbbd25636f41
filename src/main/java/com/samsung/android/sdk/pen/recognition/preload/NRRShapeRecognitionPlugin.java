/*
 * Turns pen stroke objects into recognized, beautified shape strokes on a background thread.
 * onLoad must run first: it loads the native shape library, builds a RecognitionContext from the
 * averaged screen DPI and starts a single-thread executor. request then queues a RecognitionTask.
 * The task converts strokes to native point vectors with their style, then runs the recognizer,
 * the beautifier with 10-degree alignment and the converter. It rebuilds the results as strokes in
 * one container and posts the listener callback to the main thread. onUnload clears the listener
 * and context and stops the executor.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointFVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.RecognitionContext;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.Scene;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneAlignSettings;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneBeautifier;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneBeautifierSettings;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneConverter;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneRecognizer;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneStroke;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneStrokeStyle;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.SceneStrokeVector;
import com.samsung.android.sdk.recognition.spenrecognitionshapeex.VectorSceneStrokeVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRShapeRecognitionPlugin implements SpenRecognitionInterface {
    /**
     * 10 degrees is about 0.1745 radians; the same value is used for the polygon, polyline and
     * shape alignment angles.
     */
    private static final float DefaultAlignAngle = (float)Math.toRadians(10);
    private final Handler mUiHandler;
    private static final String LOG_TAG = NRRShapeRecognitionPlugin.class.getSimpleName();
    private RecognitionContext mRecognitionContext;
    /**
     * volatile because it is written on the caller's thread and read on the main thread inside the
     * posted result Runnable.
     */
    private volatile ResultListener mListener;
    private ExecutorService mExecutor;

    public NRRShapeRecognitionPlugin() {
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void request(List<SpenObjectBase> spenObjectBases) throws Exception {
        // The loaded-state check comes before the null and empty checks on the input.
        if (mRecognitionContext == null || mExecutor == null) {
            throw new IllegalStateException("Plugin should be loaded first");
        } else if (spenObjectBases == null) {
            throw new NullPointerException();
        } else if (spenObjectBases.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // A single-thread executor runs requests one at a time, in the order they were submitted.
        mExecutor.execute(new RecognitionTask(spenObjectBases));
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String s) {
        return true;
    }

    @Override
    public void setResultListener(ResultListener resultListener) throws Exception {
        mListener = resultListener;
    }

    @Override
    public void onLoad(Context context) throws Exception {
        Log.e(LOG_TAG, "onLoad");
        NRRNativeInit.initializeShape();
        initNrrShapeRecognition(context);
        mExecutor = Executors.newSingleThreadExecutor();
    }

    private void initNrrShapeRecognition(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The two DPI values are averaged and then cut to a whole number by the int cast; 401.5
        // and 402.9 give 402.2, which becomes 402.
        float mDevicePPI = (int) ((displayMetrics.xdpi + displayMetrics.ydpi) / 2);
        mRecognitionContext = new RecognitionContext(mDevicePPI);
    }

    @Override
    public void setProperty(Bundle bundle) {
    }

    @Override
    public void getProperty(Bundle bundle) {
    }

    @Override
    public void onUnload() {
        Log.e(LOG_TAG, "onUnload");
        // Clearing the listener means a task that finishes after unload posts a callback that
        // delivers nothing, unless a listener is set again.
        mListener = null;
        mRecognitionContext = null;
        mExecutor.shutdownNow();
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    /**
     * The task captures the RecognitionContext when it is built, so onUnload nulling the field
     * does not affect a queued task. penNames belongs to one task and maps pen names to the int
     * indices that SceneStrokeStyle holds.
     */
    private class RecognitionTask implements Runnable {
        private final List<SpenObjectBase> input;
        private List<SpenObjectBase> output;
        private List<String> penNames = new ArrayList<>();
        private final RecognitionContext recognitionContext;

        private RecognitionTask(List<SpenObjectBase> input) {
            this.input = input;
            this.recognitionContext = mRecognitionContext;
        }

        @Override
        public void run() {
            SpenObjectContainer outputContainer = new SpenObjectContainer();

            SceneRecognizer sceneRecognizer = new SceneRecognizer();
            SceneBeautifierSettings sceneBeautifierSetting = new SceneBeautifierSettings();
            SceneAlignSettings alignSettings = new SceneAlignSettings();
            alignSettings.setPolygonAngle(DefaultAlignAngle);
            alignSettings.setPolylineAngle(DefaultAlignAngle);
            alignSettings.setShapeAngle(DefaultAlignAngle);
            sceneBeautifierSetting.setAlignSettings(alignSettings);

            SceneBeautifier sceneBeautifier = new SceneBeautifier(sceneBeautifierSetting);
            Scene scene = new Scene();
            SceneStrokeVector inputSceneStrokeVector = new SceneStrokeVector();

            // Objects that are not strokes are ignored, and strokes with no points are skipped
            // because the converter returns null for them.
            for (SpenObjectBase inputObjectBase : input) {
                // type 1: stroke object
                if (inputObjectBase.getType() == 1) {
                    SpenObjectStroke inputObjectStroke = (SpenObjectStroke) inputObjectBase;
                    PointFVector inputPointFVector = convertSpenObjectStrokeToPointFVector(inputObjectStroke);
                    if (inputPointFVector != null) {
                        SceneStrokeStyle strokeStyle = new SceneStrokeStyle();
                        // The pen name is stored as an index; the output loop maps it back through
                        // the same penNames list.
                        strokeStyle.setPen(getPenIndex(inputObjectStroke.getPenName()));
                        strokeStyle.setColor(inputObjectStroke.getColor());
                        strokeStyle.setWidth(inputObjectStroke.getPenSize());
                        inputSceneStrokeVector.add(new SceneStroke(inputPointFVector, strokeStyle));
                    }
                }
            }

            // Order matters: recognize fills the scene, process beautifies it in place, and
            // convert2Strokes reads the result as groups of strokes.
            sceneRecognizer.recognize(scene, inputSceneStrokeVector, recognitionContext);
            sceneBeautifier.process(scene);
            VectorSceneStrokeVector outputVectorPointFVectors = SceneConverter.convert2Strokes(scene);

            // The outer loop walks the groups and the inner loop walks the strokes in each group;
            // strokes without points are skipped.
            for (int i = 0; i < outputVectorPointFVectors.size(); i++) {
                for (int j = 0; j < outputVectorPointFVectors.get(i).size(); j++) {
                    PointFVector points = outputVectorPointFVectors.get(i).get(j).getPoints();
                    if (points != null) {
                        SpenObjectStroke outputObjectStroke = convertPointFVectorToSpenObjectStroke(points);

                        SceneStrokeStyle strokeStyle = outputVectorPointFVectors.get(i).get(j).getStyle();
                        if (strokeStyle != null) {
                            outputObjectStroke.setPenName(penNames.get(strokeStyle.getPen()));
                            outputObjectStroke.setPenSize(strokeStyle.getWidth());
                            outputObjectStroke.setColor(strokeStyle.getColor());
                        }

                        // Every output stroke gets tool type 0 and curve smoothing, whether or not
                        // a style was present.
                        outputObjectStroke.setToolType(0);
                        outputObjectStroke.setCurveEnabled(true);
                        outputContainer.appendObject(outputObjectStroke);
                    }
                }
            }

            // The output is always a one-element list holding the container, even when no strokes
            // were produced.
            output = new ArrayList<>();
            output.add(outputContainer);

            // The listener is read on the main thread at delivery time, so a change made after the
            // request still takes effect.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onResult(input, output);
                    }
                }
            });
        }

        /**
         * Indices follow first appearance; for example, names "A", "B", "A" map to 0, 1, 0.
         */
        private int getPenIndex(String penName) {
            int penIndex = penNames.indexOf(penName);
            if (penIndex == -1) {
                penNames.add(penName);
                penIndex = penNames.size() - 1;
            }
            return penIndex;
        }

        /**
         * Returns null for a null or empty point array, so the caller can drop the stroke.
         */
        private PointFVector convertSpenObjectStrokeToPointFVector(SpenObjectStroke objectStroke) {
            PointF[] objectStrokePoints = objectStroke.getPoints();
            PointFVector pointFVector = null;
            if (objectStrokePoints != null && objectStrokePoints.length != 0) {
                pointFVector = new PointFVector();
                for (PointF point : objectStrokePoints) {
                    pointFVector.add(new com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF(point.x, point.y));
                }
            }
            return pointFVector;
        }

        private SpenObjectStroke convertPointFVectorToSpenObjectStroke(PointFVector pointFVector) {
            SpenObjectStroke stroke = new SpenObjectStroke();
            for (int i = 0; i < pointFVector.size(); i++) {
                com.samsung.android.sdk.recognition.spenrecognitionshapeex.PointF pointF = pointFVector.get(i);
                // Each point is added with the constant arguments 1.0f and 0, because the native
                // vector carries only coordinates.
                stroke.addPoint(new android.graphics.PointF(pointF.getX(), pointF.getY()), 1.0f, 0);
            }
            return stroke;
        }
    }
}
