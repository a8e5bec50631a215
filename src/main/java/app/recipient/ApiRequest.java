/*
 * Builds a JSON request body on top of JsonBody. The constructor seeds paging, authentication keys
 * and defaults, in that order. Each setter adds one field and returns the same request, so calls
 * can be chained.
 */
package app.recipient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recipient.http.JsonBody;

public class ApiRequest extends JsonBody {

    public ApiRequest() {
        super();
        resetPaging();
        addAuthKeys();
        addDefaults();
    }

    public ApiRequest setAction(String action) {
        addString("action", action);
        return this;
    }

    public ApiRequest setData(JSONArray data) {
        addJsonArray("data", data);
        return this;
    }

    public ApiRequest setData(JSONObject data) {
        addJsonObject("data", data);
        return this;
    }

    public ApiRequest setPaging(int page, int pageSize) {
        // "pa" carries the page number and "pi" the page size.
        addInt("pa", page);
        addInt("pi", pageSize);
        return this;
    }

    /**
     * Reset paging to the first page.
     * @return Api request
     */
    public ApiRequest resetPaging() {
        // Always start from first page
        setPaging(1, 0);
        return this;
    }
}
