/*
 * Sends the phone number, PIN input and current TagConfig session to the confirmation endpoint,
 * then saves the session the server returns into TagConfig, where the init, activation and payment
 * PIN requests read it. The expected OTP length comes back as a CountResult.
 */
package fr.valvaren.identification;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.CountResult;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmRequest extends ServerRequest
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfirmRequest.class);

	private CountResult confirmation;

	public ConfirmRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			try {
				// -1 marks a refused confirmation; on success a missing otpLength falls back to 5.
				int otpLength = -1;
				if (ApiResponseParser.parseResult(result)) {
					// optString and optInt do not throw on missing keys, which is why only the
					// OperationException from parseResult is caught.
					TagConfig.getInstance().setTagSession(data.optString("session"));
					otpLength = data.optInt("otpLength", 5);
				}
				confirmation = new CountResult(otpLength, code, message);
				listener.onSuccess(this);
			} catch (OperationException oe) {
				LOGGER.warn("Invalid server response: {} ", result, oe);
				// Parse failures are reported as a generic server error rather than through
				// handleException.
				listener.onFailure(this, -1, LocaleManager.getInstance()
					.localize("server_error_message"));
			}
		}
	}

	@Override
	public void onProgress(long total, long current) {}

	@Override
	protected boolean configure (boolean progressBar) {
		request = new ApiRequest();
		request.setUrl("/spad/Identification/confirm.json");

		request.addParam("phonenumber", owner.getInputValue("phoneNumberInput"));
		request.addParam("session", TagConfig.getInstance().getTagSession());
		request.addParam("pincode", owner.getInputValue("pincodeInput"));

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("activation_app_activating_message"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return confirmation; }
}
