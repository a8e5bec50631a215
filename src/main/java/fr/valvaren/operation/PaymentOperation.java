/*
 * Runs a payment in up to two server calls, driven by the token and passcode inputs. The
 * constructor queues a token input, then a pre-auth step only on server version 51 and above, then
 * a passcode input. createRequest sends the OTP or pre-auth request while only the token is set
 * and the payment request once a passcode is set; with neither, it returns null. Successes pass
 * the screen result on, and failures prefer the result's own code and message.
 */
package fr.valvaren.operation;

import android.content.Context;

import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.recipient.AppUtils;

import fr.valvaren.request.PaymentRequest;
import fr.valvaren.request.PreauthRequest;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.request.ServerRequest.ResultListener;
import fr.valvaren.payment.PaymentOtpRequest;
import fr.valvaren.payment.PaymentPinRequest;
import fr.valvaren.result.Result;

public class PaymentOperation extends Operation implements ResultListener {

    public PaymentOperation() {
        addInput(new Input("paymentToken", "TEXT", null));


        if (AppUtils.getServerVersion() >= 51)
            addInput(new ApiRequestInput("payment_preauth"));

        addInput(new Input("paymentPasscode", "PINCODE", null));
    }

    // region ServerRequest.ResultListener implementation

    @Override
    public void onSuccess(ServerRequest request) {
        listener.onResponse(this, request.getScreen());
    }

    @Override
    public void onFailure(ServerRequest request, int status, String msg) {
        if (listener != null) {
            // usual error filtering needed
            Result r = request.getScreen();
            // When the request carries a result, its code and message replace the status and
            // message passed in.
            if (r != null) {
                listener.onFailure(this, r.getCode(), r.getMessage());
            } else {
                listener.onFailure(this, status, msg);
            }
        }
    }

    // endregion

    @Override
    public ServerRequest createRequest(Context ctx) {
        String token = getInputValue("paymentToken");
        String pincode = getInputValue("paymentPasscode");

        // The passcode takes priority: with both values set, the second branch builds the pay
        // request.
        if ((token != null) && (pincode == null)) {
            // Below server version 51 the legacy OTP and PIN requests are used; otherwise pre-auth
            // and payment.
            if (AppUtils.getServerVersion() < 51) {
                return new PaymentOtpRequest(ctx, this);
            } else {
                return new PreauthRequest(ctx, this);
            }
        } else if (pincode != null) {
            if (AppUtils.getServerVersion() < 51) {
                return new PaymentPinRequest(ctx, PaymentOperation.this);
            } else {
                return new PaymentRequest(ctx, this);
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return "PaymentOperation";
    }

    @Override
    public String getTitle() {
        return null;
    }
}
