/*
 * Shows a list of transactions split into day sections. The constructor walks the transactions
 * once and builds a flat list of row types in which a date header comes before the first
 * transaction of each day. The header dates and the transactions are stored in sparse arrays keyed
 * by their row position, so binding needs only the position to find the right object. Two holder
 * types, one per row kind, share a typeface that is loaded once, and a tap on a transaction row
 * passes that transaction to the selection listener.
 */
package fr.vallaro.ui.history;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.mwallet.histo.TransactionSelectionListener;
import fr.valvaren.account.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vallaro.mwallet.app.pepele.R;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.BaseHolder> {

    private ArrayList<Integer> itemTypes = new ArrayList<>();
    private SparseArray<Transaction> transactions = new SparseArray<>();
    private SparseArray<Date> dates = new SparseArray<>();
    private TransactionSelectionListener listener;

    /**
     * Example: two transactions on one day followed by one on an earlier day produce row types
     * DATE, TRANSACTION, TRANSACTION, DATE, TRANSACTION; dates are stored at positions 0 and 3 and
     * transactions at 1, 2 and 4. Each transaction is compared only with the day of the last
     * header, so a day that reappears after a different one gets a second header; grouping depends
     * on the input already being ordered by date.
     */
    public TransactionListAdapter(ArrayList<Transaction> transactions, TransactionSelectionListener listener) {
        this.listener = listener;

        // Extract dates to show
        Calendar dateProgress = null;
        for (Transaction transaction : transactions) {
            if (dateProgress == null) {
                dateProgress = Calendar.getInstance();
                dateProgress.setTime(transaction.getDate());
                // `itemTypes.size()` is read before the add, so the key is exactly the position
                // this header will take in the adapter.
                dates.put(this.itemTypes.size(), transaction.getDate());
                this.itemTypes.add(TYPE_DATE);
            } else {
                Calendar trxDate = Calendar.getInstance();
                trxDate.setTime(transaction.getDate());

                // Both fields are compared because the day of year repeats every year; the first
                // transaction of a new day becomes the new reference.
                if (dateProgress.get(Calendar.YEAR) != trxDate.get(Calendar.YEAR)
                        || dateProgress.get(Calendar.DAY_OF_YEAR) != trxDate.get(Calendar.DAY_OF_YEAR)) {
                    dates.put(this.itemTypes.size(), transaction.getDate());
                    this.itemTypes.add(TYPE_DATE);
                    dateProgress = trxDate;
                }
            }
            // The transaction is stored after any header for its day, so its key is the position
            // just past that header.
            this.transactions.put(this.itemTypes.size(), transaction);
            this.itemTypes.add(TYPE_TRANSACTION);
        }
    }

    /**
     * These values double as RecyclerView view types and as the switch labels in binding and
     * holder creation.
     */
    private static final int TYPE_TRANSACTION = 1;
    private static final int TYPE_DATE = 2;

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Every position holds exactly one row kind, so the sparse array matching that kind always
        // has an entry for the position.
        switch (itemTypes.get(position)) {
            case TYPE_TRANSACTION:
                ((TransactionHolder) holder).bind(transactions.get(position));
                break;
            case TYPE_DATE:
                ((SectionHeaderHolder) holder).bindDate(dates.get(position));
                break;
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View rowView;
        switch (viewType) {
            case TYPE_DATE:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header, parent, false);
                holder = new SectionHeaderHolder(rowView);
                break;
            case TYPE_TRANSACTION:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.histo_transaction_list_item, parent, false);
                holder = new TransactionHolder(rowView, listener);
                break;
        }
        return holder;
    }

    public static abstract class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so the first holder created loads the font from its view's context and every
         * later holder of either kind reuses it.
         */
        protected static Typeface typeface;

        public BaseHolder(View itemView) {
            super(itemView);
            if (typeface == null) {
                typeface = Fonts.getRegularTypeface(itemView.getContext());
            }
        }
    }


    public static class SectionHeaderHolder extends BaseHolder {

        private TextView titleView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.section_title);
            this.titleView.setTypeface(typeface, Typeface.NORMAL);

            // This section is always visible
            View toHide = itemView.findViewById(R.id.section_item_count);
            toHide.setVisibility(View.GONE);
        }

        public void bindDate(Date date) {
            titleView.setText(
                    AppUtils.formatDateInAppLocale(
                            this.itemView.getContext(),
                            date,
                            26
                    )
            );
        }
    }

    public static class TransactionHolder extends BaseHolder {

        private TransactionSelectionListener listener;

        private TextView refView;
        private TextView amountView;
        private TextView titleView;
        private ImageView unreadMarker;

        /**
         * Set by `bind`; because holders are recycled, a tap always reports the transaction most
         * recently bound to this row.
         */
        private Transaction transaction;

        public TransactionHolder(View itemView, TransactionSelectionListener listener) {
            super(itemView);

            this.listener = listener;

            refView = itemView.findViewById(R.id.histo_transaction_ref);
            refView.setTypeface(typeface);
            amountView = itemView.findViewById(R.id.histo_transaction_amount);
            amountView.setTypeface(typeface);
            titleView = itemView.findViewById(R.id.histo_transaction_title);
            titleView.setTypeface(typeface);
            unreadMarker = itemView.findViewById(R.id.histo_transaction_unread_marker);

            // The listener is attached once per holder rather than per bind, and it reads
            // `transaction` only when the tap happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionHolder.this.listener.onTransactionSelected(TransactionHolder.this.transaction);
                }
            });
        }

        public void bind(Transaction transaction) {
            this.transaction = transaction;

            this.refView.setText(transaction.getTransactionId());
            AppUtils.bindBalance(amountView, transaction.getAmount(), true);

            this.titleView.setText(transaction.getTitle());
        }
    }
}
