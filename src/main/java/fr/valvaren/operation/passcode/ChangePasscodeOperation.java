/*
 * Sends the current PIN and the new passcode to the passcode-change endpoint and turns the reply
 * into a boolean result. configure builds the request from the owner's "currentPin" and "newPin"
 * inputs, together with a RequestTask that calls back into onResponse. onResponse fills
 * passcodeResult, which getScreen returns, and then notifies the listener.
 */
package fr.valvaren.operation.passcode;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.operation.pincode.ChangePinCodeOperation;
import fr.valvaren.pincode.PincodeConfirmOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.BooleanResult;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation: change the current passcode
 */
public class ChangePasscodeOperation extends ServerRequest {
    private final static Logger log = LoggerFactory.getLogger(PincodeConfirmOperation.class);

    /**
     * Set only in onResponse when parseResult succeeds, so getScreen returns null until then.
     */
    private BooleanResult passcodeResult;

    public ChangePasscodeOperation(Context context, ChangePinCodeOperation owner) {
        super(context, owner);
    }

    @Override
    public void onProgress(long transferred, long total) {
    }

    @Override
    public void onResponse(Response response) {
        // Replies that checkResponse rejects are dropped here, and this method calls no listener
        // for them.
        if (checkResponse(response)) {
            parseResponse();

            String rawResult;
            String rawMessage;
            int code;
            // After parseResponse, a non-null response field selects the structured result, code
            // and message fields. Otherwise the body is read as a query string such as
            // result=OK&message=done, with code fixed at 0.
            if (this.response != null) {
                rawResult = this.result;
                code = this.code;
                rawMessage = this.message;
            }
            else {
                Map<String, String> json = new HashMap<>();
                try {
                    AppUtils.parseQueryString(response.getContentAsString(), json);
                    rawResult = AppUtils.getParam("result", false, json);
                    rawMessage = AppUtils.getParam("message", false, json);
                    code = 0;
                }
                catch (UnsupportedEncodingException e) {
                    log.warn("Error during legacy request parsing: ", e);
                    // An unreadable body is mapped to result "KO" with code -1, so it still goes
                    // through parseResult below.
                    rawResult = "KO";
                    rawMessage = "errorserver";
                    code = -1;
                }
            }
            try {
                // parseResult may throw OperationException for a result string it rejects. That
                // path reports onFailure with code -1 instead of building a result.
                boolean result = ApiResponseParser.parseResult(rawResult);
                // A false result is still delivered through onSuccess, so callers must read the
                // boolean from the result.
                this.passcodeResult = new BooleanResult(result, code, rawMessage);
                this.listener.onSuccess(this);
            }
            catch (OperationException e) {
                log.error("Operation failed: {}", e);

                LocaleManager localeManager = LocaleManager.getInstance();
                int rc = -1;
                this.listener.onFailure(this, rc, localeManager.localize("server_error_message"));
            }
        }
    }

    // Locked to this URL
    @Override
    protected boolean configure(boolean interactive) {
        boolean success = true;

        this.request = AppUtils.createApiRequest();
        request.setUrl("/spad/spadchangepasscode.php");
        request.addAuthKeys();
        request.addDefaults();
        request.addParam("pincode", this.owner.getInputValue("currentPin"));
        request.addParam("newpasscode", this.owner.getInputValue("newPin"));

        ProgressDialog progressDialog;
        // Interactive calls get an indeterminate, non-cancelable dialog; otherwise RequestTask
        // receives a null dialog.
        if (interactive) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(LocaleManager.getInstance().localize(
                    "passcodenewconfirmprogressmessage"));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        else {
            progressDialog = null;
        }

        this.executor = new RequestTask(progressDialog, this);

        // Always true, because no input is checked before the request is built.
        return success;
    }

    @Override
    public Result getScreen() {
        return this.passcodeResult;
    }
}
