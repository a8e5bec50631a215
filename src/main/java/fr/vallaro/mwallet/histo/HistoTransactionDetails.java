/*
 * Shows one wallet transaction in full. onCreate reads the transaction id, account id and
 * bank-account flag from the launching intent, asks WalletManager for the matching transaction,
 * and closes the screen when none is found. showTransaction then fills the layout's text views
 * through setTextOrHide, which hides any view whose value is null. It builds the amount list by
 * inflating one amount_detail_line row per detail entry, then a total row and an optional balance
 * row. The title bar's help icon is recoloured and reused as a share button whose text holds the
 * transaction date and description.
 */
package fr.vallaro.mwallet.histo;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.listener.ShareIbanListener;
import fr.vallaro.ui.util.ColorStateLists;
import fr.valvaren.account.Transaction;
import fr.valvaren.model.Amount;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Show all the details for a transaction
 */
public class HistoTransactionDetails extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(HistoTransactionDetails.class);

    /**
     * Populates transaction datas to TextView
     */
    private void showTransaction(Transaction t){
        // Closes the screen without filling any view when no transaction is given.
        if (t == null) {
            finish();
            return;
        }

        // Each setTextOrHide call hides its view when the transaction field is null, so the layout
        // collapses around missing fields instead of showing blanks.
        setTextOrHide((TextView)findViewById(R.id.transaction_type_title), t.getType());

        // Date fields (date with weekday and year, then time)
        setTextOrHide((TextView)findViewById(R.id.transaction_date),
                AppUtils.formatDateInAppLocale(this, t.getDate(), 22) + "\n" +
                        AppUtils.formatDateInAppLocale(this, t.getDate(), 1)
        );

        // Reference & description
        setTextOrHide((TextView)findViewById(R.id.transaction_ref), t.getTransactionId());
        setTextOrHide((TextView)findViewById(R.id.transaction_description), t.getDescription());

        // Authentication mode
        setTextOrHide((TextView)findViewById(R.id.transaction_auth_mode), t.getAuthentication());

        // Media used for transaction
        setTextOrHide((TextView)findViewById(R.id.transaction_media), t.getMedia());

        // Geolocation
        Location loc = t.getGeolocation();
        // Coordinates are rounded to four decimals, and the provider is added in brackets unless
        // it is the empty string. For example, latitude 48.85661, longitude 2.35222 and provider
        // "gps" give "48.8566 2.3522 (gps)" in a dot-decimal locale. The decimal separator follows
        // the locale returned by TagConfig.
        if (loc != null) {
            StringBuilder formatLatLngProvider = new StringBuilder("%1$.4f %2$.4f");
            if (!"".equals(loc.getProvider())) formatLatLngProvider.append(" (%3$s)");
            setTextOrHide((TextView)findViewById(R.id.transaction_geolocation),
                    String.format(TagConfig.getInstance().getLocale(), formatLatLngProvider.toString(), loc.getLatitude(), loc.getLongitude(), loc.getProvider()));
        } else {
            // A transaction without a location hides the geolocation view.
            setTextOrHide((TextView)findViewById(R.id.transaction_geolocation), null);
        }

        // Transaction detailed amounts
        setTextOrHide((TextView) findViewById(R.id.transaction_details_title), LocaleManager.getInstance().localize("transaction_detailed_amounts"));

        // Rows are inflated with the container as parent but not attached, so they take the
        // container's layout params type; they are then added explicitly, one after another.
        LinearLayout detailsLayout = (LinearLayout)findViewById(R.id.transaction_details_amount_container);
        if (t.hasDetails()) {
            // One row is added per detail entry, in the map's own iteration order, with each
            // amount bound by AppUtils.bindBalance.
            for(Map.Entry<String, Amount> entry : t.getDetails().entrySet()) {
                RelativeLayout l = (RelativeLayout)getLayoutInflater().inflate(R.layout.amount_detail_line, detailsLayout, false);
                setTextOrHide((TextView) l.findViewById(R.id.line_label), entry.getKey());
                AppUtils.bindBalance((TextView) l.findViewById(R.id.line_amount), entry.getValue(), true);
                detailsLayout.addView(l);
            }
        }

        // Total amount
        LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The total row always follows the detail rows, even when there are none. Its replaced
        // layout params add a large top margin to set it apart from them.
        amountLayoutParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.large_margin), 0, 0);

        RelativeLayout totalAmountLine = (RelativeLayout)getLayoutInflater().inflate(R.layout.amount_detail_line, detailsLayout, false);
        totalAmountLine.setLayoutParams(amountLayoutParams);
        setTextOrHide((TextView)totalAmountLine.findViewById(R.id.line_label), LocaleManager.getInstance().localize("transaction_detail_total_amount"));
        AppUtils.bindBalance((TextView)totalAmountLine.findViewById(R.id.line_amount), t.getAmount(), true);
        detailsLayout.addView(totalAmountLine);

        // Account balance after transaction
        Amount accountBalanceAfterTrx = t.getAccountBalance();
        // The balance-after-transaction row is only added when the transaction carries one, and it
        // sits after the total.
        if (accountBalanceAfterTrx != null) {
            RelativeLayout accountBalance = (RelativeLayout)getLayoutInflater().inflate(R.layout.amount_detail_line, detailsLayout, false);
            setTextOrHide((TextView) accountBalance.findViewById(R.id.line_label), LocaleManager.getInstance().localize("transaction_account_balance_after_transaction_label"));
            AppUtils.bindBalance((TextView) accountBalance.findViewById(R.id.line_amount), accountBalanceAfterTrx, true);
            detailsLayout.addView(accountBalance);
        }

        // Extra details
        ArrayList<String> additionalData = t.getAdditionalData();
        // Entries are joined with a blank line between them, so "A" and "B" become "A", an empty
        // line, then "B". A null or empty list hides the whole additional-info container instead.
        if (additionalData != null && additionalData.size() > 0) {
            setTextOrHide((TextView)findViewById(R.id.transaction_additional_info_title), LocaleManager.getInstance().localize("transaction_additional_info_title"));
            TextView addDataTV = (TextView)findViewById(R.id.transaction_additional_data_text);

            StringBuilder b = new StringBuilder();
            for (String data : additionalData) {
                if (b.length() > 0) b.append("\n\n");
                b.append(data);
            }

            // Format Text
            addDataTV.setTypeface(Fonts.getRegularTypeface(this));
            addDataTV.setText(b.toString());
            addDataTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text_size));
            // Making the text selectable lets the user copy these lines.
            addDataTV.setTextIsSelectable(true);

        } else {
            findViewById(R.id.transaction_additional_info_container).setVisibility(View.GONE);
        }
    }

    /**
     * This method only ever hides a view. A non-null value sets the text and the regular font but
     * never turns a hidden view visible again, and an empty string is still shown as an empty
     * view.
     */
    private void setTextOrHide(TextView view, String text) {
        if (text != null) {
            view.setText(text);
            view.setTypeface(Fonts.getRegularTypeface(this));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title window feature to be requested before setContentView,
        // otherwise the request fails.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.histo_transaction_details);

        TitleBar.showTitleIcon(this);
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("historytitle"));
        // The drawable is wrapped and mutated so that tinting it with the primary enabled colours
        // does not alter other users of the same drawable resource. The title bar's help icon view
        // is repurposed to show it.
        Drawable shareIconDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_share_24dp)).mutate();
        ImageView shareIcon = findViewById(R.id.titleBarHelpIcon);
        DrawableCompat.setTintList(shareIconDrawable, ColorStateLists.primaryEnabledColors());
        shareIcon.setImageDrawable(shareIconDrawable);
        shareIcon.setVisibility(View.VISIBLE);

        String transactionId = this.getIntent().getStringExtra("vallaro.extra.histo.TRANSACTION_ID");
        String accountId = this.getIntent().getStringExtra("vallaro.extra.histo.ACCOUNT_ID");
        // The bank flag defaults to false when the extra is absent. The three values together
        // select the transaction in WalletManager.
        boolean onBankAccount = this.getIntent().getBooleanExtra("vallaro.extra.histo.ACCOUNT_IS_BANK", false);
        logger.trace("trx={} acc={} bank={}", transactionId, accountId, onBankAccount);
        Transaction trx = WalletManager.getInstance().findTransaction(transactionId, accountId, onBankAccount);

        // The share listener is only wired when a transaction is found; otherwise the screen
        // finishes straight away.
        if (trx != null) {
            showTransaction(trx);
            // The localized share pattern is formatted with the transaction date and description,
            // in that order.
            shareIcon.setOnClickListener(new ShareIbanListener("", String.format(LocaleManager.getInstance().localize("share_histo_with_date_description"),
                    trx.getDate(), trx.getDescription()), "share_histo_detail"));
        } else {
            logger.trace("trx={} acc={} bank={}", transactionId, accountId, onBankAccount);
            finish();
        }
        // The analytics event is logged on every creation, including when the screen finishes at
        // once because the transaction is missing.
        AppUtils.AnalyticsHelper.getInstance(this).logEvent(HistoTransactionDetails.class.getSimpleName());
    }
}
