/*
 * Asks the user to accept or refuse the payment held by the operation that Payment registered,
 * with merchant and amount taken from SessionInfo. The yes button, the no button and a confirmed
 * back press all send that same operation to the server through sendPaymentRequest. A refusal sets
 * the passcode input to "cancel" and an acceptance to an empty string. The cancelRequested flag,
 * set just before sending, decides how an invalid response is read: as a finished cancel that
 * returns Home, or as an error that leads back to Payment.
 */
package fr.vallaro.mwallet.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.recipient.AppUtils;
import app.config.SessionInfo;
import app.config.TagConfig;
import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.Fonts;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class PaymentConfirm
        extends BaseActivity
        implements Operation.Listener {

    private static Logger logger = LoggerFactory.getLogger(PaymentConfirm.class);

    /**
     * Records whether the last request sent was a refusal; onResponse reads it to tell a cancel
     * from an error.
     */
    private boolean cancelRequested = false;

    @Override
    public void onBackPressed() {
        // Back does not leave directly: only "yes" in this dialog sends the cancel request, and
        // "no" just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(PaymentConfirm.this);
        builder.setTitle(LocaleManager.getInstance().localize("dialog_trx_cancel_confirmation_title"))
                .setMessage(LocaleManager.getInstance().localize("dialog_trx_cancel_confirmation_message"))
                .setCancelable(false)
                .setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> PaymentConfirm.this.requestCancel())
                .setNegativeButton(LocaleManager.getInstance().localize("button_no"), null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToast(LocaleManager.getInstance().localize("paymentconfirmtitle"));

        // Inflate body content
        this.getLayoutInflater().inflate(R.layout.fragment_confirm_base, bodyLayout);

        // Subtitle and title were stored by Payment from the LabeledResult's code2 and
        // description; each placeholder is replaced with them.
        final String message = LocaleManager
                .getInstance()
                .localize("paymentconfirmmessage")
                .replace("[[Merchant]]", SessionInfo.getSubtitle())
                .replace("[[Amount]]",   SessionInfo.getTitle());

        final TextView messageTextView = (TextView) findViewById(R.id.confirm_message);
        messageTextView.setTypeface(Fonts.getRegularTypeface(this));
        messageTextView.setText(message);

        cancelRequested = false;

        final ImageButton cancelButton = (ImageButton) findViewById(R.id.confirm_button_no);
        cancelButton.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
        ViewCompat.setBackgroundTintList(cancelButton, ColorStateLists.primaryEnabledColors());
        cancelButton.setOnClickListener(view -> PaymentConfirm.this.requestCancel());

        final ImageButton confirmButton = (ImageButton) findViewById(R.id.confirm_button_yes);
        confirmButton.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
        ViewCompat.setBackgroundTintList(confirmButton, ColorStateLists.primaryEnabledColors());
        confirmButton.setOnClickListener(view -> PaymentConfirm.this.confirmPayment());
    }

    private void requestCancel() {
        this.cancelRequested = true;
        this.sendPaymentRequest();
    }

    private void confirmPayment() {
        this.cancelRequested = false;
        this.sendPaymentRequest();
    }

    private void sendPaymentRequest() {
        // A refusal is sent as the literal "cancel", an acceptance as an empty passcode.
        final String pincode = this.cancelRequested ? "cancel" : "";

        // Fetches the operation registered by Payment and makes this screen its listener, so the
        // response arrives here.
        final Operation operation = OperationRegistry
                .getInstance()
                .get(SessionInfo.getReference());
        operation.setListener(this);

        operation.findInput("paymentPasscode").setValue(pincode);

        try {
            final ServerRequest request = operation.createRequest(this);
            request.start(true);
        } catch (OperationException e) {
            // If no request can be built, nothing is sent and the dialog's button finishes this
            // screen.
            logger.warn("Failed to generate an API request for payment validation: ", e);

            this.runOnUiThread(AppUtils.createLoggedMessageDialog(this,
                    LocaleManager.getInstance().localize("local_error_message"),
                    (dialog, which) -> finish(),
                    "Payment_Confirm_RequestGenerationFailure")::show);
        }
    }

    @Override
    public void onInputCompleted(final Operation operation) { }

    @Override
    public void onCursorMoved(final Operation operation) { }

    @Override
    public void onResponse(final Operation operation, final Result result) {
        Intent intent = null;

        // A valid response is cast to ValueResult; a null value falls back to the result message,
        // so the ticket always gets some text.
        if(result.isValid()) {
            String data = ((ValueResult) result).getValue();

            if(data == null) {
                data = result.getMessage();
            }

            intent = new Intent(getApplicationContext(), PaymentTicket.class);
            intent.putExtra("data", data);
        } else if (this.cancelRequested) {
            intent = new Intent(getApplicationContext(), Home.class);
        } else {
            logger.warn("Unexpected result data type");

            AppUtils.AnalyticsHelper.getInstance(this).logEvent("Payment_PassCode_unexpected_result_" + result);

            // Any other invalid response goes to onFailure with code -1 and a local error message,
            // after an analytics event naming the result.
            this.onFailure(operation, -1, LocaleManager.getInstance().localize("local_error_message"));
        }

        if(intent != null) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(final Operation operation, final int code, final String message) {
        // OK opens a new Payment screen to listen for a token again, and finishes this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentConfirm.this);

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

    @Override
    public void onPageSelected(int position) {
        // Nothing to do
    }
}
