/*
 * Shows a loan's terms as a paged, vertically scrolling list in which one row at a time can be
 * expanded to show its amount breakdown. The fragment holds the Loan and the number of terms
 * already shown. When scrolling nears the end, it asks the hosting activity, as a LoanNavigator,
 * for more terms. updateTerms then stores or refreshes the loan and clears the loading flag.
 * onResume and the scroll listener rely on views found in onCreateView. The nested adapter shows
 * term rows plus a trailing progress-bar row while terms remain, and each term row builds an
 * indented tree of amount lines.
 */
package fr.vallaro.mwallet.accounts.loan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.LocaleManager;

import fr.vallaro.ui.ItemViewHolder;

import fr.valvaren.loan.Loan;
import fr.valvaren.loan.LoanAmount;
import fr.valvaren.loan.LoanTerm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class LoanTermsListFragment extends Fragment {

    private static final Logger               LOGGER = LoggerFactory.getLogger(LoanTermsListFragment.class);
    /**
     * Null until updateTerms supplies a loan; while it stays null, onResume shows the
     * fetch-failure message instead of a list.
     */
    private Loan               terms;
    /**
     * Term count held at the last update; the scroll listener compares it with getTermsCount to
     * decide whether more pages exist.
     */
    private int                  shownCount;
    private LoanTermsAdapter adapter;
    private RecyclerView         termsList;
    private TextView             emptyText;
    /**
     * Set when a page is requested and cleared in updateTerms, so repeated scroll events before
     * the answer send no duplicate request.
     */
    private boolean              loading;

    /**
     * Builds the adapter at most once; a later loan is swapped into the existing adapter by
     * updateTerms.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new LoanTermsAdapter(terms);
            termsList.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (terms == null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(LocaleManager.getInstance().localize("loan_term_fetch_failed_message"));
        } else {
            initAdapter();
        }
    }

    public void updateTerms(final Loan terms) {

        // The same loan object with more terms means a page came in: the loan merges it and sorts all
        // its terms again, so every row is rebound (and the loading row goes with the last page).
        if (this.terms != null && this.terms.equals(terms)) {
            adapter.notifyDataSetChanged();
        } else {
            // A different loan is stored and handed to the existing adapter, since initAdapter
            // only creates one adapter.
            this.terms = terms;
            if (adapter != null) {
                adapter.terms = terms;
                adapter.notifyDataSetChanged();
            }
        }
        loading = false;
        // Read from the stored loan, so the next bottom-of-list check compares against the terms
        // now held.
        shownCount = this.terms.getTerms().size();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.loan_management_fragment_terms_list, container, false);

        emptyText =  root.findViewById(R.id.loan_terms_list_nothing_to_show_text);
        // Cleared and hidden until onResume knows whether a loan has arrived.
        emptyText.setText(null);
        emptyText.setVisibility(View.GONE);

        final SwipeRefreshLayout refresh = root.findViewById(R.id.loan_terms_list_refresh_layout);
        // Pull-to-refresh is disabled; the layout only wraps the list here.
        refresh.setEnabled(false);

        termsList = root.findViewById(R.id.loan_terms_list);
        termsList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        // Ask for more terms when the end of the list comes into view
        termsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    // Fires when the last visible position is within two of the end, counting the
                    // loading row. For example, with 20 items and position 18 visible, 20 <= 18 +
                    // 2 holds.
                    if (recyclerView.getLayoutManager().getItemCount() <= ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 2) {
                        LOGGER.trace("LIST BOTTOM REACHED - {} {}", shownCount, terms.getTermsCount());
                        if (shownCount < terms.getTermsCount()) {
                            if (loading) {
                                return;
                            }
                            // getActivity is null once the fragment is detached; loading then
                            // stays false, so a later scroll can retry.
                            final LoanNavigator navigator = (LoanNavigator) getActivity();
                            if (navigator != null) {
                                loading = true;
                                navigator.loadLoanTerms(terms);
                            }
                        } else {
                            // Every term is loaded, so the listener removes itself and stops
                            // checking on later scrolls.
                            termsList.removeOnScrollListener(this);
                        }
                    }
                }
            });

        return root;
    }

    public static class LoanTermsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Loan        terms;
        /**
         * Position of the single expanded row, or NO_POSITION when all rows are collapsed.
         */
        private int           selectedPosition     = RecyclerView.NO_POSITION;
        /**
         * Last position bound as expanded, kept so that its row can be redrawn collapsed when
         * another row is tapped.
         */
        private int           lastSelectedPosition = selectedPosition;

        public LoanTermsAdapter(final Loan terms) {
            this.terms = terms;
        }

        @Override
        public int getItemCount() {
            // One extra row for the loading indicator while terms remain to be fetched
            if (terms.getTerms().size() < terms.getTermsCount()) {
                return terms.getTerms().size() + 1;
            }
            return terms.getTerms().size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Type 0 is a term row and type 2 is the trailing loading row; onCreateViewHolder's
            // default branch builds the type 0 holder.
            if (position < terms.getTerms().size()) {
                return 0;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            LOGGER.warn("Attempting to bind a view holder ({}) at position #{} ({}/{})",
                            holder.getItemViewType(),
                            position,
                            terms.getTerms().size(),
                            terms.getTermsCount());
            // The progress row's ItemViewHolder fails this check, so nothing is bound to it.
            if (holder instanceof LoanTermViewHolder) {
                final LoanTermViewHolder termHolder = (LoanTermViewHolder) holder;

                // Captured at bind time; the click handler uses this value rather than rereading
                // selectedPosition.
                final boolean isSelected = position == selectedPosition;

                termHolder.bindTerm(terms.getTerms().get(position));

                termHolder.detailsContainer.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                if (isSelected) {
                    lastSelectedPosition = position;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Tapping the expanded row collapses it, and tapping any other row
                            // selects that row. For example, with row 3 expanded, tapping row 5
                            // sets the selection to 5 and redraws rows 3 and 5. Row 3 then binds
                            // collapsed, and row 5 binds expanded and becomes
                            // lastSelectedPosition.
                            selectedPosition = isSelected ? RecyclerView.NO_POSITION : position;
                            notifyItemChanged(lastSelectedPosition);
                            notifyItemChanged(position);
                        }
                    });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            switch (viewType) {
                case 2:
                    // Full width and wrapped height, so the spinner spans the bottom row of the
                    // list.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);

                    final ProgressBar progressBar = new ProgressBar(parent.getContext());
                    progressBar.setLayoutParams(layoutParams);

                    return new ItemViewHolder(progressBar);
                default:
                    return new LoanTermViewHolder(LayoutInflater.from(parent.getContext())
                                                    .inflate(R.layout.loan_term_list_item, parent, false));
            }
        }

        /**
         * Adds the expandable details container to the term row that the superclass binds, passing
         * null as the superclass's second argument.
         */
        public static class LoanTermViewHolder extends LoanListFragment.LoanListAdapter.TermViewHolder {

            LinearLayout detailsContainer;

            public LoanTermViewHolder(final View view) {
                super(view, null);

                detailsContainer = view.findViewById(R.id.loan_term_details);
            }

            /**
             * Adds one line per amount, then calls itself for that amount's children one level
             * deeper. Each level is indented by another medium margin; for example, level 2 with a
             * 16px margin gives a 32px left margin.
             */
            private void addDetailLine(final LoanAmount detail, final int level) {
                final LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                l.setMargins(level * itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin),
                             0,
                             0,
                             0);
                final RelativeLayout           detailLine = (RelativeLayout) LayoutInflater.from(itemView.getContext())
                                                                     .inflate(R.layout.amount_detail_line,
                                                                     detailsContainer,
                                                                     false);
                detailLine.setLayoutParams(l);

                final TextView detailLabel = detailLine.findViewById(R.id.line_label);
                detailLabel.setText(detail.getLabel());
                // Only top-level lines are forced to black; nested lines keep the color the layout
                // gives them.
                if (level == 0) {
                    detailLabel.setTextColor(Color.BLACK);
                }

                final TextView detailAmount = detailLine.findViewById(R.id.line_amount);
                detailAmount.setText(detail.getTotal().formatWithSymbol());
                if (level == 0) {
                    detailAmount.setTextColor(Color.BLACK);
                }

                // Each parent is added before its children, so the container lists the tree
                // depth-first.
                detailsContainer.addView(detailLine);
                for (final LoanAmount child : detail.getDetails()) {
                    addDetailLine(child, level + 1);
                }
            }

            public void bindTerm(final LoanTerm loanTerm) {
                bind(loanTerm);
                // Holders are recycled, so lines from the term previously bound here must be
                // removed first, or they would pile up.
                detailsContainer.removeAllViews();
                // The term's own total is left to the superclass bind; only its breakdown entries
                // become top-level lines.
                for (final LoanAmount amount : loanTerm.getAmount().getDetails()) {
                    addDetailLine(amount, 0);
                }
            }
        }
    }
}
