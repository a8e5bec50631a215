/*
 * Collects the six-digit acceptor code of a transaction code operation and moves on to
 * CodePasscode. When the tag configuration reports high enough versions, a button opens
 * SearchActivity with request code 42. A returned selection whose search result has a short code
 * is written digit by digit into the inherited input fields. onPageSelected stores the entered
 * code as the transaction id in TransactionState before starting CodePasscode.
 */
package fr.vallaro.mwallet.trxcode;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.TransactionState;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.OtpInputActivity;
import fr.vallaro.mwallet.search.SearchActivity;
import fr.vallaro.mwallet.search.SearchManager;
import fr.vallaro.ui.LogoImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Activity that manages the enter acceptor code step of the transaction code operation.
 * Extends OtpInputActivity.
 */
public class CodeCode extends OtpInputActivity {

    private static Logger logger = LoggerFactory.getLogger(CodeCode.class);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 42 matches the startActivityForResult call in onCreate, and other request codes go to
        // the base activity.
        if (requestCode == 42) {

            if (resultCode == RESULT_OK) {

                String uid = data.getStringExtra("selection");

                if (uid != null) {

                    // The selection extra holds the id of a search result, which is looked up
                    // again in SearchManager. A result without a short code fills nothing.
                    SearchManager.SearchResult searchResult = SearchManager.getInstance().findResultById(uid);
                    if (searchResult != null && searchResult.hasShortCode()) {

                        int padding = 0;
                        String code = searchResult.getShortCode();

                        logger.debug("Acceptor short code: {} ({} <-> {})", code, code.length(), codeLength);

                        // Short codes get leading zeros and long ones keep their last codeLength
                        // digits. With codeLength 6, 1234 gives padding 2, so fields 0 and 1 get 0
                        // and fields 2 to 5 get 1, 2, 3, 4; 12345678 is cut to 345678.
                        if (code.length() < codeLength) {

                            padding = codeLength - code.length();

                            for (int i = 0; i < codeLength - code.length(); i++) {

                                inputFields.get(i).setText("0");
                            }

                        } else if (code.length() > codeLength) {

                            code = code.substring(code.length() - codeLength);
                            logger.debug("Shortened the code: {} ({})", code, code.length());
                        }

                        // Each field takes one character offset by the padding and receives focus
                        // in turn, so focus ends on the last field.
                        for (int i = padding; i < codeLength; i++) {

                            inputFields.get(i).setText(code.substring(i - padding, i - padding + 1));

                            inputFields.get(i).requestFocus();
                        }
                    }
                }

            } else {

                // Any result other than RESULT_OK leaves the fields as they were.
                logger.warn("User cancelled the acceptor search for code");
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens Home, and this screen is finished before the default back handling runs.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), Home.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Six digits here against five in CtoACode, set before the inherited onCreate runs.
		super.codeLength = 6;

		super.onCreate(savedInstanceState);

		LogoImageView appLogoView = new LogoImageView(this);
		appLogoView.setImageResource(R.drawable.ic_otp_48dp);
		super.addView(appLogoView);

		super.headerView.layoutBelow(appLogoView.getId());

		super.showToast(LocaleManager.getInstance().localize("codecodetitle"));
		super.setHeaderText(LocaleManager.getInstance().localize("codecodemessage"));

		// Acceptor search button
		if (TagConfig.getInstance().getSpadPaVersion() >= 1 && TagConfig.getInstance().getSpadPiVersion() >= 0) {

			// The search button is only added when the SpadPa version is at least 1 and the SpadPi
			// version at least 0.
			Button searchTagButton = new AppCompatButton(this, null, R.attr.borderlessButtonStyle);
            searchTagButton.setText(LocaleManager.getInstance().localize("code_search_acceptor_button"));
            searchTagButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    intent.putExtra("vallaro.extra.search.acceptor.SEARCHFORCODE", true);
                    startActivityForResult(intent, 42);
                }
            });

            Drawable drawable = getResources().getDrawable(R.drawable.ic_my_location_black_48dp);
            // setCompoundDrawables uses the drawable's own bounds, so a square the size of the
            // generic button height is set first.
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.generic_button_height), getResources().getDimensionPixelOffset(R.dimen.generic_button_height));
            searchTagButton.setCompoundDrawables(drawable, null, null, null);
            searchTagButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.small_margin));

            // Layout params
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The button is centered below the inherited input row with a medium top margin.
            layoutParams.addRule(RelativeLayout.BELOW, super.inputRow.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.medium_margin), 0, 0);
            searchTagButton.setLayoutParams(layoutParams);

            super.addView(searchTagButton);
		}
	}

	@Override
	public void onPageSelected(int position) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CodePasscode.class);
		// code is the value from the inherited input. CodeAmount also stores an acceptor short
		// code as the transaction id when it skips this screen.
		TransactionState.setTransactionId(code);
		startActivity(intent);
		finish();
	}
}
