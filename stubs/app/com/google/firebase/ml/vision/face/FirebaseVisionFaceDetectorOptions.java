// A small stand-in for Firebase ML Vision's FirebaseVisionFaceDetectorOptions (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: the detector settings the module passes.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    public static final int FAST = 1;
    public static final int ACCURATE = 2;
    public static final int NO_LANDMARKS = 1;
    public static final int NO_CONTOURS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;

    public static class Builder {
        private final FirebaseVisionFaceDetectorOptions options = new FirebaseVisionFaceDetectorOptions();

        /**
         * Each setter ignores its argument and build() returns blank options; Firebase's builder
         * keeps each setting.
         */
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return options;
        }
    }
}
