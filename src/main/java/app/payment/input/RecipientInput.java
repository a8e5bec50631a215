/*
 * Field bound to a recipient. setRecipient keeps the Recipient object and copies its phone number,
 * without the plus that getInternationalNumber adds, into the value. A null recipient leaves the
 * previous value in place, and the manual-entry flag is only stored.
 */
package app.payment.input;

import app.config.RecipientManager.Recipient;

public class RecipientInput extends Input {

    private Recipient recipient;
    private boolean manualEntry = false;

    public RecipientInput(String key, String mode) {
        super(key, "RECIPIENT", mode);
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public boolean isManualEntry() {
        return manualEntry;
    }

    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
        if (null != recipient) {
            setValue(recipient.getPhoneNumber());
        }
    }
}
