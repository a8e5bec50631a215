/*
 * Static helpers for compressing, cropping and resizing Android bitmaps. The resizing methods only
 * shrink, returning the source when it already fits. scaleSize does the size arithmetic for
 * scaleDown and other callers, keeping the aspect ratio and capping the longer side.
 */
package fr.valvaren.filescanner.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }

    public static byte[] compressJpeg(Bitmap bitmap) {
        // Quality 90 on the 0 to 100 scale that Bitmap.compress uses.
        return compressJpegQuality(bitmap, 90);
    }

    public static byte[] compressJpegQuality(Bitmap bitmap, int quality) {
        return compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    public static Bitmap cropFile(File file, Rect crop) {
        return cropImage(file.getPath(), crop);
    }

    public static Bitmap cropImage(String imageFilePath, Rect crop) {
        Bitmap cropped = null;

        try {
            // The region decoder reads only the requested rectangle from the file. If opening or
            // reading fails, the IOException is logged and null is returned.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageFilePath, false);
            if (crop != null) {
                cropped = decoder.decodeRegion(crop, null);
            } else {
                // A null crop decodes the whole image, from (0,0) to the decoder's full width and
                // height.
                cropped = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), null);
            }
            Log.i("BitmapUtils", "Cropped image: frame=" + crop + " image=" + cropped.getWidth() + "x" + cropped.getHeight());
        } catch (IOException e) {
            Log.e("BitmapUtils", "Failed to crop the source image: " + Log.getStackTraceString(e));
        }

        return cropped;
    }

    public static ImageSize getSize(Bitmap bitmap) {
        return new ImageSize(bitmap.getWidth(), bitmap.getHeight());
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Log.d("BitmapUtils", "Cache s=" + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + width + "x" + height);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleDown(Bitmap bitmap, int maxLongDimension) {
        ImageSize currentSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
        ImageSize targetSize = scaleSize(currentSize, maxLongDimension);

        // Reference comparison is enough here because scaleSize returns the very same src object
        // when no scaling is needed, and a new ImageSize otherwise.
        if (targetSize != currentSize) {
            return BitmapUtils.scaleBitmap(bitmap, targetSize.getWidth(), targetSize.getHeight());
        } else {
            Log.d("BitmapUtils", "No scale down needed: source larger dimension is smaller than target. Returning source.");
            return bitmap;
        }
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Only a strictly narrower source is returned as is; an equal width still goes through
        // scaling. Example: 4000x3000 to width 1000 gives height (int)(1000 / 1.333) = 750.
        if (bitmap.getWidth() < width) {
            Log.d("BitmapUtils", "No scale down needed: source width is smaller than target width. Returning source.");
            return bitmap;
        } else {
            int height = (int) (width / (((double) bitmap.getWidth()) / bitmap.getHeight()));
            return BitmapUtils.scaleBitmap(bitmap, width, height);
        }
    }

    public static ImageSize scaleSize(ImageSize src, int dst) {
        int width, height;
        double ratio = ((double) src.getWidth()) / src.getHeight();

        // Landscape and square sources cap the width, portrait ones cap the height, and the other
        // side is derived from the ratio and truncated. Example: 4000x3000 with dst 1000 gives
        // 1000x750, while 3000x4000 gives 750x1000. A longer side equal to dst is left unscaled.
        if (src.getWidth() >= src.getHeight() && src.getWidth() > dst) {
            width = dst;
            height = (int) (dst / ratio);
        } else if (src.getHeight() > src.getWidth() && src.getHeight() > dst) {
            width = (int) (dst * ratio);
            height = dst;
        } else {
            Log.d("BitmapUtils", "No scale down needed: source larger dimension is smaller than target. Returning source.");
            return src;
        }

        return new ImageSize(width, height);
    }

}
