/*
 * Runs a location-based search for the selected agent and merchant categories on a background
 * thread and fills SearchManager with the results. doInBackground clears old results, then sends
 * the search location, an optional radius and the selected category ids grouped by type. It parses
 * the agent and merchant lists into SearchResult objects. The returned integer is 0 on success and
 * otherwise the response status code. onPostExecute maps that code onto the two callback methods.
 * Categories must already be loaded and a search location set before execution.
 */
package fr.vallaro.mwallet.search;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiResponseParser;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SPAD search request
 */
public class SearchTask extends AsyncTask <Void, Void, Integer>{

    private static Logger logger = LoggerFactory.getLogger(SearchTask.class);
    private static String searchPath = "/spad/spadsearchfortypes.php";
    private SearchCallback listener = null;

    /**
     * A server-supplied message, appended to the generic server error text when it is not empty.
     */
    private String errorMessage = "";

    public SearchTask(SearchCallback listener) {
        this.listener = listener;
    }

    public interface SearchCallback {
        void onSearchSucceeded();
        void onSearchError(int statusCode, String errorMessage);
    }

    @Override
    protected Integer doInBackground(Void... unused) {

        // Results are cleared before the request, so they stay empty if the search fails.
        SearchManager.getInstance().clearResults();

        // Groups selected ids by request parameter: agent ids under "categories", merchant ids
        // under "mcategories". A type with no selection gets no parameter.
        HashMap<String,ArrayList<Integer>> params = new HashMap<>();
        for(SearchManager.SearchCategory category : SearchManager.getInstance().getSelectedCategories()) {
            String cat = "";
            if(category.getType().equals(SearchManager.SearchCategory.AGENT)) {
                cat = "categories";
                if(!params.containsKey(cat))
                    params.put(cat, new ArrayList<Integer>());
            }
            else if(category.getType().equals(SearchManager.SearchCategory.MERCHANT)) {
                cat = "mcategories";
                if(!params.containsKey(cat))
                    params.put(cat, new ArrayList<Integer>());
            } else {
                // Skips categories of any type other than agent or merchant.
                continue;
            }
            params.get(cat).add(category.getId());
        }

        Request request = Request.create("GET");

        request.setUrl(searchPath);
        request.addDefaults();

        request.addParam("privatekey", TagConfig.getInstance().getPrivateKey());

        // SearchManager's location is read without a check, so setLocation must be called with a
        // non-null target before executing the task.
        request.addParam("origin_lat", String.valueOf(SearchManager.getInstance().getLocation().getLatitude()));
        request.addParam("origin_lng", String.valueOf(SearchManager.getInstance().getLocation().getLongitude()));

        // A radius of 0 or less is sent as a null value.
        request.addParam("radius", SearchManager.getInstance().getRadius()>0? String.valueOf(SearchManager.getInstance().getRadius()) : null);


        for(Map.Entry<String, ArrayList<Integer>> entry : params.entrySet()) {
            // Each id list is sent as a JSON array string, e.g. agent ids 3 and 7 become
            // categories=[3,7].
            JSONArray array = new JSONArray(entry.getValue());
            request.addParam(entry.getKey(), array.toString());
        }

        Response response = RequestTask.performRequest(request);
        // This holds the HTTP status until a successful parse replaces it with 0, so a
        // server-reported failure or malformed JSON returns the raw status code.
        int status = response.getStatusCode();

        // With neither failure nor success, nothing is parsed and the raw status is returned.
        if (ApiResponseParser.isFailure(response)) { // Request cannot be send
            logger.warn("HTTP response is not OK: {}", response.getStatusCode());
        } else if (ApiResponseParser.isSuccess(response)) { // Request send without error, but need to check the result

            try {
                JSONObject json = new JSONObject(response.getContentAsString());


                if (ApiResponseParser.parseResultField(json)) {
                    JSONObject data = json.getJSONObject("data");

                    //add agents
                    JSONObject agents = data.getJSONObject("agent");
                    logger.debug("Server announces {} agents results", agents.getInt("cardinal"));

                    JSONArray agentList = agents.getJSONArray("results");
                    logger.debug("JSON contains {} agents results", agentList.length());

                    for (int i = 0; i < agentList.length(); ++i) {
                        JSONObject agentResult = agentList.getJSONObject(i);
                        // Each entry is parsed in its own try, so one entry with a missing field,
                        // a bad number or an unknown category is logged and skipped while the rest
                        // are kept.
                        try {
                            SearchManager.SearchResult r = new SearchManager.SearchResult(agentResult.getString("name"),
                                    agentResult.getInt("category"),
                                    SearchManager.SearchCategory.AGENT,
                                    agentResult.getString("description"),
                                    Float.valueOf(agentResult.getJSONObject("position").getString("lat")),
                                    Float.valueOf(agentResult.getJSONObject("position").getString("lng")),
                                    agentResult.getString("contactphone"),
                                    agentResult.getString("email"),
                                    agentResult.getString("address"),
                                    agentResult.getString("picture"));
                            // shortCode is optional; when absent, the constructor's null remains.
                            if(agentResult.has("shortCode"))
                                r.setShortCode(agentResult.getString("shortCode"));
                            SearchManager.getInstance().addResult(r);
                        } catch (Exception e) {
                            logger.warn("Ignored result", e);
                        }
                    }

                    // Both "agent" and "merchant" must be present in data; a missing one throws
                    // JSONException, which skips status = 0, though results already added stay
                    // stored.
                    JSONObject merchants = data.getJSONObject("merchant");
                    logger.debug("Server announces {} merchants results", merchants.getInt("cardinal"));

                    JSONArray merchantList = merchants.getJSONArray("results");
                    logger.debug("JSON contains {} merchants results", merchantList.length());

                    for (int i = 0; i < merchantList.length(); ++i) {
                        JSONObject merchantResult = merchantList.getJSONObject(i);
                        try {
                            SearchManager.SearchResult r = new SearchManager.SearchResult(merchantResult.getString("name"),
                                    merchantResult.getInt("category"),
                                    SearchManager.SearchCategory.MERCHANT,
                                    merchantResult.getString("description"),
                                    Float.valueOf(merchantResult.getJSONObject("position").getString("lat")),
                                    Float.valueOf(merchantResult.getJSONObject("position").getString("lng")),
                                    merchantResult.getString("contactphone"),
                                    merchantResult.getString("email"),
                                    merchantResult.getString("address"),
                                    merchantResult.getString("picture"));
                            if(merchantResult.has("shortCode"))
                                r.setShortCode(merchantResult.getString("shortCode"));
                            SearchManager.getInstance().addResult(r);
                        } catch (Exception e) {
                            logger.warn("Ignored result", e);
                        }
                    }

                    // 0 is the success code checked by onPostExecute.
                    status = 0;
                } else {
                    // Keeps the server's explanation; status stays at the HTTP code, so
                    // onPostExecute reports a server error.
                    errorMessage = json.getString("message");
                }
            } catch (JSONException e) {
                logger.error("Invalid format in response", e);
            }
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(listener!=null) {
            // Negative codes are treated as local failures and positive ones as server failures
            // with the optional message. 0 is success, e.g. a result field of false on an HTTP 200
            // reaches onSearchError with 200.
            if (result < 0)
                listener.onSearchError(result, LocaleManager.getInstance().localize("local_error_message"));
            else if(result > 0) {
                StringBuilder text = new StringBuilder(LocaleManager.getInstance().localize("server_error_message"));
                if(!"".equals(errorMessage)) {
                    text.append('\n');
                    text.append(errorMessage);
                }
                listener.onSearchError(result, text.toString());
            }
            else
                listener.onSearchSucceeded();
        }
    }
}
