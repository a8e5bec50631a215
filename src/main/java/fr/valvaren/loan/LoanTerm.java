package fr.valvaren.loan;

import android.content.res.Resources;

import app.config.TagConfig;
import app.config.WalletManager;

import fr.valvaren.model.Currency;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Represents a loan's term.
 * <p/>
 * A term has its own ID, due date, amount and state, and keeps
 * a weak reference to the loan it belongs to.
 */
public class LoanTerm {
    private static final Logger logger = LoggerFactory.getLogger(LoanTerm.class);

    /** The ID of the term */
    private String id;
    /** The amount the term consists of (with details if any) */
    private LoanAmount amount;
    /** State of the term */
    private TermState state;
    /** The due date of the given term */
    private Date dueDate;
    /** The loan related to the term */
    private WeakReference<Loan> loan = null;

    /**
     * Creates a loan term with given ID
     *
     * @param id the ID of the term
     */
    public LoanTerm(String id) {
        if (id == null || "".equals(id))
            throw new IllegalArgumentException("id could not be null or empty");

        this.id = id;
    }

    /**
     * Convert the JSON object to a loan term
     *
     * @param item the JSON object to convert
     * @return a loan term
     */
    public static LoanTerm fromJson(JSONObject item) {
        if (item == null)
            throw new IllegalArgumentException("Could not construct a Loan term from null");

        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();

        LoanTerm term = new LoanTerm(item.optString("termId"));
        term.setState(TermState.fromJson(item.optJSONObject("termState")));
        // A missing due date makes parsing fail on the empty string, so every term must have one.
        term.setDueDate(formatter.parseDateTime(item.optString("termDueDate")).toDate());
        if (item.has("termPaymentDate"))
            term.setPaymentDate(formatter.parseDateTime(item.optString("termPaymentDate")).toDate());
        term.setAmount(LoanAmount.fromJson(item.optJSONObject("termAmount")));
        // -1 is the default when the count is absent.
        term.setPaymentAttemptCount(item.optInt("termPaymentAttemptCount", -1));

        return term;
    }

    /**
     * Create a loan term from legacy API JSON object with alternative amount representation.
     * @param item the JSON object to convert
     * @return the converted loan term
     */
    public static LoanTerm fromLegacyJson(JSONObject item) {
        if (item == null)
            throw new IllegalArgumentException("Could not construct a Loan term from null");

        LoanTerm term = new LoanTerm(item.optString("termId"));

        JSONObject amountJson = item.optJSONObject("termAmount");
        // termAmount must be present or this throws; its currencyId also applies to every detail
        // in "termAmounts".
        Currency amountCurrency = WalletManager.getInstance().getCurrencyById(amountJson.optInt("currencyId"));

        // Construction of amount details.
        LoanAmount amount = LoanAmount.fromJsonWithCurrency(amountJson, amountCurrency);
        if (item.has("termAmounts")) {
            List<LoanAmount> details = new ArrayList<>();
            JSONArray amountsArr = item.optJSONArray("termAmounts");
            if (amountsArr != null) {
                for (int i = 0; i < amountsArr.length(); i++) {
                    details.add(LoanAmount.fromJsonWithCurrency(amountsArr.optJSONObject(i), amountCurrency));
                }
            }

            LoanAmount.addDetails(amount, details);
        }

        term.setAmount(amount);

        term.setState(TermState.fromJson(item.optJSONObject("termState")));
        term.setPaymentAttemptCount(item.optInt("termPaymentAttemptCount", -1));

        // Same language rule as legacy loans: month-first for English. Due dates have no time,
        // payment dates do.
        final String backendFormat = Locale.ENGLISH.getISO3Language()
                .equals(TagConfig.getInstance().getLocale().getISO3Language()) ?
                "M/d/y" : "d/M/y";

        // Construction of the dates
        term.setDueDate(DateTimeFormat.forPattern(backendFormat).parseDateTime(item.optString("termDueDate")).toDate());
        if (item.has("termPaymentDate"))
            term.setPaymentDate(DateTimeFormat.forPattern(backendFormat + " H:m:s").parseDateTime(item.optString("termPaymentDate")).toDate());

        return term;
    }

    /**
     * Converts given JSON array object to a list of terms
     *
     * @param array the JSON array object
     * @return a consistent list of terms (never null)
     */
    public static List<LoanTerm> fromJsonArray(JSONArray array) {
        List<LoanTerm> terms = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object entry makes fromJson throw, so the null check never filters
                // anything and one bad entry fails the whole list.
                LoanTerm term = fromJson(array.optJSONObject(i));
                if (term != null) {
                    terms.add(term);
                }
            }
        } else
            logger.warn("Tried to construct terms list from null array");

        return terms;
    }

    private void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    private void setState(TermState state) {
        this.state = state;
    }

    private void setAmount(LoanAmount amount) {
        this.amount = amount;
    }

    private void setPaymentAttemptCount(int count) {

    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by ID only, which the duplicate removal in Loan relies on; hashCode is not
        // overridden, so hashed collections cannot rely on it.
        if (o instanceof LoanTerm)
            return id.equals(((LoanTerm) o).id);

        return super.equals(o);
    }

    public Loan getLoan() {
        return loan != null ? loan.get() : null;
    }

    public TermState getState() {
        return state;
    }

    public LoanAmount getAmount() {
        return amount;
    }

    public void setLoan(Loan loan) {
        this.loan = new WeakReference<>(loan);
    }


    public void setPaymentDate(Date date) {

    }

    /**
     * Describes the state of a loan term (due, overdue, paid, late)
     */
    public static class TermState extends LoanState {

        public TermState(String value, String label) {
            super(value, label);
        }

        public static TermState fromJson(JSONObject json) {
            if (json == null)
                throw new IllegalArgumentException("Could not create Loan state object from null");

            return new TermState(json.optString("value"), json.optString("label"));
        }

        @Override
        public int getColor(Resources resources) {
            int color;
            // Checked in this order; unknown values fall back to the base color.
            if (isDue()) {
                color = R.color.due;
            } else if (isOverdue()) {
                color = R.color.overdue;
            } else if (isPaid()) {
                color = R.color.paid;
            } else if (isLate()) {
                color = R.color.late;
            } else
                return super.getColor(resources);

            return resources.getColor(color);
        }

        public boolean isDue() {
            return LoanState.matchesValue(this, "DUE");
        }

        public boolean isLate() {
            return LoanState.matchesValue(this, "LATE");
        }

        public boolean isOverdue() {
            return LoanState.matchesValue(this, "OVERDUE");
        }

        public boolean isPaid() {
            return LoanState.matchesValue(this, "PAID");
        }
    }
}
