/*
 * Keeps the current transaction's ID, account hint and currency in static fields. Each is null
 * until set and again after clear, and the hint and currency are only ever set together.
 */
package app.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.valvaren.model.Currency;

public class TransactionState {
    private static Logger logger =  LoggerFactory.getLogger(TransactionState.class);
    private static String transactionId = null;
    private static String accountHint = null;
    private static Currency currency = null;

    public static String getAccountHint() {
        return accountHint;
    }
    public static String getTransactionId() {
        return transactionId;
    }

    public static Currency getCurrency() { return currency; }

    public static void clear() {
        transactionId = null;
        accountHint = null;
        currency = null;
    }

    /**
     * Both fields are overwritten on each call, even when an argument is null.
     */
    public static void setAccountAndCurrency(String ah, Currency c) {
        accountHint = ah;
        currency = c;
    }

    public static void setTransactionId(String t) {
        transactionId = t;
    }
}
