/*
 * Runs ML Kit barcode detection on a page image, keeps the first barcode found and lets the caller
 * copy it into a DocumentPage. execute starts detection from the task's handler thread and returns
 * at once. The result listener later stores content, value type and bounds in public fields and
 * calls succeed, or reports the error and calls fail. applyToPage reads those fields, so it sees a
 * result only after the success callback has run.
 */
package fr.valvaren.filescanner.mlkit;

import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.imaging.ImageHolder;

import java.util.List;

public class BarcodeImageTask extends DocumentImageTask {
    public BarcodeImageTask(DocumentPage page, ImageTaskCallback callback, Handler handler,
                            ImageHolder document) {
        super(page, callback, handler, document);
    }

    /**
     * These stay null, 0 and null when the template has no barcode or nothing was detected;
     * applyToPage checks the null content.
     */
    public String barcodeContent = null;
    public int barcodeValueType = 0;
    public RectF barcodeBounds = null;

    private class BarcodeResultListener implements OnFailureListener, OnSuccessListener<List<FirebaseVisionBarcode>> {
        @Override
        public void onFailure(Exception e) {
            Log.e("BarcodeImageTask", "Failure: " + Log.getStackTraceString(e));
            reportFailure(e);
            BarcodeImageTask.this.fail();
        }

        @Override
        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
            // An empty result still counts as success; only the barcode fields stay unset.
            if (barcodes.isEmpty()) {
                Log.w("BarcodeImageTask", "No barcode detected");
            }
            else {
                // When several barcodes are returned, only the first in the list is kept.
                FirebaseVisionBarcode barcode = barcodes.get(0);
                barcodeContent = barcode.getRawValue();
                barcodeValueType = barcode.getValueType();
                barcodeBounds = new RectF(barcode.getBoundingBox());
                Log.d("BarcodeImageTask", "Barcode detected: content=" + barcodeContent + " valueType="
                    + barcodeValueType + " box=" + barcodeBounds);
            }

            BarcodeImageTask.this.succeed();
        }
    }

    @Override
    protected void execute() {
        // Pages whose template declares no barcode succeed at once without reading the image.
        if (!page.getTemplate().hasBarcode()) {
            Log.i("BarcodeImageTask", "Page template has no defined bar code");
            succeed();
            return;
        }

        BarcodeResultListener listener = new BarcodeResultListener();

        FirebaseVisionBarcodeDetectorOptions.Builder builder = new FirebaseVisionBarcodeDetectorOptions.Builder();

        // Only the scan value pdf417, in any letter case, narrows the formats; any other value
        // keeps the builder's default formats.
        if ("pdf417".equalsIgnoreCase(page.getTemplate().getScan())) {
            builder.setBarcodeFormats(FirebaseVisionBarcode.FORMAT_PDF417);
        }

        FirebaseVisionBarcodeDetectorOptions options = builder.build();

        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

        // Detection is asynchronous: the listener gets the outcome later, and the task stays
        // running until it calls succeed or fail.
        Task<List<FirebaseVisionBarcode>> result = detector.detectInImage(getDocument().getVisionImage());
        result.addOnSuccessListener(listener);
        result.addOnFailureListener(listener);
    }

    public boolean applyToPage(DocumentPage documentPage) {
        // Returns true only when the template has a barcode and detection produced content;
        // setScanContent checks the template again.
        if (documentPage.getTemplate().hasBarcode() && barcodeContent != null) {
            Log.d("BarcodeImageTask", "Initializing barcode content data");
            documentPage.setScanContent(barcodeBounds, barcodeContent);

            return true;
        }
        else {
            return false;
        }
    }
}
