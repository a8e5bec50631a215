/*
 * Sends the request that executes an account-to-account transfer and turns the server reply into a
 * ValueResult, which getScreen returns. configure reads the amount, currency, recipient and pin
 * code from the owning operation's inputs. When asked, it also attaches a progress dialog that is
 * indeterminate and can't be cancelled. onResponse later parses the reply, builds the result and
 * notifies the listener.
 */
package fr.valvaren.transfer2;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;
import app.payment.input.AmountInput;
import app.payment.input.Input;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountToAccountExecute extends ServerRequest {
	
	private static Logger logger = LoggerFactory.getLogger(AccountToAccountExecute.class);
	
	/**
	 * Stays null until onResponse builds it, and getScreen returns it as it is, so a caller
	 * reading the screen before a reply has been handled gets null.
	 */
	private ValueResult executeOperation;
	
	public AccountToAccountExecute(Context context, Operation owner) {
		super(context, owner);
	}

	@Override
	public void onResponse(Response response) {
		if (!checkResponse(response)) {
			return;
		}
		
		parseResponse();
		
		// Stays null when the server reports a failed result. The listener still receives
		// onSuccess, with a ValueResult that holds the server code and message but no ticket.
		String ticket = null;
		
		try {
			if (ApiResponseParser.parseResult(this.result)) {
				// getString throws JSONException when the ticket key is absent. That skips
				// building the result and sends the flow to handleException.
				ticket = this.data.getString("ticket");
			}
			
			this.executeOperation = new ValueResult(ticket, this.code, this.message);
			this.listener.onSuccess(this);
		} catch (OperationException | JSONException e) {
			handleException(e);
		}
	}

	@Override
	public void onProgress(long total, long current) {}

	@Override
	protected boolean configure(boolean showProgress) {
		// The amount is only accepted from an AmountInput. A missing input or any other input type
		// leaves amount null, and configure then returns false.
		Input input = this.owner.findInput("transferAmount");
		Amount amount = null;
		if (input instanceof AmountInput) {
			amount = ((AmountInput) input).getAmount();
		}
		
		if (amount == null) {
			logger.warn("No amount found in this transaction, can't continue");
			return false;
		}
		
		this.request = new ApiRequest();
		this.request.setUrl("/spad/AccountToAccount/execute.json");
		
		// The amount goes out in its toString form and the currency as its code text, both as
		// plain request parameters.
		this.request.addParam("amount", amount.getAmount().toString());
		this.request.addParam("currency", amount.getCurrency().getCodeText());
		this.request.addParam("recipient", this.owner.getInputValue("transferRecipient"));
		this.request.addParam("pincode", this.owner.getInputValue("transferPinCode"));
		
		ProgressDialog progressDialog = null;
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(LocaleManager.getInstance().localize("atoapasscodeprogressmessage"));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		this.executor = new RequestTask(progressDialog, this);
		
		return true;
	}

	@Override
	public Result getScreen() {
		return this.executeOperation;
	}
}
