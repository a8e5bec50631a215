/*
 * Loads the agent and merchant search categories from the server on a background thread and stores
 * them in the shared SearchManager singleton. doInBackground builds and sends a GET request, then
 * rebuilds the category list from the response's "data" object. It returns the stored list on
 * success and null on any failure, recording a localized or server-supplied message instead.
 * onPostExecute turns that null/non-null result into one of the two callback methods. The listener
 * gets no list, so it reads the categories back from SearchManager.
 */
package fr.vallaro.mwallet.search;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiResponseParser;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadCategoriesTask extends AsyncTask <Void, Integer, List<SearchManager.SearchCategory>>{

    private static final Logger logger = LoggerFactory.getLogger(LoadCategoriesTask.class);
    /**
     * Receives the outcome in onPostExecute; it is called without a null check, so the task must
     * be built with a non-null listener.
     */
    private CategoriesCallback listener;
    /**
     * Starts as the localized unknown-error text and is replaced only on the failure paths that
     * set it, so a JSON parse error still reports this default.
     */
    private String errorMessage;

    public LoadCategoriesTask(CategoriesCallback listener) {
        this.listener = listener;

        errorMessage = LocaleManager.getInstance().localize("unknown_error_message");
    }

    public interface CategoriesCallback {
        void onCategoriesLoaded();
        void onCategoriesError(String message);
    }

    @Override
    protected List<SearchManager.SearchCategory> doInBackground(Void... unused) {

        Request request = Request.create("GET");

        request.setUrl("/spad/spadsearchgettypes.php");
        request.addDefaults();
        // The private key from TagConfig goes in a query parameter next to the defaults that
        // addDefaults adds.
        request.addParam("privatekey", TagConfig.getInstance().getPrivateKey());

        logger.debug("Search get categories URL: {}", request);

        Response response = RequestTask.performRequest(request);


        if (ApiResponseParser.isSuccess(response)) { // Request send without error, but need to check the result
            // The shared list is emptied as soon as the HTTP call succeeds, before parsing, so a
            // later JSON error or server-reported failure leaves it empty rather than holding the
            // previous categories.
            SearchManager.getInstance().clearCategories();
            try {
                JSONObject json = new JSONObject(response.getContentAsString());

                if (ApiResponseParser.parseResultField(json)) {
                    JSONObject data = json.getJSONObject("data");

                    // Each key under "data" selects a category kind, and any other key is only
                    // logged.
                    Iterator<String> it = data.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if ("agentcategories".equals(key)) {
                            JSONObject agentCategories = data.getJSONObject(key);

                            Iterator<String> agtkeys = agentCategories.keys();
                            while (agtkeys.hasNext()) {
                                String agtkey = agtkeys.next();
                                // Inner keys are numeric ids as strings mapped to display names,
                                // e.g. {"3":"Shops"} becomes merchant or agent category 3 named
                                // "Shops". Duplicates of an existing type+id pair are dropped by
                                // addCategory.
                                SearchManager.getInstance().addCategory(SearchManager.SearchCategory.agentCategory(
                                        Integer.valueOf(agtkey),
                                        agentCategories.getString(agtkey)));
                            }

                        } else if ("merchantcategories".equals(key)) {
                            JSONObject merchantCategories = data.getJSONObject(key);

                            Iterator<String> mchtkeys = merchantCategories.keys();
                            while (mchtkeys.hasNext()) {
                                String mchtkey = mchtkeys.next();
                                SearchManager.getInstance().addCategory(SearchManager.SearchCategory.merchantCategory(
                                        Integer.valueOf(mchtkey),
                                        merchantCategories.getString(mchtkey)));
                            }

                        } else {
                            logger.debug("Unknown data key from server: {}", key);
                        }
                    }

                    logger.debug("Categories: {}", SearchManager.getInstance().getCategories().size());

                    // Returns SearchManager's unmodifiable view of the list; being non-null is
                    // what signals success to onPostExecute.
                    return SearchManager.getInstance().getCategories();

                } else {
                    String message = json.getString("message");

                    setErrorMessage(message);

                    logger.error("Error message: {}", message);
                }

            } catch (JSONException e) {
                logger.warn("Malformed reponse JSON", e);
            }
        } else {
            // Cannot initial the request, or something went wrong on the server :(
            if (ApiResponseParser.isFailure(response)) {
                // Neither success nor failure according to ApiResponseParser counts as a
                // server-side error.
                setErrorMessage(LocaleManager.getInstance().localize("local_error_message"));
            } else {
                setErrorMessage(LocaleManager.getInstance().localize("server_error_message"));
            }
        }

        // Reached on every failure path; null makes onPostExecute report errorMessage.
        return null;
    }

    @Override
    protected void onPostExecute(List<SearchManager.SearchCategory> result) {
        if (result == null) {
            listener.onCategoriesError(errorMessage);

        } else {
            listener.onCategoriesLoaded();
        }
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
