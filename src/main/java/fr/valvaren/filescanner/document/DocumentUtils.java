/*
 * Shared helpers for items that carry a label and an optional width and height, where -1 in either
 * dimension means the size is unknown. They read and write the label and size JSON shape and
 * derive orientation and aspect ratio. Each helper treats the unknown marker the same way.
 */
package fr.valvaren.filescanner.document;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUtils {
    public static final class LabeledDimensions {
        String label;
        double width;
        double height;
    }

    public interface LabeledSize {
        String getLabel();
        double getWidth();
        double getHeight();
    }

    public enum Orientation {
        ORIENTATION_PORTRAIT,
        ORIENTATION_LANDSCAPE,
        ORIENTATION_SQUARE,
        ORIENTATION_UNKNOWN
    }

    static Orientation computeOrientation(LabeledSize size) {
        double width = size.getWidth();
        double height = size.getHeight();

        // Unknown dimensions give UNKNOWN; otherwise 85.6 by 54 gives LANDSCAPE and equal sides
        // give SQUARE.
        if (width == -1 || height == -1) {
            return Orientation.ORIENTATION_UNKNOWN;
        }

        if (width > height) {
            return Orientation.ORIENTATION_LANDSCAPE;
        }
        else if (height > width) {
            return Orientation.ORIENTATION_PORTRAIT;
        }
        else {
            return Orientation.ORIENTATION_SQUARE;
        }
    }

    static void readLabeledSize(JSONObject jsonObject, LabeledDimensions result) throws JSONException {
        result.label = jsonObject.getString("label");
        // A missing size object, or a missing width or height inside it, becomes -1.
        JSONObject sizeObject = jsonObject.optJSONObject("size");

        if (sizeObject != null) {
            result.width = sizeObject.optDouble("width", -1);
            result.height = sizeObject.optDouble("height", -1);
        }
        else {
            result.width = -1;
            result.height = -1;
        }
    }

    static double aspectRatio(LabeledSize size) {
        double width = size.getWidth();
        double height = size.getHeight();

        // Width over height, for example 85.6 / 54 ≈ 1.585, or -1 when either side is unknown.
        if (width == -1 || height == -1) {
            return -1;
        }
        else {
            return width / height;
        }
    }

    static void writeLabeledSize(JSONObject jsonObject, LabeledSize sized) throws JSONException {
        jsonObject.put("label", sized.getLabel());
        JSONObject sizeObject = new JSONObject();
        // If either side is unknown, an empty size object is written, which readLabeledSize reads
        // back as -1 for both.
        if (sized.getWidth() != -1 && sized.getHeight() != -1) {
            sizeObject.put("width", sized.getWidth());
            sizeObject.put("height", sized.getHeight());
        }
        jsonObject.put("size", sizeObject);
    }
}
