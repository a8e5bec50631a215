/*
 * Sends the bill pre-authorization request for a PaybillServiceOperation owner and converts the
 * reply into a PreAuthResult that the caller reads through getScreen. configure validates the
 * owner's provider, amount and reference, then builds the request with the merchant id, bill id,
 * route input, optional amount and a currency. onResponse accepts one of two successful reply
 * shapes: an amount with a keyboard, or a set of bill inputs. Any other outcome becomes a
 * PreAuthResult carrying only the code and message. The parsing uses the inherited result, data,
 * code and message fields, so it runs only after checkResponse accepts the response.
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
import app.config.WalletManager;

import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.PreAuthResult;
import fr.valvaren.result.Result;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillPreauthOperation extends ServerRequest {
    private static final Logger LOG = LoggerFactory.getLogger(BillPreauthOperation.class);
    private PreAuthResult preauthResult;

    public BillPreauthOperation(Context context, Operation owner) {
        super(context, owner);
    }



    @Override
    public void onResponse(Response response) {
        // A rejected response returns without calling the listener, so neither onSuccess nor
        // handleException runs here.
        if (!checkResponse(response)) {
            LOG.warn("Bill preauth API request has failed");
            return;
        }
        try {
            if (ApiResponseParser.parseResult(result)) {
                DetailedAmount amount;
                JSONObject inputs;

                // Read authorization result
                LOG.trace("Operation is successful");
                // Read the common elements
                inputs = data.optJSONObject("inputs");
                // A missing "amount" object leaves amount null, which sends the branch below to
                // the inputs case.
                JSONObject amountRecord = data.optJSONObject("amount");
                String keyboard = data.optString("keyboard");
                amount = null;
                if (amountRecord != null) {
                    amount = DetailedAmount.fromJson(amountRecord);
                }

                // Read either: 1) amount and keyboard, or 2) bill inputs
                if (amount != null && keyboard != null) {
                    LOG.trace("Operation got an amount and keyboard");
                    this.preauthResult = new PreAuthResult(amount, keyboard, code, message);
                } else if (inputs != null) {
                    LOG.trace("Operation got bill inputs");
                    this.preauthResult = new PreAuthResult(inputs, code, message);
                } else {
                    LOG.warn("Inconsistent operation response content");
                }
            }

            // Handle unsuccessful operations which are not OperationException
            if (preauthResult == null) {
                LOG.trace("Operation UNSUCCESSFUL");
                preauthResult = new PreAuthResult(code, message);
            }
            listener.onSuccess(this);
        } catch (OperationException e) {
            LOG.warn("Failed to parse response: ", e);
            handleException(e);
        }
    }

    @Override
    public void onProgress(long sent, long total) { }

    @Override
    protected boolean configure(boolean showProgress) {
        // Ensure that we have an amount and a reference to make our request
        PaybillServiceOperation paybill = (owner instanceof PaybillServiceOperation ? (PaybillServiceOperation) owner : null);
        if (paybill == null) {
            LOG.error("Could not generate BillPayRequest with invalid operation type");
            return false;
        }

        Amount amount = paybill.getAmount();
        String reference = paybill.getReferenceValue();
        // The amount is required only when the provider isEnabled, and the reference only when it
        // isReversible; BillTypesOperation calls disable for skipBillAmount and markIrreversible
        // for skipBillId.
        if ((paybill.getProvider().isEnabled() && amount == null) ||
                (paybill.getProvider().isReversible() && reference == null)) {
            LOG.error("No amount or reference: {} / {}", amount, reference);
            return false;
        }

        // Configure the request
        request = new ApiRequest();
        request.setUrl("/spad/Bill/preauth.json");
        // Add the merchant ID and the bill's reference
        request.addParam("merchantId", String.valueOf(paybill.getProvider().getId()));
        // Same value as reference above, so it can be null for a provider that is not reversible.
        request.addParam("billid", paybill.getReferenceValue());
        request.addParam("billinput", paybill.getRouteInput());
        // Read the amount and currency, falling back to the wallet's currency
        Currency currency;
        // For example, with an amount present both "amount" and its currency are sent; with no
        // amount the "amount" parameter is omitted and the currency comes from
        // WalletManager.resetToMainCurrency.
        if (amount != null) {
            request.addParam("amount", String.valueOf(amount.getAmount()));
            currency = amount.getCurrency();
        } else {
            currency = WalletManager.getInstance().resetToMainCurrency();
        }
        request.addParam("currency", currency.getCodeText());

        ProgressDialog dialog = showProgress ?
                AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("dialog_bill_confirm_message")) :
                null;
        executor = new RequestTask(dialog, this);
        return true;
    }

    @Override
    public Result getScreen() {
        // Stays null until an accepted response arrives.
        return preauthResult;
    }
}
