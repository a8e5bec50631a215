/*
 * Drives an Android camera preview and still capture on a SurfaceView found by ID inside a given
 * root view, using the legacy Camera API. openCamera opens the back or front camera, picks preview
 * and picture sizes under pixel-area limits, sets flash, rotation and focus, and starts the
 * preview if a camera was already open; otherwise the SurfaceHolder callbacks link the surface and
 * start it. Preview frames go to CameraCallback.onFrameData until a 60-second timer removes the
 * frame callback. captureWithAutoFocus focuses, shoots, writes the JPEG to a file, rotates
 * landscape images, then reports through onPictureReady. The camera, chosen sizes and
 * displayRotation are shared state that the getters and resize logic read after openCamera has
 * run.
 */
package fr.valvaren.filescanner.views;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.imaging.BitmapUtils;
import fr.valvaren.filescanner.imaging.FileUtils;
import fr.valvaren.filescanner.imaging.ImageSize;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraScanHelper implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.PictureCallback {
    /**
     * Delay after each preview start before frame delivery is stopped by the timeout thread.
     */
    static private final long AUTO_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);

    private SurfaceView surfaceView;

    /**
     * Upper bound, exclusive, on preview pixel area (width times height); a positive constructor
     * argument replaces this default.
     */
    private int maxPreviewResolution = 1000000;
    /**
     * Preview size as the camera reports it, before any portrait swap; null until openCamera has
     * chosen sizes, so getPreviewSize and resizePreviewSurface need an opened camera first.
     */
    private ImageSize previewSize;
    /**
     * Upper bound, exclusive, on picture pixel area; -1 means no limit, since the filters only
     * apply when the value is zero or more.
     */
    private int maxPictureResolution = -1;

    private Camera camera;

    /**
     * Clockwise angle between the camera image and the displayed portrait view, recomputed in
     * setCameraRotation and passed with each frame.
     */
    private int displayRotation = 90;
    private CameraCallback callback;
    private View rootView;
    /**
     * ID of the open camera, 0 or 1, or -1 when none is open or opening failed.
     */
    private int cameraId = -1;
    /**
     * Destination of the next capture; set by captureWithAutoFocus and read by onPictureTaken.
     */
    private File pictureFile;
    /**
     * Timer thread from the latest startPreview; replaced, after interrupting the old one, on each
     * new start.
     */
    private Thread timeoutThread;

    /**
     * Receives preview frames, preview start and frame-callback removal events, and the saved
     * picture with its sizes.
     */
    public interface CameraCallback {
        void onFrameData(byte[] data, int format, ImageSize previewSize, int rotation);
        void onCameraReleased();
        void onPictureReady(File file, ImageSize pictureSize, ImageSize previewSize);
        void onPreviewStarted();
    }

    /**
     * The root view is measured here so resizePreviewSurface has measured sizes to read. A
     * non-positive resolution argument keeps the matching default. Throws
     * InvalidParameterException for a null view or when no SurfaceView has the ID camera_preview.
     */
    public CameraScanHelper(View v, CameraCallback callback, int previewResolution, int pictureResolution) {
        if( v == null )
            throw new InvalidParameterException("view must not be null");
        this.callback = callback;
        this.rootView = v;

        // The layout parameter width and height are passed as the measure specs.
        rootView.measure(rootView.getLayoutParams().width, rootView.getLayoutParams().height);

        // A view with that ID but of another type gives a ClassCastException, which is turned into
        // the same missing-view error below.
        try {
            surfaceView = (SurfaceView) rootView.findViewById(R.id.camera_preview);
        } catch( ClassCastException e ) {
            surfaceView = null;
        }
        if( surfaceView == null )
            throw new InvalidParameterException("root view must contain a SurfaceView with ID camera_preview");
        surfaceView.getHolder().addCallback(this);

        // Auto focus
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before openCamera or after release do nothing; an autofocus failure is only
                // logged.
                if( camera != null ) {
                    try {
                        camera.autoFocus(null);
                    } catch (RuntimeException e) {
                        Log.e("ScanCameraViewHelper", "Failed to make auto-focus: " + Log.getStackTraceString(e));
                    }
                }
            }
        });

        if( previewResolution > 0 )
            maxPreviewResolution = previewResolution;
        if( pictureResolution > 0 )
            maxPictureResolution = pictureResolution;

        Log.i("ScanCameraViewHelper", "Max resolutions: pict=" + maxPictureResolution + " prev=" + maxPreviewResolution);
    }

    /**
     * Interrupting the old thread makes it return without removing the callback, so only the
     * latest timer can stop frames.
     */
    private void startAutoTimeout() {
        if( timeoutThread != null ) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long stopTs = System.currentTimeMillis() + AUTO_TIMEOUT_MS;

                Log.d("FileScanner-AutoTimeout", "Will expire at " + stopTs + " (it's " + System.currentTimeMillis() + ")");
                // Polls every 100 ms instead of sleeping once, so an interrupt ends the wait
                // within one tick.
                while( stopTs > System.currentTimeMillis() ) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.i("FileScanner-AutoTimeout", "Interrupted");
                        // Restores the interrupt flag cleared by the caught exception before
                        // leaving.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                // On expiry, frames stop reaching onFrameData and onCameraReleased fires, while
                // the preview itself keeps running.
                removePreviewCallback();
            }
        });
        timeoutThread.start();
    }

    /**
     * Removes the frame callback before stopping, so listeners get onCameraReleased ahead of the
     * stop.
     */
    private void stopPreviewSafely() {
        if( camera != null ) {
            removePreviewCallback();
            camera.stopPreview();
        }
    }

    private void takePicture() {
        try {
            // Only the JPEG callback is given; this object's onPictureTaken receives the
            // compressed bytes.
            camera.takePicture(null, null, this);
        } catch( RuntimeException e ) {
            Log.e("ScanCameraViewHelper", "Failed to take picture: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Example: a back camera with orientation 90 gives rotate 90 and displayRotation 90; a front
     * camera with orientation 270 gives displayRotation 270 and rotate (360 - 270) % 360 = 90.
     */
    private void setCameraRotation(int cameraId, Camera.Parameters param) {
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);

        // Screen rotation is taken as 0 degrees
        int degrees = 0;

        int rotate = 0;
        if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            displayRotation = (info.orientation + degrees) % 360;
            rotate = (360 - displayRotation) % 360;  // compensate the mirror
        } else {  // back-facing
            rotate = (info.orientation - degrees + 360) % 360;
            displayRotation = rotate;
        }

        Log.d("ScanCameraViewHelper", "Camera rotation angle: cra=" + displayRotation + " do=" + rotate + " io=" + info.orientation + " so=" + degrees);

        camera.setDisplayOrientation(rotate);
        // Stores the rotation in the capture parameters; onPictureTaken and getPreviewSize rely
        // on displayRotation being 90 or 270 to swap width and height.
        param.setRotation(displayRotation);
    }

    /**
     * Uses automatic flash when the camera lists it; otherwise it sets flash off.
     */
    private void setDefaultFlashMode(Camera.Parameters param) {
        List<String> flashModes = param.getSupportedFlashModes();

        if( flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) ) {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Leaves the focus mode unchanged when continuous-picture focus is not listed.
     */
    private void setContinuousFocus(Camera.Parameters param) {
        List<String> focusModes = param.getSupportedFocusModes();

        if( focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            Log.d("ScanCameraViewHelper", "Continuous focus mode");
        }
    }

    /**
     * Switches to single-shot auto focus before a capture; the mode stays set afterward, replacing
     * any continuous mode.
     */
    private void setAutoFocusMode(Camera.Parameters param) {
        List<String> focusModes = param.getSupportedFocusModes();

        if( focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            Log.d("ScanCameraViewHelper", "Auto focus mode");
        }
    }

    /**
     * The picture size is chosen after the preview size because its aspect ratio is matched
     * against the preview.
     */
    private void chooseSizes(Camera.Parameters param) {
        List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = param.getSupportedPictureSizes();

        Camera.Size optimalPreviewSize = chooseOptimalPreviewSize(previewSizes);
        Camera.Size optimalPictureSize = chooseOptimalPictureSize(pictureSizes, optimalPreviewSize);

        if( optimalPreviewSize != null )
            previewSize = new ImageSize(optimalPreviewSize.width, optimalPreviewSize.height);

        if( optimalPreviewSize != null )
            param.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        if( optimalPictureSize != null )
            param.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
    }

    /**
     * The first size is taken as-is, then a later size replaces it if its area is under the limit
     * and either the current pick is over it or the new one is larger, or if areas tie and it is
     * wider. Example with limit 1,000,000: 1920x1080 (2,073,600) first, then 1280x720 (921,600)
     * replaces it, then 640x480 stays out, so 1280x720 wins.
     */
    private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> previewSizes) {
        if( previewSizes == null )
            return null;

        Camera.Size optimalPreviewSize = null;
        int optimalSize = 0;

        for( Camera.Size size: previewSizes ) {
            if( optimalPreviewSize == null ) {
                optimalPreviewSize = size;
            } else {
                int curSize = size.height * size.width;
                Log.i("ScanCameraViewHelper", "cur=" + curSize + " opt=" + optimalSize + " size=" + size.width + "x" + size.height);

                if( (curSize < maxPreviewResolution && (optimalSize > maxPreviewResolution || curSize > optimalSize))
                        || (curSize == optimalSize && size.width > optimalPreviewSize.width)) {
                    optimalPreviewSize = size;
                }
            }
            // Area of the current pick, used by the next comparison; updated after every size,
            // including the first.
            optimalSize = optimalPreviewSize.height * optimalPreviewSize.width;
        }

        Log.d("ScanCameraViewHelper", "Optimal preview size: " + (optimalPreviewSize == null ? "null" : optimalPreviewSize.width + "/" + optimalPreviewSize.height));
        return optimalPreviewSize;
    }

    /**
     * Keeps sizes whose width/height ratio is within 0.2 of the preview ratio and under the limit.
     * Example with a 1280x720 preview, ratio about 1.78: 1920x1080 passes, while 4000x3000, ratio
     * 1.33, is skipped. Returns null only for a null or empty list.
     */
    private Camera.Size chooseOptimalPictureSize(List<Camera.Size> sizes, Camera.Size preview) {
        final double epsilon = 0.2;
        Camera.Size optimalSize = null;

        if( sizes == null )
            return null;

        // Choose by ratio first
        if( preview != null ) {
            double previewRatio = preview.width / (double)preview.height;
            double optimalTolerance;
            double curRatio, curTol;

            optimalTolerance = -1;
            for( Camera.Size s: sizes ) {
                Log.i("ScanCameraViewHelper", "Supported size: " + s.width + "x" + s.height);

                // Calculate ratio and other details
                curRatio = s.width / (double)s.height;
                int curSize = s.width * s.height;
                curTol = curRatio - previewRatio;

                // Do some filtering
                if( Math.abs(curTol) > epsilon )
                    continue;
                // A size whose area equals the limit is excluded as well.
                if( maxPictureResolution >= 0 && curSize >= maxPictureResolution )
                    continue;
                if( optimalSize != null && Math.abs(curTol) > Math.abs(optimalTolerance-previewRatio) )
                    continue;

                // Best for now
                curRatio = s.width / (double)s.height;
                if( curRatio < 1 ) {
                    optimalSize = s;
                    optimalTolerance = 1.0 / curRatio;
                } else {
                    optimalSize = s;
                    optimalTolerance = curRatio;
                }
            }
        }

        // If still nothing, try the first size below the max res
        if( optimalSize == null && !sizes.isEmpty() ) {
            Camera.Size firstSize = sizes.get(0);
            Log.i("ScanCameraViewHelper", "Using first supported size under resolution for picture size");

            // Keeps the largest area under the limit, ignoring aspect ratio.
            for( Camera.Size s: sizes ) {
                if( maxPictureResolution >= 0 && s.width*s.height >= maxPictureResolution )
                    continue;
                if( optimalSize == null || optimalSize.width*optimalSize.height < s.width*s.height )
                    optimalSize = s;
            }

            if( optimalSize == null ) {
                // If nothing under the limit, use the first one
                Log.i("ScanCameraViewHelper", "Using first supported size for picture size");
                optimalSize = firstSize;
            }
        }

        Log.d("ScanCameraViewHelper", "Optimal picture size: " + (optimalSize == null ? "null" : optimalSize.width + "/" + optimalSize.height));

        return optimalSize;
    }

    /**
     * Also used by the timeout thread, so onCameraReleased can arrive on that thread.
     */
    private void removePreviewCallback() {
        if( camera != null ) {
            Log.d("ScanCameraViewHelper", "Removing preview callback");
            camera.setPreviewCallback(null);

            if( callback != null )
                callback.onCameraReleased();
        }
    }

    /**
     * Only acts on images wider than tall: it decodes the whole file into one bitmap, rotates it
     * by displayRotation, re-encodes it as a JPEG at quality 100 and overwrites the same path. If
     * the decoder cannot open the file, the picture is left as written.
     */
    private void rotateSavedPicture() {
        BitmapRegionDecoder decoder = null;

        try {
            decoder = BitmapRegionDecoder.newInstance(pictureFile.getPath(), false);
        } catch( IOException e ) {
            Log.w("ScanCameraViewHelper", "Failed to initialize Bitmap decoder, image won't be rotated. Reason: " + Log.getStackTraceString(e));
            return;
        }

        if( decoder != null && decoder.getWidth() > decoder.getHeight() ) {
            Bitmap original = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), null);
            decoder.recycle();

            Matrix matrix = new Matrix();
            // displayRotation is already in 0..359, so the angle equals it, for instance 90 for a
            // typical back camera.
            int angle = (360 + displayRotation) % 360;  // Orientation of picture compared to displayed one (portrait)

            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
            // The source bitmap is freed as soon as the rotated copy exists, so two full-size
            // bitmaps overlap only briefly.
            original.recycle();
            byte[] rData = BitmapUtils.compressJpegQuality(rotated, 100);

            File dest = new File(pictureFile.getAbsolutePath());

            if (FileUtils.writeBytes(dest, rData))
                pictureFile = dest;
            else
                Log.e("ScanCameraViewHelper", "Failed to save rotated picture as PNG");

            rotated.recycle();
        }
    }

    /**
     * Registers this object for frames before starting, then restarts the 60-second timeout.
     */
    private void startPreview() {
        if( camera != null ) {
            Log.d("ScanCameraViewHelper", "Starting preview on camera");

            camera.setPreviewCallback(this);
            camera.startPreview();
            if( callback != null )
                callback.onPreviewStarted();
            startAutoTimeout();
        }
    }

    /**
     * From camera 0 it asks for the front camera; from 1 or -1 it opens the back camera. Returns
     * the new ID, which stays 0 when no front camera is found.
     */
    public int toggleCamera() {
        int id = cameraId;

        openCamera(id >= 0 && id == 0);

        return cameraId;
    }

    /**
     * Needs an open camera: with camera null, getParameters throws a NullPointerException, which
     * the catch below also handles by calling takePicture.
     */
    public void captureWithAutoFocus(File dest) {
        this.pictureFile = dest;

        // Initiate capture regardless of the auto-focus step result
        try {
            Camera.Parameters param = camera.getParameters();
            setAutoFocusMode(param);
            camera.setParameters(param);

            // A failed focus is logged and the picture is taken all the same. The direct capture
            // below applies only when autoFocus throws.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if( !success )
                        Log.w("ScanCameraViewHelper", "Auto focus failed");
                    takePicture();
                }
            });
        } catch (RuntimeException e) {
            Log.w("ScanCameraViewHelper", "No auto-focus: " + Log.getStackTraceString(e));
            takePicture();
        }
    }

    /**
     * Cycles off to torch, torch to auto (or off without auto support), auto to off; any other
     * current mode is written back unchanged. Requires an open camera and returns the mode now
     * set.
     */
    public String toggleFlashMode() {
        Camera.Parameters param = camera.getParameters();
        List<String> flashModes = param.getSupportedFlashModes();
        boolean hasAuto = flashModes != null ? flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) : false;
        String oldFlashMode = param.getFlashMode();

        if( Camera.Parameters.FLASH_MODE_OFF.equals(oldFlashMode) )
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        else if( Camera.Parameters.FLASH_MODE_TORCH.equals(oldFlashMode) ) {
            if( hasAuto )
                param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            else
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if( Camera.Parameters.FLASH_MODE_AUTO.equals(oldFlashMode) )
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        camera.setParameters(param);

        return param.getFlashMode();
    }

    /**
     * Stops frames and preview, detaches from the surface holder and frees the camera; openCamera
     * adds the holder callback back. Calling it with no camera does nothing.
     */
    public void release() {
        if( camera != null ) {
            stopPreviewSafely();

            surfaceView.getHolder().removeCallback(this);
            camera.release();
            camera = null;
            Log.d("ScanCameraViewHelper", "Camera instance destroyed");
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Reports off when no camera is open rather than failing.
     */
    public String getFlashMode() {
        if( camera != null ) {
            Camera.Parameters param = camera.getParameters();
            return param.getFlashMode();
        } else
            return Camera.Parameters.FLASH_MODE_OFF;
    }

    public int getMaxPictureResolution() {
        return maxPictureResolution;
    }

    /**
     * Nothing is reported when there is no callback or the JPEG cannot be written. Sizes are
     * computed before rotation: a 4000x3000 picture at displayRotation 90 is reported as
     * 3000x4000, matching the file after rotateSavedPicture turns it upright.
     */
    @Override
    public void onPictureTaken(byte[] jpeg, Camera camera) {
        Log.d("ScanCameraViewHelper", "Picture taken");
        if( callback != null ) {
            if( FileUtils.writeBytes(pictureFile, jpeg) ) {
                ImageSize pictSize, pReso;
                // Picture and preview sizes are read back from the camera rather than from the
                // fields, so they reflect what the camera accepted.
                Camera.Size pic = camera.getParameters().getPictureSize();
                Camera.Size prev = camera.getParameters().getPreviewSize();

                if( pic.width > pic.height && (displayRotation == 90 || displayRotation == 270) ) {
                    pictSize = new ImageSize(pic.height, pic.width);
                    pReso = new ImageSize(prev.height, prev.width);
                } else {
                    pictSize = new ImageSize(pic.width, pic.height);
                    pReso = new ImageSize(prev.width, prev.height);  // Same rotation as picture
                }

                // Runs before the callback so the listener receives the rotated file.
                rotateSavedPicture();

                Log.i("ScanCameraViewHelper", "picture data: size=" + pictSize + " psize=" + pReso + " format=" + camera.getParameters().getPictureFormat() + " length=" + jpeg.length);
                callback.onPictureReady(pictureFile, pictSize, pReso);
            }
        }
    }

    /**
     * Passes the raw buffer with the unrotated previewSize and displayRotation, leaving rotation
     * to the listener; the format is read from the camera on every frame.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (callback != null )
            callback.onFrameData(bytes, camera.getParameters().getPreviewFormat(), previewSize, displayRotation);
    }

    public int getMaxPreviewResolution() {
        return maxPreviewResolution;
    }

    /**
     * For portrait display a landscape preview is swapped, so 1280x720 at rotation 90 becomes
     * 720x1280.
     */
    public ImageSize getPreviewSize() {
        if( previewSize.getWidth() > previewSize.getHeight() && (displayRotation == 90 || displayRotation == 270) )
            return new ImageSize(previewSize.getHeight(), previewSize.getWidth());
        return new ImageSize(previewSize.getWidth(), previewSize.getHeight());
    }

    public ImageSize getSurfaceSize() {
        return new ImageSize(surfaceView.getWidth(), surfaceView.getHeight());  // Logical size (independent of the rotation)
    }

    /**
     * Looks up camera index 1, the value of CAMERA_FACING_FRONT, and checks that it faces front;
     * an index the device lacks throws and yields false.
     */
    public boolean hasFrontCamera() {
        Camera.CameraInfo cInfo = new Camera.CameraInfo();

        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cInfo);
            return cInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int h) {
        if( camera != null ) {
            Log.e("ScanCameraViewHelper", "Surface dimensions=" + width + "/" + h + " Starting preview");
            Log.e("ScanCameraViewHelper", "Real surface dimensions=" + surfaceView.getWidth() + "/" + surfaceView.getHeight());
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if( camera != null ) {
            try {
                Log.d("ScanCameraViewHelper", "Linking surface to camera");
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                Log.e("ScanCameraViewHelper", "Failed to assign surface to camera preview: " + Log.getStackTraceString(e));
            }
        } else {
            Log.w("ScanCameraViewHelper", "Camera is not ready to receive its surface...");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        release();
    }

    /**
     * Throws IllegalStateException when Camera.open returns null, with cameraId reset to -1;
     * Camera.open can also throw its own RuntimeException. Parameters are applied in one
     * setParameters call after all choices are made.
     */
    public void openCamera(final boolean useFrontCamera) {
        // A camera that was open means the surface was linked, so the new camera can be linked and
        // started right away instead of waiting for surfaceCreated.
        boolean withSurface = camera != null;
        int newId = 0;

        release();
        // release removes this callback, so it must be added back for later surface events.
        surfaceView.getHolder().addCallback(this);

        if( useFrontCamera && hasFrontCamera() )
            newId = 1;
        camera = Camera.open(newId);

        if( camera == null ) {
            cameraId = -1;
            throw new IllegalStateException("failed to open camera");
        } else
            cameraId = newId;

        Camera.Parameters param = camera.getParameters();

        chooseSizes(param);
        setDefaultFlashMode(param);
        setCameraRotation(cameraId, param);
        setContinuousFocus(param);

        camera.setParameters(param);

        if( withSurface ) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                startPreview();
            } catch (IOException e) {
                Log.w("ScanCameraViewHelper", "Failed to link camera to display on reopen: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Unlike stopPreviewSafely, this keeps the frame callback registered and sends no
     * onCameraReleased.
     */
    public void stopPreview() {
        if( camera != null )
            camera.stopPreview();
    }

    /**
     * Enlarges one side of the surface so it keeps the preview's aspect ratio against the root
     * view, both ratios normalized to 1 or more. Example: root 1080x1920 (1.78) with a 1280x960
     * preview (1.33) gives newWidth 1920 / 1.33 = 1440; root 1080x1440 (1.33) with a 1.78 preview
     * gives newHeight 1080 * 1.78 = 1920.
     */
    public void resizePreviewSurface() {
        double rootRatio = this.rootView.getMeasuredWidth() / (double)this.rootView.getMeasuredHeight();

        if( rootRatio < 1 )
            rootRatio = 1.0 / rootRatio;

        // A root measured at 0x0 gives 0/0, which is NaN; the surface then only gets a relayout.
        if( Double.isNaN(rootRatio) ) {
            Log.w("ScanCameraViewHelper", "Unable to estimate the root view size, can't do resize");
            surfaceView.postInvalidate();
            surfaceView.requestLayout();
            return;
        }

        int newHeight, newWidth;
        double previewRatio = previewSize.getWidth() / (double)previewSize.getHeight();

        if( previewRatio < 1 )
            previewRatio = 1.0 / previewRatio;

        newHeight = surfaceView.getHeight();
        newWidth = surfaceView.getWidth();

        if( previewRatio > rootRatio ) {
            newHeight = (int)(this.rootView.getMeasuredWidth() * previewRatio);
        } else {
            newWidth = (int)(this.rootView.getMeasuredHeight() / previewRatio);
        }

        Log.e("ScanCameraViewHelper", "resizePreviewSurface r=" + rootRatio + " p=" + previewRatio);
        Log.d("ScanCameraViewHelper", "Surface position: l=" + surfaceView.getLeft() + " t=" + surfaceView.getTop() + " r=" + surfaceView.getRight() + " b=" + surfaceView.getBottom());

        // Layout is requested only when a dimension actually changes, avoiding repeated layout
        // passes.
        if( newHeight != surfaceView.getLayoutParams().height || newWidth != surfaceView.getLayoutParams().width ) {
            surfaceView.getLayoutParams().height = newHeight;
            surfaceView.getLayoutParams().width = newWidth;

            Log.d("ScanCameraViewHelper", "Resize surface: w=" + surfaceView.getLayoutParams().width + " h=" + surfaceView.getLayoutParams().height);

            surfaceView.postInvalidate();
            surfaceView.requestLayout();
        }
    }

    /**
     * Only restarts the camera preview: it does not re-register the frame callback or restart the
     * timeout, and it skips the call while the surface is still being created.
     */
    public void resumePreview() {
        if( camera != null && !surfaceView.getHolder().isCreating() )
            camera.startPreview();
    }
}
