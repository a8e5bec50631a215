// A small stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetectorOptions (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: the barcode formats to look for.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {
    private int formats = FirebaseVisionBarcode.FORMAT_ALL_FORMATS;

    public int getBarcodeFormats() {
        return formats;
    }

    public static class Builder {
        private final FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions();

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            options.formats = format;
            for (int more : moreFormats) {
                options.formats |= more;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            // Unlike Firebase, every build() hands back this one shared object, so later setter
            // calls on the builder still change it.
            return options;
        }
    }
}
