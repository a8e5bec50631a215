/*
 * Verifies a one-time activation code with the server. configure builds a GET that carries the
 * otpInput value and the stored tag session, and a RequestTask sends it and calls back onResponse.
 * The reply is read as a query string into a TextValueResult that holds the returned private key
 * on success. getScreen hands that result to the listener once onSuccess fires.
 */
package fr.valvaren.activation;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.ApiResponseParser;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextValueResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Activation code verification
 */
public class ActivationCodeVerifyTask extends ServerRequest {
    /**
     * Set in onResponse just before listener.onSuccess, so it stays null until a reply has been
     * handled.
     */
    private TextValueResult codeResult;

    public ActivationCodeVerifyTask(Context context, Operation operation) {
        super(context, operation);
    }

    @Override
    protected boolean configure(boolean waitDialog) {
        request = Request.create("GET");
        request.setUrl("/spad/spadclientactivationcodeverif.php");
        request.addAuthKeys();
        request.addDefaults();
        request.addParam("activationcode", owner.getInputValue("otpInput"));
        request.addParam("session", TagConfig.getInstance().getTagSession());

        // Without waitDialog the RequestTask gets a null dialog, and the request runs with no
        // progress UI.
        ProgressDialog progressDialog = null;
        if (waitDialog)
            progressDialog = AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("dialog_activation_code_progress_message"));
        executor = new RequestTask(progressDialog, this);

        return true;
    }

    @Override
    public void onResponse(Response response) {
        String contentType = response.getContentType();
        HashMap<String, String> params = new HashMap<>();
        // Only plain-text or HTML bodies are parsed; any other content type leaves params empty
        // before the lookups below.
        if (contentType.contains("text/plain") || contentType.contains("text/html")) {
            try {
                AppUtils.parseQueryString(response.getContentAsString(), params);
            } catch (UnsupportedEncodingException exception) {
                handleException(exception);
                return;
            }
        }

        String result = AppUtils.getParam("result", false, params);
        String message = AppUtils.getParam("message", false, params);
        String privateKey = AppUtils.getParam("privatekey", false, params);
        try {
            // parseResult decides success from the result parameter and may throw
            // OperationException, which goes to handleException instead of onSuccess.
            if (ApiResponseParser.parseResult(result))
                codeResult = new TextValueResult(privateKey, 0, message);
            else {
                // A failure with a null or empty server message falls back to the localized
                // generic error, so the failure result still carries text.
                if ("".equals(message) || message == null)
                    message = LocaleManager.getInstance().localize("server_error_message");
                codeResult = new TextValueResult(null, -1, message);
            }
            listener.onSuccess(this);
        }
        catch (OperationException exception) {
            handleException(exception);
        }
    }

    @Override
    public void onProgress(long done, long total) {
    }

    @Override
    public Result getScreen() {
        return codeResult;
    }
}
