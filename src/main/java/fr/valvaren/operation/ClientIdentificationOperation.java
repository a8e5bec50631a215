/*
 * Drives device activation as a chain of input steps, one server round-trip at a time. The
 * constructor queues only an init request, and createRequest picks the next request from what has
 * been filled in: an OTP value selects activation, otherwise a pincode selects confirmation,
 * otherwise init. Each successful branch of onSuccess resets the inputs and appends the next step,
 * and the final activation stores the returned text as the private key. Server version 51 and
 * above uses the newer request classes and lower versions use the legacy tasks, which the same
 * branches handle.
 */
package fr.valvaren.operation;

import android.content.Context;
import android.graphics.Bitmap;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.payment.input.OtpInput;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.request.ServerRequest.ResultListener;
import fr.valvaren.identification.ActivationRequest;
import fr.valvaren.identification.ConfirmRequest;
import fr.valvaren.identification.InitRequest;
import fr.valvaren.activation.ActivationCodeVerifyTask;
import fr.valvaren.activation.ActivationRequestTask;
import fr.valvaren.result.CountResult;
import fr.valvaren.result.EmptyResult;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextValueResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientIdentificationOperation extends Operation implements ResultListener {

    private static final Logger logger = LoggerFactory.getLogger(ClientIdentificationOperation.class);

    /**
     * Kept outside the input list and handed to requests through getInputValue under the key
     * phoneNumberInput.
     */
    private String phoneNumber;

    public ClientIdentificationOperation(String phone) {
        this.phoneNumber = phone;

        addInput(new ApiRequestInput("init_request"));
    }

    /**
     * Replaces the current steps with a pincode entry followed by a confirm request, so
     * createRequest next finds a pincode and builds a confirmation; the init fallback passes a
     * null bitmap.
     */
    private void showPincodeInput(Bitmap bmp) {
        reset(true, true);
        StepFragmentFactory.setIcon(bmp);
        addInput(new Input("pincodeInput", "PINCODE", LocaleManager.getInstance().localize("activationpasscodemessage")));
        addInput(new ApiRequestInput("confirm_request"));
    }

    // region ServerRequest.ResultListener implementation

    @Override
    public void onSuccess(ServerRequest request) {
        logger.trace("Identification request is successful: {}", request.getClass().getName());
        Result res = request.getScreen();

        // An init result that is not a valid image adds no step, yet it is still forwarded to the
        // listener below.
        if (request instanceof InitRequest) {
            if ((res instanceof ImageResult) && res.isValid())
                showPincodeInput(((ImageResult) res).getBitmap());
        } else if ((request instanceof ConfirmRequest) || (request instanceof ActivationRequestTask)) {
            if ((res instanceof CountResult) && res.isValid()) {
                // Once confirmation succeeds, the wallet bank name, country and reference are
                // cleared; the count from the CountResult is passed to the OTP input.
                reset(true, true);
                WalletManager.getInstance().setBankName(null);
                WalletManager.getInstance().setCountry(null);
                WalletManager.getInstance().setReference(null);

                addInput(new OtpInput(((CountResult) res).getCount(), "otpInput", LocaleManager.getInstance().localize("activationcodemessage")));
                addInput(new ApiRequestInput("active_request"));
            } else {
                logger.info("operation failure: {} ({})", res.getMessage(), res.getCode());
                // Only code 30222 moves the cursor back to the pincode step; other failures are
                // logged and then forwarded like any result.
                if (res.getCode() == 30222) {
                    // the pincode input must be re-asserted
                    moveCursorTo("pincodeInput");
                }
            }
        } else if ((request instanceof ActivationRequest) || (request instanceof ActivationCodeVerifyTask)) {
            if ((res instanceof TextValueResult) && res.isValid()) {
                // A valid text result stores the private key, promotes the activation URL and
                // resets the tag session; an invalid ActivationRequest result is only forwarded.
                reset(true, true);
                TagConfig.getInstance().setPrivateKey(((TextValueResult) res).getText());

                TagConfig.getInstance().promoteActivationUrl();
                TagConfig.getInstance().setTagSession("");
            } else if (request instanceof ActivationCodeVerifyTask) {
                moveCursorTo("otpInput");
            }
        } else {
            // Unknown request types are reported as a local failure, and the early return keeps
            // onResponse from also firing.
            logger.error("Unhandled API request: {}", request);
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("local_error_message"));
            return;
        }

        listener.onResponse(this, res);
    }

    @Override
    public void onFailure(ServerRequest request, int status, String msg) {
        // A 400 or 404 on init does not fail the operation: it switches to the pincode step
        // without an icon and reports an empty result with code 0.
        if ((request instanceof InitRequest) && ((status == 400) || (status == 404))) {
            // hiding the operation and showing a passcode input
            // used when the server does not support the init process
            logger.trace("Identification init endpoint does not exist, activating fallback");
            showPincodeInput(null);
            listener.onResponse(this, new EmptyResult(0, msg));
        } else {
            logger.warn("Request error: {} ({})", msg, status);
            listener.onFailure(this, status, msg);
        }
    }

    // endregion

    @Override
    public ServerRequest createRequest(Context ctx) {
        // The OTP check comes first, so once an OTP value exists activation is built even if a
        // pincode is also set; for example, a pincode with no OTP on server version 51 yields a
        // ConfirmRequest.
        String value;
        Input input = findInput("pincodeInput");
        String pincode = input != null ? input.getValue() : null;

        input = findInput("otpInput");
        value = input != null ? input.getValue() : null;
        if (AppUtils.hasText(value)) {
            if (AppUtils.getServerVersion() >= 51) {
                return new ActivationRequest(ctx, this);
            }
            return new ActivationCodeVerifyTask(ctx, this);

        } else if (AppUtils.hasText(pincode)) {
            if (AppUtils.getServerVersion() >= 51) {
                return new ConfirmRequest(ctx, this);
            }
            return new ActivationRequestTask(ctx, this);

        } else {
            return new InitRequest(ctx, this);
        }
    }

    @Override
    public String getName() {
        return "ClientIdentificationOperation";
    }

    @Override
    public String getInputValue(String key) {
        // The key match ignores case, so "PHONENUMBERINPUT" also returns the constructor's phone
        // number.
        if ("phoneNumberInput".equalsIgnoreCase(key)) {
            return phoneNumber;
        }
        return super.getInputValue(key);
    }

    @Override
    public String getTitle() {
        Input in = currentInput();
        String title;

        // Any key other than otpInput, and the case with no current input, gets the passcode
        // title.
        if (in != null) {
            switch (in.getKey()) {
                case "pincodeInput":
                    title = LocaleManager.getInstance().localize("activationpasscodetitle");
                    break;
                case "otpInput":
                    title = LocaleManager.getInstance().localize("activationcodetitle");
                    break;
                default:
                    title = LocaleManager.getInstance().localize("activationpasscodetitle");
            }
        } else
            title = LocaleManager.getInstance().localize("activationpasscodetitle");

        return title;
    }
}
