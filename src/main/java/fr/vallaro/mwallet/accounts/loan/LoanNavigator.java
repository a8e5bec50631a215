package fr.vallaro.mwallet.accounts.loan;

import fr.valvaren.loan.Loan;

/**
 * Implemented by the activity hosting LoanListFragment and LoanTermsListFragment, which cast their
 * activity to this interface.
 */
public interface LoanNavigator {
    /**
     * Called when the user taps a loan, or one of its terms, in the loan list.
     */
    void showLoanDetails(Loan loan);

    /**
     * Called when the terms list reaches its end while the loan still has terms not shown.
     */
    void loadLoanTerms(Loan loan);
}
