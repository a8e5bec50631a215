/*
 * Keeps the user's wallet data in one lazily created shared instance: currencies with a main and a
 * current one, bank details, own accounts, other accounts and loans. Currencies stay in insertion
 * order, and the first one added becomes main and current until selectCurrency or reset changes
 * that. mergeAccounts builds or extends the own-account list and re-sorts it. The finders search
 * these lists by ID, so mergeAccounts and setOtherAccounts must run before any lookup. reset
 * empties everything but keeps the same instance.
 */
package app.config;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.recipient.AppUtils;
import fr.valvaren.model.Currency;
import fr.valvaren.account.Account;
import fr.valvaren.account.Transaction;
import fr.valvaren.loan.Loan;

/**
 * User Data Manager class
 */
public class WalletManager {

    private static Logger logger = LoggerFactory.getLogger(WalletManager.class);

    private static WalletManager instance = null;

    /**
     * Insertion order is kept, so getCurrencies and the iterator list currencies in the order they
     * were added.
     */
    private LinkedHashMap<Integer, Currency>    currencies;
    /**
     * Cached list copy of the currencies, rebuilt lazily by getCurrencies.
     */
    private ArrayList<Currency>                 currencyList;
    /**
     * resetIterator positions it just after the current currency; addCurrencyWithForce restarts it
     * at the first entry.
     */
    private Iterator<Integer>                   currencyIterator;
    /**
     * -1 means no currency yet; the first currency added sets both ids.
     */
    private int mainCurrencyId;
    private int currentCurrencyId;

    private String bankName, displayName, country, reference;
    /**
     * Null until mergeAccounts runs, just as otherAccounts stays null until setOtherAccounts.
     */
    private ArrayList<Account> accounts;
    private List<Loan> loans;

    private ArrayList<Account>  otherAccounts;

    private WalletManager() {
        currencies = new LinkedHashMap<>();
        currencyList = null;
        currencyIterator = null;
        mainCurrencyId = -1;
        currentCurrencyId = -1;
        bankName = null;
        displayName = null;
        country = null;
        reference = null;

        accounts = null;
        loans = null;
        otherAccounts = null;
    }

