package fr.valvaren.loan;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * A simple wrapper to state of loan-related items.
 */
public class LoanState {
    private String label;
    private String value;

    public LoanState(String value, String label) {
        // Value drives every state test, so it is required; label may be null.
        if (value == null)
            throw new IllegalArgumentException("Loan state value could not be null");
        this.value = value;
        this.label = label;
    }

    /**
     * Compare the value of the given loan state to the given string
     * @param loanState the loan state
     * @param value the value to compare
     * @return true if state's value matches given value
     */
    protected static boolean matchesValue(LoanState loanState, String value) {
        // Called on the given value, so a null value throws while the state's own value is always
        // non-null.
        return value.equals(loanState.getValue());
    }

    /**
     * Return the color associated to the state/value
     * @param resources the context resources object
     * @return the color associated to the state/value
     */
    public int getColor(Resources resources) {
        // Fallback for states with no specific color; subclasses override it.
        return Color.BLACK;
    }

    public String getLabel() {
        // Falls back to the raw value when no label was given, e.g. "PENDING".
        return label != null ? label : value ;
    }

    public String getValue() {
        return value;
    }
}
