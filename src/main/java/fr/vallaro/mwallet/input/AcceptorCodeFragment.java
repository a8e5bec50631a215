/*
 * Adds an acceptor search to the code-entry screen and writes the short code of the chosen result
 * into the digit fields. onCreateView sets the inherited action text, icon and listener, then lets
 * the base class build the view. The action button starts SearchActivity with request code 42. The
 * result comes back through onActivityResult, where the selected id is looked up in the shared
 * SearchManager instance.
 */
package fr.vallaro.mwallet.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.config.LocaleManager;

import fr.vallaro.mwallet.search.SearchActivity;
import fr.vallaro.mwallet.search.SearchManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class AcceptorCodeFragment extends CodeInputFragment {

    private static final Logger LOG5 = LoggerFactory.getLogger(AcceptorCodeFragment.class);

    /**
     * Left-pads a shorter code with "0" fields, or keeps only the last codeLength characters of a
     * longer one, then writes one character per field. Example with codeLength 4: "57" gives id 2,
     * fields 0 and 1 get "0", and fields 2 and 3 get "5" and "7". "123456" is cut to "3456". Each
     * written field requests focus in turn, so focus ends on the last field.
     */
    private void fillCodeFields(String shortCode) {
        LOG5.debug("Acceptor short code: {} ({} <-> {})", shortCode, shortCode.length(), this.codeLength);
        int id = 0;
        if (shortCode.length() < this.codeLength) {
            // id is the index of the field that receives the code's first character.
            id = this.codeLength - shortCode.length();
            for (int i = 0; i < this.codeLength - shortCode.length(); i++) {
                codeFields.get(i).setText("0");
            }
        } else if (shortCode.length() > this.codeLength) {
            shortCode = shortCode.substring(shortCode.length() - this.codeLength);
            LOG5.debug("Shortened the code: {} ({})", shortCode, shortCode.length());
        }
        for (int i = id; i < this.codeLength; i++) {
            codeFields.get(i).setText(shortCode.substring(i - id, (i - id) + 1));
            codeFields.get(i).requestFocus();
        }
    }

    /**
     * Only request code 42 is handled here, which matches the search started by the action button.
     */
    @Override
    public void onActivityResult(int which, int code, Intent data) {
        // 42 is the request code of the acceptor search started below
        if (which == 42) {
            // A result other than RESULT_OK, or an OK result with no intent, is logged as a
            // cancellation.
            if (code == Activity.RESULT_OK && data != null) {
                String selection = data.getStringExtra("selection");
                if (selection != null) {
                    SearchManager.SearchResult result = SearchManager.getInstance().findResultById(selection);
                    // A result that cannot be found, or that has no short code, leaves the fields
                    // unchanged.
                    if (result != null && result.hasShortCode()) fillCodeFields(result.getShortCode());
                }
            } else {
                LOG5.warn("User cancelled the acceptor search for code");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.actionText = LocaleManager.getInstance().localize("code_search_acceptor_button");
        super.actionIconRes = R.drawable.ic_my_location_black_48dp;

        super.actionListener = v -> {
            Intent intent = new Intent(requireContext(), SearchActivity.class);
            intent.putExtra("vallaro.extra.search.acceptor.SEARCHFORCODE", true);
            startActivityForResult(intent, 42);
        };

        // The action fields must be set before this call, because the base onCreateView reads them
        // to decide whether to show the action button.
        return super.onCreateView(inflater, container, savedInstance);
    }
}
