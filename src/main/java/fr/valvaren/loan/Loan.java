package fr.valvaren.loan;

import android.content.res.Resources;

import app.config.TagConfig;
import app.config.WalletManager;

import fr.valvaren.model.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.PeriodFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Represents a loan.
 * <p/>
 * A loan is characterized by an initial amount (the loan's capital)
 * and a total amount to be repaid.
 * <p/>
 * A loan is always associated to a loan product.
 * A loan also have a certain state, which indicated its current stage.
 * It is described by the {@link LoanStatus} class.
 * <p/>
 * Loans can also have a comment and reference information attached to them,
 * as well as a list of terms.
 */
public class Loan {
    private static final Logger logger = LoggerFactory.getLogger(Loan.class);

    /** The state of the loan @see LoanStatus */
    private LoanStatus state;
    /** The ID of the loan */
    private String loanId;
    /** The initial amount of money borrowed */
    private LoanAmount capital;
    /** The total amount of money to be repaid */
    private LoanAmount total;
    /** The loan's duration, as text */
    private String duration;
    /** Date of the loan subscription */
    private Date subscriptionDate;
    /** Date of the loan disbursement */
    private Date disbursementDate;
    /** The loan related product */
    private LoanProduct product;
    /** Comment on the loan */
    private String comment;
    /** Some reference information on the loan */
    private String reference;
    /** The loan's terms. See {@link LoanTerm} for more details. */
    private List<LoanTerm> terms;

    /** The number of terms for that loan */
    private int termsCount;
    /** The number of terms remaining */
    private int termsRemaining;

    /** Flag indicating whether the terms list is sorted by due date or not */
    private boolean sorted;

    /**
     * Create a loan with it's ID and its associated product
     *
     * @param loanId  the loan ID
     * @param product the related product
     */
    public Loan(String loanId, LoanProduct product) {
        // Rejects both null and empty IDs; optString yields an empty string for a missing key, so
        // a loan without "loanId" fails here.
        if (loanId == null || "".equals(loanId))
            throw new IllegalArgumentException("Loan id could not be null");
        if (product == null)
            throw new IllegalArgumentException("Loan product could not be null");

        this.loanId = loanId;
        this.product = product;
        this.terms = new ArrayList<>();
        // An empty list counts as sorted; addTerm clears this flag and sortTerms sets it again.
        this.sorted = true;
    }

    private void setTermsRemaining(int termsRemaining) {
        this.termsRemaining = termsRemaining;
    }

    private void setState(LoanStatus state) {
        this.state = state;
    }

    private void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    private void setTermsCount(int termsCount) {
        this.termsCount = termsCount;
    }

    private void setTotal(LoanAmount total) {
        this.total = total;
    }

    private void setDisbursementDate(Date disbursementDate) {
        this.disbursementDate = disbursementDate;
    }

    /**
     * Removes the duplicate terms in the list and sort the
     * list
     */
    private void removeDuplicateTerms() {
        List<LoanTerm> noDups = new ArrayList<>();
        for (LoanTerm term : terms) {
            // Uses LoanTerm.equals, which compares IDs only, so the first term with a given ID
            // wins; the check is quadratic in the number of terms.
            if (!noDups.contains(term)) {
                noDups.add(term);
            } else
                logger.trace("Found duplicate term #{}", term.getId());
        }
        logger.debug("Duplicates search result: {} -> {}", terms.size(), noDups.size());
        terms = noDups;
        // Forces a sort even if the list was sorted before, since merged terms may be out of
        // order.
        this.sorted = false;
        sortTerms();
    }

    /**
     * Sort the terms list from first terms to last terms, by due date.
     */
    private void sortTerms() {
        // Ordering is by due date only; terms with equal dates keep their relative order because
        // Collections.sort is stable. A null due date throws.
        if (!this.sorted && terms.size() > 0) {
            Collections.sort(terms, new Comparator<LoanTerm>() {
                @Override
                public int compare(LoanTerm lhs, LoanTerm rhs) {
                    if (lhs.getDueDate().before(rhs.getDueDate())) {
                        return -1;
                    } else if (lhs.getDueDate().after(rhs.getDueDate())) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        this.sorted = true;
    }

    /**
     * Parse the given JSON list to a list of loans
     * @param json the JSON array
     * @return the parsed loans as a list
     */
    public static List<Loan> parseLoans(JSONArray json) {
        if (json == null)
            throw new IllegalArgumentException("Could not load from null list");

        List<Loan> loans = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item != null) {
                // Products are shared through the LoanProduct cache, so loans with the same
                // product ID get the same instance.
                Loan loan = new Loan(item.optString("loanId"), LoanProduct.fromJson(item.optJSONObject("loanProduct")));
                logger.debug("Parsing Loan #{}", loan.getLoanId());
                loan.setState(LoanStatus.fromJson(item.optJSONObject("loanState")));
                // Duration is an ISO-8601 period such as "P6M", printed in words for the
                // configured locale; a missing duration makes parse fail on the empty string.
                loan.setDuration(Period.parse(item.optString("duration")));
                if (item.has("reference"))
                    loan.setReference(item.optString("reference"));

                DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();

                if (item.has("subscriptionDate"))
                    loan.setSubscriptionDate(formatter.parseDateTime(item.optString("subscriptionDate")).toDate());

                // The key is spelled "disbursmentDate" as the payload sends it.
                if (item.has("disbursmentDate"))
                    loan.setDisbursementDate(formatter.parseDateTime(item.optString("disbursmentDate")).toDate());

                loan.setCapital(LoanAmount.fromJson(item.optJSONObject("loanCapital")));

                if (item.has("loanTotal"))
                    loan.setTotal(LoanAmount.fromJson(item.optJSONObject("loanTotal")));

                // Counts and terms are taken only when all three keys are present, otherwise
                // counts stay 0 and the term list stays empty.
                if (item.has("loanTermsCount") && item.has("loanTermsRemaining") && item.has("nextTerms")) {
                    loan.setTermsCount(item.optInt("loanTermsCount"));
                    loan.setTermsRemaining(item.optInt("loanTermsRemaining"));
                    loan.addTerms(LoanTerm.fromJsonArray(item.optJSONArray("nextTerms")));
                }

                loan.setComment(item.optString("comment"));

                loans.add(loan);
            } else {
                logger.warn("JSON data at index {} is not an object", i);
            }
        }

        return loans;
    }

    /**
     * Convert given JSON array to a loan list, using the legacy loan format.
     * @param json the loan list as a JSON array
     * @return a parsed list of loans
     */
    public static List<Loan> parseLegacyLoans(JSONArray json) {
        if (json == null)
            throw new IllegalArgumentException("Could not load from null list");

        List<Loan> loans = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item != null) {
                Loan loan = new Loan(item.optString("loanId"), LoanProduct.fromId(item.optString("loanProductName")));
                logger.debug("Parsing Loan #{}", loan.getLoanId());
                loan.setState(LoanStatus.fromJson(item.optJSONObject("loanState")));
                loan.setDuration(item.optString("duration"));
                if (item.has("reference"))
                    loan.setReference(item.optString("reference"));

                // Legacy dates are month-first when the configured language is English, day-first
                // otherwise; e.g. "3/4/2020 10:5:0" is 4 March in English and 3 April elsewhere.
                final String backendFormat = Locale.ENGLISH.getISO3Language()
                        .equals(TagConfig.getInstance().getLocale().getISO3Language()) ?
                        "M/d/y H:m:s" : "d/M/y H:m:s";

                DateTimeFormatter formatter = DateTimeFormat.forPattern(backendFormat);

                if (item.has("subscriptionDate"))
                    loan.setSubscriptionDate(formatter.parseDateTime(item.optString("subscriptionDate")).toDate());

                if (item.has("disbursmentDate"))
                    loan.setDisbursementDate(formatter.parseDateTime(item.optString("disbursmentDate")).toDate());

                JSONObject loanCurrencyJson = item.optJSONObject("loanCurrency");

                // loanCurrency must be present, otherwise this line throws; without currencyId
                // neither capital nor total is set.
                if (loanCurrencyJson.has("currencyId")) {
                    Currency loanCurrency = WalletManager.getInstance().getCurrencyById(loanCurrencyJson.optInt("currencyId"));
                    JSONArray loanDetails = item.optJSONArray("loanAmounts");
                    if (loanDetails != null) {
                        LoanAmount total = null;
                        List<LoanAmount> details = new ArrayList<>();

                        for (int j = 0; j < loanDetails.length(); j++) {
                            JSONObject amount = loanDetails.optJSONObject(j);
                            if (amount != null) {
                                // Entries typed "capital" and "total" become the loan amounts; any
                                // other type becomes a detail of the total.
                                String type = amount.optString("type");
                                if ("capital".equals(type)) {
                                    loan.setCapital(LoanAmount.fromJsonWithCurrency(amount, loanCurrency));
                                } else if ("total".equals(type)) {
                                    total = LoanAmount.fromJsonWithCurrency(amount, loanCurrency);
                                } else {
                                    details.add(LoanAmount.fromJsonWithCurrency(amount, loanCurrency));
                                }
                            }
                        }

                        // The total is filled at last !!!
                        if (total != null) {
                            // The total may appear anywhere in the array, so details are attached
                            // only after the whole array has been read; without a total entry the
                            // details are dropped.
                            LoanAmount.addDetails(total, details);
                            loan.setTotal(total);
                        }
                    }
                }

                if (item.has("loanTermsTotal") && item.has("loanTerms")) {
                    loan.setTermsCount(item.optInt("loanTermsTotal"));
                    // Legacy data has no remaining count, so -1 marks it as unknown.
                    loan.setTermsRemaining(-1);
                    JSONArray terms = item.optJSONArray("loanTerms");
                    for (int t = 0; t < terms.length(); t++) {
                        // Terms are added one by one without removing duplicates; the list is
                        // sorted lazily on the next read.
                        loan.addTerm(LoanTerm.fromLegacyJson(terms.optJSONObject(t)));
                    }
                }

                loan.setComment(item.optString("comment"));

                loans.add(loan);
            } else {
                logger.warn("JSON data at index {} is not an object", i);
            }
        }

        return loans;
    }

    private void setCapital(LoanAmount capital) {
        this.capital = capital;
    }

    private void setComment(String comment) {
        this.comment = comment;
    }

    private void setDuration(String duration) {
        this.duration = duration;
    }

    private void setDuration(Period period) {
        duration = PeriodFormat.wordBased(TagConfig.getInstance().getLocale()).print(period);
    }

    /**
     * Adds given terms list to the current loan terms
     * This method adds the loan to each of the given terms
     * so there's no need to setLoan on them afterwards.
     * This adds the terms and remove all duplicates from the
     * loan's terms list
     *
     * @param terms the terms to add (null allowed)
     */
    public void addTerms(List<LoanTerm> terms) {
        if (terms == null)
            return; // There's nothing more to do here

        logger.trace("Adding {} terms to loan #{}", terms.size(), loanId);

        // Null entries are skipped for the back-reference and dropped from the list.
        for (LoanTerm term : terms) {
            if (term == null)
                continue;
            // We set the loan in term so the backward reference exists
            term.setLoan(this);
        }

        this.terms.addAll(terms);
        this.terms.removeAll(Collections.singleton(null));
        // Removes duplicates by ID and re-sorts the whole list after each batch.
        removeDuplicateTerms();
    }

    /**
     * Adds given term to the current loan terms
     * This method adds the loan to the given term
     * so there's no need to setLoan on it afterwards.
     * This does not remove duplicates here !
     *
     * @param term the term to add
     */
    public void addTerm(LoanTerm term) {
        if (term == null)
            return;

        term.setLoan(this);
        this.terms.add(term);
        this.sorted = false;
    }


    public LoanAmount getCapital() {
        return capital;
    }

    public String getComment() {
        return comment;
    }

    public String getDuration() {
        return duration;
    }

    public String getLoanId() {
        return loanId;
    }

    /**
     * Return the loan's next term if current loan is ongoing,
     * or its first term if it is not.
     * If no term is found, returns null
     * @return the next term for given loan, the first term if loan
     * is not ongoing, null if no term is found
     */
    public LoanTerm getNextTerm() {
        sortTerms();
        if (terms.size() > 0) {
            // A loan that is not ongoing has its first term returned, even when every term is
            // already past.
            if (!isOngoing()) {
                // Loan is not ongoing, so we return first term
                return terms.get(0);
            } else {
                // Loan is ongoing, there is a next term. We have to
                // find it in the terms list.
                Date now = new Date();
                for (LoanTerm term : terms) {
                    // Strictly after now, so a term due exactly now is not the next one; for an
                    // ongoing loan the last term always matches.
                    if (term.getDueDate().after(now)) {
                        // This is our next term, as terms are sorted by due date
                        // So we return here the term found first
                        return term;
                    }
                }
            }
        }
        // Otherwise we return null.
        return null;
    }

    public LoanProduct getProduct() {
        return product;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getTermsRemaining() {
        return termsRemaining;
    }

    public LoanStatus getState() {
        return state;
    }

    public Date getSubscriptionDate() {
        // Returns a copy so callers cannot change the stored date.
        return subscriptionDate != null ? new Date(subscriptionDate.getTime()) : null;
    }

    public List<LoanTerm> getTerms() {
        sortTerms();
        return Collections.unmodifiableList(terms);
    }

    public int getTermsCount() {
        return termsCount;
    }

    public LoanAmount getTotal() {
        return total;
    }

    public Date getDisbursementDate() {
        return disbursementDate;
    }

    /**
     * Indicates whether the loan is ongoing or finished.
     * A loan is ongoing when its last term is due after
     * the current date. Without terms, this method returns false.
     *
     * @return true if the current loan is ongoing
     */
    public boolean isOngoing() {
        sortTerms();
        if (terms.size() > 0) {
            // Only the last term by due date decides; an empty list counts as finished.
            return terms.get(terms.size() - 1).getDueDate().after(new Date());
        }

        return false;
    }

    /**
     * Describes the loan's state/status (pending, accepted, refused, ...)
     */
    public static class LoanStatus extends LoanState {


        public LoanStatus(String value, String label) {
            super(value, label);
        }

        public static LoanStatus fromJson(JSONObject json) {
            if (json == null)
                throw new IllegalArgumentException("Could not create Loan state object from null");

            return new LoanStatus(json.optString("value"), json.optString("label"));
        }

        @Override
        public int getColor(Resources resources) {
            int color;
            // Checked in this order; unknown values fall back to the base color.
            if (isPending()) {
                color = R.color.pending;
            } else if (isAccepted()) {
                color = R.color.accepted;
            } else if (isRefused()) {
                color = R.color.refused;
            } else if (isDisbursed()) {
                color = R.color.disbursed;
            } else if (isOverdue()) {
                color = R.color.overdue;
            } else if (isProvisioned()) {
                color = R.color.provisioned;
            } else if (isRepaid()) {
                color = R.color.repaid;
            } else {
                return super.getColor(resources);
            }
            return resources.getColor(color);
        }

        public boolean isAccepted() {
            return LoanState.matchesValue(this, "ACCEPTED");
        }

        public boolean isDisbursed() {
            return LoanState.matchesValue(this, "DISBURSED");
        }

        public boolean isOverdue() {
            return LoanState.matchesValue(this, "OVERDUE");
        }

        public boolean isPending() {
            return LoanState.matchesValue(this, "PENDING");
        }

        public boolean isProvisioned() {
            return LoanState.matchesValue(this, "PROVISIONED");
        }

        public boolean isRefused() {
            return LoanState.matchesValue(this, "REFUSED");
        }

        public boolean isRepaid() {
            return LoanState.matchesValue(this, "REPAID");
        }
    }
}
