/*
 * Converts an ImageSize into a JSON object with width and height keys; a null size gives an empty
 * object.
 */
package fr.valvaren.filescanner.imaging;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSizeJson {

    public static JSONObject toJson(ImageSize size) throws JSONException {
        JSONObject result = new JSONObject();

        if (size != null) {
            result.put("width", size.getWidth());
            result.put("height", size.getHeight());
        }

        return result;
    }

}
