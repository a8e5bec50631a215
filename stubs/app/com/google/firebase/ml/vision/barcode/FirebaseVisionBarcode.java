// A small stand-in for Firebase ML Vision's FirebaseVisionBarcode (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: one barcode read by the detector.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

public class FirebaseVisionBarcode {
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_PDF417 = 2048;
    public static final int TYPE_TEXT = 7;

    private final String rawValue;
    private final Rect boundingBox;

    public FirebaseVisionBarcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * Always text; Firebase gives the value's type.
     */
    public int getValueType() {
        return TYPE_TEXT;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
