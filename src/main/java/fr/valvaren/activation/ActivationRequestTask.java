/*
 * Requests an app activation from the server. configure POSTs the stored public key, phone number,
 * ISO country code, the pincodeInput value and the session, and the RequestTask calls back
 * onResponse. The reply arrives either as a query string or as JSON read into inherited fields.
 * Both paths store a new session on success and build a CountResult that getScreen returns once
 * listener.onSuccess runs. The JSON path also updates the stored pa and pi values and the platform
 * version in TagConfig.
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
import fr.valvaren.result.CountResult;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class ActivationRequestTask extends ServerRequest {
    /**
     * Filled by one of the two parse methods just before listener.onSuccess, and null before that.
     */
    private CountResult activationResult;

    public ActivationRequestTask(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    public void onResponse(Response response) {
        // When checkResponse fails, nothing is parsed here. If the inherited response field is
        // still null after the check, the plain-text format is used.
        if (checkResponse(response)) {
            if (this.response == null)
                parsePlainTextResponse(response);
            else
                parseJsonResponse();
        }
    }

    @Override
    public void onProgress(long done, long total) {

    }

    @Override
    protected boolean configure(boolean waitDialog) {
        request = Request.create("POST");
        request.setUrl("/spad/spadclientgetactivationcode.php");
        request.addDefaults();
        request.addParam("publickey", TagConfig.getInstance().getPublicKey());
        request.addParam("phonenumber", TagConfig.getInstance().getPhoneNumber());
        request.addParam("country", TagConfig.getInstance().getIsoCountryCode());
        request.addParam("pincode", owner.getInputValue("pincodeInput"));
        request.addParam("session", TagConfig.getInstance().getTagSession());

        ProgressDialog progressDialog = null;
        if (waitDialog)
            progressDialog = AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("activation_app_activating_message"));
        executor = new RequestTask(progressDialog, this);

        return true;
    }

    @Override
    public Result getScreen() {
        return activationResult;
    }

    private void parseJsonResponse() {
        try {
            // optInt keeps the currently stored version when the reply has no pa or pi key, so an
            // absent key does not change the stored value.
            TagConfig.getInstance().setSpadPaVersion(response.optInt("pa", TagConfig.getInstance().getSpadPaVersion()));
            TagConfig.getInstance().setSpadPiVersion(response.optInt("pi", TagConfig.getInstance().getSpadPiVersion()));
            String version = response.getString("serverVersion");
            String revision = response.getString("serverBuild");
            // Platform version and build are stored only as a pair and only when both are
            // non-empty. getString throws JSONException if either key is missing, which aborts the
            // whole parse before the result is built.
            if (!"".equals(revision) && !"".equals(version)) {
                TagConfig.getInstance().setPlatformVersion(version);
                TagConfig.getInstance().setPlatformRevision(revision);
            }

            // On success the server-issued session replaces the stored one, so later requests that
            // send TagConfig's session use it. On failure the server's own code is kept in the
            // result.
            if (ApiResponseParser.parseResult(result)) {
                String session = data.getString("session");
                TagConfig.getInstance().setTagSession(session);
                activationResult = new CountResult(5, 0, message);
            }
            else
                activationResult = new CountResult(5, code, message);
            listener.onSuccess(this);
        }
        catch (JSONException | OperationException exception) {
            handleException(exception);
        }
    }

    private void parsePlainTextResponse(Response response) {
        HashMap<String, String> params = new HashMap<>();
        try {
            AppUtils.parseQueryString(response.getContentAsString(), params);
        } catch (UnsupportedEncodingException exception) {
            handleException(exception);
            return;
        }

        String result = AppUtils.getParam("result", false, params);
        String message = AppUtils.getParam("message", false, params);
        String session = AppUtils.getParam("session", false, params);
        try {
            // Unlike the JSON path, a failure here always gets code -1 and leaves the stored
            // session unchanged.
            if (ApiResponseParser.parseResult(result)) {
                TagConfig.getInstance().setTagSession(session);
                activationResult = new CountResult(5, 0, message);
            }
            else
                activationResult = new CountResult(5, -1, message);
            listener.onSuccess(this);
        } catch (OperationException exception) {
            handleException(exception);
        }
    }
}
