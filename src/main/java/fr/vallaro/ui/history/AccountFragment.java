/*
 * Shows one account as a page: a collapsing header with the signed balance coloured by its sign,
 * the account label and number, and below it the account's transactions newest first, or a message
 * when there are none. `setAccount` and `setHistoryListener` must be called before the view is
 * created, because `onCreateView` reads both. The inflated root view is kept in a field between
 * calls, so a fragment returning from the back stack refills the same view instead of inflating
 * again. Each time the view is filled, the newest transaction id is compared with the per-account
 * bookmark in `TagConfig` and recorded when it differs.
 */
package fr.vallaro.ui.history;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.UiUtils;
import fr.vallaro.mwallet.histo.TransactionSelectionListener;
import fr.valvaren.account.Account;
import fr.valvaren.account.Transaction;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class AccountFragment extends Fragment {
    private static Logger logger = LoggerFactory.getLogger(AccountFragment.class);
    /**
     * When this is null, `onCreateView` returns the bare layout without filling any of its views.
     */
    private Account account;
    private TransactionSelectionListener historyListener;
    private CoordinatorLayout rootLayout;

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The account is dereferenced for the log line before it is stored, so passing null throws a
     * NullPointerException.
     */
    public void setAccount(Account account) {
        logger.debug("Linking account #{}", account.getAccountId());
        this.account = account;
    }

    public void setHistoryListener(TransactionSelectionListener listener) {
        this.historyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls until onDestroy, so a fragment that comes back
        // reuses it; every later step still runs again to refresh the contents when an account is linked.
        if (rootLayout == null) {
            // Inflate the layout for this fragment
            rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.histo_transactions_list_page, container, false);
        } else {
            logger.debug("Already has a view");
        }
        // With no account linked, the header, labels and list keep whatever the layout or an
        // earlier fill left in them.
        if (account == null) {
            return rootLayout;
        }
        // Reset Balance Collapsable layout size
        AppBarLayout balanceLayout = (AppBarLayout) rootLayout.findViewById(R.id.account_balance_wrapper_layout);
        ViewGroup.LayoutParams balanceLayoutParams = balanceLayout.getLayoutParams();
        // The expanded header height comes from the screen width and the factor 1.5 through
        // `UiUtils`, so it scales with the device rather than a fixed dimension.
        balanceLayoutParams.height = UiUtils.getScreenWidthDivided(getActivity().getWindowManager(), 1.5);
        balanceLayout.setLayoutParams(balanceLayoutParams);

        // Prepare containers
        TextView accountType = (TextView) rootLayout.findViewById(R.id.account_type);
        TextView accountNumber = (TextView) rootLayout.findViewById(R.id.account_number);
        CollapsingToolbarLayout balanceLayoutCollapsableTitle = (CollapsingToolbarLayout) rootLayout.findViewById(R.id.account_balance_collapsing_layout);

        // Prepare balance box
        balanceLayoutCollapsableTitle.setTitle(account.getBalance().formatSigned());
        int textColor;
        // Negative is tested before zero, so only a balance that is neither negative nor zero gets
        // the positive colour; the chosen colour is applied to both the collapsed and the expanded
        // title so it does not change while scrolling.
        if (account.getBalance().isNegative()) {
            textColor = getResources().getColor(R.color.negativeBalance);
        } else if (account.getBalance().isZero()) {
            textColor = getResources().getColor(R.color.neutralBalance);
        } else {
            textColor = getResources().getColor(R.color.positiveBalance);
        }
        balanceLayoutCollapsableTitle.setCollapsedTitleTextColor(textColor);
        balanceLayoutCollapsableTitle.setExpandedTitleColor(textColor);
        // This one typeface is also applied to the empty-list message further down, so it must
        // stay declared before the transactions branch.
        Typeface font = Fonts.getRegularTypeface(getContext());
        balanceLayoutCollapsableTitle.setCollapsedTitleTypeface(font);
        balanceLayoutCollapsableTitle.setExpandedTitleTypeface(font);
        accountType.setTypeface(font);
        accountNumber.setTypeface(font);
        logger.debug("Displayed account balance: {}", account.getBalance().formatSigned());
        accountType.setText(account.getLabel());
        accountNumber.setText(account.getAccountNumber());

        // Prepare transactions list
        final ArrayList<Transaction> sortedTransactionFile = Transaction.sortByDateDescending(account.getTransactions());
        final RecyclerView transactionsRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.transactions_list);
        // An account with no transactions gets no adapter at all: the list is hidden and the
        // localized message is shown in its place.
        if (sortedTransactionFile.size() > 0) {
            transactionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            TransactionListAdapter adapter = new TransactionListAdapter(sortedTransactionFile, historyListener);
            transactionsRecyclerView.setAdapter(adapter);
            transactionsRecyclerView.setNestedScrollingEnabled(true);
            transactionsRecyclerView.setScrollbarFadingEnabled(true);

            // Update bookmark
            String lastParsedTransaction = TagConfig.getInstance().getLastTransaction(account.getAccountId());
            String mostRecentTransaction = sortedTransactionFile.get(0).getTransactionId();
            // Any difference counts as new, whether the stored id is older or simply unknown; when
            // the ids match, nothing is written, so re-creating the view for the same data leaves
            // the last connection untouched.
            if (lastParsedTransaction == null || !lastParsedTransaction.equals(mostRecentTransaction)) {
                TagConfig.getInstance().recordTransaction(mostRecentTransaction, account.getAccountId());
                // Since there is a new transaction, reset the last connection
                TagConfig.getInstance().resetLastConnection();
            }

        } else {
            // No transactions
            transactionsRecyclerView.setVisibility(View.GONE);
            TextView noTransactionTxt = (TextView) rootLayout.findViewById(R.id.histo_no_trx_for_account);
            noTransactionTxt.setVisibility(View.VISIBLE);
            noTransactionTxt.setText(LocaleManager.getInstance().localize("histo_no_transaction_for_account_message"));
            noTransactionTxt.setTypeface(font);
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        // Dropping the view, account and listener means a later `onCreateView` on this instance
        // inflates a fresh layout and, unless `setAccount` is called again, returns it empty.
        rootLayout = null;
        account = null;
        historyListener = null;
    }
}
