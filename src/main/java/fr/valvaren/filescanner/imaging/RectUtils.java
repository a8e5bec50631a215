/*
 * Geometry helpers for RectF, working in place or on copies. They shift a rectangle into another's
 * coordinates, mirror, scale between image sizes, center, round to whole pixels and export to
 * JSON.
 */
package fr.valvaren.filescanner.imaging;

import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

public class RectUtils {

    public static void translateToOrigin(RectF container, RectF mask, RectF target) {
        if (target != null && container != null && mask != null) {
            // The shift happens only when mask lies inside container; otherwise target is left
            // unchanged. Example: a mask at (100,50) moves target (120,60,200,90) to
            // (20,10,100,40).
            if (container.contains(mask)) {
                target.set(new RectF(
                        target.left - mask.left,
                        target.top - mask.top,
                        target.right - mask.left,
                        target.bottom - mask.top
                ));
            }
        }
    }

    public static RectF translatedCopy(RectF container, RectF mask, RectF target) {
        if (target != null) {
            // The target itself is shifted as well, and the returned copy has its edges rounded to
            // whole pixels.
            translateToOrigin(container, mask, target);
            return new RectF(toRect(target));
        } else {
            return null;
        }
    }

    public static void mirrorHorizontally(RectF rect, ImageSize size) {
        // Example: in a 100-pixel-wide image, left 10 and right 30 become left 70 and right 90.
        float nl = size.getWidth() - rect.right;
        float nr = size.getWidth() - rect.left;

        rect.set(nl, rect.top, nr, rect.bottom);
    }

    public static Rect toRect(RectF src) {
        if (src != null) {
            Rect dst = new Rect();
            src.round(dst);
            return dst;
        } else {
            return null;
        }
    }

    public static void scaleRect(RectF target, ImageSize src, ImageSize dst) {
        // Separate x and y factors are used. Scaling from 1920x1080 to 1333x749 multiplies a left
        // edge of 100 by about 0.694, giving about 69.4.
        float mW = ((float) dst.getWidth()) / ((float) src.getWidth());
        float mH = ((float) dst.getHeight()) / ((float) src.getHeight());

        target.left = target.left * mW;
        target.right = target.right * mW;
        target.top = target.top * mH;
        target.bottom = target.bottom * mH;
    }

    public static JSONObject toJson(RectF src) throws JSONException {
        JSONObject obj = new JSONObject();

        if (src != null) {
            obj.put("left", src.left);
            obj.put("top", src.top);
            obj.put("right", src.right);
            obj.put("bottom", src.bottom);
        }

        return obj;
    }

    public static void centerRect(RectF rect, ImageSize objSize, ImageSize canvasSize) {
        // Each axis is shifted by half the size difference, so a 600x400 object on a 1000x800
        // canvas moves by 200 on both axes.
        float dX = ((float) (canvasSize.getWidth() - objSize.getWidth())) / 2;
        float dY = ((float) (canvasSize.getHeight() - objSize.getHeight())) / 2;

        rect.left = rect.left + dX;
        rect.top = rect.top + dY;
        rect.right = rect.right + dX;
        rect.bottom = rect.bottom + dY;
    }

}
