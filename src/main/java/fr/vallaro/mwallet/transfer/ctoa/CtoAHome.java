/*
 * Lists cash-to-account history entries fetched from the server and lets the user pick one to
 * continue to CtoACode. onResume sends the history request only while the transactions list is
 * empty, and onStop clears that list, so each return after a stop triggers a new fetch. onResponse
 * checks the content type, turns the JSON array carried in the message value into SenderInfo
 * entries and hands them to showTransactions, which builds one clickable row per entry inside the
 * scroll view. Choosing a row stores that entry in RecipientManager, where CtoACode reads its
 * label as the request reference.
 */
package fr.vallaro.mwallet.transfer.ctoa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.mwallet.Warning;
import fr.vallaro.mwallet.transfer.TransferActivity;
import fr.vallaro.ui.LogoImageView;
import fr.vallaro.ui.StyledTextView;
import fr.vallaro.ui.items.TransactionItemView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CtoAHome extends BaseActivity implements RequestTask.Listener {

	private static Logger logger = LoggerFactory.getLogger(CtoAHome.class);

	private StyledTextView messageView;

	private ScrollView scrollView;

	/**
	 * Filled by onResponse and cleared in onStop. Whether it is empty decides in onResume whether
	 * to fetch again.
	 */
	private List<RecipientManager.SenderInfo> transactions = new ArrayList<>();

	private class AccountClickListener implements View.OnClickListener {

		private RecipientManager.SenderInfo senderInfo;

		public AccountClickListener(RecipientManager.SenderInfo senderInfo) {

			this.senderInfo = senderInfo;
		}

		@Override
		public void onClick(View view) {

            // The chosen entry becomes the shared sender info that CtoACode sends as its
            // reference.
            RecipientManager.getInstance().setSenderInfo(this.senderInfo);

            Intent intent = new Intent(getApplicationContext(), CtoACode.class);
			startActivity(intent);
			finish();
		}
	}

	private void showTransactions() {

		// The header text was created INVISIBLE in onCreate, so its space was already reserved. It
		// only appears once there are rows.
		this.messageView.setVisibility(View.VISIBLE);

		// Layout
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Old rows are dropped first, so a repeated call replaces the list instead of adding to
		// it.
		this.scrollView.removeAllViews();
		this.scrollView.addView(linearLayout);

		// Most recent entries first
		for (int i = transactions.size() - 1; i >= 0; i--) {

			// Because the loop runs from the end, entries received as A, B, C are shown as C, B,
			// A.
			RecipientManager.SenderInfo senderInfo = transactions.get(i);

			// View
			TransactionItemView tIView = new TransactionItemView(linearLayout, senderInfo);

			// View listener
			tIView.getView().setOnClickListener(new AccountClickListener(senderInfo));

			linearLayout.addView(tIView.getView());
		}

		// The scroll view is attached to the page only on the first call, and later calls reuse
		// it.
		if (this.scrollView.getParent() == null) {
			super.addView(scrollView);
		}

		super.hideProgress();
	}

	private void showServerError2() {

		// Dismissing the logged error dialog opens TransferActivity and closes this screen.
		AppUtils.createLoggedMessageDialog(this,
				LocaleManager.getInstance().localize("server_error_message"),
				(dialog, which) -> {
					Intent intent = new Intent(getApplicationContext(), TransferActivity.class);
					startActivity(intent);
					finish();
				}, "CtoAHomeWarning").show();
	}

	@Override
	public void onResponse(Response response) {

		String contentType = response.getContentType();
		// Plain text and HTML bodies carry a query string. A JSON body is refused below, and any
		// other type is logged and treated as a server error.
		if (contentType.contains("text/plain") || contentType.contains("text/html")) {

			try {

				AppUtils.parseQueryString(response.getContentAsString(), super.translations);

				String result = super.translate("result");
				// Switch to warning intent and then target activity in case of expected error
				if (!"OK".equalsIgnoreCase(result)) {

					Intent intent = new Intent(getApplicationContext(), Warning.class);
					// The server message and the activity to open next travel as extras to the
					// Warning screen.
					intent.putExtra("vallaro.extra.warning.message", super.translate("message"));
					intent.putExtra("vallaro.extra.warning.next_target", TransferActivity.class);
					startActivity(intent);
					finish();

					return;
				}

				// Parse transactions
				this.jsonData = new JSONArray(super.translate("message"));

				// For an OK result the message value holds a JSON array of objects, and each
				// object yields one SenderInfo.
				JSONObject jobject = null;
				for (int i = 0; i < jsonData.length(); i++) {

					jobject = jsonData.getJSONObject(i);

					Iterator<String> it = jobject.keys();

					RecipientManager.SenderInfo senderInfo = new RecipientManager.SenderInfo();

					while (it.hasNext()) {

						String k = it.next();

						// Keys are matched by name, unknown keys are ignored, and a missing key
						// leaves its setter uncalled. For example {"ref":"R1","amount":"10"} gives
						// label R1 and code 10.
						switch (k) {

							case "date":
								senderInfo.setAccountId(jobject.getString(k));
								break;

							case "amount":
								senderInfo.setCode(jobject.getString(k));
								break;

							case "label":
								senderInfo.setUnusedField(jobject.getString(k));
								break;

							case "sender":
								senderInfo.setType(jobject.getString(k));
								break;

							case "ref":
								senderInfo.setLabel(jobject.getString(k));
								break;
						}
					}

					transactions.add(senderInfo);
				}

				// An empty list only hides the progress; the message view stays hidden.
				if (!transactions.isEmpty()) {

					showTransactions();

					return;
				}

				super.hideProgress();
				return;

			} catch (UnsupportedEncodingException e) {

				logger.error("Encoding anomaly: ", e);

			} catch (JSONException e) {

				logger.error("JSON content anomaly: ", e);
			}

			// Reached after an encoding or JSON parse failure.
			showServerError2();

			return;
		}

		// Explicitly consider this as an unsupported context
		if (contentType.contains("application/json")) {

			// A JSON body gets a fixed English message, and closing it opens TransferActivity.
			String message = "Operation not supported";

			AppUtils.createMessageDialog(this,
					message,
					(dialog, which) -> {

						Intent intent = new Intent(getApplicationContext(), TransferActivity.class);
						startActivity(intent);
						finish();
					}).show();

			return;
		}

		// Log unsupported content type
		logger.warn("Unsupported content-type: {}", contentType);

		showServerError2();
	}

	@Override
	public void onProgress(long total, long progress) {

		logger.trace("Progress: {}/{}", progress, total);
	}

	@Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // Back opens TransferActivity, and this screen is finished before the default back
        // handling runs.
        intent.setClass(getApplicationContext(), TransferActivity.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Proper title
		super.showToast(LocaleManager.getInstance().localize("ctoahometitle"));

		LogoImageView appLogoView = new LogoImageView(this);
		appLogoView.setImageResource(R.drawable.ic_exchange_48dp);
		super.addView(appLogoView);

		this.messageView = new StyledTextView(this);
		this.messageView.setText(LocaleManager.getInstance().localize("ctoahomemessage"));
		this.messageView.layoutBelow(appLogoView.getId());
		// The id must exist before the scroll view's BELOW rule reads it a few lines down.
		this.messageView.setId(AppUtils.generateViewId());
		// INVISIBLE rather than GONE, so the scroll view placed below it keeps the same position
		// once the text appears.
		this.messageView.setVisibility(View.INVISIBLE);
		super.addView(messageView);

		this.scrollView = new ScrollView(this);
		this.scrollView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, this.messageView.getId());
		this.scrollView.setLayoutParams(layoutParams);

		RecipientManager.getInstance().ignoreSelection(2);

		// Show
		showProgress();
	}

	@Override
	public void onPageSelected(int i) {

	}

	@Override
	protected void onResume() {

		super.onResume();

		// When entries are still held, no request is sent. Since onStop empties the list, this
		// skip only applies to a resume that was not preceded by a stop.
		if (!transactions.isEmpty()) {

			return;
		}

		Request request = Request.create("GET");
		request.setUrl("/spad/spadclientcashtoaccounthisto.php");

		request.addDefaults();
		request.addAuthKeys();

		// No progress dialog is passed. The page progress started in onCreate is hidden by
		// showTransactions or by the empty-list branch.
		new RequestTask(null, this).execute(request);
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Clearing here makes the next onResume fetch the history again.
		this.transactions.clear();
	}
}
