/*
 * Runs the account-to-cash transfer for a recipient given up front and removes the recipient step.
 * findInput and getInputValue still serve transferRecipient from the stored recipient. This lets
 * the session summary in TransferOperation show the recipient's name.
 */
package fr.valvaren.transfer;

import app.config.RecipientManager;
import app.payment.input.Input;
import app.payment.input.RecipientInput;

public class AtoCTransferRecipientOperation
        extends AtoCTransferOperation
{
    private RecipientManager.Recipient recipient;

    public AtoCTransferRecipientOperation(RecipientManager.Recipient recipient)
    {
        // Runs after the parent constructors have added the input.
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
                // Unlike the account-to-account variant, this freshly built input is not set to
                // manual entry.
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
