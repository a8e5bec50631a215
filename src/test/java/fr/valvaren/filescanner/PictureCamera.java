package fr.valvaren.filescanner;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera for the scanner tests: Robolectric's ShadowCamera, whose picture is the JPEG a
 * test sets (the plain shadow hands over an empty one). The camera last given a preview callback
 * is kept so that a test can hand it preview frames.
 */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    /** The JPEG the next picture gives. */
    public static byte[] picture = new byte[0];

    /** The camera that shows its preview. */
    public static PictureCamera current;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        // Static, so it outlives a test. Each test's camera replaces it once it sets a preview
        // callback.
        current = this;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        // The raw callback is never called. Only the shutter and JPEG callbacks are, and both run
        // before takePicture returns.
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
