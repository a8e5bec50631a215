/*
 * Lists bill options vertically with dividers and records which option the user tapped.
 * onViewCreated fills the base list fragment's adapter, decorations and layout manager, then calls
 * applyListSettings to apply them. billOptions should be set before the view is created. A tap
 * stores the option in selectedOption before calling itemClickListener, so the listener can read
 * the choice.
 */
package fr.vallaro.mwallet.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.BillOption;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import vallaro.mwallet.app.pepele.R;

public class BillOptionFragment extends BaseListFragment {

    public List<BillOption> billOptions;
    public View.OnClickListener itemClickListener;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adapter, decoration and layout manager must all be set before applyListSettings, which
        // applies them.
        this.listAdapter = new OptionAdapter();
        this.itemDecorations.add(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        this.listLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);

        // A null list is replaced with an empty one, so getItemCount returns 0 instead of failing.
        if (this.billOptions == null) { this.billOptions = new ArrayList<>(); }

        applyListSettings();
    }

    /**
     * Option from the most recent tap; null until the user taps one.
     */
    public BillOption selectedOption;

    /**
     * Binds billOptions by position and attaches the tap handler to every row.
     */
    public class OptionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_option_list_item, parent, false);
            return new OptionViewHolder(v);
        }

        @Override
        public int getItemCount() { return billOptions.size(); }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            final BillOption option = billOptions.get(position);
            if (holder instanceof OptionViewHolder) {
                ((OptionViewHolder) holder).bindOption(option);
            }

            // The click listener is set on every bind, so a recycled row always refers to the
            // option it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOption = option;
                    if (itemClickListener != null) { itemClickListener.onClick(view); }
                }
            });
        }
    }

    /**
     * Looks up the title, id and amount views once per row and sets their typefaces. Title and
     * amount are bold, the id regular.
     */
    public static class OptionViewHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView idView;
        private TextView amountView;

        public OptionViewHolder(@NonNull View v) {
            super(v);

            titleView = v.findViewById(R.id.bill_option_title);
            titleView.setTypeface(Fonts.getBoldTypeface(v.getContext()));
            idView = v.findViewById(R.id.bill_option_id);
            idView.setTypeface(Fonts.getRegularTypeface(v.getContext()));
            amountView = v.findViewById(R.id.bill_option_amount);
            amountView.setTypeface(Fonts.getBoldTypeface(v.getContext()));
        }

        /**
         * Writes the option's title, id and amount into the cached views.
         */
        public void bindOption(BillOption option) {
            titleView.setText(option.getTitle());
            idView.setText(option.getId());
            amountView.setText(option.getAmount());
        }
    }
}
