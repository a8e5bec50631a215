/*
 * Submits a payment one-time code with the current wallet currency and the token kept in
 * TagConfig's logo URL slot, then decodes a query-string reply. An OK reply stores the returned
 * session in TagConfig and yields either a ticket as a ValueResult or the payment details in a
 * LabeledResult. Any other status yields a LabeledResult with code -1. getScreen returns whichever
 * result was built, preferring the ticket.
 */
package fr.valvaren.payment;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.LabeledResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentOtpRequest extends ServerRequest
{
	private final static Logger LOGGER = LoggerFactory.getLogger(PaymentOtpRequest.class);

	private ValueResult ticketResult;
	/**
	 * Built when the status is not OK or when an OK reply has no ticket.
	 */
	private LabeledResult messageResult;

	public PaymentOtpRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			HashMap<String, String> params = new HashMap<>();
			try {
				String content = response.getContentAsString();
				AppUtils.parseQueryString(content, params);
			} catch (UnsupportedEncodingException uee) {
				LOGGER.error("Failed to decode server response: ", uee);
				listener.onFailure(this, -1, LocaleManager.getInstance()
					.localize("local_error_message"));
				return;
			}

			String status = AppUtils.getParam("result", true, params);
			String msg = AppUtils.getParam("message", true, params);
			// The status comparison ignores case, so ok and OK are both accepted.
			if ("OK".equalsIgnoreCase(status)) {
				String amount = AppUtils.getParam("amount", true, params);
				String merchant = AppUtils.getParam("merchantname", true, params);
				String session = AppUtils.getParam("tagsessionid", true, params);
				String confirm = AppUtils.getParam("confirmationmode", true, params);
				String ticket = AppUtils.getParam("ticket", true, params);

				// Stored on every OK reply, with or without a ticket.
				TagConfig.getInstance().setTagSession(session);
				LOGGER.debug("TagIdSession value decoded {}",
					TagConfig.getInstance().getTagSession());

				if (AppUtils.hasText(ticket)) {
					ticketResult = new ValueResult(ticket, 0, msg);
				} else {
					// With no ticket, the reply's fields are packed into LabeledResult slots:
					// amount into description, merchant name into code, confirmation mode into
					// label.
					messageResult = new LabeledResult(0, msg);
					messageResult.setDescription(amount);
					messageResult.setCode(merchant);
					messageResult.setLabel(confirm);
				}
			} else {
				LOGGER.trace("request result not OK: {}", status);
				String defMsg = LocaleManager.getInstance().localize("paymentalertmessage");
				// An empty server message is replaced by the localized payment alert text.
				messageResult = AppUtils.hasText(msg)
					? new LabeledResult(-1, msg)
					: new LabeledResult(-1, defMsg);
			}
			// Reached for refusals too; only a decoding error goes to onFailure.
			listener.onSuccess(this);
		}
	}

	@Override
	public void onProgress(long total, long current) {}

	@Override
	protected boolean configure (boolean progressBar) {
		request = Request.create("GET");
		request.setUrl("/spad/spadclientotp.php");

		request.addAuthKeys();
		request.addDefaults();

		request.addParam("otp", owner.getInputValue("paymentToken"));
		request.addParam("currency", WalletManager.getInstance().getCurrentCurrency().getCodeText());
		request.addParam("token", TagConfig.getInstance().getLogoUrl());

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("operation_in_progress_message"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () {
		return ticketResult != null ? ticketResult : messageResult;
	}
}
