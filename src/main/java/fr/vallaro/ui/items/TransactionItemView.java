/*
 * Inflates one `ctoa_list_item` row and fills its four text views from a
 * `RecipientManager.SenderInfo`, with bold type for the first two and regular type for the last
 * two. The row is not attached to the parent; the caller gets it from `getView` and adds it.
 */
package fr.vallaro.ui.items;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.RecipientManager;

import fr.vallaro.ui.Fonts;

import vallaro.mwallet.app.pepele.R;

public class TransactionItemView {

    private View root;

    public TransactionItemView(final ViewGroup parent, final RecipientManager.SenderInfo ti) {

        // attachToRoot is false, so the parent only supplies layout params and the caller decides
        // when the row is added.
        root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ctoa_list_item, parent, false);

        // Typefaces are fetched once and reused across the four views.
        final Typeface bold = Fonts.getBoldTypeface(parent.getContext());
        final Typeface regular = Fonts.getRegularTypeface(parent.getContext());

        final TextView transmitterView = (TextView) root.findViewById(R.id.ctoa_transmitter);
        transmitterView.setText(ti.getType());
        transmitterView.setTypeface(bold);

        final TextView amountView = (TextView) root.findViewById(R.id.ctoa_amount);
        amountView.setText(ti.getCode());
        amountView.setTypeface(bold);

        final TextView referenceView = (TextView) root.findViewById(R.id.ctoa_reference);
        referenceView.setText(ti.getLabel());
        referenceView.setTypeface(regular);

        final TextView dateView = (TextView) root.findViewById(R.id.ctoa_date);
        dateView.setText(ti.getAccountId());
        dateView.setTypeface(regular);
    }

    public View getView() {
        return root;
    }
}
