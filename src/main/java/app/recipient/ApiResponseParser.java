/*
 * Static helpers that read API replies. They test HTTP status codes, map the "OK"/"KO" result
 * strings to booleans, and copy a countries list into the shared TagConfig singleton.
 */
package app.recipient;

import app.config.TagConfig;

import app.recipient.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fr.valvaren.operation.exception.OperationException;

public class ApiResponseParser {

    public static String JSON_CONTENT_TYPE = "application/json";
    public static String TEXT_JSON_CONTENT_TYPE = "text/json";

    public static boolean isSuccess(Response response) {
        // Only 200 counts as success. A 201 or a 404 returns false here and also false from
        // isFailure.
        return response.getStatusCode() == 200;
    }

    public static boolean isFailure(Response response) {
        // Only negative codes mark failure, so ordinary HTTP error codes are neither success nor
        // failure.
        return response.getStatusCode() < 0;
    }


    public static boolean parseResult(String text) throws OperationException {
        if ("OK".equals(text)) {
            return true;
        } else if ("KO".equals(text)) {
            return false;
        } else {
            // Any other text, including null or a lowercase "ok", is rejected.
            throw new OperationException("Unknown result value");
        }
    }

    public static boolean parseResultField(JSONObject envelope) throws JSONException {
        String resultString = envelope.getString("result");
        try {
            return parseResult(resultString);
        } catch (OperationException e) {
            // Rewraps the error so callers handle only JSONException. A missing "result" key also
            // throws JSONException, from getString.
            throw new JSONException(e.getMessage());
        }
    }

    public static void parseCountries(JSONObject result) throws JSONException {

        // Nothing to store when there is no countries list
        if (result == null || !result.has("countries")) {
            return;
        }

        JSONArray countries = result.getJSONArray("countries");
        ArrayList<String> codesList = new ArrayList<>();
        HashMap<String, String> phonesHash = new HashMap<>();
        if (countries.length() > 0) {
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                codesList.add(country.getString("isoalpha2"));
                // For a duplicate isoalpha2, the code appears twice in the list, but the map keeps
                // the last countrycode.
                phonesHash.put(country.getString("isoalpha2"), country.getString("countrycode"));
            }
        } else {
            // An empty array leaves TagConfig untouched, so previously stored codes remain.
            return;
        }
        // Both stores run only after the whole loop succeeds. A country missing a key throws first
        // and leaves TagConfig unchanged.
        TagConfig.getInstance().setCountryCodes(codesList);
        TagConfig.getInstance().setPhoneCodes(phonesHash);
    }
}
