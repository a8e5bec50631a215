/*
 * Asks the user for an amount. onCreate stacks a logo, a title and an amount field in
 * BaseActivity's body layout, and both the next button and the keyboard Done action call
 * onPageSelected. onPageSelected stores the integral amount in resultIntent under "amount", starts
 * that intent and closes this screen. resultIntent is protected, and it carries whatever target
 * and extras are set on it before onPageSelected runs.
 */
package fr.vallaro.mwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.config.LocaleManager;
import app.config.WalletManager;

import fr.vallaro.ui.LogoImageView;
import fr.vallaro.ui.StyledTextView;
import fr.vallaro.ui.inputs.views.AmountInputView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class AmountActivity extends BaseActivity {

    private final static Logger LOG = LoggerFactory.getLogger(AmountActivity.class);

    protected AmountInputView amountInput;
    /**
     * Starts empty, and onPageSelected adds only the amount extra, so the target activity and any
     * other extras must be set on it beforehand.
     */
    protected Intent resultIntent = new Intent();
    private StyledTextView titleView;

    public AmountActivity() {
        super();
    }

    /**
     * titleView exists only once onCreate has built it, so calls made before then reach a null
     * field.
     */
    public void setTitleText(final String message) {
        titleView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity.onCreate finishes a restored instance before inflating its layout, so stop
        // here rather than add views to a bodyLayout that was never looked up.
        if (isFinishing()) return;

        showToast("");
        LogoImageView logoelem = new LogoImageView(this);
        logoelem.setImageResource(R.drawable.ic_money_48dp);
        addView(logoelem);
        titleView = new StyledTextView(this);
        // Ties the title to the logo's id, so it sits under the logo in the relative body layout.
        titleView.layoutBelow(logoelem.getId());
        addView(titleView);
        amountInput = new AmountInputView(this);
        RelativeLayout.LayoutParams amountInputLayoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and right use the screen padding, top uses a medium margin, and the bottom margin
        // is zero.
        amountInputLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
            getResources().getDimensionPixelSize(R.dimen.medium_margin),
            getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
            0);
        amountInputLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // BELOW refers to the title's id, so the field is placed under the title inside the
        // centred layout.
        amountInputLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        amountInput.setLayoutParams(amountInputLayoutParams);
        // The shared listener calls onPageSelected(-1) on the Done key only when the field's text
        // is non-empty.
        amountInput.setOnEditorActionListener(getEditorActionListener());
        // The currency choices come from WalletManager with the main currency's code preselected,
        // and resetToMainCurrency runs on every creation of this screen.
        amountInput.setCurrencies(WalletManager.getInstance().getCurrencies(), WalletManager.getInstance().resetToMainCurrency().getCodeText());
        addView(amountInput);
        addCenteredButton(LocaleManager.getInstance().localize("button_next"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same -1 as the Done-key path; onPageSelected here ignores the index.
                onPageSelected(-1);
            }

        });
        showSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refocuses the field each time the screen comes back to the foreground.
        amountInput.requestFocus();
    }

    @Override
    public void onPageSelected(int index) {
        // The value is a long, so the receiving screen must read "amount" with getLongExtra.
        final long amount = amountInput.getAmountIntegralValue();
        resultIntent.putExtra("amount", amount);
        startActivity(resultIntent);
        // Finishing removes this entry screen, so going back does not return to it.
        finish();
    }
}
