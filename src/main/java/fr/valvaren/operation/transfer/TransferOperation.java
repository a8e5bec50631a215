/*
 * Sends a transfer of an amount to one recipient through the client transfer endpoint and produces
 * a ValueResult holding the ticket from the reply. configure collects the amount, recipient and
 * PIN inputs plus the token kept in TagConfig. It builds the request and RequestTask, returning
 * false when no amount is available. onResponse handles either the structured reply fields or a
 * query-string body and records transferResult for getScreen. It also hands any new token back to
 * TagConfig, so the next transfer sends it.
 */
package fr.valvaren.operation.transfer;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.payment.input.AmountInput;
import app.payment.input.Input;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transfer funds to one recipient
 */
public class TransferOperation extends ServerRequest {
    private static Logger log = LoggerFactory.getLogger(TransferOperation.class);

    /**
     * Replaced on every reply that parses. It is null before the first one and left unchanged when
     * parseResult throws.
     */
    private ValueResult transferResult = null;

    public TransferOperation(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    public void onProgress(long transferred, long total) {
    }

    @Override
    public void onResponse(Response response) {
        // Only replies that checkResponse accepts are handled; others end here without a listener
        // call.
        if (checkResponse(response)) {
            String rawResult;
            int code;
            String rawMessage;
            String value;
            parseResponse();
            // A non-null response after parseResponse means the structured result, code and
            // message fields are used.
            if (this.response != null) {
                rawResult = this.result;
                code = this.code;
                rawMessage = this.message;
                // Without a data object there is no ticket, and the stored token is left as it
                // was.
                if (this.data != null) {
                    value = this.data.optString("ticket");
                    // Chains tokens across requests: this value is sent back as "token" by the
                    // next configure call.
                    TagConfig.getInstance().setLogoUrl(this.data.optString("token"));
                }
                else {
                    value = null;
                }
            }
            else {
                // A body such as result=OK&ticket=T1 gives value "T1" with code 0. Here the code
                // does not reflect the result.
                Map<String, String> json = new HashMap<>();
                try {
                    AppUtils.parseQueryString(response.getContentAsString(), json);
                    rawResult = AppUtils.getParam("result", false, json);
                    rawMessage = AppUtils.getParam("message", false, json);
                    value = AppUtils.getParam("ticket", false, json);
                    code = 0;
                }
                catch (UnsupportedEncodingException e) {
                    log.warn("Error during legacy request parsing: ", e);
                    int rc = -1;
                    // An encoding error falls back to result "KO" and code -1, so it follows the
                    // normal parse path below.
                    rawResult = "KO";
                    rawMessage = "errorserver";
                    value = null;
                    code = rc;
                }
            }
            try {
                boolean result = ApiResponseParser.parseResult(rawResult);
                // A false result keeps the code and message but drops the ticket; both branches
                // report onSuccess.
                if (result) {
                    this.transferResult = new ValueResult(value, code, rawMessage);
                    this.listener.onSuccess(this);
                }
                else {
                    this.transferResult = new ValueResult(null, code, rawMessage);
                    this.listener.onSuccess(this);
                }
            }
            catch (OperationException e) {
                // Only a result string that parseResult rejects leads to onFailure, reported with
                // code -1 and a localized server error.
                log.error("Operation failed: {}", e);

                int rc = -1;
                LocaleManager localeManager = LocaleManager.getInstance();
                this.listener.onFailure(this, rc, localeManager.localize("server_error_message"));
            }
        }
    }

    // Locked to this URL
    @Override
    protected boolean configure(boolean interactive) {

        // Extract details from the owner input object
        Amount amount = null;
        // findInput may return something that is not an AmountInput. That case is traced and
        // treated as no amount.
        Input input = this.owner.findInput("transferAmount");
        if (input instanceof AmountInput) {
            AmountInput amountInput = (AmountInput)input;
            amount = amountInput.getAmount();
        }
        else {
            log.trace("Input for amount is not an AmountInput: {}", input);
        }

        // Assemble request
        if (amount != null) {
            // Reached only with an amount; otherwise request and executor are not built here and
            // false is returned.
            this.request = AppUtils.createApiRequest();
            this.request.setUrl("/spad/spadclienttransfer.php");
            this.request.addDefaults();
            this.request.addAuthKeys();

            // Amount and currency both come from the same Amount object.
            this.request.addParam("amount", amount.getAmount().toString());
            this.request.addParam("currency", amount.getCurrency().getCodeText());
            this.request.addParam("recipient", this.owner.getInputValue("transferRecipient"));
            this.request.addParam("pincode", this.owner.getInputValue("transferPinCode"));
            this.request.addParam("token", TagConfig.getInstance().getLogoUrl());


            ProgressDialog progressDialog;
            // Non-interactive runs pass a null dialog to RequestTask, so nothing is shown while
            // the request runs.
            if (interactive) {
                progressDialog = new ProgressDialog(this.context);
                progressDialog
                        .setMessage(LocaleManager.getInstance().localize("atoapasscodeprogressmessage"));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            else {
                progressDialog = null;
            }

            this.executor = new RequestTask(progressDialog, this);

            return true;
        }

        // Nothing else to do
        log.warn("No amount found in this transaction, can't continue");

        return false;
    }

    @Override
    public Result getScreen() {
        return this.transferResult;
    }
}
