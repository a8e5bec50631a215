package fr.vallaro.mwallet.trxcode;

import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;
import app.config.TransactionState;

import fr.vallaro.mwallet.AmountActivity;
import fr.vallaro.mwallet.Home;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeAmount extends AmountActivity {

    private static Logger logger = LoggerFactory.getLogger(CodeAmount.class);

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), Home.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

	@Override
	public void onPageSelected(int position) {

		// Keep amount information
		TransactionState.setAccountAndCurrency(super.amountInput.getAmountIntegralValueAsString(), super.amountInput.getAmountValueCurrency());

        // Acceptor selection is skipped when requested and a short code is already known
        if (getIntent().hasExtra("vallaro.extra.code.SKIP_ACCEPTOR_SHORT_CODE") && TransactionState.getTransactionId() != null) {

            // Goes straight to the passcode when asked to and an acceptor short code already sits
            // in TransactionState.
            super.resultIntent.setClass(getApplicationContext(), CodePasscode.class);

        } else {

            super.resultIntent.setClass(getApplicationContext(), CodeCode.class);
        }

		super.onPageSelected(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.showToast(LocaleManager.getInstance().localize("codeamounttitle"));

		super.setTitleText(LocaleManager.getInstance().localize("codeamountmessage"));

		// A short code given in the intent is stored as the transaction id, which onPageSelected
		// may use to skip CodeCode.
		if (getIntent().hasExtra("vallaro.extra.code.ACCEPTOR_SHORT_CODE")) {

			TransactionState.setTransactionId(getIntent().getStringExtra("vallaro.extra.code.ACCEPTOR_SHORT_CODE"));
		}
	}
}
