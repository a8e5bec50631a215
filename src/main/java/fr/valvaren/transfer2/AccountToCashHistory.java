/*
 * Fetches the list of account-to-cash transfers and returns them as a TransferListResult.
 * onResponse first creates the result from the server code and message. For code 0 it reads each
 * entry of the accountToCashList array into a ContactInfo. For code 27012 it stores an empty list,
 * and for any other code it leaves the transfers unset. The listener receives onSuccess in every
 * case, and readPendingTransfers may replace the shared history field when an entry is malformed.
 */
package fr.valvaren.transfer2;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TransferListResult;

import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;
import app.config.RecipientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountToCashHistory extends ServerRequest {
	
	private static final Logger logger = LoggerFactory.getLogger(AccountToCashHistory.class);	
	
	private TransferListResult history;
	
	public AccountToCashHistory(Context context, Operation owner) {
		super(context, owner);
	}

	/**
	 * Expects parseResponse to have filled data, and appends to the given list. If any entry
	 * fails, the partial list is cleared and history is replaced by an error result with code -1.
	 * Example: with three entries where the second lacks "label", the first entry is added and
	 * then the list is emptied.
	 */
	private void readPendingTransfers(List<RecipientManager.ContactInfo> results) {
		JSONArray list = this.data.optJSONArray("accountToCashList");
		if (list != null) {
			// Parse the list of pending transfers
			logger.trace("returned {} pending transfers", list.length());
			
			try {
				for (int i = 0; i < list.length(); i++) {
					JSONObject transfer = list.getJSONObject(i);
					
					RecipientManager.ContactInfo entry = new RecipientManager.ContactInfo();
					// Each transfer field goes into a ContactInfo slot: date as name, ref as
					// surname, recipient as email, amount as IBAN, code as BIC, and label through
					// setAddressIgnored. Code reading these entries must use the same mapping.
					entry.setName(transfer.getString("date"));
					entry.setSurname(transfer.getString("ref"));
					entry.setEmail(transfer.getString("recipient"));
					entry.setIban(transfer.getString("amount"));
					entry.setBic(transfer.getString("code"));
					entry.setAddressIgnored(transfer.getString("label"));
					
					results.add(entry);
				}
			} catch (JSONException e) {
				logger.warn("Invalid transfers list content: ", e);
				this.history = new TransferListResult(-1, LocaleManager.getInstance().localize("server_error_message"));
				results.clear();
			}
		} else {
			logger.trace("No pending transfers returned");
		}
	}
	
	@Override
	public void onResponse(Response response) {
		if (!checkResponse(response)) {
			return;
		}
		
		parseResponse();
		
		// Transfer result container (to have a valid return when exiting first
		// condition testing result status)
		this.history = new TransferListResult(this.code, this.message);
		// The list is created even for the 27012 case, so that code ends up with an empty list
		// rather than none.
		ArrayList<RecipientManager.ContactInfo> results = new ArrayList<>();
		
		if (this.code == 0 || this.code == 27012) {
			// 27012: no transfer list to read, the transfers attribute is
			// explicitly set to an empty list.

			if (this.code != 27012) {
				// Read the pending transfers
				readPendingTransfers(results);
			}
			
			// This runs after readPendingTransfers. If that method swapped in the error result,
			// the emptied list is attached to the new result and not to the first one.
			this.history.setTransfers(results);
		} else {
			// For any other code, history keeps only the code and message and gets no transfer
			// list.
			logger.info("Operation failure: {} ({})", this.message, this.code);
		}
		
		this.listener.onSuccess(this);
	}

	@Override
	public void onProgress(long total, long current) {
		// Nothing to do here
	}

	@Override
	protected boolean configure(boolean showProgress) {
		this.request = new ApiRequest();
		// The request carries no parameters, and configure always succeeds.
		this.request.setUrl("/spad/spadclientaccounttocashhisto.php");
		
		ProgressDialog dialog = null;
		if (showProgress) {
			dialog = AppUtils.createProgressDialog(this.context, LocaleManager.getInstance().localize("operation_in_progress_message"));
		}
		this.executor = new RequestTask(dialog, this);
		
		return true;
	}

	@Override
	public Result getScreen() {
		return this.history;
	}
}
