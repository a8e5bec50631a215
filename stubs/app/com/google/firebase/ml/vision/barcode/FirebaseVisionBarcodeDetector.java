// A small stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector (com.google.firebase:firebase-ml-vision),
// which the registry doesn't serve: it hands the image on to ZXing (com.google.zxing:core), which reads the barcode.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector {
    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if ((options.getBarcodeFormats() & FirebaseVisionBarcode.FORMAT_PDF417) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.PDF_417));
        }
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            // ZXing's decode returns at most one barcode, so the list holds zero or one. Firebase
            // ML Vision can report several barcodes in one image.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource())), hints);
            barcodes.add(new FirebaseVisionBarcode(result.getText(), bounds(result.getResultPoints())));
        } catch (NotFoundException e) {
            // no barcode in the image: an empty list, as the library gives
        }
        // In this stub the task is already complete when it is returned, unlike Firebase ML
        // Vision, whose detection runs in the background.
        return Tasks.forResult(barcodes);
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect box = null;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            int x = Math.round(point.getX());
            int y = Math.round(point.getY());
            if (box == null) {
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        return box == null ? new Rect() : box;
    }
}
