/*
 * Shows the customer's transaction history. On each resume that is not a return from onStop, the
 * user is authenticated and, unless the history is already loaded, a request is sent with this
 * activity as RequestTask listener. onResponse picks the format by content type. HTML or plain
 * text is parsed by renderHistory into rows of a scroll view. JSON is either an error shown in a
 * dialog or account data merged into WalletManager before AccountsInfoActivity is opened. After
 * the activity has been stopped, the next resume leaves for Home instead of reloading.
 */
package fr.vallaro.mwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import app.core.security.auth.Authenticator;

import fr.vallaro.mwallet.accounts.info.AccountsInfoActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.ShareIbanListener;

import fr.valvaren.account.Account;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class Histo extends BaseActivity implements RequestTask.Listener {

    private static Logger logger = LoggerFactory.getLogger(Histo.class);

    /**
     * Static, so shared by every instance; renderHistory clears it before filling it, and each map
     * holds paymentType, date, recipient, reference, amount and fees.
     */
    static ArrayList<HashMap<String, String>> historyEntries = new ArrayList<>();
    private ScrollView historyScrollView = null;
    /**
     * Set by onStop and consumed by the next onResume.
     */
    private boolean returningFromStop = false;
    /**
     * Keeps onResume from sending a second request after a handled response; reset by onStop.
     */
    private boolean historyLoaded = false;


    /**
     * Parses a body of key=value pairs joined by & in order, where one transaction is every pair
     * up to and including its fees pair. For example, paymenttype=Transfer&recipient=06 12
     * 34&reference=R1&amount=-10.00&fees=0.50 gives one entry with recipient 061234, because a
     * numeric recipient loses its spaces, and fees " 0.50". Pairs after the last fees pair are
     * dropped.
     */
    private void renderHistory(final String historyContent) {
        showToast(LocaleManager.getInstance().localize("historytitle"));

        if (historyEntries != null) {
            historyEntries.clear();
        }
        // The scroll view is created on the first render and emptied on later ones, so rows are
        // not duplicated.
        if (historyScrollView == null) {
            historyScrollView = new ScrollView(this);
            historyScrollView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            historyScrollView.setLayoutParams(layoutParams);
            historyScrollView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.small_margin), 0, 0);
            addView(historyScrollView);
        } else {
            historyScrollView.removeAllViews();
        }
        selectTab(2);

        // Each entry ends with its "fees" field
        HashMap<String, String> historyEntryMap = new HashMap<String, String>();
        String[] entries = historyContent.split("&");
        for (String entry : entries) {
            // Keys are matched with contains on the part before "=", so a value's text never
            // matches a key; for example a key containing "amount" anywhere matches the "amount" check.
            String key = entry.indexOf("=") >= 0 ? entry.substring(0, entry.indexOf("=")) : entry;
            // A pair with no = uses the whole pair as key and, since indexOf gives -1, the whole
            // pair as value too.
            if (key.contains("paymenttype"))
                historyEntryMap.put("paymentType", entry.substring(entry.indexOf("=") + 1));
            if (key.contains("date"))
                historyEntryMap.put("date", entry.substring(entry.indexOf("=") + 1));
            if (key.contains("recipient")) {
                String recipient = entry.substring(entry.indexOf("=") + 1);
                if (isNumeric(recipient)) {
                    recipient = recipient.replace(" ", "");
                }
                historyEntryMap.put("recipient", recipient);
            }
            if (key.contains("reference"))
                historyEntryMap.put("reference", entry.substring(entry.indexOf("=") + 1));
            if (key.contains("amount")) {
                historyEntryMap.put("amount", entry.substring(entry.indexOf("=") + 1));
            }
            if (key.contains("fees")) {
                historyEntryMap.put("fees", " " + entry.substring(entry.indexOf("=") + 1));
                historyEntries.add(historyEntryMap);
                historyEntryMap = new HashMap<String, String>();
            }
        }

        LinearLayout historyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        historyLayout.setLayoutParams(layoutParams);
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        historyScrollView.addView(historyLayout);

        // Holds the first non-null reference in list order, compared below with the one stored
        // under oldHistoKey.
        String lastReference = null;
        for (int i = 0; i < historyEntries.size(); i++) {
            RelativeLayout historyItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.histo_transaction_list_item, historyLayout, false);
            TextView transactionTitle = (TextView) historyItem.findViewById(R.id.histo_transaction_title);
            transactionTitle.setText(String.format("%s %s", historyEntries.get(i).get("paymentType"), historyEntries.get(i).get("recipient")));
            transactionTitle.setTypeface(Fonts.getRegularTypeface(this));
            TextView transactionRef = (TextView) historyItem.findViewById(R.id.histo_transaction_ref);
            transactionRef.setText(String.format("%s - %s", historyEntries.get(i).get("date"), historyEntries.get(i).get("reference")));
            transactionRef.setTypeface(Fonts.getRegularTypeface(this));

            if (lastReference==null) {
                lastReference = historyEntries.get(i).get("reference");
            }

            TextView transactionAmount = (TextView) historyItem.findViewById(R.id.histo_transaction_amount);
            transactionAmount.setTypeface(Fonts.getRegularTypeface(this));
            transactionAmount.setGravity(Gravity.END);
            // Adds 10 pixels between the amount line and the fees line.
            transactionAmount.setLineSpacing(10, 1);
            String amount = historyEntries.get(i).get("amount");
            // The two-line text puts the amount above the trimmed fees. For -10.00 and 0.50, the
            // fees line from the newline on is drawn at 85% size, and the amount line gets the
            // negative colour because its trimmed text starts with -.
            String value = String.format("%s\n%s", amount, historyEntries.get(i).get("fees").trim());
            Spannable spannable = new SpannableString(value);
            spannable.setSpan(new RelativeSizeSpan((float) 0.85), value.indexOf('\n'), value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (amount.trim().startsWith("-")) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.negativeBalance)), 0, value.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.positiveBalance)), 0, value.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            transactionAmount.setText(spannable);

            // Listener pour partager l'un des elements de l'historique
            historyItem.setOnClickListener(new ShareIbanListener("", String.format(LocaleManager.getInstance().localize("share_histo_with_date_description_amount"), historyEntries.get(i).get("date"), String.format("%s %s", historyEntries.get(i).get("paymentType"), historyEntries.get(i).get("recipient")), historyEntries.get(i).get("amount")), "share_histo_detail"));
            historyLayout.addView(historyItem);
        }

        // read ref from existing config
        String oldReference = TagConfig.getInstance().getLastTransaction("oldHistoKey");
        // When the first reference differs from the stored one, or none was stored, it is recorded
        // and resetLastConnection is called. An empty history gives a null reference, which is
        // recorded when nothing was stored.
        if (oldReference == null || !oldReference.equals(lastReference)) {
            TagConfig.getInstance().recordTransaction(lastReference, "oldHistoKey");
            TagConfig.getInstance().resetLastConnection();
        }
        // The progress shown by onCreate is hidden here once the rows are built.
        hideProgress();
    }

    private Request buildHistoryRequest() {
        Request historyRequest;
        // Servers at version 50 or above get an ApiRequest on the same path with no explicit
        // parameters; older ones get a GET carrying the defaults, both keys and histotype 4.
        if (AppUtils.getServerVersion() >= 50) {
            historyRequest = new ApiRequest();
            historyRequest.setUrl("/spad/spadhistoclient.php");
        }
        else {
            historyRequest = Request.create("GET");
            historyRequest.setUrl("/spad/spadhistoclient.php");
            historyRequest.addDefaults();
            historyRequest.addParam("privatekey", TagConfig.getInstance().getPrivateKey());
            historyRequest.addParam("publickey", TagConfig.getInstance().getPublicKey());
            historyRequest.addParam("histotype", "4");
        }
        return historyRequest;
    }

    @Override
    public void onPageSelected(int i) {

    }

    /**
     * Spaces are removed before Double.parseDouble, so "06 12 34" counts as numeric while "Shop
     * 12" does not; forms such as 1e3 or NaN also pass.
     */
    public static boolean isNumeric(String str) {
        str = str.replace(" ", "");
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(Response response) {
        String contentType = response.getContentType();
        logger.debug("Response content: {}", contentType);
        // A null content type skips the text branch and is handled as JSON; any other type returns
        // without setting historyLoaded.
        if (contentType != null && (contentType.contains("text/html") || contentType.contains("text/plain"))) {
            renderHistory(response.getContentAsString());
        } else if (contentType == null || contentType.contains("application/json")) {
            // On failure, the dialog shows the HTTP status and its button goes to Home and
            // finishes this activity; historyLoaded stays false.
            if (!ApiResponseParser.isSuccess(response)) {
                AppUtils.createLoggedMessageDialog(this, LocaleManager.getInstance().localize("network_error") + "\n\n\n" + "Code: " + response.getStatusCode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent homeIntent = new Intent(Histo.this, Home.class);
                        startActivity(homeIntent);
                        Histo.this.finish();
                    }
                }, "HistoWarning").show();
                return;
            } else {
                try {
                    JSONObject responseJson = new JSONObject(response.getContentAsString());
                    // A successful result with a data array is account data, not history: it is
                    // merged and AccountsInfoActivity is opened, with no rows rendered here.
                    if (ApiResponseParser.parseResultField(responseJson)) {
                        final JSONArray jsonData;
                        if ((jsonData = responseJson.optJSONArray("data")) != null) {
                            WalletManager.getInstance().mergeAccounts(Account.fromJsonArray(jsonData));
                            startActivity(new Intent(Histo.this, AccountsInfoActivity.class));
                        } else {
                            AppUtils.createLoggedMessageDialog(this, LocaleManager.getInstance().localize("server_error_message"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Histo.this.onBackPressed();
                                }
                            }, "HistoWarning").show();
                        }
                    } else {
                        String message = responseJson.optString("message");
                        // optString returns an empty string when message is absent, so the
                        // localized server error is shown instead.
                        if ("".equals(message)) {
                            message = LocaleManager.getInstance().localize("server_error_message");
                        }
                        AppUtils.createLoggedMessageDialog(this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Histo.this.onBackPressed();
                            }
                        }, "HistoWarning").show();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and historyLoaded is still set below, so no
                    // new request is sent until onStop.
                    logger.error("Failed to parse server response: ", e);
                }
            }
        } else {
            return;
        }
        historyLoaded = true;
    }

    @Override
    public void onProgress(long total, long current) {
        logger.trace("Histo: {}/{}", current, total);
    }

    @Override
    public void onBackPressed() {
        // Home is started before the default back handling finishes this activity.
        navigateTo(Home.class);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug("Histo onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after onStop leaves for Home instead of showing or reloading the history; the
        // flag is cleared first so a later resume behaves normally.
        if (returningFromStop) {
            returningFromStop = false;
            navigateTo(Home.class);
        } else {
            // The request is only sent from the success callback, and only when no response has
            // been handled since the last onStop. On failure, a dialog is shown whose button calls
            // onBackPressed, and so goes to Home.
            Authenticator.authenticate(this, () -> {
                if (!historyLoaded) {
                    Request request = buildHistoryRequest();
                    new RequestTask(null, Histo.this).execute(request);
                }
            }, () -> {
                AppUtils.createLoggedMessageDialog(Histo.this, LocaleManager.getInstance().localize("unable_to_authenticate_user"), (dialog, which) -> onBackPressed(), "HistoWarning").show();
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.debug("Histo onStop");
        // Both flags are set together, so the next onResume goes to Home and a later visit reloads
        // the history.
        returningFromStop = true;
        historyLoaded = false;
    }
}
