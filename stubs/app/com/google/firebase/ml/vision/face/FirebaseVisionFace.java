// A small stand-in for Firebase ML Vision's FirebaseVisionFace (com.google.firebase:firebase-ml-vision), which
// the registry doesn't serve: one detected face.
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

public class FirebaseVisionFace {
    private final Rect boundingBox;
    private final float leftEyeOpenProbability;
    private final float rightEyeOpenProbability;

    public FirebaseVisionFace(Rect boundingBox, float leftEyeOpenProbability, float rightEyeOpenProbability) {
        this.boundingBox = boundingBox;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }
}
