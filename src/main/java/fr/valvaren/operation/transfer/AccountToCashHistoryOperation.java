/*
 * Fetches the client's account-to-cash transfer history and converts it into a TransferListResult.
 * configure prepares a GET request to the history endpoint, and the RequestTask delivers the reply
 * to onResponse. onResponse reads a query-string body whose "result" gives the status and whose
 * "message" holds, on success, a JSON array of transfer objects. Each object becomes a
 * RecipientManager.ContactInfo entry, stored in historyResult and exposed by getScreen before the
 * listener's onSuccess. A missing result or malformed JSON ends in onFailure instead.
 */
package fr.valvaren.operation.transfer;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.AppUtils;

import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TransferListResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get the current client's transfer history in the account-to-cash direction
 */
public class AccountToCashHistoryOperation extends ServerRequest {
    private final static Logger log = LoggerFactory.getLogger(AccountToCashHistoryOperation.class);

    private TransferListResult historyResult;

    public AccountToCashHistoryOperation(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    public void onProgress(long transferred, long total) {
    }

    @Override
    public void onResponse(Response response) {
        // Stays empty when the result is not OK, so a refused request still yields a result with
        // no transfers.
        List<RecipientManager.ContactInfo> transfers = new ArrayList<>();

        Map<String, String> json = new HashMap<>();
        String rawResult = null;
        String rawMessage = null;
        // No checkResponse call precedes this parsing, so every response reaching this method is
        // parsed.
        try {
            AppUtils.parseQueryString(response.getContentAsString(), json);
            String parsedResult = AppUtils.getParam("result", false, json);
            rawMessage = AppUtils.getParam("message", true, json);
            // rawResult is assigned only after both reads succeed, so an encoding failure leaves
            // it null and triggers the bail-out below.
            rawResult = parsedResult;
        }
        catch (UnsupportedEncodingException e) {
            log.error("Encoding anomaly: ", e);
        }

        // Bail out on error
        if (rawResult == null) {
            log.warn("Failed to parse result from request response");
            LocaleManager localeManager = LocaleManager.getInstance();
            this.listener.onFailure(this, -1, localeManager.localize("server_error_message"));
            return;
        }

        // Record all the transfers
        int code = -1;
        // Any result other than OK keeps code -1 and skips JSON parsing; the message then goes
        // into the result as plain text. The comparison ignores case, so "ok" also matches.
        if ("OK".equalsIgnoreCase(rawResult)) {
            code = 0;
            try {
                // On OK the message must be a JSON array of objects. For example,
                // [{"code":"A1","amount":"20"}] yields one entry with bic "A1" and iban "20".
                JSONArray historyArray = new JSONArray(rawMessage);
                for (int tot=historyArray.length(), i=0; i<tot; i++) {
                    JSONObject transferJSON = historyArray.getJSONObject(i);
                    Iterator<String> itr = transferJSON.keys();

                    RecipientManager.ContactInfo contactInfo = new RecipientManager.ContactInfo();

                    // Keys are mapped onto ContactInfo setters as they stand: code to bic, date to
                    // name, amount to iban, label to addressIgnored, recipient to email, and ref
                    // to surname. Any other key is only traced.
                    while (itr.hasNext()) {
                        String key = itr.next();
                        switch (key) {
                            case "code":
                                contactInfo.setBic(transferJSON.getString(key));
                                break;

                            case "date":
                                contactInfo.setName(transferJSON.getString(key));
                                break;

                            case "amount":
                                contactInfo.setIban(transferJSON.getString(key));
                                break;

                            case "label":
                                contactInfo.setAddressIgnored(transferJSON.getString(key));
                                break;

                            case "recipient":
                                contactInfo.setEmail(transferJSON.getString(key));
                                break;

                            case "ref":
                                contactInfo.setSurname(transferJSON.getString(key));
                                break;

                            default:
                                log.trace("Unknown property: {}", key);
                                break;
                        }
                    }

                    transfers.add(contactInfo);
                }
            }
            catch (JSONException e) {
                // A JSONException from the array, from an element that is not an object or from a
                // field read aborts the whole list. It reports onFailure with code -1, so no
                // partial history is returned.
                log.error("JSON content anomaly: ", e);
                LocaleManager localeManager = LocaleManager.getInstance();
                this.listener.onFailure(this, -1, localeManager.localize("errorserver"));
                return;
            }
        }

        // Build the result
        this.historyResult = new TransferListResult(code, rawMessage);
        this.historyResult.setTransfers(transfers);

        this.listener.onSuccess(this);
    }

    // Locked to this URL
    @Override
    protected boolean configure(boolean interactive) {
        // A GET request carrying only the auth and default parameters; no user input is sent.
        this.request = Request.create("GET");
        this.request.setUrl("/spad/spadclientaccounttocashhisto.php");
        this.request.addAuthKeys();
        this.request.addDefaults();

        ProgressDialog progressDialog;
        if (interactive) {
            progressDialog = AppUtils.createProgressDialog(
                    this.context,
                    LocaleManager.getInstance().localize("operation_in_progress_message"));
        }
        else {
            progressDialog = null;
        }

        this.executor = new RequestTask(progressDialog, this);

        // Always true, as nothing from the owner is needed to build the request.
        return true;
    }

    @Override
    public Result getScreen() {
        return this.historyResult;
    }
}
