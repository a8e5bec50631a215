/*
 * Fetches the transaction code history for the wallet's current currency and turns it into an
 * ItemListResult of TransactionCode entries. configure builds an authenticated GET and a
 * RequestTask. onResponse reads the query-string reply, whose message parameter carries a JSON
 * array of records on success. getScreen returns the list after listener.onSuccess.
 */
package fr.valvaren.billpay.history;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TransactionCode;
import app.config.WalletManager;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ItemListResult;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillHistoryTask extends ServerRequest {
    private static final Logger log = LoggerFactory.getLogger(BillHistoryTask.class);
    /**
     * Null until onResponse reaches its end, and it stays null when the reply had no result
     * parameter.
     */
    private ItemListResult history;

    public BillHistoryTask(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    protected boolean configure(boolean waitDialog) {
        request = Request.create("GET");
        request.setUrl("/spad/spadclienttransactioncodehisto.php");
        request.addAuthKeys();
        request.addDefaults();
        request.addParam("currency", WalletManager.getInstance().getCurrentCurrency().getCodeText());

        ProgressDialog progressDialog = null;
        if (waitDialog)
            progressDialog = AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("operation_in_progress_message"));
        executor = new RequestTask(progressDialog, this);

        return true;
    }

    @Override
    public void onResponse(Response response) {
        List<TransactionCode> records = new ArrayList<>();
        String result = null, message = null;

        HashMap<String, String> params = new HashMap<>();
        try {
            AppUtils.parseQueryString(response.getContentAsString(), params);
            result = AppUtils.getParam("result", false, params);
            message = AppUtils.getParam("message", true, params);
        } catch (UnsupportedEncodingException e) {
            // An encoding error is only logged, which leaves result null so the check below
            // reports the failure.
            log.error("Encoding anomaly: ", e);
        }

        // Without a result, the listener gets onFailure with the localized generic error, and
        // history is not built.
        if (result == null) {
            log.warn("Failed to parse result from request response");
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
            return;
        }

        // The comparison ignores case, so "ok" or "Ok" also count as success.
        if ("OK".equalsIgnoreCase(result)) {
            try {
                // The message is parsed as a JSON array. For example,
                // [{"brand":"X","amount":"10"}] yields one TransactionCode whose date,
                // transactioncode and shortcode come back from optString as empty strings.
                JSONArray transactions = new JSONArray(message);
                for (int i = 0; i < transactions.length(); ++ i) {
                    JSONObject item = transactions.getJSONObject(i);
                    records.add(new TransactionCode(
                            item.optString("brand"),
                            item.optString("amount"),
                            item.optString("date"),
                            item.optString("transactioncode"),
                            item.optString("shortcode")));
                }
            } catch (JSONException e) {
                log.error("JSON parsing failed: ", e);
                // Clearing drops the entries parsed before a malformed item, so a bad array gives
                // an empty list rather than a partial one. The code stays 0 because result was OK.
                records.clear();
            }

        }

        // Code 0 only for an OK result; onSuccess is always called, even for a non-OK result, which
        // produces an empty list carrying the server message.
        history = new ItemListResult("OK".equalsIgnoreCase(result) ? 0 : -1, message);
        log.trace("transaction codes: {}", records.size());
        history.setItems(records);
        listener.onSuccess(this);
    }

    @Override
    public void onProgress(long done, long total) {

    }

    @Override
    public Result getScreen() {
        return history;
    }
}
