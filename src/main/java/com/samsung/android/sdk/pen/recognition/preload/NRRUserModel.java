/*
 * Keeps one user's handwritten-signature model, stored as text in signatures/model.dat under the
 * given base path. The constructor tries to load that file; a valid model sets state
 * LOADED_FROM_FILE and builds a Verifier. Enrollment goes through add or addSignature, which
 * create a Trainer on first use and feed it converted stroke lists; once it holds at least the
 * minimum count, a model is trained and saved, and state becomes TRAINED_FROM_USER_INPUT. verify
 * checks a signature against the model and, on success, keeps the verifier's model and rewrites
 * the file. The synchronized methods share mModel, mTrainer, mVerifier and mState; the constructor
 * and checkRegistration are not synchronized.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.Signature;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.Stroke;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.TouchPoint;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.Trainer;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.UserModel;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.UserModelStringReader;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.UserModelStringWriter;
import com.samsung.android.sdk.recognition.spenrecognitionsignature.Verifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

@SuppressLint("DefaultLocale")
class NRRUserModel {
    /**
     * Values held in mState. The constructor sets LOADED_FROM_FILE, training sets
     * TRAINED_FROM_USER_INPUT, and drop returns to EMPTY.
     */
    public static final int EMPTY = 0;
    public static final int LOADED_FROM_FILE = 1;
    public static final int TRAINED_FROM_USER_INPUT = 2;

    private static final String LOG_TAG = NRRUserModel.class.getSimpleName();
    private static final String FILES_DIR = "signatures";
    private static final String MODEL_FILE = "model.dat";

    /**
     * For base path "p" these become p/signatures and p/signatures/model.dat.
     */
    private final String mDirPath;
    private final String mModelFileName;
    private UserModel mModel;
    private Trainer mTrainer;
    private Verifier mVerifier;
    private int mState = EMPTY;

    public NRRUserModel(String path) {
        mDirPath = path + File.separator + FILES_DIR;
        mModelFileName = mDirPath + File.separator + MODEL_FILE;

        if (loadModelFromFile()) {
            mState = LOADED_FROM_FILE;
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized int getSignaturesNumber() {
        // The model reachable through mVerifier takes priority. The trainer's count is used only
        // when no model exists, and 0 when neither exists.
        UserModel mdl = getModel();
        if (mdl != null)
            return (int) mdl.getSignaturesNumber();

        if (mTrainer != null) {

            return (int) mTrainer.getSignaturesNumber();
        }

        return 0;
    }

    public synchronized boolean verify(Verifier.StrictnessLevel level, List<SpenObjectStroke> spenObjectStrokes) {
        // An EMPTY state rejects every signature without building a Verifier.
        if (mState == EMPTY || !mModel.isValid()) {

            return false;
        }

        Verifier verifier = new Verifier(mModel);
        verifier.setStrictnessLevel(level);
        // Extra signatures are enabled on the verifier. After an accepted check, the model it
        // returns replaces mModel and is written back to the file.
        verifier.setAddExtraSignatures(true);

        Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);

        if (verifier.isAuthentic(signature)) {
            mModel = verifier.getModel();
            mVerifier = verifier;
            saveModelToFile();

            return true;
        }

        return false;
    }

    public synchronized boolean addSignature(List<SpenObjectStroke> spenObjectStrokes) {
        if (spenObjectStrokes == null)
            return false;

        // Once a model was loaded from disk, adding a signature does not train. It is treated as a
        // high-strictness verification, and the result of that check is returned.
        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStrokes);
        }

        if (mTrainer == null) {
            createTrainer();
        }

        Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);

        Trainer.EResult res = mTrainer.addSignature(signature);
        if (res == Trainer.EResult.RES_OK) {

            // Training is tried after each accepted signature once the minimum count is reached.
            // The method still returns true when training yields no valid model; only a trainer
            // rejection returns false.
            if (mTrainer.getSignaturesNumber() >= Trainer.MIN_SIGNATURES_AMOUNT) {
                mModel = mTrainer.trainModel();

                if (mModel != null && mModel.isValid()) {
                    mState = TRAINED_FROM_USER_INPUT;

                    mVerifier = new Verifier(mModel);

                    saveModelToFile();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Works like addSignature but never trains. Training is left to apply, so add must run at
     * least once before apply to create mTrainer.
     */
    public synchronized boolean add(List<SpenObjectStroke> spenObjectStrokes) {
        if (spenObjectStrokes == null)
            return false;

        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStrokes);
        }

        if (mTrainer == null) {
            createTrainer();
        }

        Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);

        Trainer.EResult res = mTrainer.addSignature(signature);
        if (res == Trainer.EResult.RES_OK) {

            return true;
        }

        return false;
    }

    public synchronized boolean apply() {
        if (mTrainer.getSignaturesNumber() >= Trainer.MIN_SIGNATURES_AMOUNT) {
            mModel = mTrainer.trainModel();

            if (mModel != null && mModel.isValid()) {
                mState = TRAINED_FROM_USER_INPUT;

                mVerifier = new Verifier(mModel);

                saveModelToFile();
            } else {

                return false;
            }
        }
        else {

            return false;
        }

        // Reloads the just-saved file, replacing mModel and mVerifier with the parsed copy.
        loadModelFromFile();

        return true;
    }

    public synchronized void drop() {

        drop(true);
    }

    /**
     * With bDropFile false, only in-memory state is cleared. The saved model stays on disk, so a
     * new instance would load it again.
     */
    public synchronized void drop(boolean bDropFile) {

        mModel = null;
        mTrainer = null;
        mVerifier = null;
        mState = EMPTY;

        if (bDropFile) {
            dropFile(mModelFileName);
        }
    }

    private UserModel getModel() {

        // The verifier's model is preferred because verify may have extended it. An
        // UnsatisfiedLinkError from the native call is logged, and the code falls back to mModel.
        try {

            if (mVerifier != null) {
                return mVerifier.getModel();
            }

        } catch (UnsatisfiedLinkError er) {
            Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. " +
                    "May be you are using old native library.", er);
        }

        return mModel;
    }

    private void dropFile(String path) {

        File file = new File(path);
        if ( file.exists() ) {
            file.delete();
        }
    }

    private boolean loadModelFromFile() {
        FileInputStream input = null;
        BufferedReader reader = null;

        try {

            input = new FileInputStream(mModelFileName);
            reader = new BufferedReader(new InputStreamReader(input));

            StringBuilder bld = new StringBuilder();
            String lineString;
            // readLine strips line endings, so each line gets '\n' back. The rebuilt text always
            // ends with a newline.
            while ((lineString = reader.readLine()) != null) {
                bld.append(lineString);
                bld.append('\n');
            }

            final String modelString = bld.toString();

            UserModelStringReader mdlReader = new UserModelStringReader(modelString);
            mModel = UserModel.readModel(mdlReader);

            // Returns true only for a non-null, valid model. Read or parse exceptions are logged
            // and give false, as does an invalid model.
            if (mModel != null && mModel.isValid()) {
                mVerifier = new Verifier(mModel);

                return true;
            }
        } catch (Exception er) {
            Log.w(LOG_TAG, "Failed to read model from file " + mModelFileName + "!", er);
        } finally {
            // The reader is closed before the underlying input stream that it wraps.
            close(reader, "Failed to close reader!");
            close(input, "Failed to input stream!");
        }

        return false;
    }

    private boolean saveModelToFile() {
        File dir = new File(mDirPath);
        // mkdirs returns false when the directory already exists. The isDirectory check tells that
        // case apart from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            Log.w(LOG_TAG, "Failed to create directory " + mDirPath);

            return false;
        }

        FileOutputStream output = null;
        BufferedWriter writer = null;

        try {
            UserModelStringWriter mdlWriter = new UserModelStringWriter();
            // If serialization fails, no file is opened, so an existing model.dat is left
            // untouched.
            if (!mModel.writeModel(mdlWriter))
                return false;

            output = new FileOutputStream(mModelFileName);
            writer = new BufferedWriter(new OutputStreamWriter(output));
            writer.write(mdlWriter.getString());

            return true;
        } catch (Exception er) {
            Log.w(LOG_TAG, "Can not open file " + mModelFileName + "!", er);
        } finally {
            // The buffered writer is closed first so that its pending text is flushed into the
            // file stream before that stream closes.
            close(writer, "Failed to close writer!");
            close(output, "Failed to close output streem!");
        }

        return false;
    }

    /**
     * Accepts null for streams that were never opened. A close failure is logged rather than
     * thrown.
     */
    private void close(Closeable closeable, String errMessage) {

        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                Log.w(LOG_TAG, errMessage, ex);
            }
        }
    }

    private void createTrainer() {
        mTrainer = new Trainer();

        mTrainer.setValidateNextSignature(true);

        // Exceptions from the simplicity settings are swallowed, so the trainer is still used with
        // signature validation enabled even if they fail.
        try {
            mTrainer.setSimplicityChecking(true);
            mTrainer.setSimplicityLevel(Trainer.SimplicityLevel.SimplicityLevel_Medium);
        } catch (Exception ex) {

        }
    }

    public static Signature convertSpenObjectStrokesToSignature(List<SpenObjectStroke> spenObjectStrokes)
    {
        final int MAX_DUR = 10000;
        Signature sgn = new Signature();
        // currTimeStamp persists across all strokes, so timestamps stay non-decreasing over the
        // whole signature, not just within one stroke.
        int currTimeStamp = Integer.MIN_VALUE;
        int size;

        // Input strokes are skipped entirely when their point array is null, or when the pressure,
        // timestamp, orientation or tilt array is null or differs in length from the points.
        for (int i = 0; i < spenObjectStrokes.size(); i++) {
            SpenObjectStroke spenStroke = spenObjectStrokes.get(i);
            PointF pointsF[] = spenStroke.getPoints();
            if (pointsF == null)
                continue;

            size = spenStroke.getPoints().length;

            float pressures[] = spenStroke.getPressures();
            if (pressures == null || size != pressures.length)
                continue;

            int timeStamps[] = spenStroke.getTimeStamps();
            if (timeStamps == null || size != timeStamps.length)
                continue;

            float orientations[] = spenStroke.getOrientations();
            if (orientations == null || size != orientations.length)
                continue;

            float tilts[] = spenStroke.getTilts();
            if (tilts == null || size != tilts.length)
                continue;

            Stroke stroke = new Stroke();
            TouchPoint pts;
            for (int j = 0; j < size; j++) {
                pts = new TouchPoint();
                com.samsung.android.sdk.recognition.spenrecognitionsignature.PointF point =
                        new com.samsung.android.sdk.recognition.spenrecognitionsignature.PointF(pointsF[j].x, pointsF[j].y);

                pts.setPoint(point);
                pts.setPressure(pressures[j]);
                pts.setOrientation(orientations[j]);
                pts.setTilt(tilts[j]);

                final int timestamp = timeStamps[j];
                // The j != 0 guard means the first point of every stroke is kept, and it also
                // avoids subtracting from the initial Integer.MIN_VALUE. Example: with timestamps
                // 100, 90 and 20000, point 100 sets the current timestamp. Point 90 differs by 10,
                // so it is kept. Point 20000 differs by 19900, which exceeds 10000, so it is
                // dropped.
                if (j != 0 && Math.abs(timestamp - currTimeStamp) > MAX_DUR)
                    continue;

                // A point earlier than the current timestamp is clamped to it. In the example,
                // point 90 is stored as 100 and the current timestamp does not move back.
                if (timestamp < currTimeStamp) {
                    pts.setTimestamp(currTimeStamp);
                }
                else {
                    pts.setTimestamp(timestamp);

                    currTimeStamp = timestamp;
                }

                stroke.add(pts);
            }

            // A stroke is added even if it ends up with no points, for example when its input
            // arrays are empty.
            sgn.add(stroke);
        }

        return sgn;
    }

    public static int getMinimumRequiredCount() {
        return Trainer.MIN_SIGNATURES_AMOUNT;

    }

    /**
     * Only checks that the model file exists, not that it parses into a valid model. This method
     * does not take the instance lock.
     */
    public boolean checkRegistration() {
        if ( TextUtils.isEmpty(mModelFileName) )
            return false;

        File file = new File(mModelFileName);
        return file.exists();

    }
}
