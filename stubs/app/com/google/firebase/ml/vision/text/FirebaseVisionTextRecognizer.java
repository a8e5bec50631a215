// A plain stand-in for Firebase ML Vision's on-device text recognizer (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: it recognises no text, so the checks run and find none.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;

public class FirebaseVisionTextRecognizer {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        // Always no text blocks, whatever the image.
        return Tasks.forResult(new FirebaseVisionText(new ArrayList<FirebaseVisionText.TextBlock>()));
    }
}
