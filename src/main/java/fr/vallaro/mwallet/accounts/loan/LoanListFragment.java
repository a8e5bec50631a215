/*
 * Shows the user's loans as one scrolling list split into up to five sections: late terms, overdue
 * terms, pending or newly disbursed loans, terms due within a week, and all loans. The fragment
 * checks WalletManager for loans and either shows a localized "nothing to show" text or attaches a
 * LoanListAdapter. That adapter sorts loans and terms into per-section lists once, in its
 * constructor, and works out where each section header sits. Row type, view holder choice and
 * binding all come from those header positions. Each row click goes through LoanClickListener to
 * the hosting LoanNavigator.
 */
package fr.vallaro.mwallet.accounts.loan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;

import fr.vallaro.ui.Fonts;

import fr.valvaren.loan.Loan;
import fr.valvaren.loan.LoanAmount;
import fr.valvaren.loan.LoanTerm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class LoanListFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(LoanListFragment.class);

    @Override
    public void onResume() {
        super.onResume();

        // The visit is recorded on every resume; onCreateView runs before onResume, so the adapter
        // built there reads the visit time stored on an earlier resume, not this one.
        TagConfig.getInstance().recordUserVisit(LoanListFragment.class.getSimpleName());

        // Returns the list to its first row each time the fragment comes back. The list view is
        // looked up even when it was hidden because there were no loans.
        RecyclerView recyclerView = getView().findViewById(R.id.loan_list);
        recyclerView.scrollToPosition(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("creating overview list");

        // Inflate the layout for this fragment
        CoordinatorLayout root =  (CoordinatorLayout) inflater.inflate(R.layout.loan_management_fragment_list, container, false);
        // The refresh layout is kept in the layout but pull-to-refresh is turned off, so the user
        // cannot trigger a reload from this screen.
        SwipeRefreshLayout mSwipeRefreshLayout = root.findViewById(R.id.loan_list_refresh_layout);
        mSwipeRefreshLayout.setEnabled(false);

        RecyclerView loanList = root.findViewById(R.id.loan_list);

        // A null list and an empty list are handled the same way: the RecyclerView is hidden and
        // only the localized message is shown.
        if (WalletManager.getInstance().getLoans() == null || WalletManager.getInstance().getLoans().isEmpty()) {
            loanList.setVisibility(View.GONE);

            TextView nothingToShowText = root.findViewById(R.id.loan_nothing_to_show_text);
            nothingToShowText.setVisibility(View.VISIBLE);
            nothingToShowText.setText(LocaleManager.getInstance().localize("no_loans_found_message"));
        } else {
            // The hosting activity must implement LoanNavigator, or this cast throws
            // ClassCastException; that navigator is handed to every view holder for row clicks.
            LoanListAdapter adapter = new LoanListAdapter((LoanNavigator) getActivity());
            loanList.setAdapter(adapter);
            loanList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        }

        return root;
    }

    /**
     * Flattens several sections into one adapter position space: each non-empty section takes one
     * header row followed by one row per item, in a fixed order (late, overdue, pending, week,
     * ongoing). The data is read once in the constructor, so changes to the wallet's loans only
     * show up when a new adapter is built.
     */
    public static class LoanListAdapter extends RecyclerView.Adapter {
        /**
         * Each header position stays -1 when its section is empty; getItemViewType and
         * onBindViewHolder treat a negative value as "section absent".
         */
        private int lateHeaderPosition = -1;
        private List<LoanTerm> lateTerms = new ArrayList<>();
        private int overdueHeaderPosition = -1;
        private List<LoanTerm> overdueTerms = new ArrayList<>();
        private int pendingHeaderPosition = -1;
        private List<Loan> pendingLoans = new ArrayList<>();
        private int weekTermsHeaderPosition = -1;
        private List<LoanTerm> weekTerms = new ArrayList<>();
        private int ongoingHeaderPosition = -1;
        private List<Loan> ongoingLoans = new ArrayList<>();
        private LoanNavigator listener = null;

        public LoanListAdapter(LoanNavigator listener) {
            super();
            this.listener = listener;
            // Every loan is added to ongoingLoans whatever its state, so a loan can also appear in
            // the pending section, and its terms in the term sections.
            List<Loan> allLoans = WalletManager.getInstance().getLoans();
            // Calendar.MONTH counts from 0 while Joda months count from 1, hence the +1; for
            // example 5 March gives Calendar.MONTH 2 and Joda month 3. Hours, minutes and seconds
            // are zeroed so day counts are measured from midnight today.
            DateTime today = new DateTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // May be null when no visit has been recorded; in that case every loan with a
            // disbursement date counts as new.
            Date userLastVisit = TagConfig.getInstance().getUserVisit(LoanListFragment.class.getSimpleName());

            // 1. Dispatch loans/terms
            for (Loan loan : allLoans) {
                // pending
                if (loan.getState().isPending() || (loan.getDisbursementDate() != null && (userLastVisit == null || loan.getDisbursementDate().after(userLastVisit)))) {
                    // A loan lands here if its state is pending, or if it has a disbursement date
                    // later than the user's last visit to this screen.
                    pendingLoans.add(loan);
                }

                // terms
                for (LoanTerm t : loan.getTerms()) {
                    // compute late/overdue terms
                    if (t.getState().isLate()) {
                        // Late takes precedence: a term reported as both late and overdue is only
                        // added to lateTerms.
                        lateTerms.add(t);
                    } else if (t.getState().isOverdue()) {
                        overdueTerms.add(t);
                    }

                    // compute whether one terms is within a week
                    int daysBetween = Days.daysBetween(today, new DateTime(t.getDueDate())).getDays();
                    LOG.trace("Days between term #{} and today: {}", t.getId(), daysBetween);
                    // Days.daysBetween counts whole days from today's midnight, so a term due
                    // later today gives 0 and one due in 3 days gives 3; past due dates give
                    // negative values and are left out. A term can be both late or overdue and
                    // within the week, and then appears in two sections.
                    if (daysBetween >= 0 && daysBetween <= 7) {
                        weekTerms.add(t);
                    }
                }

                // ongoing
                ongoingLoans.add(loan);
            }

            // Orders terms by ascending due date, with equal dates comparing as 0; it assumes
            // every due date is non-null.
            Comparator<LoanTerm> termDateComparator = new Comparator<LoanTerm>() {
                @Override
                public int compare(LoanTerm loanTerm, LoanTerm t1) {
                    if (loanTerm.getDueDate().before(t1.getDueDate())) {
                        return -1;
                    } else if (loanTerm.getDueDate().after(t1.getDueDate())) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };

            // Lists of zero or one element are already in order, so sorting is skipped for them.
            if (lateTerms.size() > 1) {
                Collections.sort(lateTerms, termDateComparator);
            }

            if (overdueTerms.size() > 1) {
                Collections.sort(overdueTerms, termDateComparator);
            }

            if (weekTerms.size() > 1) {
                Collections.sort(weekTerms, termDateComparator);
            }

            // 2. Compute positions in list
            // 2.1 Compute late terms position
            int pos = 0;
            // The late section, when present, always starts at position 0; pos stays 0 and is only
            // the base of the sums below.
            if (lateTerms.size() > 0) {
                lateHeaderPosition = pos; // header
            }

            // 2.2 Compute overdue terms position
            if (overdueTerms.size() > 0) {
                // Overdue follows the late section, which takes its items plus one header row;
                // with 2 late terms the overdue header sits at 0 + 2 + 1 = 3.
                overdueHeaderPosition = (lateHeaderPosition < 0 ? pos : pos + lateTerms.size() + 1);
            }

            // 2.3 Compute pending terms position
            if (pendingLoans.size() > 0) {
                // Starts after the late section, then also skips the overdue header and its rows
                // if that section exists.
                pendingHeaderPosition = (lateHeaderPosition < 0 ? pos : pos + lateTerms.size() + 1);

                if (overdueHeaderPosition >= 0) {
                    pendingHeaderPosition += (overdueTerms.size() + 1);
                }
            }

            // 2.4 Compute week terms position
            if (weekTerms.size() > 0) {
                // Same running sum as above, adding the pending section's header and loans when
                // present.
                weekTermsHeaderPosition = (lateHeaderPosition < 0 ? pos : pos + lateTerms.size() + 1);

                if (overdueHeaderPosition >= 0) {
                    weekTermsHeaderPosition += (overdueTerms.size() + 1);
                }

                if (pendingHeaderPosition >= 0) {
                    weekTermsHeaderPosition += (pendingLoans.size() + 1);
                }
            }

            // 2.5 Compute other terms position
            if (ongoingLoans.size() > 0) {
                // Example with 2 late, 0 overdue, 1 pending, 3 week terms and 4 loans: late header
                // 0, pending 0+2+1 = 3, week 3+1+1 = 5, ongoing 5+3+1 = 9, so the loans fill
                // positions 10 to 13.
                ongoingHeaderPosition = (lateHeaderPosition < 0 ? pos : pos + lateTerms.size() + 1);

                if (overdueHeaderPosition >= 0) {
                    ongoingHeaderPosition += (overdueTerms.size() + 1);
                }

                if (pendingHeaderPosition >= 0) {
                    ongoingHeaderPosition += (pendingLoans.size() + 1);
                }

                if (weekTermsHeaderPosition >= 0) {
                    ongoingHeaderPosition += (weekTerms.size() + 1);
                }
            }

            // 3. Logging
            LOG.debug("Constructed adapter data: Late={} {}/Overdue={} {}/Pending={} {}/WeekTerms={} {}/Others={} {}",
                    lateHeaderPosition, lateTerms.size(),
                    overdueHeaderPosition, overdueTerms.size(),
                    pendingHeaderPosition, pendingLoans.size(),
                    weekTermsHeaderPosition, weekTerms.size(),
                    ongoingHeaderPosition, ongoingLoans.size()
                    );


        }

        /**
         * Must agree with the header positions computed in the constructor: each non-empty section
         * adds its size plus one header row. In the constructor's example this gives 3 + 2 + 4 + 5
         * = 14 rows.
         */
        @Override
        public int getItemCount() {
            int total = 0;
            if (lateTerms.size() > 0) {
                total = total + lateTerms.size() + 1; // section count
            }

            if (overdueTerms.size() > 0) {
                total = total + overdueTerms.size() + 1; // section count
            }

            if (pendingLoans.size() > 0) {
                total = total + pendingLoans.size() + 1; // section count
            }

            if (weekTerms.size() > 0) {
                total = total + weekTerms.size() + 1; // section count
            }

            if (ongoingLoans.size() > 0) {
                total = total + ongoingLoans.size() + 1; // section count
            }

            return total;
        }

        /**
         * Returns 0 for headers, 1 for pending loans, 2 for ongoing loans and 3 for terms,
         * matching the cases in onCreateViewHolder. With the constructor's example, position 4 is
         * past the late (0+2) and absent overdue (-1+0) sections and within pending (3+1), so it
         * is 1. Position 7 is not past the week section (5+3) and stays 3. Position 11 is within
         * ongoing (9+4) and gives 2.
         */
        @Override
        public int getItemViewType(int position) {
            // Term type, unless one of the checks below says otherwise
            int type = 3;

            // Absent sections have header -1, which never equals a valid position, so only real
            // headers match.
            if (position == lateHeaderPosition || position == overdueHeaderPosition || position == pendingHeaderPosition || position == weekTermsHeaderPosition || position == ongoingHeaderPosition) {
                // Header type
                type = 0;
            } else if (position > lateHeaderPosition + lateTerms.size() && position > overdueHeaderPosition + overdueTerms.size()) {
                // For an absent pending section the bound is -1 + 0, so no position passes this
                // test.
                if (position <= pendingHeaderPosition + pendingLoans.size()) {
                    // Pending request type
                    type = 1;
                } else if (position > weekTermsHeaderPosition + weekTerms.size()) {
                    // Positions that fail this test but are not past the week section keep type 3,
                    // which covers the week-term rows.
                    if (position <= ongoingHeaderPosition + ongoingLoans.size()) {
                        // Ongoing loans type
                        type = 2;
                    } else {
                        // Reached only for a position beyond the last ongoing loan, which
                        // getItemCount should never produce.
                        LOG.error("Unable to define View holder type on position {}", position);
                        type = -1;
                    }
                }
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LOG.trace("Biding view holder {} with position {}", viewHolder.getItemViewType(), position);

            String title = null;
            String listCount = null;

            // Headers are matched by position, in the same order the sections are laid out, and
            // each shows its section's localized title and item count.
            if (position == lateHeaderPosition) {
                title = LocaleManager.getInstance().localize("loans_list_section_title_late_terms");
                listCount = String.valueOf(lateTerms.size());
                ((SectionHeaderViewHolder) viewHolder).bind(title, listCount);
            } else if (position == overdueHeaderPosition) {
                title = LocaleManager.getInstance().localize("loans_list_section_title_overdue_terms");
                listCount = String.valueOf(overdueTerms.size());
                ((SectionHeaderViewHolder) viewHolder).bind(title, listCount);
            } else if (position == pendingHeaderPosition) {
                title = LocaleManager.getInstance().localize("loans_list_section_title_pending_loan");
                listCount = String.valueOf(pendingLoans.size());
                ((SectionHeaderViewHolder) viewHolder).bind(title, listCount);
            } else if (position == weekTermsHeaderPosition) {
                title = LocaleManager.getInstance().localize("loans_list_section_title_next_terms");
                listCount = String.valueOf(weekTerms.size());
                ((SectionHeaderViewHolder) viewHolder).bind(title, listCount);
            } else if (position == ongoingHeaderPosition) {
                title = LocaleManager.getInstance().localize("loans_list_section_title_ongoing_loan");
                listCount = String.valueOf(ongoingLoans.size());
                ((SectionHeaderViewHolder) viewHolder).bind(title, listCount);
            } else {
                // Item rows are dispatched by view holder class, and each list index is the
                // position minus the section's header minus one for the header row; for example
                // position 4 with pending header 3 binds pendingLoans.get(0).
                if (viewHolder instanceof PendingRequestViewHolder) {
                    ((PendingRequestViewHolder) viewHolder).bind(pendingLoans.get(position - pendingHeaderPosition - 1));
                } else if (viewHolder instanceof TermViewHolder) {
                    // Late, overdue and week terms share TermViewHolder, so the position is
                    // checked against each section's last row in layout order. For example,
                    // position 7 with week header 5 binds weekTerms.get(1).
                    if (lateHeaderPosition >= 0 && position <= lateHeaderPosition + lateTerms.size()) {
                        ((TermViewHolder) viewHolder).bind(lateTerms.get(position - lateHeaderPosition - 1));
                    } else if (overdueHeaderPosition >= 0 && position <= overdueHeaderPosition + overdueTerms.size()) {
                        ((TermViewHolder) viewHolder).bind(overdueTerms.get(position - overdueHeaderPosition - 1));
                    } else {
                        ((TermViewHolder) viewHolder).bind(weekTerms.get(position - weekTermsHeaderPosition - 1));
                    }
                } else if (viewHolder instanceof LoanViewHolder) {
                    ((LoanViewHolder) viewHolder).bind(ongoingLoans.get(position - ongoingHeaderPosition - 1));
                }
            }
        }

        /**
         * Each type inflates its own row layout without attaching it to the parent, as
         * RecyclerView requires. Every item holder receives the adapter's navigator for click
         * handling.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
            LOG.debug("Create View Holder {}", viewType);
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 0:
                    View header = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_section_header, recyclerView, false);
                    holder = new SectionHeaderViewHolder(header);
                    break;
                case 1:
                    View pendingRequest = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.loan_pending_request_list_item, recyclerView, false);
                    holder = new PendingRequestViewHolder(pendingRequest, this.listener);
                    break;
                case 2:
                    View loanLayout = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.loan_list_item, recyclerView, false);
                    holder = new LoanViewHolder(loanLayout, this.listener);
                    break;
                case 3:
                    View termLayout = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.loan_term_list_item, recyclerView, false);
                    holder = new TermViewHolder(termLayout, this.listener);
                    break;
                // Unknown types, including -1 from getItemViewType, are logged and no holder is
                // created.
                default:
                    LOG.error("Unsupported view type: {}", viewType);
                    break;
            }
            return holder;
        }

        /**
         * Clears both texts and applies the regular typeface once at creation; bind only changes
         * the text and the count's visibility.
         */
        public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView = null;
            private TextView countView = null;

            public SectionHeaderViewHolder(View view) {
                super(view);
                this.titleView = view.findViewById(R.id.section_title);
                titleView.setText(null);
                titleView.setTypeface(Fonts.getRegularTypeface(view.getContext()));

                this.countView = view.findViewById(R.id.section_item_count);
                countView.setText(null);
                countView.setTypeface(Fonts.getRegularTypeface(view.getContext()));
            }

            /**
             * A null count hides the count view. The adapter always passes the list size as a
             * string, so the count is shown for every header it binds.
             */
            public void bind(String title, String count) {
                this.titleView.setText(title);
                this.countView.setText(count);
                this.countView.setVisibility(count != null ? View.VISIBLE : View.GONE);
            }
        }


        /**
         * Looks up and styles all row views once and sets the three fixed labels to localized
         * text; bind fills in the per-loan values and visibility.
         */
        public static class LoanViewHolder extends RecyclerView.ViewHolder {
            private LoanNavigator listener = null;
            private TextView typeView = null;
            private TextView referenceView = null;
            private TextView nextTermDateLabel = null;
            private TextView nextTermDateView = null;
            private TextView remainingAmountLabel = null;
            private TextView remainingAmountView = null;
            private TextView remainingTermsCountView = null;
            private TextView commentLabel = null;
            private TextView commentView = null;
            private TextView stateLabel = null;

            /**
             * Label texts are set here, not in bind, because they are the same for every loan.
             */
            public LoanViewHolder(View view, LoanNavigator listener) {
                super(view);
                this.listener = listener;

                this.typeView = view.findViewById(R.id.loan_type_value);
                typeView.setText(null);
                typeView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.referenceView = view.findViewById(R.id.loan_reference);
                referenceView.setText(null);
                referenceView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.nextTermDateLabel = itemView.findViewById(R.id.loan_next_term_date_label);
                nextTermDateLabel.setText(LocaleManager.getInstance().localize("loans_list_next_term_date"));
                nextTermDateLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.nextTermDateView = view.findViewById(R.id.loan_next_term_date);
                nextTermDateView.setText(null);
                nextTermDateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.remainingAmountLabel = itemView.findViewById(R.id.loan_remaining_amount_label);
                remainingAmountLabel.setText(LocaleManager.getInstance().localize("loans_list_remaining_amount"));
                remainingAmountLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.remainingAmountView = view.findViewById(R.id.loan_remaining_amount);
                remainingAmountView.setText(null);
                remainingAmountView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.remainingTermsCountView = view.findViewById(R.id.loan_remaining_terms_count);
                remainingTermsCountView.setText(null);
                remainingTermsCountView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.commentLabel = view.findViewById(R.id.loan_comment_label);
                commentLabel.setText(LocaleManager.getInstance().localize("loans_list_comment_label"));
                commentLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.commentView = view.findViewById(R.id.loan_comment);
                commentView.setText(null);
                commentView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.stateLabel = view.findViewById(R.id.loan_state_label);
                stateLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
            }

            /**
             * Holders are recycled between loans, so every bind sets each view's visibility
             * explicitly instead of relying on what the previous loan left behind.
             */
            public void bind(Loan loan) {
                itemView.setOnClickListener(new LoanClickListener(listener, loan));

                typeView.setText(loan.getProduct().getName());
                referenceView.setText(loan.getReference());
                stateLabel.setText(loan.getState().getLabel());
                stateLabel.setTextColor(loan.getState().getColor(itemView.getResources()));

                // The state label is shown only for refused, overdue, repaid or pending loans; loan
                // states have no cancelled value.
                if (loan.getState().isRefused() || loan.getState().isOverdue() || loan.getState().isRepaid() || loan.getState().isPending()) {
                    stateLabel.setVisibility(View.VISIBLE);
                } else {
                    stateLabel.setVisibility(View.GONE);
                }

                // A refused loan shows only its type, reference and state; every term and amount
                // detail is hidden.
                if (loan.getState().isRefused()) {
                    nextTermDateLabel.setVisibility(View.GONE);
                    nextTermDateView.setVisibility(View.GONE);
                    remainingAmountLabel.setVisibility(View.GONE);
                    remainingAmountView.setVisibility(View.GONE);
                    remainingTermsCountView.setVisibility(View.GONE);
                    commentLabel.setVisibility(View.GONE);
                    commentView.setVisibility(View.GONE);
                } else {
                    nextTermDateLabel.setVisibility(View.VISIBLE);
                    nextTermDateView.setVisibility(View.VISIBLE);
                    remainingAmountLabel.setVisibility(View.VISIBLE);
                    remainingAmountView.setVisibility(View.VISIBLE);
                    remainingTermsCountView.setVisibility(View.VISIBLE);
                    // The comment label and value stay hidden for every bound loan, in both
                    // branches.
                    commentLabel.setVisibility(View.GONE);
                    commentView.setVisibility(View.GONE);

                    // The next-term row depends on getNextTerm; a null result hides both its label
                    // and its value.
                    LoanTerm nextTerm = loan.getNextTerm();
                    if (nextTerm != null) {
                        nextTermDateLabel.setVisibility(View.VISIBLE);
                        nextTermDateView.setVisibility(View.VISIBLE);
                        // The Joda style "S-" prints a short date with no time part, in the locale
                        // given by TagConfig.
                        DateTimeFormatter f = DateTimeFormat.forStyle("S-").withLocale(TagConfig.getInstance().getLocale());
                        nextTermDateView.setText(f.print(nextTerm.getDueDate().getTime()));
                    } else {
                        nextTermDateLabel.setVisibility(View.GONE);
                        nextTermDateView.setVisibility(View.GONE);
                    }

                    // The figure shown as remaining comes from getTotal on the loan and then its
                    // total amount; a null result hides the amount and the term count.
                    LoanAmount remainingAmount = loan.getTotal();
                    if (remainingAmount != null) {
                        remainingAmountLabel.setVisibility(View.VISIBLE);
                        remainingAmountView.setVisibility(View.VISIBLE);
                        remainingTermsCountView.setVisibility(View.VISIBLE);
                        remainingAmountView.setText(remainingAmount.getTotal().formatWithSymbol());
                        if (loan.getTermsRemaining() > 0) {
                            remainingTermsCountView.setVisibility(View.VISIBLE);
                            // The localized pattern is wrapped in parentheses and its placeholder
                            // is filled with the remaining-term count, for example "3". The count
                            // row is hidden when no terms remain.
                            remainingTermsCountView.setText(String.format("(" + LocaleManager.getInstance().localize("loan_details_n_terms_inlined") + ")", String.valueOf(loan.getTermsRemaining())));
                        } else {
                            remainingTermsCountView.setVisibility(View.GONE);
                        }
                    } else {
                        remainingAmountLabel.setVisibility(View.GONE);
                        remainingAmountView.setVisibility(View.GONE);
                        remainingTermsCountView.setVisibility(View.GONE);
                    }
                }
            }
        }


        /**
         * Row for a loan in the pending section, showing product, state, subscription date,
         * capital and, when present, the disbursement date under a validation or refusal label.
         */
        public static class PendingRequestViewHolder extends RecyclerView.ViewHolder {
            private LoanNavigator listener = null;
            private TextView typeView = null;
            private TextView stateView = null;
            private TextView dateView = null;
            private TextView capitalView = null;
            private TextView validationDateLabel = null;
            private TextView validationDateView = null;

            public PendingRequestViewHolder(View view, LoanNavigator listener) {
                super(view);
                this.listener = listener;

                this.typeView = itemView.findViewById(R.id.loan_request_type_value);
                typeView.setText(null);
                typeView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.stateView = itemView.findViewById(R.id.loan_request_state_value);
                stateView.setText(null);
                stateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
                // This pending color is only a starting value; bind replaces it with the loan
                // state's own color.
                stateView.setTextColor(itemView.getContext().getResources().getColor(R.color.pending));

                TextView dateLabel = itemView.findViewById(R.id.loan_request_date_label);
                dateLabel.setText(LocaleManager.getInstance().localize("loans_list_subscription_date_label"));
                dateLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.dateView = itemView.findViewById(R.id.loan_request_date_value);
                dateView.setText(null);
                dateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                TextView capitalLabel = itemView.findViewById(R.id.loan_request_capital_label);
                capitalLabel.setText(LocaleManager.getInstance().localize("loans_list_capital_amount"));
                capitalLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.capitalView = itemView.findViewById(R.id.loan_request_capital_value);
                capitalView.setText(null);
                capitalView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.validationDateLabel = itemView.findViewById(R.id.loan_request_validation_date_label);
                validationDateLabel.setText(null);
                validationDateLabel.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.validationDateView = itemView.findViewById(R.id.loan_request_validation_date_value);
                validationDateView.setText(null);
                validationDateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
            }

            /**
             * Subscription date and capital are read without null checks, so the loan must have
             * both. Only the disbursement date is optional.
             */
            public void bind(Loan loan) {
                itemView.setOnClickListener(new LoanClickListener(listener, loan));

                typeView.setText(loan.getProduct().getName());
                stateView.setText(loan.getState().getLabel());
                stateView.setTextColor(loan.getState().getColor(itemView.getResources()));
                // The same label view reads as a refusal date for refused loans and a validation
                // date otherwise; its value is the disbursement date in both cases.
                if (loan.getState().isRefused()) {
                    validationDateLabel.setText(LocaleManager.getInstance().localize("loans_list_refusal_date_label"));
                } else {
                    validationDateLabel.setText(LocaleManager.getInstance().localize("loans_list_validation_date_label"));
                }

                // Same short, date-only Joda format as the other holders, reused for both dates in
                // this row.
                DateTimeFormatter f = DateTimeFormat.forStyle("S-").withLocale(TagConfig.getInstance().getLocale());
                dateView.setText(f.print(loan.getSubscriptionDate().getTime()));
                capitalView.setText(loan.getCapital().getTotal().formatWithSymbol());

                // With no disbursement date, the label and value are both hidden, whichever text
                // the label was given above.
                if(loan.getDisbursementDate() != null) {
                    validationDateLabel.setVisibility(View.VISIBLE);
                    validationDateView.setVisibility(View.VISIBLE);
                    validationDateView.setText(f.print(loan.getDisbursementDate().getTime()));
                } else {
                    validationDateLabel.setVisibility(View.GONE);
                    validationDateView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Row for a single term, shared by the late, overdue and week sections, showing due date,
         * amount, the parent loan's type and reference, and the term state.
         */
        public static class TermViewHolder extends RecyclerView.ViewHolder {
            private LoanNavigator listener = null;
            private TextView dateView = null;
            private TextView amountView = null;
            private TextView typeView = null;
            private TextView referenceView = null;
            private TextView stateView = null;


            public TermViewHolder(View view, LoanNavigator listener) {
                super(view);
                this.listener = listener;

                this.dateView = view.findViewById(R.id.loan_next_term_date);
                dateView.setText(null);
                dateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.amountView = view.findViewById(R.id.loan_next_term_amount);
                amountView.setText(null);
                amountView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.typeView = view.findViewById(R.id.loan_type_value);
                typeView.setText(null);
                typeView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.referenceView = view.findViewById(R.id.loan_reference);
                referenceView.setText(null);
                referenceView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                this.stateView = view.findViewById(R.id.loan_term_state);
                stateView.setText(null);
                stateView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

                // The per-term details block in this layout is always hidden in this list.
                view.findViewById(R.id.loan_term_details).setVisibility(View.GONE);
            }

            public void bind(LoanTerm term) {
                // The listener receives the term's parent loan, so clicking a term opens that
                // loan's details; if the term has no loan, the click does nothing.
                itemView.setOnClickListener(new LoanClickListener(listener, term.getLoan()));

                Loan loan = term.getLoan();
                if (loan != null) {
                    typeView.setVisibility(View.VISIBLE);
                    referenceView.setVisibility(View.VISIBLE);

                    typeView.setText(loan.getProduct().getName());
                    referenceView.setText(loan.getReference());
                } else {
                    typeView.setVisibility(View.GONE);
                    referenceView.setVisibility(View.GONE);
                }

                DateTimeFormatter f = DateTimeFormat.forStyle("S-").withLocale(TagConfig.getInstance().getLocale());

                dateView.setText(f.print(term.getDueDate().getTime()));
                amountView.setText(term.getAmount().getTotal().formatWithSymbol());

                // The state label is shown only for overdue, late or due terms, but its text and
                // color are set in every case so a recycled row stays consistent.
                stateView.setVisibility((term.getState().isOverdue() || term.getState().isLate() || term.getState().isDue()) ? View.VISIBLE : View.GONE);
                stateView.setText(term.getState().getLabel());
                stateView.setTextColor(term.getState().getColor(itemView.getResources()));
            }
        }
    }

    /**
     * Shared by all three item holders: it captures the navigator and the loan when a row is bound
     * and opens that loan's details on click.
     */
    public static class LoanClickListener implements View.OnClickListener {
        private Loan loan = null;
        private LoanNavigator listener = null;

        public LoanClickListener(LoanNavigator listener, Loan loan) {
            this.loan = loan;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // A missing navigator or loan makes the click do nothing instead of failing.
            if (this.listener != null && this.loan != null) {
                this.listener.showLoanDetails(this.loan);
            }
        }
    }
}
