/*
 * Executes a payment by sending the passcode entered in the owning operation and the tag session
 * id stored by an earlier pre-authorization, then exposes the returned ticket through getScreen.
 * Both outcomes of the server's result reach onSuccess with a ValueResult. Only a response that
 * checkResponse rejects, or a missing ticket, goes to onFailure.
 */
package fr.valvaren.request;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server request for payment execution.
 */
public class PaymentRequest extends ServerRequest {

    private static final Logger log = LoggerFactory.getLogger(PaymentRequest.class);

    private ValueResult ticketScreen;

    public PaymentRequest(Context context, Operation operation) {
        super(context, operation);
    }

    @Override
    public void onResponse(Response response) {
        if (!checkResponse(response)) {
            return;
        }

        try {
            String ticket = null;
            // When the result is not OK the ticket stays null, but the screen still carries the
            // server code and message, so the refusal is shown through the screen rather than
            // through onFailure.
            if (ApiResponseParser.parseResult(result)) {
                // An OK result without "ticket" throws JSONException, which handleException turns
                // into onFailure.
                ticket = data.getString("ticket");
            }
            ticketScreen = new ValueResult(ticket, code, message);
            listener.onSuccess(this);
        } catch (OperationException | JSONException e) {
            handleException(e);
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        // No loading progress expected here.
    }

    @Override
    protected boolean configure(boolean showDialog) {
        request = new ApiRequest();
        // The passcode must already be entered in the owning operation, which the two-argument
        // constructor supplies.
        String pin = owner.getInputValue("paymentPasscode");

        request.setUrl("/spad/Payment/execute.json");
        request.addParam("pincode", pin);
        request.addParam("tagsessionid", TagConfig.getInstance().getTagSession());

        ProgressDialog progress = null;
        if (showDialog) {
            // A passcode equal to "cancel", ignoring case, shows the cancellation message instead
            // of the usual payment progress text.
            progress = AppUtils.createProgressDialog(context, (("cancel".equalsIgnoreCase(pin)) ?
                    LocaleManager.getInstance().localize("cancellation_in_progress_message") :
                    LocaleManager.getInstance().localize("paymentpasscodeprogressmessage")));
        }
        executor = new RequestTask(progress, this);
        return true;
    }

    @Override
    public Result getScreen() {
        return ticketScreen;
    }
}
