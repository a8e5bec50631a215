/*
 * Submits the phone number and one-time code to the activation endpoint together with the session
 * held in TagConfig, which ConfirmRequest stores on success, and wraps the returned private key in
 * a TextValueResult.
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
import fr.valvaren.result.Result;
import fr.valvaren.result.TextValueResult;

import org.json.JSONException;

public class ActivationRequest extends ServerRequest
{
	/**
	 * Null until a response has been handled.
	 */
	private TextValueResult activation;

	public ActivationRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			try {
				boolean status = ApiResponseParser.parseResult(result);
				// On a success status the privatekey entry is mandatory: if it is missing,
				// getString throws and handleException runs instead of onSuccess. On failure the
				// result carries a null value with the server's code and message.
				activation = status
					? new TextValueResult(data.getString("privatekey"), code, message)
					: new TextValueResult(null, code, message);
				listener.onSuccess(this);
			} catch (JSONException | OperationException je) {
				handleException(je);
			}
		}
	}

	@Override
	public void onProgress(long total, long current) {}

	@Override
	protected boolean configure (boolean progressBar) {
		request = new ApiRequest();
		request.setUrl("/spad/Identification/active.json");

		request.addParam("phonenumber", owner.getInputValue("phoneNumberInput"));
		request.addParam("activationcode", owner.getInputValue("otpInput"));
		request.addParam("session", TagConfig.getInstance().getTagSession());

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("operation_in_progress_message"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return activation; }
}
