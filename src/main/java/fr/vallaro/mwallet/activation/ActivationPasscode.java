/*
 * Runs passcode entry during activation in one of two modes chosen by the self-enrollment fallback
 * flag in TagConfig. With the fallback on, the passcode is typed twice: a first instance starts a
 * second copy of itself for a result, and the second copy compares the two entries and returns the
 * passcode. With the fallback off, onResume first launches a client identification operation. A
 * submitted passcode is then sent to the activation endpoint as a POST. onResponse handles the
 * reply, retrying once as a GET when the server answers in plain text or HTML, and on success
 * stores the returned session and opens ActivationCode.
 */
package fr.vallaro.mwallet.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.LocaleDownloadActivity;
import fr.vallaro.mwallet.PasscodeActivity;
import fr.vallaro.mwallet.Warning;
import fr.valvaren.operation.ClientIdentificationOperation;
import fr.valvaren.operation.OperationRegistry;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives RequestTask callbacks itself, so onResponse and onProgress run for each request this
 * screen sends.
 */
public class ActivationPasscode extends PasscodeActivity implements RequestTask.Listener {

    private static Logger LOG4 = LoggerFactory.getLogger(ActivationPasscode.class);

    /**
     * Set before each POST and cleared on the first text or HTML reply, so at most one GET retry
     * follows a submission.
     */
    private boolean retryWithGet = false;
    /**
     * Kept so the GET retry reuses the same progress dialog as the original POST.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Stores the server-issued session, clears the bank name, country and reference kept from
     * earlier activation attempts, then replaces this screen with ActivationCode.
     */
    private void goToActivationCode(String exchangedValue) {
        TagConfig.getInstance().setTagSession(exchangedValue);
        WalletManager.getInstance().setBankName(null);
        WalletManager.getInstance().setCountry(null);
        WalletManager.getInstance().setReference(null);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),ActivationCode.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the given message on the Warning screen and names this class as the next target, so
     * the user comes back to passcode entry after the warning.
     */
    private void showWarning(String code) {

        Intent intent = new Intent(getApplicationContext(), Warning.class);
        intent.putExtra("vallaro.extra.warning.message", code);
        intent.putExtra("vallaro.extra.warning.next_target", ActivationPasscode.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fills the given request in place and returns it, so the same parameters can be used for both
     * the POST and the GET retry. The pin comes from the inherited passcode field and the session
     * from TagConfig.
     */
    private Request buildActivationRequest(Request request) {

        request.setUrl("/spad/spadclientgetactivationcode.php");
        request.addDefaults();
        request.addParam("publickey", TagConfig.getInstance().getPublicKey());
        request.addParam("phonenumber", TagConfig.getInstance().getPhoneNumber());
        request.addParam("country", TagConfig.getInstance().getIsoCountryCode());
        request.addParam("pincode", super.pinText);
        request.addParam("session", TagConfig.getInstance().getTagSession());

        return request;
    }

    @Override
    public void onResponse(Response response) {

        String contentType = response.getContentType();

        // A reply with no content type cannot be routed to either parser, so it is shown as a
        // server error.
        if (contentType == null) {
            showWarning(LocaleManager.getInstance().localize("errorserver"));
            return;
        }

        contentType = contentType.toLowerCase();
        LOG4.debug("Response content: {}", contentType);

        // A text reply to the first POST is taken to mean the server does not accept POST, so the
        // same request is resent as a GET. A text reply to that GET is read as a query string
        // instead.
        if (contentType.contains("text/plain") || contentType.contains("text/html")) {
            if (this.retryWithGet) {
                this.retryWithGet = false;
                LOG4.debug("Server is not supporting POST request, try again");

                Request request = Request.create("GET");
                buildActivationRequest(request);
                new RequestTask(this.progressDialog, this).execute(request);
            } else {
                try {
                    // Fills the inherited translations map. The result, session and message keys
                    // are then read through translate.
                    AppUtils.parseQueryString(response.getContentAsString(), super.translations);
                } catch (Exception e) {
                    LOG4.warn("Failed to read server response: ", e);
                    showWarning("errorserver");
                    return;
                }

                // The result comparison ignores case, so "ok" also counts as success. The message
                // value is passed through localization before it is shown.
                if ("OK".equalsIgnoreCase(translate("result"))) {
                    goToActivationCode(translate("session"));
                } else {
                    showWarning(LocaleManager.getInstance().localize(translate("message")));
                }
            }
        } else if (contentType.contains("application/json")) {

            try {
                // Try to parse response as json
                JSONObject json = new JSONObject(response.getContentAsString());
                // optInt falls back to 0 when pa or pi is missing, so these two fields never abort
                // parsing.
                TagConfig.getInstance().setSpadPaVersion(json.optInt("pa"));
                TagConfig.getInstance().setSpadPiVersion(json.optInt("pi"));

                // getString throws JSONException when a field is missing, so a reply without
                // serverVersion or serverBuild ends in the catch block below.
                String serverVersion = json.getString("serverVersion");
                String serverBuild = json.getString("serverBuild");

                // The stored platform version and revision change only when both values are
                // non-empty, so the pair stays consistent.
                if (!"".equals(serverBuild) && !"".equals(serverVersion)) {
                    TagConfig.getInstance().setPlatformVersion(serverVersion);
                    TagConfig.getInstance().setPlatformRevision(serverBuild);
                }

                // On success the session is read from the nested data object. On failure the
                // server message is shown, with errorserver as the default.
                if (ApiResponseParser.parseResultField(json)) {
                    json = json.getJSONObject("data");
                    goToActivationCode(json.getString("session"));
                } else {
                    String message = json.optString("message", "errorserver");
                    showWarning(message);
                }
            } catch (JSONException e) {
                LOG4.warn("Server response parsing failed: ", e);
                showWarning("errorserver");
            }
        } else {
            showWarning("errorserver");
        }
    }

    @Override
    public void onProgress(long expected, long transferred) {
        LOG4.trace("Transfer: {}/{}", transferred, expected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the confirmation instance's result and passcode back to the caller, then closes
        // this first instance.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Without the fallback, backing out wipes the stored settings and restarts from locale
        // download, which then leads to ActivationActivity with the language reset. The superclass
        // back handling runs in both cases.
        if( !TagConfig.getInstance().fallbackToSelfEnrollEnabled() ){
            TagConfig.getInstance().resetSettings();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LocaleDownloadActivity.class);
            intent.putExtra("vallaro.extra.localedownload.next_target", ActivationActivity.class);
            intent.putExtra("vallaro.extra.localedownload.reset_lang", true);
            startActivity(intent);
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intro toast is shown in both steps. The message differs between the first entry and
        // the confirmation copy, which is started with the first pin as an extra.
        if( TagConfig.getInstance().fallbackToSelfEnrollEnabled() ) {
            showToast(LocaleManager.getInstance().localize("screen_title_self_enrollment_passcode"));
            if (!getIntent().hasExtra("valvaren.extra.pincode.input")) {
                showMessage(LocaleManager.getInstance().localize("screen_message_self_enrollment_passcode_ini"));
            } else {
                showMessage(LocaleManager.getInstance().localize("screen_message_self_enrollment_passcode_conf"));
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The flag is set below once the identification operation has started. On returning here
        // with the flag set, the screen backs out instead of starting a second operation.
        if (getIntent().hasExtra("operationCancel") ) {
            onBackPressed();
        } else if ( !TagConfig.getInstance().fallbackToSelfEnrollEnabled() ) {
            // Registers an identification operation for the stored phone number and passes only
            // its registry id to IdentificationOperationActivity.
            ClientIdentificationOperation identificationOperation = new ClientIdentificationOperation(TagConfig.getInstance().getPhoneNumber());
            String operationId = OperationRegistry.getInstance().register(identificationOperation);

            Intent intent = new Intent(getApplicationContext(), IdentificationOperationActivity.class);
            intent.putExtra("intent.extra.valvaren.spad.OPERATION_ID", operationId);
            startActivity(intent);

            // set a flag to detect onResume bypass in case of onBackPressed.
            getIntent().putExtra("operationCancel", true);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Reacts to the passcode pager reaching this page. In self-enrollment mode it either
        // starts the confirmation step or checks the confirmation against the first entry.
        if( TagConfig.getInstance().fallbackToSelfEnrollEnabled() ) {

            if (getIntent().hasExtra("valvaren.extra.pincode.input")) {
                String initialPincode = getIntent().getStringExtra("valvaren.extra.pincode.input");
                // On a mismatch a dialog is shown and the screen stays open. On a match the
                // passcode goes back to the first instance's onActivityResult as RESULT_OK.
                if (!this.pinText.equals(initialPincode)) {
                    LOG4.info("Pincodes mismatch");
                    AppUtils.createLoggedMessageDialog(this, LocaleManager.getInstance().localize("dialog_message_pincode_mismatch"), null, "pincode_mismatch").show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("valvaren.extra.input.pincode", this.pinText);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // Starts a copy of this activity carrying the first passcode. Its result arrives
                // in onActivityResult.
                Intent intent = new Intent(getApplicationContext(), ActivationPasscode.class);
                intent.putExtra("valvaren.extra.pincode.input", this.pinText);
                startActivityForResult(intent, 0);
            }
        } else {
            Request request = Request.create("POST");
            request = buildActivationRequest(request);

            // The dialog cannot be cancelled, so the user cannot dismiss it while the request
            // runs. It is handed to RequestTask.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(LocaleManager.getInstance().localize("activation_app_activating_message"));
            this.progressDialog.setCancelable(false);

            // Arms the single GET fallback before the POST is sent.
            this.retryWithGet = true;
            new RequestTask(this.progressDialog, this).execute(request);
        }
    }
}
