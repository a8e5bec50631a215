package fr.valvaren.account;

import app.recipient.AppUtils;

import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one account's metadata, balance and transaction list. Equality is by account ID only;
 * hashCode is not overridden here.
 */
public class Account {

    private static Logger LOGGER = LoggerFactory.getLogger(Account.class);

    private String accountId = null;
    private String accountNumber = null;
    private String currencyCode = null; // this is set _only_ on account creation
    private Currency currency = null;
    private boolean dedicated = false;
    private String iban = null;
    private String bic = null;
    private String status = null;
    private Amount balance = null;
    private String label = null;
    private Date firstUseDate = null;
    private Date lastUseDate = null;
    private String bankAccount = null;


 // list of transactions
    private ArrayList<Transaction> transactions;

    /**
     * Constructs a new Account from a valid account Id. The account must be subsequently populated with
     * its remaining information using the {@link #fromJson(JSONObject) fromJson(JSONObject) method}.
     *
     * @param accountId The account Id (required to construct a valid {@link Account account object}
     */
    public Account(String accountId) {
        if (accountId == null)
            throw new IllegalArgumentException("Account ID cannot be null");
        // The ID is never null after construction, so equals() and merge() can dereference it
        // directly.
        this.accountId = accountId;
        this.transactions = new ArrayList<Transaction>();
    }

    /**
     * Constructs and returns a new valid {@link Account account object}
     * from the JSON metadata returned by the ValvaRen API.
     *
     * @param jsonObject JSONObject containing Account metadata
     * @return Populated Account
     */
    public static Account fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            throw new IllegalArgumentException("account data cannot be null");
        JSONArray transactions = null;
        // Stays -1 when the payload carries no count; it is used only in the trace log below.
        int transactionsCount = -1;

        // single account metadata or batched account metadata?
        if (jsonObject.has("account")) {
            transactions = jsonObject.optJSONArray("transactions");
            transactionsCount = jsonObject.optInt("transactionsCount", -1);
            jsonObject = jsonObject.optJSONObject("account");
        }
        // optJSONObject returns null when "account" is not an object, so a malformed wrapper fails
        // here rather than later.
        if (jsonObject==null)
            throw new IllegalArgumentException("JSON object containing account data is not valid");
        // Only "balance" is checked for presence. Other missing fields fall back to optString
        // defaults, and a missing "id" yields an account with an empty-string ID.
        if (!jsonObject.has("balance"))
            throw new IllegalArgumentException("account has no balance field");

