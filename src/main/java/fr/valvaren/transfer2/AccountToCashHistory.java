package fr.valvaren.transfer2;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TransferListResult;

import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import lib.common.network.http.RequestExecutor;
import app.recipient.http.Response;
import lib.common.ui.Localizer;
import lib.common.ui.TransferHistory;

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

	private void readPendingTransfers(List<TransferHistory.Entry> results) {
		JSONArray list = this.data.optJSONArray("accountToCashList");
		if (list != null) {
			// Parse the list of pending transfers
			logger.trace("returned {} pending transfers", list.length());
			
			try {
				for (int i = 0; i < list.length(); i++) {
					JSONObject transfer = list.getJSONObject(i);
					
					TransferHistory.Entry entry = new TransferHistory.Entry();
					entry.setDate(transfer.getString("date"));
					entry.setReference(transfer.getString("ref"));
					entry.setRecipient(transfer.getString("recipient"));
					entry.setAmount(transfer.getString("amount"));
					entry.setCode(transfer.getString("code"));
					entry.setLabel(transfer.getString("label"));
					
					results.add(entry);
				}
			} catch (JSONException e) {
				logger.warn("Invalid transfers list content: ", e);
				this.history = new TransferListResult(-1, Localizer.getInstance().localize("server_error_message"));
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
		ArrayList<TransferHistory.Entry> results = new ArrayList<>();
		
		if (this.code == 0 || this.code == 27012) {
			// 27012: no transfer list to read, the transfers attribute is
			// explicitly set to an empty list.

			if (this.code != 27012) {
				// Read the pending transfers
				readPendingTransfers(results);
			}
			
			this.history.setTransfers(results);
		} else {
			logger.info("Operation failure: {} ({})", this.message, this.code);
		}
		
		this.callbacks.complete(this);
	}

	@Override
	public void onProgress(long total, long current) {
		// Nothing to do here
	}

	@Override
	protected boolean configure(boolean showProgress) {
		this.request = new ApiRequest();
		this.request.setUrl("/spad/spadclientaccounttocashhisto.php");
		
		ProgressDialog dialog = null;
		if (showProgress) {
			dialog = AppUtils.createProgressDialog(this.context, Localizer.getInstance().localize("operation_in_progress_message"));
		}
		this.executor = new RequestExecutor(dialog, this);
		
		return true;
	}

	@Override
	public Result getScreen() {
		return this.history;
	}
}
