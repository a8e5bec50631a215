/*
 * Process-wide state of the current scan: page configuration, cached image file, image holder,
 * preview bitmap, orientation and document frame geometry. getInstance creates a fresh session on
 * demand. release frees the session's resources and drops it, so the next getInstance starts
 * empty. Target size and the enabled flag are static and outlive release.
 */
package fr.valvaren.filescanner.imaging;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;

import fr.valvaren.filescanner.document.DocumentPage;

public class ScanSession {

    public static class FrameInfo {
        public ImageSize previewSize;
        public ImageSize imageSize;
        /**
         * Held in imageSize coordinates, and DetectionTasksManager rescales a copy of it to the
         * detection size.
         */
        public RectF documentFrame;

        public void reset() {
            previewSize = null;
            imageSize = null;
            documentFrame = null;
        }
    }

    public DocumentPage config;
    public File cacheFile;
    public ImageHolder imageHolder;
    public Bitmap previewBitmap;
    public int orientation;

    public FrameInfo frame = new FrameInfo();

    private static ScanSession instance = new ScanSession();

    private static int targetWidth = -1;
    private static int targetHeight = -1;
    private static boolean enabled = false;

    private ScanSession() {
        /* Do nothing */
    }

    public static void release() {
        if (instance == null) {
            return;
        }

        // The preview bitmap is recycled to free its pixel memory. Then the cache file is deleted
        // from disk and the holder released, before the frame info is cleared and detached.
        if (instance.previewBitmap != null) {
            instance.previewBitmap.recycle();
            instance.previewBitmap = null;
        }

        if (instance.cacheFile != null) {
            instance.cacheFile.delete();
            instance.cacheFile = null;
        }

        if (instance.imageHolder != null) {
            instance.imageHolder.release();
            instance.imageHolder = null;
        }

        if (instance.frame != null) {
            instance.frame.reset();
            instance.frame = null;
        }

        instance = null;
    }

    public static ScanSession getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ScanSession();
            return instance;
        }
    }

    public static int getTargetWidth() {
        return targetWidth;
    }

    public static int getTargetHeight() {
        return targetHeight;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setTargetWidth(int width) {
        // Zero or negative values are stored as -1.
        if (width <= 0) {
            targetWidth = -1;
        } else {
            targetWidth = width;
        }
    }

    public static void setTargetHeight(int height) {
        if (height <= 0) {
            targetHeight = -1;
        } else {
            targetHeight = height;
        }
    }

    public static void setEnabled(boolean enabled) {
        ScanSession.enabled = enabled;
    }
}
