/*
 * Fetches the catalogue of bill providers grouped into categories and builds an EntryListResult
 * whose entries are categories and whose details are providers. configure issues an authenticated
 * GET without reading the owning operation, so the constructor without an operation is enough to
 * use it. onResponse accepts only text/plain or text/html bodies. parseResponse then decodes a
 * query string whose message param holds a JSON array, and parseArray, parseCategories and
 * parseProviders walk it level by level, all writing into the shared billList field. Each outcome,
 * including a server-side refusal, reaches the listener through onSuccess or onFailure.
 */
package fr.valvaren.billpay.preauth;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.EntryListResult;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillTypesRequest extends ServerRequest
{
	private final static Logger LOGGER = LoggerFactory.getLogger(BillTypesRequest.class);

	/**
	 * Created in parseResponse before any parsing starts, because the parse helpers add to it
	 * directly; null until a response is parsed.
	 */
	private EntryListResult billList;

	public BillTypesRequest (Context ctx) {
		super(ctx);
	}

	public BillTypesRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	/**
	 * Each key is a category name whose value is either one providers object or an array of them;
	 * a value of any other type gives the category no providers, yet it is still listed.
	 */
	private void parseCategories (JSONObject categories) throws JSONException {
		Iterator<String> keys = categories.keys();
		while (keys.hasNext()) {
			String categoryName = keys.next();
			LOGGER.debug("-- Bill Category {}", categoryName);

			ServiceProviderCategory category = new ServiceProviderCategory(categoryName);
			if (categories.get(categoryName) instanceof JSONObject) {
				parseProviders(category, categories.getJSONObject(categoryName));
			} else if (categories.get(categoryName) instanceof JSONArray) {
				JSONArray array = categories.getJSONArray(categoryName);
				for (int i = 0; i < array.length(); i++) {
					LOGGER.debug("-- Inner array result #{}", i);
					parseProviders(category, array.getJSONObject(i));
				}
			}
			// The category is added even if none of its providers parsed (addDetail added it if any did).
			if (!billList.getEntries().contains(category))
				billList.addEntry(category);
		}
		// billList accumulates across array elements, so this count covers every category parsed
		// so far, not just this object.
		LOGGER.debug("-- Bill categories {}", billList.getEntries().size());
	}

	private void parseProviders (ServiceProviderCategory category, JSONObject providers)
				throws JSONException {
		Iterator<String> keys = providers.keys();
		while (keys.hasNext()) {
			String merchantId = keys.next();
			LOGGER.debug("--- Bill Merchant {}", merchantId);

			JSONObject properties = providers.getJSONObject(merchantId);
			// Each key is parsed as the integer merchant id; name and label become empty strings
			// when absent, as org.json optString does.
			ServiceProvider provider = new ServiceProvider(Integer.valueOf(merchantId),
				properties.optString("name"), properties.optString("label"));

			// skipBillAmount calls disable() and skipBillId calls markIrreversible(); both flags
			// default to false, which leaves the provider untouched.
			if (properties.optBoolean("skipBillAmount", false))
				provider.disable();
			if (properties.optBoolean("skipBillId", false))
				provider.markIrreversible();
			provider.setFormat(properties.optString("formatID"));
			provider.setUsage(properties.optString("usageURL"));
			provider.setLogo(properties.optString("logoURI"));
			provider.setCategory(category);

			billList.addDetail(provider);
			LOGGER.trace("--- Bill provider: {}", provider);
		}
		// Like the category count, this total accumulates across every category parsed so far.
		LOGGER.debug("-- Bill providers {}", billList.getDetails().size());
	}

	private void parseArray (JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			LOGGER.debug("- Array result #{}", i);
			// A JSONException abandons only the rest of this element; categories and providers it
			// already added stay in billList and later elements are still parsed.
			try {
				parseCategories(array.getJSONObject(i));
			} catch (JSONException je) {
				LOGGER.debug("Failed to parse a provider at index {}: ", Integer.valueOf(i), je);
			}
		}
	}

	private void parseResponse (Response response) {
		HashMap<String, String> params = new HashMap<>();
		try {
			String content = response.getContentAsString();
			AppUtils.parseQueryString(content, params);
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn("Failed to read server response: ", e);
			listener.onFailure(this, -1, LocaleManager.getInstance()
				.localize("local_error_message"));
			return;
		}

		// The body is a query string, not JSON; only the message param carries the JSON array of
		// categories.
		String resultStr = AppUtils.getParam("result", false, params);
		String message = AppUtils.getParam("message", false, params);
		try {
			if (ApiResponseParser.parseResult(resultStr)) {
				// The empty list with code 0 is assigned before the array is built, so a malformed
				// message still leaves this empty list in place when handleException runs.
				billList = new EntryListResult(0, "");
				LOGGER.trace("Bill received JSON string: {}", message);
				parseArray(new JSONArray(message));
			} else {
				// A refusal is still delivered through onSuccess, with code -1 and the server's
				// message.
				billList = new EntryListResult(-1, message);
			}
			listener.onSuccess(this);
		} catch (JSONException | OperationException ie) {
			LOGGER.warn("Server response is not well-formed: ", ie);
			handleException(ie);
		}
	}

	@Override
	public void onResponse (Response response) {
		String contentType = response.getContentType();
		// A successful status without a content type is treated as a server error.
		if (ApiResponseParser.isSuccess(response) && contentType != null) {
			// Lowercasing makes the media type match case-insensitive, and contains tolerates
			// parameters such as a charset suffix.
			contentType = contentType.toLowerCase();
			LOGGER.debug("Response content: {}", contentType);

			if (contentType.contains("text/plain") || contentType.contains("text/html")) {
				parseResponse(response);
			} else {
				LOGGER.warn("Unexpected response content type: {}", contentType);
				listener.onFailure(this, -1, LocaleManager.getInstance()
					.localize("server_error_message"));
			}
		} else
			listener.onFailure(this, -1, LocaleManager.getInstance()
				.localize("server_error_message"));
	}

	@Override
	public void onProgress (long total, long current) {
		LOGGER.trace("Bill get types: {}/{}", Long.valueOf(current), Long.valueOf(total));
	}

	@Override
	protected boolean configure (boolean progressBar) {
		request = Request.create("GET");
		request.setUrl("/spad/spadclientbillgettypes.php");

		// This GET carries only the auth keys and defaults, no operation inputs.
		request.addAuthKeys();
		request.addDefaults();

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("dialog_bill_gettypes_message"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return billList; }
}
