/*
 * Callback that HistoTransactionsByAccounts implements to learn which transaction was picked.
 */
package fr.vallaro.mwallet.histo;

import fr.valvaren.account.Transaction;

public interface TransactionSelectionListener {
    void onTransactionSelected(Transaction t);
}
