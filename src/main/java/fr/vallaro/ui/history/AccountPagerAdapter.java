/*
 * Supplies one `AccountFragment` per account to a pager, each given its account and the shared
 * transaction-selection listener. The account list is held as given, with null replaced by an
 * empty list, and page positions are its indexes.
 */
package fr.vallaro.ui.history;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import fr.valvaren.account.Account;
import fr.vallaro.mwallet.histo.TransactionSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountPagerAdapter extends FragmentPagerAdapter {
    private static Logger logger = LoggerFactory.getLogger(AccountPagerAdapter.class);
    private List<Account> accounts;
    private TransactionSelectionListener historyListener;

    public AccountPagerAdapter(FragmentManager fm, List<Account> accounts, TransactionSelectionListener listener) {
        super(fm);
        this.accounts = accounts;
        this.historyListener = listener;
        // A null list becomes empty, so `getCount` returns 0 instead of throwing.
        if (this.accounts == null) {
            this.accounts = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Fragment getItem(int position) {
        logger.debug("getItem {}", position);
        Account account = accounts.get(position);
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setAccount(account);
        accountFragment.setHistoryListener(historyListener);
        return accountFragment;
    }

    /**
     * Uses the list's `indexOf`, so the match follows `Account.equals`, and -1 comes back for an
     * account not in the pager.
     */
    public int indexOfAccount(Account account) {
        return accounts.indexOf(account);
    }
}
