package fr.valvaren.loan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents an amounts for a loan.
 * Currently, loan amounts can have 2 representation:
 * <ul>
 * <li>The typical representation where the amount is given as of the ValvaRen amount representation</li>
 * <li>an alternative representation where a raw amount is returned with a loan currency ID</li>
 * </ul>
 * This class should not need to worry about the representation, but only the amounts values.
 *
 */
public class LoanAmount {
    private Amount reimbursed;
    private Amount remaining;
    private String label;
    private List<LoanAmount> details;
    private Amount total;

    /**
     * Construct the amount with the total amount
     * @param total the total amount (not null)
     */
    public LoanAmount(Amount total) {
        details = new ArrayList<>();
        // Checked after the details list is created, so a thrown exception leaves no half-built
        // object reachable; total is the only amount that is never null.
        if (total == null)
            throw new IllegalArgumentException("total amount could not be null");

        this.total = total;
    }

    /**
     * Add a detail to this amount
     * @param detail the detail amount
     */
    private void addDetail(LoanAmount detail) {
        details.add(detail);
    }

    /**
     * Contruct a loan amount from JSON object using the main amount representation
     * @param json the JSON object
     * @return A consistent loan amount
     */
    public static LoanAmount fromJson(JSONObject json) {
        if (json == null)
            throw new IllegalArgumentException("Loan amount could not be built from null");

        // A missing "total" object is passed on as null to Amount.fromJson; whatever that returns,
        // a null total is rejected by the constructor.
        LoanAmount amount = new LoanAmount(Amount.fromJson(json.optJSONObject("total")));
        amount.setLabel(json.optString("label"));
        // Reimbursed and remaining stay null when their keys are absent, so callers must
        // null-check them.
        if (json.has("reimbursed"))
            amount.setReimbursed(Amount.fromJson(json.optJSONObject("reimbursed")));
        if (json.has("remaining"))
            amount.setRemaining(Amount.fromJson(json.optJSONObject("remaining")));

        // Each detail is parsed recursively with the same representation, so details can
        // themselves carry details; a non-object entry reaches fromJson as null and throws.
        if (json.has("details")) {
            JSONArray details = json.optJSONArray("details");
            if (details != null) {
                for (int i = 0; i < details.length(); i++) {
                    amount.addDetail(fromJson(details.optJSONObject(i)));
                }
            }
        }

        return amount;
    }

    /**
     * Construct an amount from alternative representation, using a currency object
     * @param json the JSON object
     * @param currency the currency used for this amount and its details
     * @return A consistent loan amount
     */
    public static LoanAmount fromJsonWithCurrency(JSONObject json, Currency currency) {
        if (json == null)
            throw new IllegalArgumentException("Loan amount could not be built from null");

        // In this representation amounts are raw longs; a missing "total" becomes 0 rather than an
        // error, and every nested amount shares the given currency.
        LoanAmount amount = new LoanAmount(new Amount(json.optLong("total"), currency));
        amount.setLabel(json.optString("label"));
        if (json.has("reimbursed"))
            amount.setReimbursed(new Amount(json.optLong("reimbursed"), currency));

        if (json.has("remaining"))
            amount.setRemaining(new Amount(json.optLong("remaining"), currency));

        // This representation names its details "included" rather than "details".
        if (json.has("included")) {
            JSONArray details = json.optJSONArray("included");
            if (details != null) {
                for (int i = 0; i < details.length(); i++) {
                    amount.addDetail(fromJsonWithCurrency(details.optJSONObject(i), currency));
                }
            }
        }

        return amount;
    }

    /**
     * Add the given details to given amount
     * @param main the main amount
     * @param details the list of details
     */
    public static void addDetails(LoanAmount main, List<LoanAmount> details) {
        // Appends without checking for duplicates; a null list throws.
        for (LoanAmount loanAmount : details) {
            main.addDetail(loanAmount);
        }
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setReimbursed(Amount reimbursed) {
        this.reimbursed = reimbursed;
    }

    private void setRemaining(Amount remaining) {
        this.remaining = remaining;
    }

    public List<LoanAmount> getDetails() {
        // Read-only view over the live list, so details added later through addDetails show up in
        // it.
        return Collections.unmodifiableList(details);
    }

    public String getLabel() {
        return label;
    }

    public Amount getReimbursed() {
        return reimbursed;
    }

    public Amount getRemaining() {
        return remaining;
    }

    public Amount getTotal() {
        return total;
    }
}
