/*
 * Lists the transactions of several accounts, one pager page per account, and opens the detail
 * screen for a picked transaction. The intent action chooses the mode. The bank-accounts action
 * shows WalletManager's other accounts with the banking title and no bottom navigation; any other
 * action shows the regular accounts with the history title and bottom navigation. onCreate sets up
 * the views once, while onResume rebuilds the pager adapter each time and restores the page. A
 * position saved in the activity's own intent by onTransactionSelected takes priority over a
 * requested account id.
 */
package fr.vallaro.mwallet.histo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.viewpagerindicator.CirclePageIndicator;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.settings.Setting;
import fr.vallaro.ui.BottomNavigationHelper;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.history.AccountFragment;
import fr.vallaro.ui.history.AccountPagerAdapter;
import fr.valvaren.account.Account;
import fr.valvaren.account.Transaction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Show all transactions of each accounts in a pager view
 */
public class HistoTransactionsByAccounts extends AppCompatActivity implements TransactionSelectionListener {
    private static Logger logger = LoggerFactory.getLogger(HistoTransactionsByAccounts.class);

    /**
     * Both are bound in onCreate and used by onResume and onTransactionSelected, which rely on
     * onCreate having run first.
     */
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Redirect to Home
     */
    private void navigateUpToHome() {
        Intent newIntent = new Intent(this, Home.class);
        // When Home is not below this screen in the task, a fresh back stack ending at Home is
        // started and this screen is finished; otherwise the existing Home is brought back.
        if (NavUtils.shouldUpRecreateTask(this, newIntent)) {
            // If Home isn't in the back stack we recreate it
            logger.debug("Recreating task as Home is not in stack");
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(newIntent)
                    .startActivities();
            finish();

        } else {
            // Go to Home Page on the same instance
            logger.debug("Navigate up to Home");
            NavUtils.navigateUpTo(this, newIntent);
        }
    }

    @Override
    public void onTransactionSelected(Transaction transaction) {
        Account acc = null;
        logger.debug("Transaction selected: {}", transaction.getTransactionId());
        // The account comes from the fragment of the page currently shown. If there is no adapter,
        // or that page is not an AccountFragment, the account id extra is sent as an empty string.
        AccountPagerAdapter pgrAdapter = (AccountPagerAdapter) viewPager.getAdapter();
        if (pgrAdapter != null) {
            Fragment curFrag = pgrAdapter.getItem(viewPager.getCurrentItem());
            if (curFrag instanceof AccountFragment) {
                acc = ((AccountFragment)curFrag).getAccount();
            }
        }

        Intent i = new Intent(getApplicationContext(), HistoTransactionDetails.class);
        i.putExtra("vallaro.extra.histo.TRANSACTION_ID", transaction.getTransactionId());
        i.putExtra("vallaro.extra.histo.ACCOUNT_ID", acc != null ? acc.getAccountId() : "");
        // The detail screen is told it is on a bank account exactly when this screen was opened
        // with the bank-accounts action.
        i.putExtra("vallaro.extra.histo.ACCOUNT_IS_BANK", "vallaro.action.histo.SHOW_BANK_ACCOUNTS".equals(this.getIntent().getAction()));
        // After the detail screen is started, the current page is saved into this activity's
        // intent. This lets onResume reopen the same page on return rather than the default one.
        this.startActivity(i);

        // Save current page to be able to reset the same page
        this.getIntent().putExtra("pagerPosition", viewPager.getCurrentItem());
    }

    public void setupBottomNavigation() {
        BottomNavigationView bottomNavigationViewEx = (BottomNavigationView) findViewById(R.id.bottomNavBar);
        // The listener returns true for every item, including unhandled ones, which are only
        // logged. Choosing Settings starts it and closes this screen, while Home goes through
        // navigateUpToHome.
        BottomNavigationHelper.setup(bottomNavigationViewEx, R.id.bottom_navigation_menu_history,
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.bottom_navigation_menu_home:
                            HistoTransactionsByAccounts.this.navigateUpToHome();
                            break;
                        case R.id.bottom_navigation_menu_settings:
                            Intent accountsIntent = new Intent(getApplicationContext(), Setting.class);
                            startActivity(accountsIntent);
                            HistoTransactionsByAccounts.this.finish();
                            break;
                        default:
                            logger.warn("Unhandled item selection: {}", item.getTitle());
                            break;
                    }
                    return true;
                }
            }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.histo_main_layout);
        TitleBar.showTitleIcon(this);
        TitleBar.setTitleText(this, ("vallaro.action.histo.SHOW_BANK_ACCOUNTS".equals(this.getIntent().getAction()) ?
                LocaleManager.getInstance().localize("homemobilebanking") : LocaleManager.getInstance().localize("historytitle")));

        viewPager = (ViewPager) findViewById(R.id.histo_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.histo_pager_indicator);
        // The indicator is padded and sized from dimension resources, and drawn in the configured
        // primary colour for both fill and stroke.
        pageIndicator.setPadding((int)getResources().getDimension(R.dimen.homePagerIndicatorLeftPadding),
                (int)getResources().getDimension(R.dimen.homePagerIndicatorTopPadding), 0, 0);
        pageIndicator.setRadius(getResources().getDimension(R.dimen.homePagerIndicatorRadius));
        pageIndicator.setFillColor(TagConfig.getInstance().getPrimaryColorInt());
        pageIndicator.setStrokeColor(TagConfig.getInstance().getPrimaryColorInt());

        // Because the bar is hidden in bank mode, setupBottomNavigation never runs there.
        if (! "vallaro.action.histo.SHOW_BANK_ACCOUNTS".equals(this.getIntent().getAction())) {
            setupBottomNavigation();
        } else {
            findViewById(R.id.bottomNavBar).setVisibility(View.GONE);
        }

        AppUtils.AnalyticsHelper.getInstance(this).logEvent(HistoTransactionsByAccounts.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Account> accountsToShow;

        if ("vallaro.action.histo.SHOW_BANK_ACCOUNTS".equals(this.getIntent().getAction())) {
            accountsToShow = WalletManager.getInstance().getOtherAccounts();
        } else {
            accountsToShow = WalletManager.getInstance().getAccounts();
        }

        // A null list, unlike an empty one, sends the user back to Home.
        if (accountsToShow == null) {
            navigateUpToHome();
            return;
        }

        // A new adapter is built on each resume, so the pages reflect the account list as it
        // stands at that moment.
        AccountPagerAdapter adapter = new AccountPagerAdapter(getSupportFragmentManager(), accountsToShow, this);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);

        // A saved pagerPosition wins over SELECTED_ACCOUNT_ID. Once onTransactionSelected sets it,
        // the extra stays in the intent, so later resumes keep returning to that page.
        if (this.getIntent().hasExtra("pagerPosition")) {
            viewPager.setCurrentItem(this.getIntent().getIntExtra("pagerPosition", 0));
        } else if (this.getIntent().hasExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID")) {
            AccountPagerAdapter pgrAdapter = (AccountPagerAdapter) viewPager.getAdapter();
            if (pgrAdapter != null) {
                Account acc = null;
                // The requested id is compared with each account's id using equals, stopping at
                // the first match.
                for (Account account : accountsToShow) {
                    if (account.getAccountId().equals(this.getIntent().getStringExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID"))) {
                        acc = account;
                        break;
                    }
                }

                // Requested account is not listed: keep the default page
                if (acc == null) {
                    return;
                }

                // A negative index from the adapter also leaves the default page in place.
                int pos = pgrAdapter.indexOfAccount(acc);
                if (pos >= 0) {
                    viewPager.setCurrentItem(pos);
                }
            }
        }
    }
}
