/*
 * Collects a PIN for the operation that Payment registered and sends it as that operation's
 * paymentPasscode input. PasscodeActivity supplies the pinList, pinText and bitmap fields used
 * here, and this screen becomes the operation's listener in onCreate. A submission goes out on
 * each onPageSelected call and on onInputCompleted, which first marks the flow cancelled so
 * "cancel" is sent instead of a PIN. The response then leads to the ticket, Home after a cancel,
 * an in-place dialog, or back to Payment.
 */
package fr.vallaro.mwallet.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import app.recipient.AppUtils;
import app.config.SessionInfo;
import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.PasscodeActivity;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentPasscode
        extends PasscodeActivity
        implements Operation.Listener {

    private static Logger logger = LoggerFactory.getLogger(PaymentPasscode.class);

    /**
     * Set by onInputCompleted; makes the next submission send "cancel" and makes an invalid
     * response lead Home instead of to an error.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The avatar from Payment is set before super.onCreate runs, so the base onCreate already
        // sees it.
        this.bitmap = SessionInfo.getAvatar();

        super.onCreate(savedInstanceState);

        showToast(LocaleManager.getInstance().localize("paymentpasscodetitle"));

        String message = LocaleManager.getInstance().localize("paymentpasscodemessage");

        if(this.getIntent().hasExtra("vallaro.intent.extra.payment.merchantname") &&
                this.getIntent().hasExtra("vallaro.intent.extra.payment.amount")) {
            final String customMessage = LocaleManager.getInstance().localize("paymentpasscodemessage_with_info");
            // The custom text is used only when localize returns something other than the key
            // string itself; otherwise the plain message stays.
            if(!"paymentpasscodemessage_with_info".equals(customMessage)) {
                message = customMessage.replace("[[merchantname]]", this.getIntent().getStringExtra("vallaro.intent.extra.payment.merchantname"))
                        .replace("[[amount]]", this.getIntent().getStringExtra("vallaro.intent.extra.payment.amount"));
            }
        }

        showMessage(message);

        this.cancelled = false;

        final Operation operation = OperationRegistry
                .getInstance()
                .get(SessionInfo.getReference());
        operation.setListener(this);
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(PaymentPasscode.this);

        builder.setTitle(LocaleManager.getInstance().localize("dialog_trx_cancel_confirmation_title"))
                .setMessage(LocaleManager.getInstance().localize("dialog_trx_cancel_confirmation_message"))
                .setCancelable(false)
                .setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> {
                    // "Yes" only calls complete on the stored operation; no request is sent from
                    // here.
                    final Operation operation = OperationRegistry
                            .getInstance()
                            .get(SessionInfo.getReference());
                    operation.complete();

                })
                .setNegativeButton(LocaleManager.getInstance().localize("button_no"), null).show();
    }

    private void submitPasscode() {
        String value = "";

        // A pin list is joined with commas, for example [1,2,3] gives "1,2,3,". The trailing comma
        // is then trimmed. An empty list gives an empty string, which is kept as is.
        if(this.pinList != null && !this.cancelled) {
            StringBuilder builder = new StringBuilder();
            for (String c : this.pinList) {
                builder.append(c);
                builder.append(',');
            }
            value = builder.toString();
            value = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        } else {
            // The cancel marker takes precedence over any pinList once a cancel was requested.
            if (this.cancelled) {
                value = "cancel";
            } else {
                // With no pinList and no cancel, the typed pinText is sent as it is.
                value = this.pinText;
            }
        }

        final Operation operation = OperationRegistry
                .getInstance()
                .get(SessionInfo.getReference());
        // The operation is fetched again by reference; the listener set in onCreate still receives
        // the response.
        operation.findInput("paymentPasscode").setValue(value);

        try {
            final ServerRequest request = operation.createRequest(this);
            request.start(true);
        } catch (OperationException e) {
            logger.warn("Failed to generate an API request for payment validation: ", e);

            this.runOnUiThread(AppUtils.createLoggedMessageDialog(this,
                    LocaleManager.getInstance().localize("local_error_message"),
                    (dialog, which) -> finish(),
                    "Payment_PassCode_RequestGenerationFailure")::show);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Every call submits, whatever the position.
        this.submitPasscode();
    }

    @Override
    public void onInputCompleted(final Operation operation) {
        // Set before submitting so submitPasscode sends "cancel" and onResponse treats an invalid
        // answer as the end of a cancel.
        this.cancelled = true;
        this.submitPasscode();
    }

    @Override
    public void onCursorMoved(final Operation operation) { }

    @Override
    public void onResponse(final Operation operation, final Result result) {
        // A null result is handled first, before isValid is called on it.
        if(result == null) {
            logger.warn("Unexpected result data type");

            AppUtils.AnalyticsHelper.getInstance(this)
                    .logEvent("Payment_PassCode_unexpected_result_null");

            this.onFailure(operation, -1, LocaleManager.getInstance().localize("local_error_message"));
        } else if(result.isValid()) {
            final Intent startIntent = new Intent(getApplicationContext(), PaymentTicket.class);
            // A valid result is cast to ValueResult and its value is shown on the ticket.
            startIntent.putExtra("data", ((ValueResult)result).getValue());
            startActivity(startIntent);
            finish();
        } else if (this.cancelled == true) {
            final Intent startIntent = new Intent(getApplicationContext(), Home.class);
            startActivity(startIntent);
            finish();
        } else {
            // Code 30222 shows a logged dialog with no click action and stays on this screen;
            // every other code goes to onFailure and back to Payment.
            if(result.getCode() == 30222) {
                AppUtils.createLoggedMessageDialog(this,
                        result.getMessage(),
                        null,
                        "PaymentError_WrongPin").show();
            } else {
                this.onFailure(operation, result.getCode(), result.getMessage());
            }
        }
    }

    @Override
    public void onFailure(final Operation operation, final int code, final String message) {
        // OK opens a new Payment screen and finishes this one, so the whole payment starts over.
        final AlertDialog.Builder builder = new AlertDialog.Builder(PaymentPasscode.this);

        builder
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                    final Intent startIntent = new Intent();
                    startIntent.setClass(getApplicationContext(), Payment.class);
                    startActivity(startIntent);
                    finish();
                });

        this.runOnUiThread(builder::show);
    }
}
