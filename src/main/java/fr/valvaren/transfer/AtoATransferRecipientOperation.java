/*
 * Runs the account-to-account transfer for a recipient given up front, so the recipient step is
 * dropped from the flow. findInput and getInputValue still answer for the transferRecipient key
 * from the stored recipient. This lets TransferOperation.updateSessionData show that recipient's
 * name.
 */
package fr.valvaren.transfer;

import app.config.RecipientManager;
import app.payment.input.Input;
import app.payment.input.RecipientInput;

public class AtoATransferRecipientOperation
        extends AtoATransferOperation
{
    private RecipientManager.Recipient recipient;

    public AtoATransferRecipientOperation(RecipientManager.Recipient recipient)
    {
        // The input was added and configured by the parent constructors, which have already run.
        removeInput("transferRecipient");
        this.recipient = recipient;
    }

    @Override
    public Input findInput(String key)
    {
        if("transferRecipient".equalsIgnoreCase(key)
                && this.recipient != null)
        {
            // return prefilled contact input
            RecipientInput input = new RecipientInput("transferRecipient", null);
            input.setManualEntry(true);
            input.setRecipient(this.recipient);
            return input;
        }
        return super.findInput(key);
    }

    @Override
    public String getInputValue(String key)
    {
        if("transferRecipient".equalsIgnoreCase(key))
            return this.recipient.getPhoneNumber();
        return super.getInputValue(key);
    }
}
