/*
 * Fetches the account-to-cash transfer history and hands the server's screen or failure straight
 * to the listener when one is set. The request class is chosen by server version. The operation
 * adds no inputs of its own and has no title.
 */
package fr.valvaren.transfer;

import android.content.Context;

import app.recipient.AppUtils;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.operation.transfer.AccountToCashHistoryOperation;
import fr.valvaren.transfer2.AccountToCashHistory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtoCListOperation
        extends Operation implements ServerRequest.ResultListener
{
    private static final Logger LOG = LoggerFactory.getLogger(AtoCListOperation.class);

    @Override
    public void onSuccess(ServerRequest request)
    {
        if(listener != null)
            listener.onResponse(this, request.getScreen());
    }

    @Override
    public void onFailure(ServerRequest request, int code, String error)
    {
        if(listener != null)
            listener.onFailure(this, code, error);
    }

    @Override
    public ServerRequest createRequest(Context context)
    {
        // Version 50 is the cut-off, and below it the legacy history request is used. Each path
        // logs at trace level so the two can be told apart.
        if(AppUtils.getServerVersion() < 50)
        {
            LOG.trace("returning legacy request");
            return new AccountToCashHistoryOperation(context, this);
        }
        LOG.trace("returning normal request");
        return new AccountToCashHistory(context, this);
    }

    @Override
    public String getName()
    {
        return "AtoCListOperation";
    }

    @Override
    public String getTitle()
    {
        return null;
    }
}
