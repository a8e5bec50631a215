// A plain stand-in for Firebase ML Vision's face detector (com.google.firebase:firebase-ml-vision), which the
// registry doesn't serve: it finds no face, so the checks run and the capture stays manual.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector {
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        // Always an empty list, whatever the image, where Firebase detects faces.
        return Tasks.forResult((List<FirebaseVisionFace>) new ArrayList<FirebaseVisionFace>());
    }
}
