/*
 * Fetches the bill service catalog from the server and copies it into the shared category and
 * provider stores. createRequest picks a legacy or newer request class by server version and
 * passes this object as the callback. onSuccess rebuilds the category store from an
 * EntryListResult and updates providers, then forwards the result to the operation listener.
 * Failures are relayed to the listener with their code and message, whether the request reports
 * them or the result is invalid.
 */
package fr.valvaren.operation;

import android.content.Context;

import app.recipient.AppUtils;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.request.ServerRequest.ResultListener;
import fr.valvaren.operation.bill.BillTypesOperation;
import fr.valvaren.billpay.preauth.BillTypesRequest;
import fr.valvaren.result.EntryListResult;
import fr.valvaren.result.Result;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.ProviderController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillServicesListFetchOperation extends Operation implements ResultListener {

    private static final Logger logger = LoggerFactory.getLogger(BillServicesListFetchOperation.class);

    // region ServerRequest.ResultListener implementation

    @Override
    public void onSuccess(ServerRequest request) {
        // Any valid result reaches the listener, even one of another type; in that case the stores
        // are left untouched and only a warning is logged.
        Result opRes = request.getScreen();
        if (opRes.isValid()) {
            if (opRes instanceof EntryListResult) {
                // Categories are cleared before re-adding so the store matches the latest list,
                // while providers are only updated, so a provider absent from the response stays
                // cached.
                ProviderCategoryController.getInstance().clear();
                EntryListResult plr = (EntryListResult) opRes;

                for (ServiceProviderCategory pc : plr.getEntries()) {
                    ProviderCategoryController.getInstance().addCategory(pc);
                }

                for (ServiceProvider p : plr.getDetails()) {
                    ProviderController.getInstance().updateProvider(p);
                }
            } else {
                logger.warn("Unexpected request result type: {}", opRes.getClass().getName());
            }
            listener.onResponse(this, opRes);
        } else {
            listener.onFailure(this, opRes.getCode(), opRes.getMessage());
        }
    }

    @Override
    public void onFailure(ServerRequest request, int status, String msg) {
        listener.onFailure(this, status, msg);
    }

    // endregion

    @Override
    public ServerRequest createRequest(Context ctx) {
        // Server versions below 51 get the older request class; 51 and above get the newer one.
        if (AppUtils.getServerVersion() < 51) {
            return new BillTypesRequest(ctx, this);
        } else {
            return new BillTypesOperation(ctx, this);
        }
    }

    @Override
    public String getName() {
        return "BillServicesListFetch";
    }

    @Override
    public String getTitle() {
        return null;
    }

}
