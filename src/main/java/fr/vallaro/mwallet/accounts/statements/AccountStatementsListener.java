package fr.vallaro.mwallet.accounts.statements;

import fr.valvaren.account.AccountStatement;

/**
 * <p>
 * This interface is used for the communication between {@link AccountStatementsFragment} and
 * {@link AccountStatementsActivity}. This defines common methods between these two classes.
 * </p>
 */
public interface AccountStatementsListener {
    /**
     * Called when the user picks a statement; the host downloads it if needed, then opens it.
     */
    void onDownloadRequested(AccountStatement statement);
}
