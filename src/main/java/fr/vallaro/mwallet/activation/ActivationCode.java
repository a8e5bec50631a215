/*
 * Collects the activation code on the OTP input screen and either returns it to the caller or
 * verifies it with the server. In self-enrollment fallback mode, onPageSelected hands the code
 * back as the activity result; otherwise it sends a GET with the code and the stored tag session,
 * with this activity as listener. onResponse parses the plain-text answer into the inherited
 * translations map. On OK it stores the private key and platform details in TagConfig and opens
 * Home; otherwise it opens Warning with this class as the next target, so that the code can be
 * entered again.
 */
package fr.vallaro.mwallet.activation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.OtpInputActivity;
import fr.vallaro.mwallet.Warning;
import fr.vallaro.ui.LogoImageView;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ActivationCode extends OtpInputActivity implements RequestTask.Listener {

    private static Logger LOGGER = LoggerFactory.getLogger(ActivationCode.class);

    @Override
    public void onResponse(Response response) {
        String type = response.getContentType();
        String result = null, message = null;
        // Bodies of any other content type are not parsed, so result stays null and the Warning
        // path is taken.
        if (type.contains("text/plain") || type.contains("text/html")) {
            try {
                AppUtils.parseQueryString(response.getContentAsString(), translations);
                result = translate("result");
                message = translate("message");
            } catch (UnsupportedEncodingException e) {
                LOGGER.warn("Error during legacy request parsing: ", e);
                result = "KO";
                message = "errorserver";
            }

        }

        final Intent nextActivity;
        if ("OK".equals(result)) {

            // Only the keys are logged: the answer holds the private key
            LOGGER.trace(translations.keySet().toString());
            TagConfig.getInstance().setPrivateKey(translate("privatekey"));
            TagConfig.getInstance().promoteActivationUrl();
            // The session saved during server selection is only needed by the verification
            // request, so it is cleared once the code is accepted.
            TagConfig.getInstance().setTagSession("");
            TagConfig.getInstance().logConfig();

            final String serverVersion = translate("serverVersion");
            final String serverBuild = translate("serverBuild");
            // The platform version and build are updated only when both values are non-empty, so a
            // half answer keeps the previous pair.
            if (!"".equals(serverVersion) && !"".equals(serverBuild)) {
                TagConfig.getInstance().setPlatformVersion(serverVersion);
                TagConfig.getInstance().setPlatformRevision(serverBuild);
            }

            nextActivity = new Intent(getApplicationContext(), Home.class);
            nextActivity.putExtra("firstConnection", true);
        } else {
            final String warningMessage;

            // An empty or null message falls back to "errorserver", so Warning always receives
            // some message.
            if ("".equals(message) || message == null) {
                message = "errorserver";
            }
            warningMessage = message;

            nextActivity = new Intent(getApplicationContext(), Warning.class);
            nextActivity.putExtra("vallaro.extra.warning.message", warningMessage);
            nextActivity.putExtra("vallaro.extra.warning.next_target", ActivationCode.class);
        }

        startActivity(nextActivity);
        finish();
    }

    @Override
    public void onProgress(long done, long total) {
        LOGGER.debug("Activation code verification: {}/{}", total, done);
    }

    @Override
    public void onBackPressed() {
        // Outside fallback mode, back reopens the phone-number screen; in fallback mode only the
        // default back handling runs.
        if (! TagConfig.getInstance().fallbackToSelfEnrollEnabled()) {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ActivationActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get Extra related to OTP length
        codeLength = 5;
        // Without the extra, the code length stays at 5.
        if (getIntent().hasExtra("valvaren.extra.otp.length")) {
            codeLength = getIntent().getIntExtra("valvaren.extra.otp.length", codeLength);
        }

        super.onCreate(savedInstanceState);

        // Add the OTP icon
        final LogoImageView image = new LogoImageView(this);
        image.setImageResource(R.drawable.ic_otp_48dp);
        addView(image);
        headerView.layoutBelow(image.getId());

        if (TagConfig.getInstance().fallbackToSelfEnrollEnabled()) {
            showToast(LocaleManager.getInstance().localize("screen_title_self_enrollment_otp"));
        } else {
            showToast(LocaleManager.getInstance().localize("activationcodetitle"));
        }
        setHeaderText(LocaleManager.getInstance().localize("activationcodemessage"));
    }

    @Override
    public void onPageSelected(int position) {
        // In fallback mode the code is not verified here; the caller gets it through the result
        // extra.
        if (TagConfig.getInstance().fallbackToSelfEnrollEnabled()) {
            final Intent result = new Intent();
            result.putExtra("valvaren.extra.input.otp", code);
            setResult(RESULT_OK, result);
            finish();
        } else {
            final String sessionId = TagConfig.getInstance().getTagSession();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(LocaleManager.getInstance().localize("dialog_activation_code_progress_message"));

            final Request request = Request.create("GET");
            request.setUrl("/spad/spadclientactivationcodeverif.php");
            request.addDefaults();
            // The code is sent together with the tag session stored when the server was selected.
            request.addParam("activationcode", code);
            request.addParam("session", sessionId);

            // Execute request
            new RequestTask(progressDialog, this).execute(request);
        }
    }
}
