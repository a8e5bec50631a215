/*
 * Runs the camera capture screen. onStart builds a CameraScanHelper and opens the camera, and
 * onResume starts a DetectionTasksManager that receives each preview frame from onFrameData.
 * Detection results come back through onSuccess, which draws frames on the objects overlay,
 * updates the hint text and, for selfie templates, runs a countdown before saving. State is shared
 * through the ScanSession singleton: its template decides the selfie and feature modes, and its
 * frame record holds the preview size, image size and document rectangle. onPause stops detection
 * and the preview, onStop releases the helper, and onPictureReady stores the photo in the session
 * before notifying the host.
 */
package fr.valvaren.filescanner.capture;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fr.valvaren.filescanner.PageScanListener;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.document.PageTemplate;
import fr.valvaren.filescanner.imaging.DetectionTasksManager;
import fr.valvaren.filescanner.imaging.FileUtils;
import fr.valvaren.filescanner.imaging.ImageHolder;
import fr.valvaren.filescanner.imaging.ImageSize;
import fr.valvaren.filescanner.imaging.RectUtils;
import fr.valvaren.filescanner.imaging.ScanSession;
import fr.valvaren.filescanner.mlkit.BarcodeImageTask;
import fr.valvaren.filescanner.mlkit.DocumentImageTask;
import fr.valvaren.filescanner.mlkit.ImageTask;
import fr.valvaren.filescanner.mlkit.MLKitImageTask;
import fr.valvaren.filescanner.views.CameraOverlay;
import fr.valvaren.filescanner.views.CameraScanHelper;
import fr.valvaren.filescanner.views.ObjectsFramesOverlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraCaptureFragment extends Fragment
        implements CameraScanHelper.CameraCallback, DocumentImageTask.DocumentTaskCallback {
    /**
     * Delay before the timeout thread reveals the capture button; it is counted from the first
     * successful detection or from a camera switch.
     */
    private static final long AUTO_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(7);

    /**
     * Length of the selfie countdown; ExpiryCountdown ticks every 500 ms across it.
     */
    private static final long COUNTDOWN_MILLIS = TimeUnit.SECONDS.toMillis(3);

    /**
     * Host activity, cast in onAttach, so an activity that does not implement PageScanListener
     * fails there with ClassCastException.
     */
    private PageScanListener scanHost;

    /**
     * Null from onStop or onPictureReady until the next onStart, which only builds a helper when
     * this is null.
     */
    private CameraScanHelper cameraHelper;

    private CameraOverlay cameraOverlay;

    private ObjectsFramesOverlay objectsOverlay;

    private TextView captureMessageText;

    private TextView countdownText;

    private AppCompatImageButton captureButton, switchButton, flashToggle;

    /**
     * capturing is set by the shutter click and switchingCamera by the switch click, and
     * onPreviewStarted clears both; here they are only read for logging.
     */
    private boolean capturing = false, switchingCamera = false;

    /**
     * Non-null only while detection runs; onFrameData drops frames when it is null, and
     * stopTaskManager stops it and sets it back to null.
     */
    private DetectionTasksManager taskManager = null;

    /**
     * At most one timeout thread exists, because startTimeoutThread interrupts the previous one
     * first; the reference is not cleared when the thread expires on its own.
     */
    private Thread timeoutThread = null;

    /**
     * Count of consecutive valid ML results, reset to zero by an invalid one; it is incremented
     * before the check in handleFaceResult, so any valid result passes that check.
     */
    private int detectionCount = 0;

    /**
     * Main-looper handler handed to each DetectionTasksManager.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created only for selfie templates on the first valid result, and nulled by cancelCountdown.
     */
    private ExpiryCountdown countdownTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        scanHost = (PageScanListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_camera_capture, container, false);

        captureMessageText = view.findViewById(R.id.capture_message_text);
        // Starts hidden; showMessage posts to the UI thread through requireActivity, which is
        // available here because the fragment is attached.
        clearMessage();

        countdownText = view.findViewById(R.id.countdown_timer_text);
        hideCountdown();

        cameraOverlay = view.findViewById(R.id.camera_preview_overlay);
        objectsOverlay = view.findViewById(R.id.objects_overlay);

        captureButton = view.findViewById(R.id.capture_acquire);
        // Stays invisible until startTaskManager or the timeout thread shows it.
        captureButton.setVisibility(View.INVISIBLE);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanHost != null) {
                    // Every capture writes to the same cache file name, so each new picture
                    // replaces the previous one.
                    File destFile = new File(FileUtils.getCacheDir(), "capture.jpg");

                    cameraHelper.captureWithAutoFocus(destFile);
                    capturing = true;
                    // The button stays disabled until onPreviewStarted enables it again.
                    view.setEnabled(false);
                }
            }
        });

        flashToggle = view.findViewById(R.id.camera_flash_toggle);
        flashToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleFlashMode returns the new mode string, which updateFlashIcon turns into an
                // icon.
                String mode = cameraHelper.toggleFlashMode();
                updateFlashIcon(mode);
            }
        });

        // A click listener is attached in onStart only when the device has a front camera;
        // otherwise the button is hidden.
        switchButton = view.findViewById(R.id.camera_switch_button);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The countdown is cancelled first, then the task manager is stopped, which also cancels
        // the timeout and countdown when a manager exists. The last call covers the timeout thread
        // when no manager was running, so no callback touches views after they are gone.
        cancelCountdown();
        stopTaskManager(false);
        cancelTimeoutThread();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("CameraCaptureFragment", "ON START");

        // -1 is passed on to CameraScanHelper when the arguments are missing or lack these keys.
        int previewMaxSize = -1;
        int pictureMaxSize = -1;

        Bundle args = getArguments();
        if (args != null) {
            previewMaxSize = args.getInt("previewMaxResolution", previewMaxSize);
            pictureMaxSize = args.getInt("pictureMaxResolution", pictureMaxSize);
        }

        // The helper survives from one onStart to the next until onStop or onPictureReady releases
        // it, so the camera is opened once per start.
        if (cameraHelper == null) {
            Log.e("CameraCaptureFragment", "GENERATING NEW CAMERA HELPER");

            cameraHelper = new CameraScanHelper(requireView().findViewById(R.id.preview_container),
                    this, previewMaxSize, pictureMaxSize);

            if (cameraHelper.hasFrontCamera()) {
                switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchingCamera = true;

                        int cameraId = cameraHelper.toggleCamera();
                        // The icon shows the camera the button switches to: the front icon while
                        // the back camera is active, and the rear icon otherwise.
                        switchButton.setImageResource(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? R.drawable.baseline_camera_front_white_48 : R.drawable.baseline_camera_rear_white_48);

                        // A switch restarts the timeout, so the capture button appears
                        // AUTO_TIMEOUT_MILLIS after the last switch unless something cancels it.
                        startTimeoutThread();
                    }
                });
                // Selfie templates show the rear icon from the start.
                if (ScanSession.getInstance().config.getTemplate().isSelfie())
                    switchButton.setImageResource(R.drawable.baseline_camera_rear_white_48);
            } else {
                switchButton.setVisibility(View.GONE);
            }

            // canRunDetection is true only for a selfie template while ScanSession is not enabled.
            cameraHelper.openCamera(canRunDetection());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("CameraCaptureFragment", "ON RESUME");

        // Detection is restarted on every resume; startTaskManager stops any manager still running
        // before it creates a new one.
        if (cameraHelper != null)
            cameraHelper.resumePreview();

        startTaskManager();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detection is stopped before the preview, and onFrameData ignores frames once the manager
        // is null.
        stopTaskManager(false);

        if (cameraHelper != null)
            cameraHelper.stopPreview();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releasing the helper here nulls it, so the next onStart builds a fresh one and opens the
        // camera again.
        if (cameraHelper != null)
            releaseCameraHelper();
    }

    @Override
    public void onSuccess(ImageTask task) {
        // Only the first success starts the timeout thread. Because the reference is not cleared
        // when the thread expires, later successes do not start another one.
        if (timeoutThread == null)
            startTimeoutThread();

        // Overlays are redrawn only for document tasks, but every task is still handed to
        // dispatchResult.
        if (task instanceof DocumentImageTask) {
            Log.d("CameraCaptureFragment", "Updating overlay...");
            updateOverlays((DocumentImageTask) task);
        }

        Log.d("CameraCaptureFragment", "Updating targets...");
        dispatchResult(task);

        Log.d("CameraCaptureFragment", "Updates done");
    }

    @Override
    public void onFailure(ImageTask task) {
        // The error toast is posted to the UI thread.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(requireContext(), LocaleManager.getInstance().getString("dialog_message_detection_error"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPreviewStarted() {
        // A new preview ends any capture or camera switch in progress, so both flags are cleared
        // and the shutter is enabled again.
        switchingCamera = false;
        capturing = false;

        captureButton.setEnabled(true);

        objectsOverlay.clearFrames();
        objectsOverlay.resume();

        // The surface is resized before the overlay shape is set, because later frame mapping
        // reads the surface size.
        cameraHelper.resizePreviewSurface();

        updateFlashIcon(cameraHelper.getFlashMode());

        PageTemplate pageTemplate = ScanSession.getInstance().config.getTemplate();
        Log.d("CameraCaptureFragment", "On preview start: [overlay w=" + cameraOverlay.getWidth() + " h=" + cameraOverlay.getHeight() + "]");
        // Selfie templates get an oval guide and all other templates a rectangle, both sized from
        // the template.
        if (pageTemplate.isSelfie()) {
            cameraOverlay.setOvalDimensions(pageTemplate);
        } else {
            cameraOverlay.setRectDimensions(pageTemplate);
        }

        // Reset detection frames
        ScanSession.getInstance().frame.reset();

        // A manager that is still running is kept; a new one is created only when none exists.
        if (taskManager == null)
            startTaskManager();
    }

    @Override
    public void onFrameData(byte[] data, int format, ImageSize size, int orientation) {
        // No manager means detection is off, so the frame is dropped without updating the document
        // frame.
        if (taskManager == null)
            return;

        ImageSize screenDim = size;
        // At 90 or 270 degrees the width and height are swapped for the document frame, so a
        // 1280x720 frame becomes 720x1280. The task manager still receives the unrotated size
        // together with the orientation.
        if (orientation == 90 || orientation == 270) {
            // Swap the dimensions depending on the orientation
            screenDim = new ImageSize(size.getHeight(), size.getWidth());
        }

        updateDocumentFrame(screenDim);

        // The pixel cap follows the preview resolution while frames are analysed; onPictureReady
        // switches it to the picture resolution.
        ImageHolder.setMaxPixels(cameraHelper.getMaxPreviewResolution());
        taskManager.submitFrame(data, format, size, orientation);
    }

    @Override
    public void onPictureReady(File pictureFile, ImageSize dimensions, ImageSize previewDimensions) {
        Log.i("CameraCaptureFragment", "Picture taken: filePath=" + pictureFile.getAbsolutePath()
                + " pictureSize=" + dimensions + " previewSize=" + previewDimensions);

        ImageHolder.setMaxPixels(cameraHelper.getMaxPictureResolution());

        ScanSession.getInstance().cacheFile = pictureFile;
        ScanSession.getInstance().frame.previewSize = previewDimensions;
        ScanSession.getInstance().frame.imageSize = dimensions;
        // Forcing a recompute maps the on-screen guide onto the picture dimensions. It also
        // overwrites the previewSize set just above with the helper's own preview size.
        ScanSession.getInstance().frame.documentFrame = computeDocumentFrame(dimensions, true);

        // Released only after computeDocumentFrame, which reads the helper's preview and surface
        // sizes.
        releaseCameraHelper();

        scanHost.onCaptureComplete();
    }

    @Override
    public void onCameraReleased() {
        Log.d("CameraCaptureFragment", "On preview stop");

        // Frames are cleared and the overlay paused, then detection is stopped with the
        // overlay-clearing flag.
        objectsOverlay.clearFrames();
        objectsOverlay.pause();

        stopDetection();
    }

    private void handleBarcodeResult(final BarcodeImageTask task) {
        // Once applyToPage accepts the barcode, barcode detection is cancelled and further barcode
        // frames are not analysed.
        if (task.applyToPage(ScanSession.getInstance().config))
            taskManager.cancelBarcode();
    }

    private void handleFaceResult(final MLKitImageTask task) {
        if (task.isDocumentValid()) {
            // Document stable: enable reading
            ++detectionCount;
            if (detectionCount > 0) {
                showDetectedHint(task);

                // For selfie templates and templates without features, saving waits for a finished
                // countdown. Only selfie templates create one, on the first valid result, and the
                // method returns until it ends.
                if (!ScanSession.getInstance().config.getTemplate().hasFeatures() || ScanSession.getInstance().config.getTemplate().isSelfie()) {
                    // Wait for the countdown to finish before processing
                    if (countdownTimer == null || !countdownTimer.isFinished()) {
                        if (countdownTimer == null && ScanSession.getInstance().config.getTemplate().isSelfie()) {
                            countdownTimer = new ExpiryCountdown();
                            countdownTimer.start();
                        }
                        return;
                    }
                }

                // When saveContent succeeds, the countdown and ML detection are cancelled so no
                // second save follows; selfie templates then ask the host to save.
                if (task.saveContent(ScanSession.getInstance().config)) {
                    // Cancel timer
                    cancelCountdown();

                    taskManager.cancelMl();

                    if (ScanSession.getInstance().config.getTemplate().isSelfie())
                        scanHost.onSaveRequested();
                } else {
                    Log.e("CameraCaptureFragment", "Failed to populate MLKit task results to page");
                }
            }
        } else {
            Log.e("CameraCaptureFragment", "Elements detection failed");
            // An invalid result resets the streak and cancels the countdown, so the next valid
            // face starts a fresh full countdown.
            detectionCount = 0;

            cancelCountdown();
            showDetectionInProgress();
        }
    }

    private void updateOverlays(final DocumentImageTask task) {
        // Detected rectangles are in this detection-image space and are mapped to view coordinates
        // before drawing.
        final ImageSize imageDim = task.getDocument().getDetectionSize();

        if (task instanceof MLKitImageTask) {
            Log.e("CameraCaptureFragment", "Updating frames overlay: imgDim=" + imageDim);
            MLKitImageTask mlTask = (MLKitImageTask) task;

            // Faces inside and outside the guide are drawn in separate states, and the matched
            // text blocks are drawn as detail frames.
            objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.FACE_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, mapFramesToView(mlTask.facesInFrame, imageDim));
            objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.FACE_FRAME, ObjectsFramesOverlay.ObjectState.OUTSIDE, mapFramesToView(mlTask.facesOutside, imageDim));

            List<RectF> frames = new ArrayList<>();
            for (MLKitImageTask.TextBlockInfo matchedText : mlTask.foundTexts)
                frames.add(matchedText.getBounds());

            objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.DETAILS_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, mapFramesToView(frames, imageDim));

            Log.d("CameraCaptureFragment", "globalFrame=(" + mlTask.insideBounds + " - " + mlTask.outsideBounds + ")");

            frames = new ArrayList<>();
            // The global frame is drawn in only one state, and the other state is set to null so a
            // frame from an earlier result does not stay on screen.
            if (mlTask.insideBounds != null) {
                frames.add(mapFrameToView(mlTask.insideBounds, imageDim));

                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, frames);
                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.OUTSIDE, null);
            } else if (mlTask.outsideBounds != null) {
                frames.add(mapFrameToView(mlTask.outsideBounds, imageDim));

                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, null);
                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.OUTSIDE, frames);
            } else {
                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.OUTSIDE, null);
                objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.OTHER_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, null);
            }

            invalidateOverlay();
        } else if (task instanceof BarcodeImageTask) {
            BarcodeImageTask barcodeTask = (BarcodeImageTask) task;

            List<RectF> frames = new ArrayList<>();
            // A single barcode rectangle is mapped to the view in the same way as the face frames.
            frames.add(barcodeTask.barcodeBounds);
            objectsOverlay.setFrames(ObjectsFramesOverlay.ObjectType.BARCODE_FRAME, ObjectsFramesOverlay.ObjectState.INSIDE, mapFramesToView(frames, imageDim));
        }
    }

    private void updateFlashIcon(String flashMode) {
        // Torch shares the flash-on icon, and any other mode, including off, shows the flash-off
        // icon.
        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                flashToggle.setImageResource(R.drawable.baseline_flash_auto_white_48);
                break;

            case Camera.Parameters.FLASH_MODE_ON:
            case Camera.Parameters.FLASH_MODE_TORCH:
                flashToggle.setImageResource(R.drawable.baseline_flash_on_white_48);
                break;

            default:
                flashToggle.setImageResource(R.drawable.baseline_flash_off_white_48);
                break;
        }
    }

    private void showCountdown(long msUntilFinished) {
        if (msUntilFinished >= 0) {
            // The remaining time is rounded up to whole seconds: 2400 ms shows 3, 500 ms shows 1,
            // and 0 ms from onFinish shows 0. Only negative values hide the text.
            final long secs = (long) Math.ceil(msUntilFinished / 1000.0);

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countdownText != null) {
                        countdownText.setText(String.valueOf(secs));
                        countdownText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countdownText != null)
                        countdownText.setVisibility(View.GONE);
                }
            });
        }
    }

    private void hideCountdown() {
        showCountdown(-1);
    }

    private void showMessage(final String message) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (captureMessageText != null) {
                    captureMessageText.setText(message);
                    // A null message clears the text and hides the view.
                    captureMessageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void clearMessage() {
        showMessage(null);
    }

    private boolean canRunDetection() {
        return ScanSession.getInstance().config.getTemplate().isSelfie() && !ScanSession.isEnabled();
    }

    private void showCaptureButton() {
        // The timeout thread only reveals this button, so it is stopped once the button is shown.
        cancelTimeoutThread();

        captureButton.setVisibility(View.VISIBLE);
    }

    private void showDetectionInProgress() {
        // The message depends on the template: face detection for selfies, text detection for
        // templates without features, and a generic message otherwise. Any countdown is hidden at
        // the same time.
        showMessage(ScanSession.getInstance().config.getTemplate().isSelfie() ?
                LocaleManager.getInstance().getString("label_face_detection_in_progress") :
                !ScanSession.getInstance().config.getTemplate().hasFeatures() ?
                        LocaleManager.getInstance().getString("label_text_detection_in_progress") :
                        LocaleManager.getInstance().getString("label_detection_in_progress"));

        hideCountdown();
    }

    private void showDetectedHint(MLKitImageTask task) {
        if (task == null)
            return;

        // The hint changes only for a selfie with a face or a featureless template with text
        // blocks; otherwise the current message stays.
        if (ScanSession.getInstance().config.getTemplate().isSelfie() && task.hasFace) {
            showMessage(LocaleManager.getInstance().getString("label_face_detected_hold"));
        } else if (!ScanSession.getInstance().config.getTemplate().hasFeatures() && !task.textBlocks.isEmpty()) {
            showMessage(LocaleManager.getInstance().getString("label_text_detected_hold"));
        }
    }

    private void startTaskManager() {
        // Stopping first clears the message, the timeout and the countdown left from any earlier
        // manager.
        stopDetection();

        // A manager is created only when Play services report SUCCESS. Selfie templates return
        // here with the button hidden, while every other case, including missing services with no
        // manager, shows the capture button at once.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS) {
            taskManager = new DetectionTasksManager(this, handler);

            if (ScanSession.getInstance().config.getTemplate().isSelfie())
                return;
        }

        // Show capture button
        showCaptureButton();
    }

    private void startTimeoutThread() {
        cancelTimeoutThread();

        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The deadline is fixed when the thread starts, and the wall clock is polled every
                // 100 ms.
                long endTo = System.currentTimeMillis() + AUTO_TIMEOUT_MILLIS;
                Log.d("FileScanner-AutoTimeout", "Will expire at " + endTo + " (it's " + System.currentTimeMillis() + ")");

                while (endTo > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.i("FileScanner-ManualTO", "Interrupted");
                        // An interrupt from cancelTimeoutThread ends the thread without showing
                        // the button; the interrupt flag is set again before returning.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

                // Timeout
                try {
                    // requireActivity throws IllegalStateException once the fragment is detached,
                    // so a late timeout only logs a warning.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            captureButton.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.w("CameraCaptureFragment", "Timeout thread not attached to activity anymore");
                }
            }
        });
        timeoutThread.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            // The timer is dropped after cancelling, so the next valid selfie result creates a new
            // one.
            countdownTimer.cancel();
            countdownTimer = null;

            hideCountdown();
        }
    }

    private void stopDetection() {
        stopTaskManager(true);
    }

    private void stopTaskManager(boolean clearOverlay) {
        if (taskManager != null) {
            // The manager is stopped and nulled before the timeout and countdown are cancelled, so
            // onFrameData stops submitting frames.
            Log.d("CameraCaptureFragment", "Stop task manager: c=" + capturing + " s=" + switchingCamera + " e=" + taskManager.isMlCancelled());

            clearMessage();

            taskManager.stop();
            taskManager = null;

            cancelTimeoutThread();
            cancelCountdown();
        }
    }

    private void cancelTimeoutThread() {
        if (timeoutThread != null) {
            // The interrupt ends the thread's sleep loop; clearing the reference lets the next
            // success start a new thread.
            timeoutThread.interrupt();
            timeoutThread = null;
        }
    }

    // region Camera target tasks mapping

    private synchronized void dispatchResult(ImageTask task) {
        // The method is synchronized on the fragment, so two results are never handled at once. ML
        // results go to handleFaceResult, barcode results to handleBarcodeResult, and other tasks
        // are ignored.
        if (task instanceof MLKitImageTask) {
            handleFaceResult((MLKitImageTask) task);
        } else if (task instanceof BarcodeImageTask) {
            handleBarcodeResult((BarcodeImageTask) task);
        }
    }

    private RectF mapFrameToView(RectF detectedFrame, ImageSize imageDim) {
        RectF result = new RectF(detectedFrame);
        // Front-camera detections are mirrored horizontally in image space before scaling, so the
        // drawn frames line up with the preview.
        if (cameraHelper.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)
            RectUtils.mirrorHorizontally(result, imageDim);

        ImageSize preview = cameraHelper.getSurfaceSize();
        // The rectangle is scaled from the detection image to the surface and then centred from
        // the surface size into the overlay's size.
        RectUtils.scaleRect(result, imageDim, preview);

        RectUtils.centerRect(result, preview,
                new ImageSize(objectsOverlay.getWidth(), objectsOverlay.getHeight()));

        return result;
    }

    private RectF scaleFrameToPreview(RectF detectedFrame) {
        // Works in the opposite direction to mapFrameToView, taking a rectangle from the camera
        // overlay's view space to the surface and then to the camera preview size.
        RectF result = new RectF(detectedFrame);

        Log.d("CameraCaptureFragment", "document frame scale screen preview: input=" + result);
        ImageSize frameDim = new ImageSize(cameraOverlay.getWidth(), cameraOverlay.getHeight());
        ImageSize surfaceDim = cameraHelper.getSurfaceSize();
        Log.d("CameraCaptureFragment", "document frame scale screen preview: input=" + result + " from=" + frameDim + " to=" + surfaceDim);
        RectUtils.centerRect(result, frameDim, surfaceDim);

        // Find the scaled sizes for the current viewport
        ImageSize previewSize = cameraHelper.getPreviewSize();
        Log.d("CameraCaptureFragment", "document frame scale screen preview: input=" + result + " from=" + surfaceDim + " to=" + previewSize);
        RectUtils.scaleRect(result, surfaceDim, previewSize);

        return result;
    }

    private List<RectF> mapFramesToView(List<RectF> detectedFrames, ImageSize imageDim) {
        List<RectF> result = new ArrayList<>();
        // Each rectangle is mapped on its own into a new list, and the input list is left
        // unchanged.
        for (RectF matchedFace : detectedFrames)
            result.add(mapFrameToView(matchedFace, imageDim));

        return result;
    }

    private void invalidateOverlay() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraw and relayout are posted to the UI thread.
                objectsOverlay.invalidate();
                objectsOverlay.requestLayout();
            }
        });
    }

    private void updateDocumentFrame(ImageSize imageDim) {
        // Does nothing once the session already holds a document frame; onPreviewStarted resets
        // it, so the first frame after that computes it.
        computeDocumentFrame(imageDim, false);
    }

    private RectF computeDocumentFrame(ImageSize imageDim, boolean force) {
        // onPictureReady forces a recompute against the picture dimensions instead of keeping the
        // value from preview frames.
        if (force)
            ScanSession.getInstance().frame.documentFrame = null;

        if (ScanSession.getInstance().frame.documentFrame == null) {
            RectF visibleFrame = cameraOverlay.getFrameDimensions();

            ImageSize preview = cameraHelper.getPreviewSize();
            Log.d("CameraCaptureFragment", "init document frame: preview=" + preview + " surface=" + cameraHelper.getSurfaceSize() + " image=" + imageDim + " visibleFrame=" + visibleFrame);
            RectF frameOnImg = null;
            // With no visible guide the stored document frame stays null. Otherwise it goes from
            // the overlay to the surface, to the preview size, and finally to the image
            // dimensions.
            if (visibleFrame != null) {
                frameOnImg = scaleFrameToPreview(visibleFrame);

                Log.d("CameraCaptureFragment", "init document frame: before scale frameOnImage=" + frameOnImg + " src=" + preview + " dst=" + imageDim);
                RectUtils.scaleRect(frameOnImg, preview, imageDim);
                Log.d("CameraCaptureFragment", "init document frame: frameOnImage=" + frameOnImg);
            }

            ScanSession.getInstance().frame.previewSize = preview;
            ScanSession.getInstance().frame.imageSize = imageDim;
            ScanSession.getInstance().frame.documentFrame = frameOnImg;
        }

        // A copy is returned so that callers cannot change the rectangle stored in the session.
        return ScanSession.getInstance().frame.documentFrame == null ? null : new RectF(ScanSession.getInstance().frame.documentFrame);
    }

    private void releaseCameraHelper() {
        Log.e("CameraCaptureFragment", "DESTROYING CAMERA HELPER");

        // The helper is nulled after release, so onStop skips it and onStart builds a new one.
        cameraHelper.release();
        cameraHelper = null;
    }

    // endregion

    private class ExpiryCountdown extends CountDownTimer {
        /**
         * Set only by onFinish; cancel leaves it false, and cancelCountdown also drops the timer.
         */
        private boolean finished = false;

        public ExpiryCountdown() {
            // Counts down COUNTDOWN_MILLIS with a tick every 500 ms.
            super(COUNTDOWN_MILLIS, 500L);
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void onFinish() {
            finished = true;

            // Passing 0 keeps the text visible and shows 0 after the countdown ends.
            showCountdown(0);
        }

        @Override
        public void onTick(long msUntilFinished) {
            showCountdown(msUntilFinished);
        }
    }
}
