/*
 * Sends the payment passcode with the stored token and tag session, and turns the reply into a
 * ValueResult carrying the ticket. On success it saves the new token in TagConfig's logo URL slot,
 * which BillPayRequest and PaymentOtpRequest send back as their token param.
 */
package fr.valvaren.payment;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.AppUtils.AnalyticsHelper;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentPinRequest extends ServerRequest
{
	private final static Logger LOGGER = LoggerFactory.getLogger(PaymentPinRequest.class);

	private ValueResult ticketResult;

	public PaymentPinRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			try {
				ValueResult value;
				if (ApiResponseParser.parseResult(result)) {
					String ticket = null;
					// With no data object the payment still counts as successful, giving a null
					// ticket and code 0.
					if (data != null) {
						ticket = data.getString("ticket");
						TagConfig.getInstance().setLogoUrl(data.getString("token"));
					}
					value = new ValueResult(ticket, 0, message);
				} else {
					// Server code 2011 is reported to callers as 30222; every other failure code
					// passes through unchanged.
					if (code == 2011)
						code = 30222;
					value = new ValueResult(null, code, message);
				}
				ticketResult = value;
				listener.onSuccess(this);
			} catch (OperationException | JSONException ae) {
				LOGGER.error("Failed to parse server response: ", ae);
				// Parse failures log an analytics event and surface as a generic server error
				// instead of going through handleException.
				AnalyticsHelper.getInstance(context).logEventWithTrace("");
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
		String pinCode = owner.getInputValue("paymentPasscode");

		request.setUrl("/spad/spadclientpin.php");
		request.addParam("pincode", pinCode);
		request.addParam("token", TagConfig.getInstance().getLogoUrl());
		request.addParam("tagsessionid", TagConfig.getInstance().getTagSession());

		ProgressDialog dialog = null;
		if (progressBar) {
			// A passcode of cancel, in any letter case, changes only the progress text; it is
			// still sent as the pincode param.
			String progressMessage = "cancel".equalsIgnoreCase(pinCode)
				? LocaleManager.getInstance().localize("cancellation_in_progress_message")
				: LocaleManager.getInstance().localize("paymentpasscodeprogressmessage");
			dialog = AppUtils.createProgressDialog(context, progressMessage);
		}
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return ticketResult; }
}
