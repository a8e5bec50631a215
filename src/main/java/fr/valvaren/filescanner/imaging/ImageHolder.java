/*
 * Holds one image, either a raw camera frame in a YUV format or a Bitmap, and derives from it on
 * demand a JPEG encoding, a downscaled and rotated bitmap, and a Firebase vision image, caching
 * each. For raw frames, getJpegBytes runs the whole chain: the raw data is encoded to JPEG,
 * decoded, scaled to about maxPixels, rotated and encoded again, with each JPEG also written to a
 * cache file when a path is given. release frees the caches and marks the holder destroyed, after
 * which the state-checking methods throw IllegalStateException.
 */
package fr.valvaren.filescanner.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

public class ImageHolder {

    private FirebaseVisionImage visionImage;

    private String cachePath;

    private byte[] rawData;
    private int rawFormat;

    private Bitmap bitmap;
    private byte[] jpegCache;

    private ImageSize size;
    private int rotationDegrees;

    /**
     * True only when this holder created the bitmap itself, so a bitmap passed in by the caller is
     * not recycled on release.
     */
    private boolean bitmapOwned;
    private boolean destroyed;

    /**
     * Pixel budget shared by all holders, used for both the scaled bitmap and the detection size.
     */
    private static int maxPixels = 1000000;

    public ImageHolder(byte[] source, int format, ImageSize size, int rotationDegrees) {
        this(source, format, size, rotationDegrees, null);
    }

    public ImageHolder(byte[] source, int format, ImageSize size, int rotationDegrees, String cachePath) {
        if (source == null) {
            throw new IllegalArgumentException("source image must not be null");
        }

        destroyed = false;
        bitmapOwned = false;

        Log.d("ImageHolder", "first frame specs: raw=" + source.length + " format=" + format + " prev=" + size + " rot=" + rotationDegrees + " cache=" + cachePath);

        rawData = null;
        rawFormat = -1;
        bitmap = null;
        this.rotationDegrees = -1;

        // The source is copied, so the caller may reuse or change its buffer afterwards.
        rawData = Arrays.copyOf(source, source.length);
        rawFormat = format;

        this.size = new ImageSize(size.getWidth(), size.getHeight());
        this.rotationDegrees = rotationDegrees;

        this.cachePath = cachePath;
    }

