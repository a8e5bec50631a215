/*
 * Refreshes the shared RecipientManager recipient list from the server and passes the outcome to
 * the operation's listener. createRequest builds a RecipientsOperation only while the manager has
 * a refresh requested, and that request calls back into onSuccess or onFailure. On success, a
 * RecipientListResult replaces the manager's recipients, and every result, of any type, is
 * forwarded to the listener. The two query methods read the same singleton state to decide whether
 * a fetch must happen or only should.
 */
package fr.valvaren.recipient;

import android.content.Context;

import app.config.RecipientManager;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.recipients.RecipientsOperation;
import fr.valvaren.result.RecipientListResult;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipientListFetchOperation
        extends Operation implements ServerRequest.ResultListener
{
    private static final Logger LOG = LoggerFactory.getLogger(RecipientListFetchOperation.class);


    @Override
    public void onSuccess(ServerRequest request)
    {
        Result result = request.getScreen();
        if(result instanceof RecipientListResult) {
            // Clearing before adding makes the fetched list replace the held one rather than
            // append to it.
            RecipientManager.getInstance().clearRecipients();
            RecipientManager.getInstance().addRecipients(((RecipientListResult) result).getRecipients());
        }
        if(listener != null)
        {
            listener.onResponse(this, result);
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
    public ServerRequest createRequest(Context ctx)
    {
        // With no refresh requested this operation builds no request at all.
        if(RecipientManager.getInstance().isRefreshRequested())
            return new RecipientsOperation(ctx, this);
        return null;
    }

    @Override
    public String getName()
    {
        return "RecipientListFetch";
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    public boolean isRecipientListEmpty()
    {
        LOG.trace("must: isPsr={} and isEmpty={}",
                RecipientManager.getInstance().isRefreshRequested(),
                RecipientManager.getInstance().getRecipients().isEmpty());
            // True only when a refresh is requested and no recipients are held, so an empty list
            // with no refresh requested gives false.
            return RecipientManager.getInstance().isRefreshRequested() && RecipientManager.getInstance().getRecipients().isEmpty();
    }

    public boolean shouldFetchRecipients()
    {
        LOG.trace("should: isPsr={} and shouldRefetch={}",
                RecipientManager.getInstance().isRefreshRequested(),
                RecipientManager.getInstance().isStale());
        // Both branches require isRefreshRequested, so without it this is false. With it, a fetch
        // is due when the list is empty or when the manager reports its data as stale.
        return isRecipientListEmpty() ||
                RecipientManager.getInstance().isRefreshRequested() && RecipientManager.getInstance().isStale();
    }
}
