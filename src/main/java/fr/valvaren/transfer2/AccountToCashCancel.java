/*
 * Sends the cancellation of an account-to-cash transfer, identified by its code and reference
 * inputs, and wraps the reply in a TextResult. Once the response check passes, the listener always
 * receives onSuccess. The server code and message stored in the result tell whether the
 * cancellation went through.
 */
package fr.valvaren.transfer2;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextResult;

import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountToCashCancel extends ServerRequest {
	
	private static final Logger logger = LoggerFactory.getLogger(AccountToCashCancel.class);
	
	private TextResult cancelOperation;
	
	public AccountToCashCancel(Context context, Operation owner) {
		super(context, owner);
	}

	@Override
	public void onResponse(Response response) {
		if (!checkResponse(response)) {
			return;
		}
		
		parseResponse();
		
		String ticket = null;
		// data may be null. optString returns an empty string instead of throwing when the ticket
		// key is absent, so ticket is null only when there is no data object at all.
		if (this.data != null) {
			ticket = this.data.optString("ticket");
		}
		logger.trace("AtoC cancel operation ticket: {}", ticket);
		
		this.cancelOperation = new TextResult(ticket, this.code, this.message);
		this.listener.onSuccess(this);
	}

	@Override
	public void onProgress(long total, long current) {
		// Not used
	}

	@Override
	protected boolean configure(boolean showProgress) {
		// configure never returns false. Both inputs are sent exactly as the owner returns them.
		this.request = new ApiRequest();
		this.request.setUrl("/spad/spadclientcashtoaccount.php");
		
		this.request.addParam("code", this.owner.getInputValue("atocTransferCode"));
		this.request.addParam("reference", this.owner.getInputValue("atocTransferReference"));
		
		ProgressDialog progressDialog = null;
		if (showProgress) {
			// The progress dialog comes from the shared AppUtils helper instead of being
			// configured here.
			progressDialog = AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("cancellation_in_progress_message"));
		}
		this.executor = new RequestTask(progressDialog, this);
		
		return true;
	}
	
	@Override
	public Result getScreen() {
		return this.cancelOperation;
	}
}
