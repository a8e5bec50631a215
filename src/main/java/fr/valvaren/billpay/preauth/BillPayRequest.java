/*
 * Sends a bill payment for the PaybillServiceOperation that owns this request and turns the reply
 * into a ValueResult holding the returned ticket. configure builds the ApiRequest from the
 * operation's provider, bill reference, route, PIN input and the token kept in TagConfig's logo
 * URL slot. onResponse then stores the new token in that slot for later requests, and getScreen
 * hands the result to the caller.
 */
package fr.valvaren.billpay.preauth;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillPayRequest extends ServerRequest
{
	private final static Logger LOGGER = LoggerFactory.getLogger(BillPayRequest.class);

	/**
	 * Null until onResponse builds it; holds the ticket with code 0 on success, or a null ticket
	 * with code -1 otherwise.
	 */
	private ValueResult billPayResult;

	public BillPayRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			String ticket = null;
			// Stays -1 unless the server reports success and sends a data object; a success status
			// with no data still yields code -1 and a null ticket.
			int code = -1;
			try {
				boolean status = ApiResponseParser.parseResult(result);
				if (status && data != null) {
					ticket = data.getString("ticket");
					TagConfig.getInstance().setLogoUrl(data.getString("token"));
					code = 0;
				}
				billPayResult = new ValueResult(ticket, code, message);
				// Called for rejected payments too, so callers must tell success from failure by
				// the result's code.
				listener.onSuccess(this);
			} catch (JSONException | OperationException je) {
				LOGGER.error("Failed to parse bill pay server response: ", je);
				handleException(je);
			}
		}
	}

	@Override
	public void onProgress(long total, long current) {}

	@Override
	protected boolean configure (boolean progressBar) {
		PaybillServiceOperation op = (owner instanceof PaybillServiceOperation)
			? (PaybillServiceOperation) owner : null;
		if (op == null) {
			LOGGER.error("Could not generate BillPayRequest with invalid operation type");
			return false;
		}

		Amount amount = op.getAmount();
		String reference = op.getReferenceValue();
		// An amount is required only for enabled providers and a reference only for reversible
		// ones, so a provider needing neither can be paid with both null.
		if ((op.getProvider().isEnabled() && amount == null)
			|| (op.getProvider().isReversible() && reference == null)) {
			LOGGER.error("No amount or reference: {} / {}", amount, reference);
			return false;
		}

		request = new ApiRequest();
		request.setUrl("/spad/spadclientpaybill.php");

		request.addParam("merchantid", String.valueOf(op.getProvider().getId()));
		request.addParam("billcompanyname", op.getProvider().getName());
		request.addParam("billid", reference);
		request.addParam("option", op.getRouteName());
		request.addParam("pincode", owner.getInputValue("paybillPinCode"));
		request.addParam("token", TagConfig.getInstance().getLogoUrl());

		// resetToMainCurrency is called only when no amount was entered; the currency param is
		// always sent, while the amount param may be absent.
		Currency currency = (amount != null)
			? amount.getCurrency()
			: WalletManager.getInstance().resetToMainCurrency();
		if (amount != null) {
			request.addParam("amount", String.valueOf(amount.getAmount()));
		}
		request.addParam("currency", currency.getCodeText());

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("billpasscodeprogressmessage"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return billPayResult; }
}
