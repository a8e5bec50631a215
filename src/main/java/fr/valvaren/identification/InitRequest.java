/*
 * Starts identification by sending the phone number and current TagConfig session to the init
 * endpoint. On a success status it records the payment account and id versions and the platform
 * version and build from the top-level reply. It returns the keyboard content from the data object
 * as an ImageResult; otherwise the result holds null content with the server's code and message.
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
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitRequest extends ServerRequest
{
	private static final Logger LOGGER = LoggerFactory.getLogger(InitRequest.class);

	private ImageResult initResult;

	public InitRequest (Context ctx, Operation op) {
		super(ctx, op);
	}

	@Override
	public void onResponse(Response response) {
		if (checkResponse(response)) {
			String content = null;
			try {
				if (ApiResponseParser.parseResult(result)) {
					// paymentAccount and paymentId are inherited fields, stored only when the
					// server reports success.
					TagConfig.getInstance().setSpadPaVersion(paymentAccount);
					TagConfig.getInstance().setSpadPiVersion(paymentId);

					// this.response is the inherited parsed reply, not the Response parameter; the
					// versions are read at its top level rather than from data.
					String serverRevision = this.response.optString("serverVersion", "");
					String buildRevision = this.response.optString("serverBuild", "");
					LOGGER.trace("ver={} rev={}", serverRevision, buildRevision);
					// Both values must be non-empty, so a reply carrying only one of them leaves
					// the stored platform version and revision unchanged.
					if (!"".equals(buildRevision) && !"".equals(serverRevision)) {
						TagConfig.getInstance().setPlatformVersion(serverRevision);
						TagConfig.getInstance().setPlatformRevision(buildRevision);
					}

					content = data.optString("keyboard");
				}
				initResult = new ImageResult(content, code, message);
				listener.onSuccess(this);
			} catch (OperationException oe) {
				LOGGER.warn("Unknown server response: {} ", result, oe);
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
		request.setUrl("/spad/Identification/init.json");

		request.addParam("phonenumber", owner.getInputValue("phoneNumberInput"));
		request.addParam("session", TagConfig.getInstance().getTagSession());

		ProgressDialog dialog = progressBar
			? AppUtils.createProgressDialog(context,
				LocaleManager.getInstance().localize("operation_in_progress_message"))
			: null;
		executor = new RequestTask(dialog, this);
		return true;
	}

	@Override
	public Result getScreen () { return initResult; }
}
