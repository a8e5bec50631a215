/*
 * Handles the passcode step of a code transaction. When the user enters a passcode, onPageSelected
 * builds a request to the transaction-code endpoint from TransactionState values and runs it
 * through RequestTask behind a blocking progress dialog. The reply comes back in onResponse, which
 * reads either a query-string body or JSON. On success it opens CodeTicket with the ticket; on
 * failure it shows a dialog. A token in the JSON reply is written back into TagConfig, so the next
 * request sends the new value.
 */
package fr.vallaro.mwallet.trxcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.TransactionState;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.PasscodeActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodePasscode extends PasscodeActivity implements RequestTask.Listener {


    private static Logger log = LoggerFactory.getLogger(CodePasscode.class);
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception here, including one from the parent's onCreate, is logged and swallowed so
        // the activity stays open; the toast and message are then skipped.
        try {
            super.onCreate(savedInstanceState);
            showToast(LocaleManager.getInstance().localize("codepasscodetitle"));
            showMessage(LocaleManager.getInstance().localize("codepasscodemessage"));
        }catch (Exception e){

            log.error("",e);


        }
    }

    @Override
    public void onBackPressed() {
        // Starts CodeCode and finishes this screen, then lets the default back handling run as
        // well.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),CodeCode.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onPageSelected(int position) {

        // Not cancelable, so the user cannot dismiss it while the request is pending; RequestTask
        // receives it together with this listener.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(LocaleManager.getInstance().localize("codepasscodeprogressmessage"));
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);


        // The same passcode is sent as both "pincode" and "passcode", and the stored logo URL goes
        // out as "token"; the JSON reply replaces that token. Image keypad codes are comma-joined.
        final String passcode = pinList != null ? TextUtils.join(",", pinList) : pinText;
        final Request request = AppUtils.createApiRequest();
        request.setUrl("/spad/spadclienttransactioncode.php");
        request.addAuthKeys();
        request.addDefaults();
        // "amount" is filled from the account hint, currency is sent as its code text, and "code"
        // carries the transaction id.
        request.addParam("amount", TransactionState.getAccountHint()) ;
        request.addParam("currency", TransactionState.getCurrency().getCodeText()) ;
        request.addParam("code", TransactionState.getTransactionId()) ;
        request.addParam("pincode", passcode) ;
        request.addParam("passcode", passcode) ;
        request.addParam("token", TagConfig.getInstance().getLogoUrl()) ;

        // Runs the request asynchronously; because this activity is the listener, the result
        // arrives in onResponse and progress in onProgress.
        new RequestTask(dialog, this).execute(request);
    }

    @Override
    public void onResponse(Response response) {
        // status stays null unless a parsing branch sets it, and a null status ends in
        // showServerError at the bottom.
        String status = null;
        // Shown to the user when the response could not be parsed
        String message = LocaleManager.getInstance().localize("errorserver");
        String ticket = null;

        // Without a content type the body format cannot be chosen, so a generic server error is
        // shown and nothing else happens.
        String responseContentType = response.getContentType();
        if (responseContentType == null) {
            showServerError();
            return;
        }

        // Lowercased so the contains checks also match values such as "Text/HTML" or
        // "application/JSON; charset=utf-8".
        responseContentType = responseContentType.toLowerCase();
        log.debug("Response content: {}", responseContentType);

        if (responseContentType.contains("text/plain") || responseContentType.contains("text/html")) {
            try {
                // The legacy body is a query string of key=value pairs. It is parsed into the
                // inherited translations map, then result, ticket and message are read back
                // through translate.
                AppUtils.parseQueryString(response.getContentAsString(), translations);
                status  = translate("result");
                ticket  = translate("ticket");
                message = translate("message");
            } catch (UnsupportedEncodingException e) {
                log.warn("Error during legacy request parsing: ", e);
                // An encoding failure forces the KO path, and message keeps the localized
                // "errorserver" default.
                status = "KO";
            }

        } else if (responseContentType.contains("application/json")) {
            try {
                JSONObject result = new JSONObject(response.getContentAsString());

                // result and message are required. getString throws if either is missing, which
                // leads to the KO branch with the default message.
                status  = result.getString("result");
                String serverMessage = result.getString("message");

                // data is optional. When it is present, both ticket and token are required, and
                // the token replaces the stored logo URL.
                result = result.optJSONObject("data");
                if (result != null) {
                    ticket = result.getString("ticket");
                    TagConfig.getInstance().setLogoUrl(result.getString("token"));
                }
                // Assigned only after every required field was read, so any JSONException leaves
                // the localized default in place.
                message = serverMessage;
            } catch (JSONException e) {
                log.warn("Server response is not well-formed:", e);
                status = "KO";
            }

        } else {
            showServerError();
            return;
        }


        // On KO, an analytics warning is logged. OK keeps the user here to retry; Cancel resets
        // the last connection and returns to Home.
        if ("KO".equalsIgnoreCase(status)) {
            AppUtils.AnalyticsHelper.getInstance(this).logEvent("Warning" + CodePasscode.class.getSimpleName());
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(LocaleManager.getInstance().localize("button_ok"), null)
                    .setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TagConfig.getInstance().resetLastConnection();
                            Intent intent = new Intent(getApplicationContext(), Home.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        } else if ("OK".equalsIgnoreCase(status)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), CodeTicket.class);
            intent.putExtra("data", ticket);
            startActivity(intent);
            finish();

        } else {
            showServerError();
        }
    }

    @Override
    public void onProgress(long done, long total) {
        // Progress is only traced to the log; nothing on screen changes.
        log.trace("Publish - {} / {}", done,total);
    }
}
