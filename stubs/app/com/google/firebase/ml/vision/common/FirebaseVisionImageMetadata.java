// A small stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: the size, format and rotation of a raw camera frame.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private int width;
    private int height;
    private int format;
    private int rotation;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private final FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata();

        public Builder setWidth(int width) {
            metadata.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            metadata.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            metadata.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            metadata.rotation = rotation;
            return this;
        }

        /**
         * Firebase builds a new metadata object; this returns the builder's own one, which later
         * setters still change.
         */
        public FirebaseVisionImageMetadata build() {
            return metadata;
        }
    }
}
