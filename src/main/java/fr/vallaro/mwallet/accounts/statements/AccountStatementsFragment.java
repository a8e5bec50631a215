package fr.vallaro.mwallet.accounts.statements;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.ui.Fonts;
import fr.valvaren.account.AccountStatement;
import fr.vallaro.ui.BaseViewHolder;

import java.util.Date;
import java.util.List;

import vallaro.mwallet.app.pepele.R;

/**
 * <p>
 * This fragment shows the list of available {@link fr.valvaren.account.AccountStatement}.
 * It requires the {@link AccountStatementsListener} interface to be
 * implemented by the "holder" {@link android.app.Activity}. This interface allows the fragment
 * to call back on the activity when user clicks on an element of the list, in order to request
 * the activity to download the account's PDF statement if it is not already here, then display it.
 * </p>
 */
public class AccountStatementsFragment extends BaseListFragment {

    /**
     * Set from the host context when attached; a host not implementing AccountStatementsListener
     * throws ClassCastException.
     */
    private AccountStatementsListener listener;
    /**
     * Set by the activity before the fragment is shown; null or empty shows the empty message.
     */
    public List<AccountStatement> statements;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideHeadIcon();
        hideHeadMessage();

        // If no items, warn about this
        if (statements != null && !statements.isEmpty()) {
            listAdapter = new StatementAdapter();
            listLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
            // Cleared first so the divider is not added twice when the view is created again.
            itemDecorations.clear();
            // Vertical divider between items
            itemDecorations.add(new DividerItemDecoration(view.getContext(), 1));

            applyListSettings();
        } else {
            // Display a dim grey text
            setEmptyMessage(LocaleManager.getInstance().localize("account_statement_no_statements"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (AccountStatementsListener) context;
    }

    private class StatementViewHolder extends BaseViewHolder {

        private TextView label;
        private TextView generationDate;

        public StatementViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.statement_label);
            // The layout may leave out either view, so each is checked before use.
            if (label != null) {
                // Text is cleared until bind fills it in.
                label.setText(null);
                label.setTypeface(Fonts.getBoldTypeface(AccountStatementsFragment.this.getContext()));
            }

            generationDate = (TextView) itemView.findViewById(R.id.statement_generation_date);
            if (generationDate != null) {
                generationDate.setText(null);
                generationDate.setTypeface(Fonts.getRegularTypeface(AccountStatementsFragment.this.getContext()));
            }
        }

        private String formatDate(Date d) {
            // Shows day, month and year in the app's locale, not the device's.
            return AppUtils.formatDateInAppLocale(AccountStatementsFragment.this.getContext(), d,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }

        /**
         * Binds the current view holder UI with a {@link fr.valvaren.account.AccountStatement}.
         *
         * @param statement statement to use.
         */
        public void bind(AccountStatement statement) {

            if (label != null) {
                // The localized format takes the start date, then the end date.
                label.setText(String.format(
                        LocaleManager.getInstance().localize("account_statement_from_date_to_date"),
                        formatDate(statement.getStartDate()),
                        formatDate(statement.getEndDate())
                ));
            }

            if (generationDate != null) {
                generationDate.setText(String.format(
                        LocaleManager.getInstance().localize("account_statement_generate_at_date"),
                        formatDate(statement.getDate())));
            }
        }
    }

    private class StatementAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final AccountStatement s = statements.get(position);
            ((StatementViewHolder) holder).bind(s);
            // The listener is set again on each bind, so a recycled row opens the statement it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadRequested(s);
                }
            });
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatementViewHolder(
                    LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_list_account_statement, parent, false));
        }

        @Override
        public int getItemCount() {
            return statements.size();
        }
    }
}
