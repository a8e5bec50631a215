/*
 * Builds and sends the bill payment execution request for a PaybillServiceOperation owner, then
 * turns the server's reply into a ValueResult that holds the payment ticket. configure must run
 * first: it checks the owner and its reference, fills the inherited request with the bill id and
 * PIN, and creates the RequestTask executor. onResponse reads the inherited result, data, code and
 * message fields, stores the outcome and notifies the listener. getScreen then hands that stored
 * result back.
 */
package fr.valvaren.operation.bill;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillPayOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(BillPayOperation.class);

    private ValueResult payRequest;

    public BillPayOperation(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    protected boolean configure(boolean showProgress) {
        // Get the reference value of this bill operation
        PaybillServiceOperation paybill = (PaybillServiceOperation)
                ((owner instanceof PaybillServiceOperation) ? owner : null);
        // Any other owner type leaves request and executor unset, and returning false signals that
        // nothing can be sent.
        if (paybill == null) {
            LOG.error("Could not generate BillPayRequest with invalid operation type");
            return false;
        }

        String reference = paybill.getReferenceValue();
        // A null reference is accepted only when the provider is not reversible, and then billid
        // is added with a null value.
        if (paybill.getProvider().isReversible() && reference == null) {
            LOG.error("No reference");
            return false;
        }

        request = new ApiRequest();
        request.setUrl("/spad/Bill/execute.json");
        request.addParam("billid", reference);
        // The PIN comes from the owner's "paybillPinCode" input, not from the paybill cast.
        request.addParam("pincode", owner.getInputValue("paybillPinCode"));

        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("billpasscodeprogressmessage")) :
                null;
        executor = new RequestTask(dialog, this);
        return true;
    }

    @Override
    public void onProgress(long sent, long total) { }

    @Override
    public void onResponse(Response response) {
        if (checkResponse(response)) {
            try {
                String ticket = null;
                // The ticket stays null unless parseResult reports success and data exists;
                // getString throws JSONException when "ticket" is absent, which routes to
                // handleException instead of onSuccess.
                if (ApiResponseParser.parseResult(result)) {
                    if (data != null) {
                        ticket = data.getString("ticket");
                    }
                }
                // On an unsuccessful result this still builds a ValueResult, with a null ticket
                // and the server's code and message.
                this.payRequest = new ValueResult(ticket, code, message);

                listener.onSuccess(this);
            } catch (JSONException | OperationException e) {
                LOG.error("Failed to parse bill pay server response: ", e);
                handleException(e);
            }
        }
    }

    @Override
    public Result getScreen() {
        // Stays null until an accepted response has been parsed.
        return payRequest;
    }
}