    public ImageHolder(Bitmap bitmap) {
        destroyed = false;

        rawData = null;
        rawFormat = -1;
        this.bitmap = null;
        // Bitmap holders carry rotation -1, so getDetectionSize never swaps their sides. The
        // rotate step in buildBitmap is never reached for them, because their bitmap already
        // exists.
        this.rotationDegrees = -1;
        this.bitmap = bitmap;
        bitmapOwned = false;

        this.size = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public static void setMaxPixels(int pixels) {
        if (pixels <= 0) {
            // A non-positive value restores the default budget of one million pixels.
            pixels = 1000000;
        }

        maxPixels = pixels;
    }

    private void checkNotDestroyed() {
        if (destroyed) {
            throw new IllegalStateException("Image holder is destroyed");
        }
    }

    private int computeScaleTarget() {
        int l = Math.max(size.getWidth(), size.getHeight());
        // r is the factor that brings the area down to maxPixels while keeping the aspect ratio,
        // and applying it to the longer side gives the scale target. Example: 1920x1080 with
        // 1,000,000 pixels gives r ≈ 0.694 and a target of 1333, which scaleSize turns into
        // 1333x749. An image already under the budget gets r above 1 and a target longer than its
        // longer side, so it is not scaled.
        double r = Math.sqrt(((double) maxPixels) / ((double) (size.getWidth() * size.getHeight())));
        double ld = l;
        int lmld = (int) (ld * r);

        Log.d("ImageHolder", "Reduction factor: ld=" + l + " r=" + r + " lmld=" + lmld);
        return lmld;
    }

    private void refreshCache() {
        // The bitmap is built only if the JPEG step succeeded, and that step fails when the cache
        // file cannot be written.
        if (buildJpegCache()) {
            buildBitmap();
        }
    }

    private boolean buildBitmap() {
        checkNotDestroyed();

        if (jpegCache == null) {
            buildJpegCache();
        }

        if (bitmap == null && jpegCache != null) {
            // The raw-data JPEG is decoded, shrunk to the pixel budget and then rotated by
            // rotationDegrees. The resulting bitmap is owned by this holder and recycled by
            // release.
            bitmap = BitmapFactory.decodeByteArray(jpegCache, 0, jpegCache.length);
            bitmap = BitmapUtils.scaleDown(bitmap, computeScaleTarget());
            bitmapOwned = true;
            Log.d("ImageHolder", "Scaled s=" + bitmap.getWidth() + "x" + bitmap.getHeight());

            Matrix rotation = new Matrix();
            rotation.postRotate(rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);

            if (bitmap != null) {
                Log.d("ImageHolder", "Bitmap source=" + bitmap.getWidth() + "x" + bitmap.getHeight() + " rot=" + rotationDegrees);
                // With the bitmap now set, buildJpegCache re-encodes from the scaled, rotated
                // bitmap at quality 90, replacing the raw-data JPEG both in memory and in the
                // cache file.
                buildJpegCache();
            } else {
                Log.e("ImageHolder", "Failed to generate scaled bitmap");
            }
        }

        return bitmap != null;
    }

    private boolean buildJpegCache() {
        checkNotDestroyed();

        if (bitmap == null) {
            Log.d("ImageHolder", "Creating JPEG cache from raw image");
            ByteArrayOutputStream tmpOutputStream = new ByteArrayOutputStream();

            // The raw frame is encoded at full size and quality 100. For raw holders this JPEG
            // only feeds buildBitmap, which replaces it.
            YuvImage previewImage = new YuvImage(rawData, rawFormat, size.getWidth(), size.getHeight(), null);
            previewImage.compressToJpeg(new Rect(0, 0, size.getWidth(), size.getHeight()), 100, tmpOutputStream);

            jpegCache = tmpOutputStream.toByteArray();
        } else {
            Log.d("ImageHolder", "Creating JPEG cache from bitmap image");
            jpegCache = BitmapUtils.compressJpeg(bitmap);
        }

        if (cachePath != null) {
            Log.d("ImageHolder", "Updating JPEG cache");

            if (!FileUtils.writeBytes(new File(cachePath), jpegCache)) {
                Log.e("ImageHolder", "Failed to cache JPEG image to disk");
                // A failed disk write also discards the in-memory JPEG, so callers get null rather
                // than bytes that are missing from disk.
                jpegCache = null;
            }
        }

        return jpegCache != null;
    }

    public void release() {
        if (!destroyed) {
            if (bitmap != null) {
                if (bitmapOwned) {
                    bitmap.recycle();
                }

                bitmap = null;
            }

            visionImage = null;

            rawData = null;
            size = null;
            jpegCache = null;
            cachePath = null;

            destroyed = true;
        }
    }

    public FirebaseVisionImage getVisionImage() {
        checkNotDestroyed();

        if (visionImage == null) {
            if (rawData != null) {
                FirebaseVisionImageMetadata.Builder metaBuilder = new FirebaseVisionImageMetadata.Builder()
                        .setWidth(size.getWidth())
                        .setHeight(size.getHeight());

                // Any format other than YV12 is declared to the detector as NV21.
                if (rawFormat != ImageFormat.YV12) {
                    metaBuilder.setFormat(ImageFormat.NV21);
                } else {
                    metaBuilder.setFormat(ImageFormat.YV12);
                }

                int firRotation = FirebaseVisionImageMetadata.ROTATION_0;

                switch (rotationDegrees) {
                    case 0:
                        firRotation = FirebaseVisionImageMetadata.ROTATION_0;
                        break;

                    case 90:
                        firRotation = FirebaseVisionImageMetadata.ROTATION_90;
                        break;

                    case 180:
                        firRotation = FirebaseVisionImageMetadata.ROTATION_180;
                        break;

                    case 270:
                        firRotation = FirebaseVisionImageMetadata.ROTATION_270;
                        break;

                    // An unknown rotation is logged and the image is passed on as unrotated.
                    default:
                        Log.e("FileScanner", "Bad rotation value: " + rotationDegrees);
                }

                Log.d("ImageHolder", "Source rotation: ind=" + rotationDegrees + " fir=" + firRotation);

                metaBuilder.setRotation(firRotation);
                FirebaseVisionImageMetadata meta = metaBuilder.build();

                // Raw holders give the detector the original full-size frame, not the scaled
                // bitmap.
                visionImage = FirebaseVisionImage.fromByteArray(rawData, meta);
            } else {
                Log.d("ImageHolder", "FIR image from bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                visionImage = FirebaseVisionImage.fromBitmap(bitmap);
            }
        }

        return visionImage;
    }

    public byte[] getJpegBytes() {
        if (jpegCache == null) {
            refreshCache();
        }

        return jpegCache;
    }

    public ImageSize getDetectionSize() {
        ImageSize dst = BitmapUtils.scaleSize(size, computeScaleTarget());
        Log.d("ImageHolder", "reduction sdd=" + dst);

        // The swap matches the rotated bitmap that buildBitmap produces, so 1920x1080 at 90
        // degrees gives 749x1333.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            dst = new ImageSize(dst.getHeight(), dst.getWidth());
            Log.d("ImageHolder", "inversion sdd=" + dst);
        }

        return dst;
    }

    @Override
    public String toString() {
        // For a holder built from a bitmap or already released, rawData is null and no length is
        // shown.
        return "{ImageHolder (dim=" + size + " len=" + (rawData == null ? "none" : String.valueOf(rawData.length)) + ")}";
    }

}
