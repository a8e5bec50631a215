/*
 * Drives phone-number activation, from number input to server choice. onCreate places a
 * MobileNumberFragment, and submitting a number builds a GET request to /tarspad.php, which is
 * sent with a non-cancelable progress dialog. PhoneNumberRequestListener parses the plain-text
 * answer as a query string. With one server it calls selectServer directly; with several it fills
 * Label.instances and shows SelectServerFragment, which calls selectServer back. A non-OK answer
 * may be resent once as a self-enrollment, guarded by the TagConfig fallback flag. That flag later
 * decides the activity that LocaleDownloadActivity is told to open next. The Operation.Listener
 * callbacks do nothing.
 */
package fr.vallaro.mwallet.activation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.Label;
import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.LocaleDownloadActivity;
import fr.vallaro.ui.Fonts;
import fr.valvaren.operation.Operation;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ActivationActivity extends AppCompatActivity implements
        MobileNumberFragment.OnPhoneNumberSubmitListener, SelectServerFragment.OnServerSelectedListener,
        Operation.Listener {

    private static Logger LOGGER = LoggerFactory.getLogger(ActivationActivity.class);
    /**
     * Kept so that the self-enrollment retry can resend the same request with one extra parameter.
     */
    private Request pendingRequest;

    /**
     * Execute a request with a progress dialog.
     *
     * @param request  request to execute.
     * @param listener listener notified of the response.
     */
    private void executeRequest(Request request, RequestTask.Listener listener) {
        // The dialog is set up here but not shown here; it is handed to RequestTask together with
        // the listener that receives the response.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(LocaleManager.getInstance().localize("dialog_activation_mobile_progress_message"));

        // Execute request
        new RequestTask(progressDialog, listener).execute(request);

    }

    @Override
    public void selectServer(Label server) {
        // Stores the four values of the chosen Label in TagConfig before leaving, so the following
        // activities read the selected host, session, platform name and language from there.
        LOGGER.debug("User selected a server: {}", server);

        // Set params
        TagConfig.getInstance().setActivationHostUrl(server.getText());
        TagConfig.getInstance().setTagSession(server.getDetail());
        TagConfig.getInstance().setPlatformName(server.getKey());
        TagConfig.getInstance().setLanguage(server.getHint());

        // Go to locale download activity
        Intent nextIntent = new Intent();
        nextIntent.setClass(getApplicationContext(), LocaleDownloadActivity.class);
        // The next target depends on the fallback flag: AutoEnrollmentActivity after a
        // self-enrollment retry, ActivationPasscode otherwise.
        nextIntent.putExtra("vallaro.extra.localedownload.next_target",
                TagConfig.getInstance().fallbackToSelfEnrollEnabled() ?
                        AutoEnrollmentActivity.class :
                        ActivationPasscode.class);
        startActivity(nextIntent);
        // Finishing removes this screen, so back from the following activity does not return to
        // number input.
        finish();
    }

    @Override
    public void onCursorMoved(Operation operation) {

    }

    /**
     * A phone number is entered in the number input. Try to use it!
     *
     * @param countryCode country code.
     * @param phoneNumber phone number.
     */
    @Override
    public void onPhoneNumberEntered(String countryCode, final String phoneNumber) {
        LOGGER.debug("User has a phone number: {} {}", countryCode, phoneNumber);

        // Reset for every new number, so activation starts in normal mode and the self-enrollment
        // retry becomes available again.
        TagConfig.getInstance().setFallbackToSelfEnroll(false);

        // The normalized number is sent to the server and is also the value the listener stores in
        // TagConfig on success.
        String num = AppUtils.normalizeNumber(phoneNumber);

        pendingRequest = Request.create("GET");
        pendingRequest.setUrl(TagConfig.getInstance().resolveUrl("/tarspad.php"));
        pendingRequest.addDefaults();
        pendingRequest.addParam("lang", TagConfig.getInstance().getLanguage());
        pendingRequest.addParam("number", num);
        pendingRequest.addParam("country", TagConfig.getInstance().getIsoCountryCode());
        pendingRequest.addParam("app_name", getPackageName());

        executeRequest(pendingRequest, new PhoneNumberRequestListener(num));
    }

    @Override
    public void onInputCompleted(Operation operation) {

    }

    @Override
    public void onResponse(Operation operation, Result result) {

    }

    @Override
    public void onFailure(Operation operation, int error, String message) {

    }

    private abstract class BaseRequestListener implements RequestTask.Listener {

        @Override
        public void onProgress(long loaded, long toLoad) {
            LOGGER.debug("{} - {} / {}",
                    getClass().getSimpleName(),
                    toLoad, loaded);
        }
    }

    private class PhoneNumberRequestListener extends BaseRequestListener {

        /**
         * Normalized number, saved to TagConfig only when the server answers OK.
         */
        private final String phoneNumber;

        public PhoneNumberRequestListener(String p) {
            phoneNumber = p;
        }

        @Override
        public void onResponse(Response response) {
            String type = response.getContentType();
            String result = null;
            String message = null;
            String errorMessage;


            // If api not available, warn
            if (!ApiResponseParser.isSuccess(response)) {
                AppUtils.createLoggedMessageDialog(
                        ActivationActivity.this, LocaleManager.getInstance().localize("activation_unavailable_message"),
                        null, "ActivationWarning").show();
            } else {

                HashMap<String, String> translations = new HashMap<String, String>();

                // Plain text answers are parsed as a query string
                if (type.contains("text/plain") || type.contains("text/html")) {
                    try {
                        final String content = response.getContentAsString();
                        AppUtils.parseQueryString(content, translations);
                        result = AppUtils.getParam("result", false, translations);
                        message = AppUtils.getParam("message", false, translations);
                    } catch (UnsupportedEncodingException unsupportedEncoding) {
                        LOGGER.warn("Error during legacy request parsing: ",
                                unsupportedEncoding);
                        // An encoding failure is handled like a KO answer carrying the generic
                        // server error message.
                        result = "KO";
                        message = LocaleManager.getInstance().localize("server_error_message");
                    }
                }


                if ("OK".equals(result)) {

                    TagConfig.getInstance().setPhoneNumber(phoneNumber);

                    LOGGER.trace(translations.toString());

                    int nbServers = 0;
                    String nbServerStr = AppUtils.getParam("nbserver", false, translations);
                    try {
                        // A missing or non-numeric nbserver leaves the count at 0, which ends in
                        // the server error dialog.
                        nbServers = Integer.parseInt(nbServerStr);
                    } catch (NumberFormatException nfe) {
                    }

                    // Right, parse servers.
                    Label.instances.clear();

                    if (nbServers == 1) {
                        // With exactly one server the picker is skipped and the server is selected
                        // at once from the fields suffixed with 1.
                        Label single = new Label(
                                AppUtils.getParam("brand1", true, translations),
                                AppUtils.getParam("url1", false, translations),
                                AppUtils.getParam("lg1", false, translations),
                                AppUtils.getParam("session1", false, translations)
                        );
                        selectServer(single);
                        return;

                    } else if (nbServers > 1) {

                        // Several servers: let the user pick one
                        final Bundle args = new Bundle();
                        // Server fields are numbered from 1; for example nbserver=3 reads
                        // url1..url3, session1..session3, brand1..brand3 and lg1..lg3, giving
                        // three Labels in answer order.
                        for (int i = 1; i <= nbServers; i++) {
                            String labelUrl = AppUtils.getParam("url" + i, false, translations);
                            String session = AppUtils.getParam("session" + i, false, translations);
                            String text = AppUtils.getParam("brand" + i, true, translations);
                            String lang = AppUtils.getParam("lg" + i, false, translations);
                            Label.instances.add(new Label(text, labelUrl, lang, session));
                        }

                        // Select server dialog
                        final Fragment serverSelect = new SelectServerFragment();
                        serverSelect.setArguments(args);

                        LOGGER.debug("Changing to Select server fragment with {} servers", Label.instances.size());

                        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // The back-stack entry lets back return from the server list to the number
                        // input.
                        transaction.replace(R.id.activation_fragment_container, serverSelect);

                        // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction.addToBackStack("mobile_input");

                        // Fragment open transition, then commit the transaction
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                        return;
                    } else {
                        errorMessage = LocaleManager.getInstance().localize("server_error_message");
                    }
                } else {
                    // Retry as a self enrollment when the configuration allows it
                    if (TagConfig.getInstance().isSelfEnrollmentEnabled() && ! TagConfig.getInstance().fallbackToSelfEnrollEnabled()) {
                        TagConfig.getInstance().setFallbackToSelfEnroll(true);
                        pendingRequest.addParam("action", "selfEnrollment");
                        executeRequest(pendingRequest, this);
                        return;
                    } else {
                        // The unknown-number code has its own text; any other message is itself
                        // used as the localization key.
                        if ("unknownmobilenumber".equals(message)) {
                            errorMessage = LocaleManager.getInstance().localize("activation_unknown_client");
                        } else {
                            errorMessage = LocaleManager.getInstance().localize(message);
                        }
                    }
                }

                // Reached by every failure that did not return earlier: a server count below 1, or
                // a non-OK answer with no retry left.
                AppUtils.createLoggedMessageDialog(
                        ActivationActivity.this, errorMessage, null, "ActivationWarning").show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this comes ahead
        // of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation_main_layout);

        final TextView titleBarText = (TextView) findViewById(R.id.titleBarText);
        titleBarText.setText((LocaleManager.getInstance().localize("activationwelcometitle")));
        titleBarText.setTextColor(TagConfig.getInstance().getSecondaryColorInt());
        titleBarText.setTypeface(Fonts.getBoldTypeface(this));

        // The number fragment is added only on a fresh start; after recreation the fragment
        // manager restores its fragments, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activation_fragment_container, new MobileNumberFragment());
            transaction.commit();
        }
    }

}
