/*
 * Executes a transaction code request for an amount, acceptor code and passcode taken from the
 * owner's inputs. It returns the server's ticket as a ValueResult. The value held by TagConfig's
 * logo URL is sent as "token", and the token in each successful reply is written back there, so
 * consecutive calls share that state. The endpoint depends on the server version, and parse
 * failures go straight to listener.onFailure.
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
import app.config.TagConfig;

import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionCodeOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(TransactionCodeOperation.class);
    private ValueResult codeResult;

    public TransactionCodeOperation(Context context, Operation owner) {
        super(context, owner);
    }



    @Override
    protected boolean configure(boolean showProgress) {
        // Ensure that we have all the required elements to make the request
        Amount amount = AppUtils.getAmountInput(owner, "transactionCodeAmount");
        // AppUtils.getAmountInput reads the "transactionCodeAmount" input; without an amount
        // nothing is built and false is returned.
        if (amount == null) {
            LOG.warn("No amount found in this transaction, can't continue");
            return false;
        }

        request = new ApiRequest();
        // For example, server version 50 uses the PHP endpoint, while 51 or higher uses
        // CodeGeneration/execute.json.
        request.setUrl(AppUtils.getServerVersion() < 51 ?
                "/spad/spadclienttransactioncode.php" :
                "/spad/CodeGeneration/execute.json");
        request.addParam("amount", amount.getAmount().toString());
        request.addParam("currency", amount.getCurrency().getCodeText());
        request.addParam("code", owner.getInputValue("transactionCodeAcceptorCode"));
        request.addParam("pincode", owner.getInputValue("transactionCodePasscode"));
        // Sends the value previously stored from the last reply's "token" field.
        request.addParam("token", TagConfig.getInstance().getLogoUrl());

        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("codepasscodeprogressmessage")) :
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
                // Read the ticket from the response
                String ticket = null;
                // optString returns an empty string for a missing ticket rather than throwing, so
                // the ticket is null only when parsing fails or data is absent.
                if (ApiResponseParser.parseResult(result)) {
                    if (data != null) {
                        ticket = data.optString("ticket");
                        // Store the token sent back by the server
                        TagConfig.getInstance().setLogoUrl(data.optString("token"));
                    }
                }
                this.codeResult = new ValueResult(ticket, code, message);

                listener.onSuccess(this);
            } catch (OperationException e) {
                // Bad request, communication failed we cannot use this response
                LOG.warn("Failed to understand request result: {}", result);
                // Unlike the bill operations, this reports failure directly to the listener with
                // code -1 and a localized server error, instead of calling handleException.
                listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
            }
        }
    }

    @Override
    public Result getScreen() {
        return codeResult;
    }
}
