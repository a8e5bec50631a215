/*
 * Supplies the entries of a country-picker spinner, keyed by ISO country code. The constructor
 * builds the list once: a "." placeholder, then each given code for which TagConfig has a phone
 * code, then "--" for another country. getView and getDropDownView render these three kinds of
 * entry differently, taking country names from Locale. positionOf maps a code back to its
 * position.
 */
package fr.vallaro.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.TagConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CountrySpinnerAdapter extends BaseAdapter {
    private static Logger logger = LoggerFactory.getLogger(CountrySpinnerAdapter.class);

    /**
     * Order is ".", the kept codes in input order, then "--", so position 0 is always the
     * placeholder and the last position is always the other-country entry.
     */
    private ArrayList<String> countries = new ArrayList<>();

    public CountrySpinnerAdapter() {
        // Defaults to every two-letter country code known to Locale.
        this(Arrays.asList(Locale.getISOCountries()));
    }

    public CountrySpinnerAdapter(List<String> iso) {
        countries = new ArrayList<>();
        countries.add(".");
        for (String isoCode : iso) {
            // Codes without a phone code are dropped. For example, three input codes with one
            // unknown give four entries: ".", the two known codes, and "--".
            if (TagConfig.getInstance().getPhoneCode(isoCode) != null) {
                countries.add(isoCode);
            }
        }
        countries.add("--");

        logger.debug("{}", countries);
    }

    /**
     * Returns -1 for codes not in the list, including codes filtered out for lacking a phone code.
     */
    public int positionOf(String country) {
        if (countries.contains(country)) {
            return countries.indexOf(country);
        }

        return -1;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;

        if (convertView == null) {
            view = new TextView(parent.getContext());
        } else {
            view = (TextView)convertView;
        }

        String country = countries.get(position);
        // Typeface and size are reset on every bind, because a recycled view may still be italic
        // from the placeholder.
        view.setTypeface(null, Typeface.NORMAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.large_text_size));
        view.setPadding(parent.getResources().getDimensionPixelSize(R.dimen.small_margin),0,0,0);

        if ("--".equals(country)) {
            view.setText(LocaleManager.getInstance().localize("activationother_country"));
        } else if (".".equals(country)) {
            view.setTypeface(null, Typeface.ITALIC);
            view.setText(LocaleManager.getInstance().localize("activationselect_a_country"));
        } else {
            // The name comes from Locale in the default display language and is kept to one
            // ellipsized line to fit the closed spinner.
            Locale locale = new Locale("", country);
            String phoneCode = TagConfig.getInstance().getPhoneCode(country);

            view.setText(locale.getDisplayCountry());
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LinearLayout view = null;
        String country = countries.get(position);

        if (convertView == null) {
            view = (LinearLayout) LinearLayout.inflate(parent.getContext(), R.layout.activation_country_spinner_dropdown_item, null);
        } else {
            view = (LinearLayout) convertView;
        }

        // The placeholder row is made invisible rather than removed, so it still takes its space
        // and positions stay aligned with the adapter.
        if (".".equals(country)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);

            TextView localizedName  = (TextView)view.findViewById(R.id.country_spinner_ddi_localized_name);
            TextView phoneCode      = (TextView)view.findViewById(R.id.country_spinner_ddi_phone_code);

            localizedName.setTextSize(TypedValue.COMPLEX_UNIT_PX,parent.getResources().getDimension(R.dimen.large_text_size));

            localizedName.setText("--".equals(country) ?
                    LocaleManager.getInstance().localize("activationother_country") :
                    new Locale("", country).getDisplayCountry());
            // Cleared on every bind so a recycled row shows no stale text.
            phoneCode.setText("");
        }

        return view;
    }
}
