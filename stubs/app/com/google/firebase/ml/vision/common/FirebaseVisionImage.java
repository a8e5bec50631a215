// A small stand-in for Firebase ML Vision's FirebaseVisionImage (com.google.firebase:firebase-ml-vision), which
// the registry doesn't serve: a bitmap or a raw NV21/YV12 frame, read as luminance by the barcode detector.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

public class FirebaseVisionImage {
    private Bitmap bitmap;
    private byte[] data;
    private FirebaseVisionImageMetadata metadata;

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        FirebaseVisionImage image = new FirebaseVisionImage();
        image.bitmap = bitmap;
        return image;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        FirebaseVisionImage image = new FirebaseVisionImage();
        image.data = data;
        image.metadata = metadata;
        return image;
    }

    /**
     * The grey levels of the image: the Y plane of a raw frame (NV21 and YV12 both start with it), or the
     * bitmap's pixels.
     */
    public LuminanceSource getLuminanceSource() {
        // Firebase has no such method, and unlike Firebase the metadata rotation is ignored here.
        if (data != null) {
            int width = metadata.getWidth();
            int height = metadata.getHeight();
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }
}
