package fr.vallaro.mwallet.accounts.loan;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.config.LocaleManager;

import fr.vallaro.ui.TitleBar;
import fr.valvaren.loan.Loan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Loans screen opened from Home: shows the wallet's loans, then the terms of the loan the user
 * picks. The loans are the ones held by WalletManager.
 */
public class LoanManagementActivity extends FragmentActivity implements LoanNavigator {
    private static final Logger logger = LoggerFactory.getLogger(LoanManagementActivity.class);

    private LoanTermsListFragment termsFragment;

    @Override
    public void showLoanDetails(Loan loan) {
        logger.trace("Show terms of loan #{}", loan.getLoanId());
        termsFragment = new LoanTermsListFragment();
        termsFragment.updateTerms(loan);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack so Back returns to the loan list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.bodyView, termsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Hands the loan's terms, as the loan now holds them, to the terms list, which shows the ones
     * added since its last update.
     */
    @Override
    public void loadLoanTerms(Loan loan) {
        logger.trace("Terms of loan #{}: {}/{}", loan.getLoanId(), loan.getTerms().size(), loan.getTermsCount());
        if (termsFragment != null) {
            termsFragment.updateTerms(loan);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("loans_list_title"));
        TitleBar.showTitleIcon(this);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.bodyView, new LoanListFragment());
            fragmentTransaction.commit();
        }
    }
}
