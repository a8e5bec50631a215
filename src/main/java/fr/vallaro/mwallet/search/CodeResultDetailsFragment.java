/*
 * Builds the detail view for a search result when the user is picking an acceptor by its code. It
 * fills the title, category, address, phone and email from the result held by the base class, and
 * any field whose text is empty is hidden. If the result has a short code, a button sends the
 * result's id back to the calling activity and closes that activity. Otherwise an explanatory text
 * is shown in place of the button. The phone number is reformatted to international form using the
 * configured locale's country, and the raw string is kept if parsing fails.
 */
package fr.vallaro.mwallet.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.DialClickListener;
import fr.vallaro.ui.listener.EmailClickListener;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CodeResultDetailsFragment extends SearchResultFragmentBase {

    final private static Logger logger = LoggerFactory.getLogger(CodeResultDetailsFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The searchResult field must be set through setSearchResult before this runs, since its
        // fields are read here without null checks.
        NestedScrollView root = (NestedScrollView) inflater.inflate(R.layout.search_fragment_result_details_for_code, container, false);
        Typeface fontTf = Fonts.getRegularTypeface(getContext());

        bindText(root, R.id.location_title, searchResult.name, fontTf);
        bindText(root, R.id.location_type, searchResult.category.getName(), fontTf);

        // vendor_use_code_text
        if (searchResult.hasShortCode()) {

            // Null text makes bindText hide this view, so the explanatory text only appears when
            // there is no code.
            bindText(root, R.id.vendor_use_code_text, null, null);

            String shortCodeText = LocaleManager.getInstance().localize("search_use_acceptor_code_button");

            bindButton(root, R.id.use_vendor_code_button, shortCodeText, fontTf, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is null once the fragment is detached; in that case a logged
                    // error dialog is shown instead of returning a result.
                    Activity a = getActivity();
                    if (a != null) {
                        Intent returnIntent = new Intent();
                        // The caller receives the id under the "selection" extra together with
                        // RESULT_OK.
                        returnIntent.putExtra("selection", searchResult.getId());

                        a.setResult(Activity.RESULT_OK, returnIntent);
                        a.finish();
                    }
                    else {
                        AppUtils.createLoggedMessageDialog(getContext(),
                                LocaleManager.getInstance().localize("local_error_message"),
                                null,
                                "Warning_SearchResult_ForCode_NoActivity"
                        ).show();
                    }
                }
            });
        }
        else {
            bindText(root, R.id.vendor_use_code_text, LocaleManager.getInstance().localize("search_cant_use_acceptor_no_code_text"), fontTf);
            root.findViewById(R.id.use_vendor_code_button).setVisibility(View.GONE);
        }

        bindText(root, R.id.vendor_short_desc_header, searchResult.name, fontTf);
        bindText(root, R.id.vendor_short_desc_address, searchResult.address, fontTf);

        String formattedPhoneNumber;

        try {
            // The locale's country is the default region for numbers without a "+" prefix. For
            // example, with country "FR", "01 23 45 67 89" is read as a French number and shown as
            // "+33 1 23 45 67 89".
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(searchResult.contactPhone, TagConfig.getInstance().getLocale().getCountry());
            formattedPhoneNumber = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        catch (NumberParseException e) {
            logger.warn("Unable to parse result phone number: ", e);
            formattedPhoneNumber = searchResult.contactPhone;
        }

        // The dial listener gets the stored number, not the formatted one. If the shown text is
        // empty, bindText hides the button.
        bindButton(root, R.id.vendor_short_desc_phone, formattedPhoneNumber, fontTf, new DialClickListener(getContext(), searchResult.contactPhone));
        bindButton(root, R.id.vendor_short_desc_email, searchResult.email, fontTf, new EmailClickListener(getContext(), searchResult.email));

        return root;
    }
}
