package fr.valvaren.holder;

import android.view.View;
import android.widget.TextView;

import fr.vallaro.ui.BaseViewHolder;
import fr.vallaro.ui.Fonts;

import vallaro.mwallet.app.pepele.R;

/**
 * Section header row of a list (list_section_header): a title and an optional item count.
 */
public class SectionViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView countView;

    public SectionViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.section_title);
        // Both views start empty until bindSection fills them.
        titleView.setText(null);
        titleView.setTypeface(Fonts.getRegularTypeface(view.getContext()));

        this.countView = view.findViewById(R.id.section_item_count);
        countView.setText(null);
        countView.setTypeface(Fonts.getRegularTypeface(view.getContext()));
    }

    /**
     * A null title and count give a plain separator; the count is hidden when null.
     */
    public void bindSection(String title, String count) {
        this.titleView.setText(title);
        // GONE rather than INVISIBLE, so a missing title or count takes no space in the row.
        this.titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        this.countView.setText(count);
        this.countView.setVisibility(count != null ? View.VISIBLE : View.GONE);
    }
}
