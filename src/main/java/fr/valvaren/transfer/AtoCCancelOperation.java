/*
 * Cancels an account-to-cash transfer described by two text inputs, which are filled at
 * construction from a RecipientManager.ContactInfo. createRequest builds the cancel request, or a
 * legacy request on older servers. Both callbacks forward the screen or the failure to the
 * listener unchanged when a listener is set. No title is provided.
 */
package fr.valvaren.transfer;

import android.content.Context;

import app.recipient.AppUtils;
import app.config.RecipientManager;
import app.payment.input.Input;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.operation.transfer.CashToAccountOperation;
import fr.valvaren.transfer2.AccountToCashCancel;

public class AtoCCancelOperation
        extends Operation implements ServerRequest.ResultListener
{
    public AtoCCancelOperation(RecipientManager.ContactInfo info)
    {
        Input codeInput = new Input("atocTransferCode", "TEXT", null);
        codeInput.setValue(info.getBic());
        addInput(codeInput);

        Input refInput = new Input("atocTransferReference", "TEXT", null);
        refInput.setValue(info.getSurname());
        addInput(refInput);
    }

    @Override
    public void onSuccess(ServerRequest request)
    {
        // The screen is passed on whatever its type or validity, and reading it is left to the
        // listener.
        if(listener != null)
        {
            listener.onResponse(this, request.getScreen());
        }
    }

    @Override
    public void onFailure(ServerRequest request, int code, String error)
    {
        if(listener != null)
        {
            listener.onFailure(this, code, error);
        }
    }

    @Override
    public ServerRequest createRequest(Context context)
    {
        // The cut-off here is version 50, lower than the version 51 that the transfer operations
        // use, so servers at exactly 50 already get the newer cancel request.
        if(AppUtils.getServerVersion() < 50)
            return new CashToAccountOperation(context, this);
        return new AccountToCashCancel(context, this);
    }

    @Override
    public String getName()
    {
        return "AtoCCancelOperation";
    }

    @Override
    public String getTitle()
    {
        return null;
    }
}
