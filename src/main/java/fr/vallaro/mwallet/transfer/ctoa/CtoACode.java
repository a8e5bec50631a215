/*
 * Handles the code-entry step of a cash-to-account transfer. When the inherited code input reports
 * a page selection with a non-empty code, it sends that code to the server together with the
 * current currency and the label of the sender entry chosen in CtoAHome. onResponse reads the
 * reply's result value. OK opens CtoATicket with the ticket text, KO shows a dialog that either
 * stays here or returns to Home, and anything else ends in the inherited server error.
 */
package fr.vallaro.mwallet.transfer.ctoa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.OtpInputActivity;
import fr.vallaro.ui.LogoImageView;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CtoACode extends OtpInputActivity implements RequestTask.Listener {

	private static Logger logger = LoggerFactory.getLogger(CtoACode.class);

	@Override
	public void onResponse(Response response) {

		try {

			// The body is a query string whose pairs are written into the inherited translations
			// map, which translate() then reads by key. An unsupported encoding skips both
			// branches and ends in the server error below.
			AppUtils.parseQueryString(response.getContentAsString(), super.translations);

			String result = super.translate("result");
			String message = null;

			// Only OK and KO, in any letter case, are handled. Any other value, including a
			// missing one, falls through to showServerError.
			if ("OK".equalsIgnoreCase(result)) {

				message = super.translate("ticket");

				Intent intent = new Intent(getApplicationContext(), CtoATicket.class);
				// The server's ticket text is passed whole under the data extra for CtoATicket to
				// show.
				intent.putExtra("data", message);
				startActivity(intent);
				finish();

				return;

			} else if ("KO".equalsIgnoreCase(result)) {

				AppUtils.AnalyticsHelper.getInstance(this).logEvent("Warning" + this.getClass().getSimpleName());

				message = super.translate("message");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				// The OK button has no listener, so it only closes the dialog and leaves this
				// screen open.
				builder.setPositiveButton(LocaleManager.getInstance().localize("button_ok"), null);
				builder.setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel resets the last connection record before opening Home and
						// finishing this screen.
						TagConfig.getInstance().resetLastConnection();

						Intent intent = new Intent(getApplicationContext(), Home.class);
						startActivity(intent);
						finish();
					}
				});
				builder.show();

				return;
			}

		} catch (UnsupportedEncodingException e) {

			logger.error("Parsing response failed: ", e);
		}

		super.showServerError();
	}

	@Override
	public void onProgress(long total, long progress) {

		logger.trace("Progress: {}/{}", progress, total);
	}

	@Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CtoAHome.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Five digits, assigned before the inherited onCreate runs so the value is already in
		// place there.
		super.codeLength = 5;

		super.onCreate(savedInstanceState);

		LogoImageView appLogoView = new LogoImageView(this);
		appLogoView.setImageResource(R.drawable.ic_otp_48dp);
		super.addView(appLogoView);

		super.headerView.layoutBelow(appLogoView.getId());

		super.showToast(LocaleManager.getInstance().localize("ctoacodetitle"));
		super.setHeaderText(LocaleManager.getInstance().localize("ctoacodemessage"));
	}

	@Override
	public void onPageSelected(int position) {

		// code holds the value from the inherited input, and nothing is sent while it is empty.
		if (!code.equals("")) {

			Request request = Request.create("GET");
			request.setUrl("/spad/spadclientcashtoaccount.php");
			request.addParam("code", code);
			request.addParam("currency", WalletManager.getInstance().getCurrentCurrency().getCodeText());
			// The reference is the label of the sender entry picked in CtoAHome, which filled it
			// from the ref key of the history JSON.
			request.addParam("reference", RecipientManager.getInstance().getSenderInfo().getLabel());
			request.addAuthKeys();
			request.addDefaults();

			// The reply comes back through onResponse above.
			new RequestTask(AppUtils.createProgressDialog(this, LocaleManager.getInstance().localize("ctoacodeprogressmessage")), this).execute(request);
		}
	}
}
