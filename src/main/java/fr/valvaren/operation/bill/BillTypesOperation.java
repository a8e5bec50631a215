/*
 * Downloads the list of bill issuers and builds an EntryListResult of provider categories
 * (entries) and service providers (details). onResponse creates a fresh result, then hands the
 * "billIssuersList" array to parseCategoryArray. From there parseCategories reads each element as
 * a map of category names, and parseProviders reads each category's providers. All three parsers
 * write into the shared categories field, so they must only run after onResponse has created it. A
 * JSONException inside one array element drops only that element, while a missing list sends the
 * whole response to handleException.
 */
package fr.valvaren.operation.bill;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.EntryListResult;
import fr.valvaren.result.Result;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillTypesOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(BillTypesOperation.class);

    /**
     * Shared by the parse methods, which assume it is not null; it is recreated on each accepted
     * response.
     */
    private EntryListResult categories;

    public BillTypesOperation(Context context, Operation owner) {
        super(context, owner);
    }


    /**
     * Each key is a category name whose value holds providers; for example {"Water": {"12":
     * {...}}} yields category "Water" with provider 12.
     */
    private void parseCategories(JSONObject categories) throws JSONException {
        // Parse a list of categories
        for (Iterator<String> iter = categories.keys(); iter.hasNext();) {
            String key = iter.next();
            LOG.trace("-- Bill Category {}", key);

            // Parse the category record
            ServiceProviderCategory category = new ServiceProviderCategory(key);
            // A value that is neither an object nor an array leaves the category without
            // providers, but it is still added below.
            if (categories.get(key) instanceof JSONObject) {
                // This category represents a list of providers
                parseProviders(category, categories.getJSONObject(key));
            } else if (categories.get(key) instanceof JSONArray) {
                // This category represents an array of list of providers
                JSONArray providerList = categories.getJSONArray(key);
                for (int i = 0; i < providerList.length(); i++) {
                    LOG.trace("-- Inner array result #{}", i);
                    parseProviders(category, providerList.getJSONObject(i));
                }
            }

            // Add the provider category to the compound response, unless addDetail already did
            if (!this.categories.getEntries().contains(category)) {
                this.categories.addEntry(category);
            }
        }
        LOG.debug("-- Bill categories {}", this.categories.getEntries().size());
    }

    /**
     * Each key is a provider id parsed with Integer.valueOf, and each value must be an object,
     * otherwise getJSONObject throws JSONException.
     */
    private void parseProviders(ServiceProviderCategory category, JSONObject providerCategory) throws JSONException {
        // Parse a list of providers
        for (Iterator<String> iter2 = providerCategory.keys(); iter2.hasNext();) {
            String id = iter2.next();
            LOG.trace("--- Service provider ID {}", id);

            JSONObject providerRecord = providerCategory.getJSONObject(id);

            // Parse the provider's record
            ServiceProvider provider = new ServiceProvider(
                    Integer.valueOf(id),
                    providerRecord.optString("name"),
                    providerRecord.optString("label")
            );
            // Both flags default to false when absent, leaving the provider enabled and
            // reversible.
            if (providerRecord.optBoolean("skipBillAmount", false)) {
                provider.disable();
            }
            if (providerRecord.optBoolean("skipBillId", false)) {
                provider.markIrreversible();
            }
            // optString yields an empty string for any absent field, so these setters never
            // receive null from here.
            provider.setFormat(providerRecord.optString("formatID"));
            provider.setUsage(providerRecord.optString("usageURL"));
            provider.setLogo(providerRecord.optString("logoURI"));
            provider.setCategory(category);

            // Add the provider to the categorized response
            categories.addDetail(provider);
            LOG.debug("-- Added service provider {}", provider);
        }
        LOG.debug("-- Service providers {}", categories.getDetails().size());
    }

    /**
     * An element that fails to parse is skipped and the loop continues; details already added by
     * addDetail before the failure remain in the result.
     */
    private void parseCategoryArray(JSONArray array) {
        // Detect a list of provider categories
        for (int i = 0; i < array.length(); i++) {
            LOG.trace("- Array result #{}", i);
            try {
                // Parse the categories into the response
                parseCategories(array.getJSONObject(i));
            } catch (JSONException e) {
                // This is not a JSON object, continue searching...
                LOG.debug("Failed to parse a provider at index {}: ", i, e);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        if (checkResponse(response)) {
            try {
                // Created before parseResult, so an unsuccessful reply still produces an empty
                // list carrying the code and message.
                categories = new EntryListResult(code, message);
                if (ApiResponseParser.parseResult(result)) {
                    // getJSONArray throws JSONException when "billIssuersList" is missing, which
                    // leads to handleException instead of onSuccess.
                    parseCategoryArray(data.getJSONArray("billIssuersList"));
                }
                listener.onSuccess(this);
            } catch (JSONException | OperationException e) {
                // Bad request, communication failed we cannot use this response
                LOG.warn("Failed to read server response: ", e);
                handleException(e);
            }
        }
    }

    @Override
    public void onProgress(long sent, long total) { }

    @Override
    protected boolean configure(boolean showProgress) {
        request = new ApiRequest();
        request.setUrl("/spad/spadclientbillgettypes.php");
        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("dialog_bill_gettypes_message")) :
                null;
        executor = new RequestTask(dialog, this);
        return true;
    }

    @Override
    public Result getScreen() {
        return categories;
    }
}
