/*
 * Runs document detection and barcode detection on camera frames as separate background tasks and
 * relays their results to one listener. submitFrame records the latest frame and starts each
 * detector only if its previous task is no longer running, so a busy detector skips that frame.
 * Cancel flags suppress results from tasks already running, and stop interrupts both tasks and
 * detaches the listener. Both detectors read their configuration from the ScanSession singleton,
 * whose config must be set before frames are submitted.
 */
package fr.valvaren.filescanner.imaging;

import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import fr.valvaren.filescanner.mlkit.BarcodeImageTask;
import fr.valvaren.filescanner.mlkit.DocumentImageTask.DocumentTaskCallback;
import fr.valvaren.filescanner.mlkit.ImageTask;
import fr.valvaren.filescanner.mlkit.MLKitImageTask;

public class DetectionTasksManager implements DocumentTaskCallback {

    private DocumentTaskCallback listener;

    private MLKitImageTask mlTask;
    private BarcodeImageTask barcodeTask;

    /**
     * Set by cancelMl, cancelBarcode or stop, and cleared when a new task of that kind starts.
     * onSuccess drops results while the matching flag is set.
     */
    private boolean mlCancelled = false;
    private boolean barcodeCancelled = false;

    /**
     * Counts failures from both tasks together and is not reset anywhere in this class.
     */
    private int errorCount = 0;

    private final Object lock = new Object();

    private byte[] imageData = null;
    private ImageSize imageSize = null;
    private int format = -1;
    private int rotation = 0;

    private Handler handler;

    public DetectionTasksManager(DocumentTaskCallback listener, Handler handler) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }

        this.listener = listener;
        this.handler = handler;
    }

    /**
     * The session's document frame is stored in imageSize coordinates and is rescaled here to the
     * detection image size; without a frame the ML task gets null.
     */
    private RectF mapDocumentFrame(ImageSize dstSize) {
        if (ScanSession.getInstance().frame.documentFrame != null) {
            // Copied so that the in-place scaling below leaves the session's stored frame
            // unchanged.
            RectF dfr = new RectF(ScanSession.getInstance().frame.documentFrame);

            RectUtils.scaleRect(dfr, ScanSession.getInstance().frame.imageSize, dstSize);
            Log.d("DetectionTasksManager", "Doc frame for MLTask: src=" + ScanSession.getInstance().frame.imageSize + " dst=" + dstSize + " df=" + ScanSession.getInstance().frame.documentFrame + " sdf=" + dfr);

            return dfr;
        } else {
            return null;
        }
    }

    public boolean isMlCancelled() {
        return mlCancelled;
    }

    @Override
    public void onSuccess(ImageTask task) {
        if (listener == null) {
            return;
        }

        // The task's type decides which cancel flag applies, and a result from any other ImageTask
        // type is dropped.
        if ((task instanceof MLKitImageTask && !mlCancelled) || (task instanceof BarcodeImageTask && !barcodeCancelled)) {
            listener.onSuccess(task);
        }
    }

    public void cancelBarcode() {
        barcodeCancelled = true;
    }

    public void cancelMl() {
        mlCancelled = true;
    }

    public void stop() {
        synchronized (lock) {
            if (mlTask != null) {
                mlCancelled = true;
                mlTask.interrupt();
                mlTask = null;
            }

            if (barcodeTask != null) {
                barcodeCancelled = true;
                barcodeTask.interrupt();
                barcodeTask = null;
            }

            // After stop, onSuccess drops results and onFailure reports nothing.
            this.listener = null;
        }
    }

    @Override
    public void onFailure(ImageTask task) {
        // At most one failure is ever reported. Failures one to five only increment the count. The
        // sixth raises it to 6 and notifies the listener. From the seventh on, this early return
        // ignores them.
        if (errorCount > 5) {
            return;
        }

        Log.d("DetectionTasksManager", "Error on task: " + errorCount);

        if (++errorCount > 5 && listener != null) {
            listener.onFailure(task);
        }
    }

    public void submitFrame(byte[] data, int format, ImageSize size, int rotation) {
        synchronized (lock) {
            imageData = data;
            this.format = format;
            imageSize = size;
            this.rotation = rotation;

            // Each ImageHolder built from these fields copies the byte array, so each task works
            // on its own copy of the frame.
            startMlDetection();

            startBarcodeDetection();
        }
    }

    private void startBarcodeDetection() {
        synchronized (lock) {
            if (canStartBarcode()) {
                barcodeCancelled = false;

                ImageHolder holder = new ImageHolder(imageData, format, imageSize, rotation);
                barcodeTask = new BarcodeImageTask(ScanSession.getInstance().config, this, handler, holder);
                barcodeTask.start();

                Log.i("DetectionTasksManager", "Started barcode detector");
            }
        }
    }

    private void startMlDetection() {
        synchronized (lock) {
            if (canStartMl()) {
                mlCancelled = false;

                ImageHolder holder = new ImageHolder(imageData, format, imageSize, rotation);
                mlTask = new MLKitImageTask(ScanSession.getInstance().config, this, handler, holder);
                // The frame is mapped to the detection size, which accounts for the downscaling
                // and for a 90 or 270 degree rotation.
                mlTask.frame = mapDocumentFrame(holder.getDetectionSize());
                mlTask.start();

                Log.i("DetectionTasksManager", "Started ML detection");
            }
        }
    }

    private boolean canStartBarcode() {
        // Barcode detection starts only when the session's page template asks for a barcode.
        return (barcodeTask == null || !barcodeTask.isRunning()) && ScanSession.getInstance().config.getTemplate().hasBarcode();
    }

    private boolean canStartMl() {
        return (mlTask == null || !mlTask.isRunning());
    }
}
