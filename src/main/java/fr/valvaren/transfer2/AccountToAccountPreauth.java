/*
 * Asks the server to pre-authorise an account-to-account transfer and keeps the reply as an
 * ImageResult for getScreen. configure builds the request only from the owning operation's amount
 * and recipient inputs. On success, onResponse stores the returned keyboard string and amount
 * details. On a failed result it stores an empty result with the server code and message. The
 * listener gets onSuccess in both of these cases, while a reply that can't be parsed reaches it
 * through onFailure.
 */
package fr.valvaren.transfer2;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.model.Amount;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;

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

public class AccountToAccountPreauth extends ServerRequest {

	private static Logger logger = LoggerFactory.getLogger(AccountToAccountPreauth.class);	
	
	/**
	 * Remains null until a reply has been handled, and getScreen hands it out directly.
	 */
	private ImageResult preauthOperation = null;
	
	public AccountToAccountPreauth(Context context, Operation owner) {
		super(context, owner);
	}

	@Override
	public void onResponse(Response response) {
		if (!checkResponse(response)) {
			return;
		}
		
		parseResponse();
		
		try {
			if (ApiResponseParser.parseResult(this.result)) {
				// Both keyboard and amount are required here. getString or getJSONObject throws
				// JSONException when either key is absent, which sends the flow to the catch block
				// and onFailure.
				this.preauthOperation = new ImageResult(this.data.getString("keyboard"), this.code, this.message);
				
				// Attach the amount details returned by the server
				DetailedAmount amount = DetailedAmount.fromJson(this.data.getJSONObject("amount"));
				this.preauthOperation.setAmount(amount);
			} else {
				// A failed result from the server is not treated as a listener failure. The result
				// holds no keyboard image, and the caller reads the code and message from it.
				this.preauthOperation = new ImageResult(null, this.code, this.message);
			}
			
			this.listener.onSuccess(this);
		} catch (OperationException | JSONException e) {
			logger.error("Operation failed: {}", e);
			// Every parsing problem is reduced to code -1 and the localized generic server error
			// message.
			this.listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
		}
	}

	@Override
	public void onProgress(long total, long current) {
		// Not used
	}

	@Override
	protected boolean configure(boolean showProgress) {
		Input input = this.owner.findInput("transferAmount");
		Amount amount = null;
		if (input instanceof AmountInput) {
			amount = ((AmountInput) input).getAmount();
		} else {
			// findInput may return null or an input of another type. Both cases leave amount null
			// and end at the check below.
			logger.trace("Input for amount is not an AmountInput: {}", input);
		}
		
		if (amount == null) {
			logger.warn("No amount found in this transaction, can't continue");
			return false;
		}
		
		this.request = new ApiRequest();
		this.request.setUrl("/spad/AccountToAccount/preauth.json");
		
		this.request.addParam("amount", amount.getAmount().toString());
		this.request.addParam("currency", amount.getCurrency().getCodeText());
		// Unlike the execute requests, this step sends no pin code.
		this.request.addParam("recipient", this.owner.getInputValue("transferRecipient"));
		
		ProgressDialog progressDialog = null;
		if (showProgress) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage(LocaleManager.getInstance().localize("operation_in_progress_message"));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		this.executor = new RequestTask(progressDialog, this);
		
		return true;
	}
	
	@Override
	public Result getScreen() {
		return this.preauthOperation;
	}
}
