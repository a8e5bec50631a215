package app.config;

/**
 * One bill a provider holds for a reference (legacy "billrefs" answer), as the user picks it
 * before the payment. The bill id is both what the list shows and the reference that is paid.
 */
public class BillOption {
    private final String label,
            amount,
            currencyId,
            billId,
            option,
            displayAmount;

    /**
     * All values are kept as given, nulls included; nothing is parsed or checked here, so the
     * amount stays a string in minor units.
     */
    public BillOption(String label, String amount, String currencyId, String billId, String option, String displayAmount) {
        this.label = label;
        this.amount = amount;
        this.currencyId = currencyId;
        this.billId = billId;
        this.option = option;
        this.displayAmount = displayAmount;
    }

    public String getTitle() {
        return label;
    }

    public String getId() {
        return billId;
    }

    /**
     * Same value as getId: the bill id picked in the list is also the reference the payment is
     * made for.
     */
    public String getReference() {
        return billId;
    }

    /**
     * Sent back as the "option" parameter of the payment.
     */
    public String getRouteName() {
        return option;
    }

    /**
     * Amount in minor units of the currency.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrencyId() {
        return currencyId;
    }
}
