package com.samsung.android.sdk.recognition.spenrecognitionsignature;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native signature engine's user model: the registered signatures. As text, each
 * signature is one line, its strokes split by ';' and each stroke's points written "x,y" and split
 * by spaces. A model is valid once it holds the trainer's minimum count of signatures.
 */
public class UserModel {

    final List<Signature> mSignatures;

    UserModel(List<Signature> signatures) {
        mSignatures = signatures;
    }

    public long getSignaturesNumber() {
        return mSignatures.size();
    }

    public boolean isValid() {
        return mSignatures.size() >= Trainer.MIN_SIGNATURES_AMOUNT;
    }

    public boolean writeModel(UserModelStringWriter writer) {
        for (Signature signature : mSignatures) {
            for (int s = 0; s < signature.size(); s++) {
                if (s > 0) {
                    writer.mText.append(';');
                }
                for (TouchPoint point : signature.get(s)) {
                    writer.mText.append(point.getPoint().getX()).append(',').append(point.getPoint().getY()).append(' ');
                }
            }
            writer.mText.append('\n');
        }
        return true;
    }

    public static UserModel readModel(UserModelStringReader reader) {
        List<Signature> signatures = new ArrayList<>();
        for (String line : reader.mText.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            Signature signature = new Signature();
            for (String strokeText : line.split(";", -1)) {
                Stroke stroke = new Stroke();
                for (String pointText : strokeText.trim().split(" ")) {
                    if (!pointText.isEmpty()) {
                        String[] xy = pointText.split(",");
                        TouchPoint point = new TouchPoint();
                        point.setPoint(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                        stroke.add(point);
                    }
                }
                signature.add(stroke);
            }
            signatures.add(signature);
        }
        return new UserModel(signatures);
    }
}
