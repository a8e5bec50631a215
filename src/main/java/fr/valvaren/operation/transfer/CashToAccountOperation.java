/*
 * Submits a cash-to-account transfer code and reference and wraps the returned ticket in a
 * TextResult. configure builds a GET request from the owner's "atocTransferCode" and
 * "atocTransferReference" inputs plus the wallet's current currency code. It then attaches a
 * RequestTask that calls onResponse. onResponse reads only the query-string format, sets
 * ticketResult for getScreen and then notifies the listener.
 */
package fr.valvaren.operation.transfer;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.WalletManager;
import app.recipient.AppUtils;

import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Operation: cash to account transfers
 */
public class CashToAccountOperation extends ServerRequest {
    /**
     * Null until an accepted reply has been parsed.
     */
    private TextResult ticketResult;

    public CashToAccountOperation(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    public void onProgress(long transferred, long total) {
    }

    @Override
    public void onResponse(Response response) {
        // Responses that checkResponse rejects produce no result and no listener call here.
        if (checkResponse(response)) {
            int code;

            Map<String, String> json = new HashMap<>();
            try {
                AppUtils.parseQueryString(response.getContentAsString(), json);

                String rawResult = AppUtils.getParam("result", false, json);
                String rawMessage = AppUtils.getParam("message", false, json);
                String ticket = AppUtils.getParam("ticket", false, json);

                // An OK result, compared ignoring case, gives code 0. Anything else, including a
                // null result, gives -1, and onSuccess fires either way.
                if ("OK".equalsIgnoreCase(rawResult)) {
                    code = 0;
                }
                else {
                    code = -1;
                }
                // The ticket is kept even when the result is not OK.
                this.ticketResult = new TextResult(ticket, code, rawMessage);
                this.listener.onSuccess(this);
            }
            catch (UnsupportedEncodingException e) {
                LocaleManager localeManager = LocaleManager.getInstance();
                this.listener.onFailure(this, -1, localeManager.localize("server_error_message"));
            }
        }
    }

    // Locked to this URL
    @Override
    protected boolean configure(boolean interactive) {
        this.request = Request.create("GET");
        this.request.setUrl("/spad/spadclientcashtoaccount.php");

        this.request.addParam("code", this.owner.getInputValue("atocTransferCode"));
        this.request.addParam("reference", this.owner.getInputValue("atocTransferReference"));
        // The currency comes from the wallet's current selection rather than from any owner input.
        this.request.addParam("currency", WalletManager.getInstance().getCurrentCurrency().getCodeText());
        this.request.addAuthKeys();
        this.request.addDefaults();

        ProgressDialog progressDialog;
        if (interactive) {
            progressDialog = AppUtils.createProgressDialog(
                    this.context,
                    LocaleManager.getInstance().localize("cancellation_in_progress_message"));
        }
        else {
            progressDialog = null;
        }

        this.executor = new RequestTask(progressDialog, this);

        // Always true, because the inputs are sent as read, without checks.
        return true;
    }

    @Override
    public Result getScreen() {
        return this.ticketResult;
    }
}
