/*
 * Requests a transaction code pre-authorization for the owner's amount and acceptor code, and
 * returns an ImageResult holding the keyboard and encoded preauth data. configure needs an amount
 * input and always targets CodeGeneration/preauth.json, without the passcode or token that
 * TransactionCodeOperation sends. onResponse stores a result for both successful and unsuccessful
 * replies, and calls listener.onFailure with code -1 when parsing throws.
 */
package fr.valvaren.operation.transactioncode2;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionCodePreauthOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(TransactionCodePreauthOperation.class);
    private ImageResult preauthResult;

    public TransactionCodePreauthOperation(Context context, Operation owner) {
        super(context, owner);
    }



    @Override
    protected boolean configure(boolean showProgress) {
        // Ensure that we have all the required elements to make the request
        Amount amount = AppUtils.getAmountInput(owner, "transactionCodeAmount");
        // Without an amount configure returns false and no executor is created.
        if (amount == null) {
            LOG.warn("No amount found in this transaction, can't continue");
            return false;
        }

        // Configure the request
        request = new ApiRequest();
        // One endpoint for every server version, unlike the version switch in
        // TransactionCodeOperation.
        request.setUrl("/spad/CodeGeneration/preauth.json");
        request.addParam("amount", amount.getAmount().toString());
        request.addParam("currency", amount.getCurrency().getCodeText());
        request.addParam("code", owner.getInputValue("transactionCodeAcceptorCode"));

        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("operation_in_progress_message")) :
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
                // Read the server response
                String encoded, keyboard;
                if (ApiResponseParser.parseResult(result)) {
                    // getString throws JSONException if "preauth" or "keyboard" is missing, which
                    // leads to the onFailure branch.
                    encoded = data.getString("preauth");
                    keyboard = data.getString("keyboard");
                    // The third argument holds the encoded preauth on success but the server
                    // message on failure, where the keyboard is null.
                    preauthResult = new ImageResult(keyboard, code, encoded);
                } else {
                    // Show non-confirmed result
                    preauthResult = new ImageResult(null, code, message);
                }

                listener.onSuccess(this);
            } catch (OperationException | JSONException e) {
                // Bad request, communication failed we cannot use this response
                LOG.warn("Server response malformed: ", e);
                // Both OperationException and JSONException end here with code -1 and the
                // localized server error.
                listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
            }
        }
    }

    @Override
    public Result getScreen() {
        // Null until an accepted response has been parsed.
        return preauthResult;
    }
}
