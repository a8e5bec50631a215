/*
 * Base for transfer flows. The constructor lays out the amount and recipient inputs, followed by a
 * preauth request step on servers at version 51 or later, or a PIN input on older ones.
 * currentInput keeps the shared StepFragmentFactory summary in step with the cursor, and
 * previousInput skips the preauth step when moving back. Subclasses call updateSessionData with
 * the server's amount once preauth replies.
 */
package fr.valvaren.transfer;

import app.recipient.AppUtils;
import app.config.RecipientManager;
import app.payment.input.AmountInput;
import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.payment.input.RecipientInput;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.model.Amount;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.Operation;

public abstract class TransferOperation
        extends Operation
{
    public TransferOperation()
    {
        addInput(new AmountInput("transferAmount", null));
        addInput(new RecipientInput("transferRecipient", null));

        if (AppUtils.getServerVersion() >= 51)
            // additional a preauth step is required
            addInput(new ApiRequestInput("transfer_preauth"));
        else
            addInput(new Input("transferPinCode",  "PINCODE", null));
    }

    @Override
    public Input currentInput()
    {
        // Each read of the current input changes StepFragmentFactory. On the PIN step the summary
        // is rebuilt from the typed amount, on the confirm step it is left alone, and on any other
        // step the amount and mobile number are both cleared.
        Input curInput = super.currentInput();
        if(curInput != null)
        {
            if("transferPinCode".equalsIgnoreCase(curInput.getKey())
                    || "transfer_confirm".equalsIgnoreCase(curInput.getKey()))
            {
                if("transferPinCode".equalsIgnoreCase(curInput.getKey()))
                    updateSessionData(null);
            }
            else
            {
                StepFragmentFactory.setOperation(null);
                StepFragmentFactory.setMobileNumber(null);
            }
        }
        return curInput;
    }

    @Override
    public void previousInput()
    {
        // the preauth input is hidden, so stepping back skips it
        super.retreatCursor(false);
        // If the single step back lands on transfer_preauth, a second retreat is made, passing
        // true. Otherwise the move is announced through notifyCursorMoved.
        Input surface = currentInput();
        if(surface != null && "transfer_preauth".equalsIgnoreCase(surface.getKey()))
            super.retreatCursor(true);
        else
            notifyCursorMoved();
    }

    /**
     * With a null argument the typed transferAmount value is used, wrapped under that key, and if
     * that is also null the shown amount is left as it was. For example, currentInput calls this
     * with null on the PIN step.
     */
    protected void updateSessionData(DetailedAmount owner)
    {
        if(owner == null)
        {
            // author is us, grab the amount we input
            Amount amount = ((AmountInput) findInput("transferAmount")).getAmount();
            if(amount != null)
                owner = new DetailedAmount(amount, "transferAmount");
        }

        if(owner != null)
            // prepare the data to be shown on every screen after confirmation
            StepFragmentFactory.setOperation(owner);

        // prepare the data to be shown on every screen after confirmation
        RecipientInput recipientInput = (RecipientInput) findInput("transferRecipient");
        // The display name is set only when a recipient input exists and holds a recipient.
        // Otherwise the previous mobile number stays.
        if(recipientInput != null)
        {
            RecipientManager.Recipient recipient = recipientInput.getRecipient();
            if(recipient != null)
                StepFragmentFactory.setMobileNumber(recipient.getDisplayName());
        }
    }
}
