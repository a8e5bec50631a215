package app.config;

/**
 * One transaction code of the history: the acceptor's brand, the amount, the date it is due by,
 * the code and its short form.
 */
public class TransactionCode {
    private final String brand,
            amount,
            dueDate,
            code,
            shortCode;

    /**
     * Values are kept as given; the amount and due date stay strings, so any parsing or formatting
     * happens where they are shown.
     */
    public TransactionCode(String brand, String amount, String dueDate, String code, String shortCode) {
        this.brand = brand;
        this.amount = amount;
        this.dueDate = dueDate;
        this.code = code;
        this.shortCode = shortCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getAmount() {
        return amount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getCode() {
        return code;
    }

    public String getShortCode() {
        return shortCode;
    }
}