        // create all fields that must be present in a single, unique call to constructor with,
        // then call setters for other fields
        Account account = new Account(jsonObject.optString("id", ""));
        // The order of these setters does not matter. setBalance also derives the currency, so
        // getCurrency() works only when the balance parsed to an object.
        account
                .setAccountNumber(jsonObject.optString("number"))
                .setStatus(jsonObject.optString("status"))
                .setBalance(Amount.fromJson(jsonObject.optJSONObject("balance")))
                .setDedicated(jsonObject.optBoolean("dedicated", false))
                .setLabel(jsonObject.optString("label"))
                .setProductId(jsonObject.optString("productId"))
                .setBankAccount(jsonObject.optString("bankAccount", null))
        ;
        // Both dates must be present or neither is set. The parser takes ISO 8601 without
        // milliseconds, e.g. "2015-03-01T10:00:00+01:00"; any other form throws from
        // parseDateTime.
        if (jsonObject.has("firstUse") && jsonObject.has("lastUse")) {
            DateTimeFormatter dtf = ISODateTimeFormat.dateTimeNoMillis();
            account
                    .setFirstUseDate(dtf.parseDateTime(jsonObject.optString("firstUse")).toDate())
                    .setLastUseDate(dtf.parseDateTime(jsonObject.optString("lastUse")).toDate());
        }
        if (jsonObject.has("iban")) {
            // "iban" is expected to be an object holding both "iban" and "bic". A plain string
            // value leaves both unset and is only logged.
            JSONObject ibanObject = jsonObject.optJSONObject("iban");
            if (ibanObject!= null)
                account.setIban(ibanObject.optString("iban", null), ibanObject.optString("bic", null));
            else
               LOGGER.info("IBAN for account #{} could not be parsed",  account.getAccountId());
        }
        LOGGER.trace("Found account #{}", account.getAccountId());
        // process included transactions, if any
        if (transactions!=null) {
            ArrayList<Transaction> trxList = new ArrayList<Transaction>();
            // Entries that are not objects are skipped with a warning, so the list may be shorter
            // than the array. A Transaction.fromJson failure propagates and aborts the whole
            // account.
            for(int i = 0; i<transactions.length(); i++) {
                LOGGER.debug("Transaction index: {}", i);
                JSONObject trxObject = transactions.optJSONObject(i);
                if (trxObject!=null)
                    trxList.add(Transaction.fromJson(trxObject));
                else
                    LOGGER.warn("Account transactions list does not contain object at index {}", i);
            }
            // transactionsCount is the server-side total and may exceed the number included here,
            // e.g. "Found 20/135".
            LOGGER.trace("Found {}/{} transactions", trxList.size(), transactionsCount);
            account.addTransactions(trxList);
        }
        return account;
    }

    /**
     * Parses the provided JSON array and returns an array list of Account objects.
     * @param jsonArray JSON array of accounts returned by the backend
     * @return ArrayList of Account
     */
    public static ArrayList<Account> fromJsonArray(JSONArray jsonArray) {
        // Accounts whose entry is not an object are logged and left out. IllegalArgumentException
        // from fromJson is not caught and stops the loop. A null array throws.
        ArrayList<Account> accounts = new ArrayList<Account>();
        // assume we have a valid JSONArray
        for(int i=0; i<jsonArray.length(); i++) {
            try {
                accounts.add(Account.fromJson(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                LOGGER.error("Unable to create an account from JSON: ", e);
            }
        }
        return accounts;
    }

    /**
     * Account status property setter method. No validation is performed.
     * @param status Account status
     */
    private Account setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Keeps currency and currencyCode in step with the balance. A null balance leaves any
     * previously set currency in place.
     */
    private Account setBalance(Amount balance) {
        if (balance!=null) {
            this.balance=balance;
            this.currency=balance.getCurrency();
            // Assumes a non-null Amount always has a currency; otherwise this throws.
            this.currencyCode = balance.getCurrency().getCodeText();
        } else {
            this.balance=null;
        }
        return this;
    }

    private Account setDedicated(boolean dedicated) {
        this.dedicated = dedicated;
        return this;
    }

    private Account setFirstUseDate(Date firstUseDate) {
        this.firstUseDate = firstUseDate;
        return this;
    }

    /**
     * Values are trimmed so hasIban()/hasBic() and later comparisons do not see padding.
     */
    private Account setIban(String iban, String bic) {
        if (iban!=null)
            this.iban = iban.trim();
        else
            this.iban = null;
        if (bic!=null)
            this.bic=bic.trim();
        else
            this.bic = null;
        LOGGER.trace("Account #{} iban={} bic={} ({})", this.accountId, this.iban, this.bic, this);
        return this;
    }

    private Account setLabel(String label) {
        this.label = label;
        return this;
    }

    private Account setLastUseDate(Date lastUseDate) {
        this.lastUseDate = lastUseDate;
        return this;
    }

    private Account setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }

    private Account setProductId(String productId) {
        // the product ID is not stored
        return this;
    }

    /**
     * Appends without removing duplicates and without sorting; merge() is the path that
     * deduplicates. A null list throws.
     */
    public void addTransactions(ArrayList<Transaction> transactions) {
        this.transactions.addAll(transactions);
    }

    public Amount getBalance() {
        return balance;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    @Override
    public boolean equals(Object other) {
        // Throws if the other account's ID is null, which the constructor rules out.
        if (other!=null && other instanceof Account)
            return this.getAccountId().equals(((Account)other).getAccountId());
        else
            return false;
    }

    public String getBic() {
        return bic;
    }

    /**
     * Fails fast instead of returning null when no balance was parsed; currencyCode is null in the
     * message in that case.
     */
    public Currency getCurrency() {
        if (currency==null)
            throw new IllegalStateException("Account currency "+currencyCode+" is unknown");
        else
            return currency;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getIban() {
        return iban;
    }

    public String getLabel() {
        return label;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Returns the live list, so callers' changes alter this account.
     */
    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public boolean hasBankAccount(){
        return AppUtils.hasText(bankAccount);
    }

    public boolean hasBic() {
        return AppUtils.hasText(bic);
    }

    public boolean hasIban(){
        return AppUtils.hasText(this.iban);
    }

    public boolean isDedicated() {
        return dedicated;
    }

    /**
     * Merges information from a separately-acquired Account object into the current account
     * object. This is a relatively low-level operation and the other account is assumed to
     * contain more accurate /recent information than the current one. In case the information
     * in both objects differs, the information contained in the "other" account will replace
     * the existing information. The exceptions are the IBAN/BIC set and the first use date:
     * whatever value is acquired _first_ in this object is the one that will be retained.
     *
     *
     * @param other Account containing more or accurate information
     */
    public Account merge(Account other) {
        if (other!=null) {
            if (other.accountId.equals(this.accountId)) {
                LOGGER.trace("Merging account #{}", this.accountId);
                // Fill-if-empty: IBAN and BIC are copied together so a pair from different sources
                // is never mixed.
                if (this.iban==null && other.iban!=null) {
                    this.iban = other.iban; this.bic = other.bic;
                    LOGGER.trace("Update IBAN/BIC {}/{}", this.iban, this.bic);
                }
                if (this.label==null && other.label!=null) {
                    this.label = other.label;
                    LOGGER.trace("Update label {}", this.label);
                }
                if (this.firstUseDate==null && other.firstUseDate!=null) {
                    this.firstUseDate = other.firstUseDate;
                    LOGGER.trace("Update first use date {}", this.firstUseDate);
                }
                // The newer lastUseDate decides whether the volatile fields are replaced. When
                // other has no lastUseDate, or one that is not strictly later, its balance,
                // status, label and bank account are ignored. Currency is not refreshed along with
                // balance.
                if (other.lastUseDate!=null && (this.lastUseDate==null || this.lastUseDate.before(other.lastUseDate))) {
                    this.lastUseDate = other.lastUseDate;
                    LOGGER.trace("Update last use date {}", this.lastUseDate);

                    this.balance = other.balance;
                    LOGGER.trace("Update balance {}", this.balance);

                    this.bankAccount = other.bankAccount;
                    LOGGER.trace("Update bank account number {}", this.bankAccount);

                    // Overwrites the label even if the newer value is null, unlike the
                    // fill-if-empty step above.
                    this.label = other.label;
                    LOGGER.trace("Update label {}", this.label);

                    this.status = other.status;
                    LOGGER.trace("Update status {}", this.status);

                }
                // process the transactions
                if (other.transactions!=null){
                    // Copied as-is when empty, so the result keeps other's order and is not
                    // re-sorted.
                    if (this.transactions.isEmpty())
                        this.transactions.addAll(other.transactions);
                    else
                    {
                        for(Transaction otherTransaction : other.transactions) {
                            // contains() uses Transaction.equals, i.e. the transaction ID, so each
                            // step is O(n) and the loop is O(n·m).
                            if (!this.transactions.contains(otherTransaction)) {
                                LOGGER.trace("Adding trx #{}", otherTransaction.getTransactionId());
                                this.transactions.add(otherTransaction);
                            }
                        }
                        // sort the transactions by ID
                        Collections.sort(this.transactions, new Comparator<Transaction>() {
                            @Override
                            public int compare(Transaction t1, Transaction t2) {
                                // IDs are compared as strings, so "10" sorts before "9".
                                return t1.getTransactionId().compareTo(t2.getTransactionId());
                            }
                        });
                    }
                }
            } else {
                LOGGER.trace("Attempted to merge accounts with different IDs {} <-> {}", this.accountId, other.accountId);
            }
        }
        return this;
    }

    public Account setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
        return this;
    }
}
