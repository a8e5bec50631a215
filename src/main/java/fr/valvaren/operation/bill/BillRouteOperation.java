/*
 * Fetches an arbitrary bill route URL supplied by the caller and wraps the reply as a JsonResult.
 * configure picks the request style by server version: below 50 it uses a plain GET with auth keys
 * and defaults, otherwise an ApiRequest. In both cases the request targets the stored URL.
 * onResponse turns a successful reply into the raw data with code 0, and a failed one into a
 * localized message with code -1.
 */
package fr.valvaren.operation.bill;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.JsonResult;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillRouteOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(BillRouteOperation.class);
    private JsonResult result2;
    private String url;

    public BillRouteOperation(String url, Context context, Operation owner) {
        super(context, owner);
        this.url = url;
    }


    @Override
    protected boolean configure(boolean showProgress) {
        // A null or blank URL means nothing is sent, so configure reports false.
        if (!AppUtils.hasText(url)) {
            LOG.error("Bill generic route request URL is empty");
            return false;
        }
        // Servers older than version 50 get a plain GET request
        if (AppUtils.getServerVersion() < 50) {
            // The chained assignment stores the GET request in the inherited field while the local
            // variable keeps its Request type; auth keys and defaults are added only on this
            // legacy path.
            Request legacyRequest = request = Request.create("GET");
            legacyRequest.addAuthKeys();
            legacyRequest.addDefaults();
        } else {
            request = new ApiRequest();
        }
        // Applied after either branch, so both request styles target the same URL.
        request.setUrl(url);
        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("billpasscodeprogresstitle")) :
                null;
        executor = new RequestTask(dialog, this);
        return true;
    }

    @Override
    public void onProgress(long sent, long total) { }

    @Override
    public void onResponse(Response response) {
        if (checkResponse(response)) {
            try {
                // Success passes the whole data object through with code 0 and no message.
                if (ApiResponseParser.parseResult(result)) {
                    result2 = new JsonResult(data, 0, null);
                } else {
                    String message = this.message;
                    // The message is replaced by its localized form only when localize returns a
                    // different string.
                    if (!message.equals(LocaleManager.getInstance().localize(message))) {
                        message = LocaleManager.getInstance().localize(message);
                    }
                    // Failure carries no data, code -1 and the possibly localized server message.
                    result2 = new JsonResult(null, -1, message);
                }
                listener.onSuccess(this);
            } catch (OperationException e) {
                handleException(e);
            }
        }
    }

    @Override
    public Result getScreen() {
        return result2;
    }
}