    public static WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }

        return instance;
    }

    /**
     * Advances until it has returned the current id, so the next call to next yields the following
     * currency. Example: with keys 978, 840, 826 and current 840, next gives 826. If the current
     * id is absent, the iterator ends up exhausted.
     */
    private void resetIterator() {
        currencyIterator = currencies.keySet().iterator();
        while (currencyIterator.hasNext()) {
            if (currencyIterator.next() == currentCurrencyId) {
                break;
            }
        }
    }

    /**
     * Linear scan returning the first account whose ID equals the given one, or null.
     */
    private Account findAccountInList(List<Account> list, String id) {
        for (Account acc : list) {
            if (acc.getAccountId().equals(id)) {
                return acc;
            }
        }

        return null;
    }
    private Transaction findTransactionInAccount(Account acc, String id) {
        for (Transaction trx : acc.getTransactions()) {
            if (trx.getTransactionId().equals(id)) {
                return trx;
            }
        }

        return null;
    }

    /**
     * Copies the list, so later changes to the caller's list do not show here.
     */
    public void setOtherAccounts(List<Account> accounts) {
        this.otherAccounts = new ArrayList<>(accounts);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLoans(List<Loan> loans) {
        logger.debug("Adding {} loans to user data", loans.size());
        this.loans = new ArrayList<>(loans);
    }

    /**
     * Add a currency in the Manager
     * @param id Unique numeric code
     * @param name Full name for that code (eg: Euro, US Dollar, …)
     * @param code Currency code (eg : EUR, USD, …)
     * @param separator Separator between decimals and integers (eg : .)
     * @param symbol Symbol representing the currency (eg : $, €, Σ, ₿, …)
     * @param isPrefix Set to true to represent the symbol before the number itself (US Dollars for example) and false to put the symbol after the number
     */
    public void addCurrency(int id, String name, String code, String separator, String symbol, boolean isPrefix) {
        addCurrencyWithForce(id, name, code, separator, symbol, isPrefix, false);
    }

    /**
     * Add a currency in the Manager, forcing its creation if it already exists
     * @param id Unique numeric code
     * @param name Full name for that code (eg: Euro, US Dollar, …)
     * @param code Currency code (eg : EUR, USD, …)
     * @param separator Separator between decimals and integers (eg : .)
     * @param symbol Symbol representing the currency (eg : $, €, Σ, ₿, …)
     * @param isPrefix Set to true to represent the symbol before the number itself (US Dollars for example) and false to put the symbol after the number
     * @param force Replace a currency already stored under the same ID
     */
    public void addCurrencyWithForce(int id, String name, String code, String separator, String symbol, boolean isPrefix, boolean force) {
        logger.trace("Adding currency #{} ({} - {} - {} - {}) - {}", id, name, code, separator, symbol, force);
        // Without force, an existing ID is kept and the call does nothing, not even touching the
        // main currency.
        if (!force) {
            if (currencies.get(id) != null) {
                return;
            }
        }

        Currency currency = new Currency(id, name, code, separator, symbol, isPrefix);

        currencies.put(currency.getNumericCode(), currency);
        // Only the first currency added after construction or reset becomes main and current;
        // later ones leave both ids alone.
        if (mainCurrencyId < 0) {
            logger.trace("Setting main currency to #{}", currency.getCodeText());
            mainCurrencyId = id;
            currentCurrencyId = id;
        }

        // Restarts the iterator at the first currency, rather than after the current one as
        // resetIterator does.
        currencyIterator = currencies.keySet().iterator();
    }

    /**
     * @return The country of the user
     */
    public String getCountry() {
        return country;
    }

    public ArrayList<Currency> getCurrencies() {
        if (currencyList == null) {
            currencyList = new ArrayList<>();
        }

        // The list is rebuilt only when the counts differ, and the same list object is returned
        // each time, so all callers share it.
        if (currencyList.size() != currencies.size()) {
            currencyList.clear();

            for (int id : currencies.keySet()) {
                currencyList.add(currencies.get(id));
            }
        }

        return currencyList;
    }

    public Currency getCurrencyById(int id) {
        logger.debug("Get currency by ID {}", id);
        if (currencies.containsKey(id)) {
            return currencies.get(id);
        }
        logger.debug("No currency in map for ID {} - Number of currencies: {}", id, currencies.size());
        return null;
    }

    /**
     * Null while no currency has been added, because the id is then -1.
     */
    public Currency getCurrentCurrency() {
        return currencies.get(currentCurrencyId);
    }

    public String getReference() {
        return reference;
    }

    /**
     * Reset the used currency pointer to the main currency
     * @return The Currency object of the main currency
     */
    public Currency resetToMainCurrency() {
        // Moves current back to main and repositions the iterator after it.
        currentCurrencyId = mainCurrencyId;
        resetIterator();

        return getCurrentCurrency();
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Tries the account named by the hint first, looking in the other-account list when isOther is
     * true. If that yields nothing, scans every account of that list in order and returns the
     * first match, or null. The hinted account is searched again during the scan.
     */
    public Transaction findTransaction(String id, String accountId, boolean isOther) {
        Transaction trx = null;
        Account account = null;

        logger.trace("trx={} acc_hint={} bank={}", id, accountId, isOther);

        if (AppUtils.hasText(accountId)) {

            if (isOther) {
                account = findOtherAccount(accountId);
            } else {
                account = findAccount(accountId);
            }
        }

        if (account != null) {
            trx = findTransactionInAccount(account, id);
        }

        if (trx == null) {
            logger.trace("Account hint was useless");
            for (Account acc : (isOther ? otherAccounts : accounts)) {
                trx = findTransactionInAccount(acc, id);

                if (trx != null) {
                    return trx;
                }
            }
        }

        logger.trace("trx with ID #{} found {}", id, trx);

        return trx;
    }

    public Account findAccount(String id) {
        return findAccountInList(getAccounts(), id);
    }

    public List<Account> getAccounts() {
        // Read-only view of the live list. Collections.unmodifiableList rejects null, so this
        // needs mergeAccounts to have run.
        return Collections.unmodifiableList(accounts);
    }

    public Account findOtherAccount(String id) {
        return findAccountInList(getOtherAccounts(), id);
    }

    public List<Account> getOtherAccounts() {
        return Collections.unmodifiableList(otherAccounts);
    }

    public String getDisplayName() {
        // Falls back to the bank name when no display name was set.
        if (displayName != null) {
            return displayName;
        }

        return getBankName();
    }

    public List<Loan> getLoans() {
        return loans;
    }

    /**
     * Empties the currency map instead of replacing it and nulls every other field, matching a
     * freshly constructed instance.
     */
    public void reset() {
        currencies      .clear();
        currencyList    = null;
        currencyIterator= null;
        mainCurrencyId  = -1;
        currentCurrencyId=-1;

        accounts = null;
        otherAccounts = null;

        bankName = null;
        displayName = null;
        country = null;
        reference = null;

        loans = null;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Makes the chosen currency both main and current; an unknown code is ignored and leaves
     * everything unchanged.
     */
    public void selectCurrency(int code) {
        Currency currency = currencies.get(code);
        if (currency != null) {
            mainCurrencyId = currency.getNumericCode();
            currentCurrencyId = currency.getNumericCode();

            resetIterator();
        }
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void mergeAccounts(List<Account> accounts) {
        // The first call copies the given list. Later calls add accounts not yet present and merge
        // known ones into the stored object, where presence is decided by Account.equals.
        if (this.accounts == null) {
            this.accounts = new ArrayList<>(accounts);
        } else {
            for (Account acc : accounts) {
                if (!this.accounts.contains(acc)) {
                    logger.trace("Account #{} not found, adding it", acc.getAccountId());
                    this.accounts.add(acc);
                } else {
                    logger.trace("Account #{} already found, merging it", acc.getAccountId());
                    this.accounts.get(this.accounts.indexOf(acc)).merge(acc);
                }
            }
        }
        // Puts non-dedicated accounts before dedicated ones. Within each group it compares by
        // numeric account ID, or by account number when neither ID is a positive number.
        Collections.sort(this.accounts, new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                if (lhs == null || rhs == null) {
                    throw new NullPointerException();
                }
                if ((lhs.isDedicated() && rhs.isDedicated()) || (!lhs.isDedicated() && !rhs.isDedicated())) {
                    // IDs that are empty or not all digits count as -1. Example: "9" and "12" sort
                    // as 9 then 12, not as text, and "abc" against "5" compares -1 with 5, so
                    // "abc" comes first.
                    BigInteger lhsAccountNum = BigInteger.ONE.negate();
                    BigInteger rhsAccountNum = BigInteger.ONE.negate();
                    if (!TextUtils.isEmpty(lhs.getAccountId()) && TextUtils.isDigitsOnly(lhs.getAccountId())) {
                        lhsAccountNum = new BigInteger(lhs.getAccountId());
                    }
                    if (!TextUtils.isEmpty(rhs.getAccountId()) && TextUtils.isDigitsOnly(rhs.getAccountId())) {
                        rhsAccountNum = new BigInteger(rhs.getAccountId());
                    }
                    if (lhsAccountNum.signum() > 0 || rhsAccountNum.signum() > 0) {
                        return lhsAccountNum.compareTo(rhsAccountNum);
                    } else {
                        return lhs.getAccountNumber().compareTo(rhs.getAccountNumber());
                    }
                } else if (lhs.isDedicated()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // Builds a trace line of the final order as ID-dedicated pairs.
        StringBuilder sb = new StringBuilder();
        for (Account acc : this.accounts) {
            sb.append(acc.getAccountId()).append("-").append(acc.isDedicated()).append(" ");
        }
        logger.trace("Acc={}", sb.toString());
    }
}
