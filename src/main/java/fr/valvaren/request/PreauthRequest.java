/*
 * Pre-authorizes a payment with the one-time token from the owning operation's "paymentToken"
 * input. An accepted reply yields either a value screen, when data contains "preauth", or a
 * confirmation screen with amount, merchant and confirmation mode. The confirmation branch also
 * stores the tag session id that PaymentRequest later sends. A refused result still reaches
 * onSuccess, with a confirmation screen holding code -1 and a message. getScreen prefers the
 * preauth screen when both screens are set.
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
import fr.valvaren.result.LabeledResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server request for payment pre-authorization.
 */
public class PreauthRequest extends ServerRequest {

    private static final Logger log = LoggerFactory.getLogger(PreauthRequest.class);

    /**
     * Set only when the accepted reply contains "preauth".
     */
    private ValueResult preauthScreen;
    /**
     * Set when the reply has no "preauth", or when the result is refused.
     */
    private LabeledResult confirmationScreen;

    public PreauthRequest(Context context, Operation operation) {
        super(context, operation);
    }

    @Override
    public void onResponse(Response response) {
        if (!checkResponse(response)) {
            return;
        }

        try {
            if (ApiResponseParser.parseResult(result)) {
                // "confirmationMode" is required in both branches, although only the confirmation
                // screen uses it; without it JSONException ends in onFailure.
                String mode = data.getString("confirmationMode");

                if (!data.has("preauth")) {
                    String amount = data.getString("amount");
                    String merchant = data.getString("merchantName");
                    String tagSession = data.getString("tagSessionId");

                    // Stores the session id so the following payment request can send it as
                    // "tagsessionid".
                    TagConfig.getInstance().setTagSession(tagSession);
                    log.debug("TagIdSession value decoded");

                    // The confirmation screen always gets code 0 here, not the server's code,
                    // while the preauth branch keeps the server code.
                    confirmationScreen = new LabeledResult(data.optString("keyboard"), 0,message);
                    confirmationScreen.setDescription(amount);
                    confirmationScreen.setCode(merchant);
                    confirmationScreen.setLabel(mode);
                } else {
                    String preauth = data.getString("preauth");
                    preauthScreen = new ValueResult(preauth, code, message);
                }
            } else {
                log.trace("request result not OK: {}", this.result);
                // Falls back to a localized payment alert when the server message is null or has
                // no text.
                String useMessage = (AppUtils.hasText(message) ? message :
                        LocaleManager.getInstance().localize("paymentalertmessage"));
                confirmationScreen = new LabeledResult(-1, useMessage);
            }
            listener.onSuccess(this);
        } catch (OperationException | JSONException e) {
            handleException(e);
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        // There is no loading progress here.
    }

    @Override
    protected boolean configure(boolean showDialog) {
        request = new ApiRequest();
        request.setUrl("/spad/Payment/preauth.json");
        request.addParam("otp", owner.getInputValue("paymentToken"));

        ProgressDialog progress = null;
        if (showDialog) {
            progress = AppUtils.createProgressDialog(this.context, LocaleManager.getInstance().localize("operation_in_progress_message"));
        }
        executor = new RequestTask(progress, this);
        return true;
    }

    @Override
    public Result getScreen() {
        if (preauthScreen != null) {
            return preauthScreen;
        }
        return confirmationScreen;
    }
}
