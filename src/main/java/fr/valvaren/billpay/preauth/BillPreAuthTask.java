/*
 * Asks the server to pre-authorise a bill payment for a PaybillServiceOperation and turns the
 * reply into a BillListResult. configure checks the owner type and that any required amount or
 * reference is present. It then picks the request form by server version and adds the provider,
 * reference, route and currency parameters. onResponse validates the reply and dispatches on
 * content type: a JSON body is read from the inherited result, data, code and message fields,
 * while a plain-text body is a query string whose bill references, inputs or amount decide the
 * result. Each successful parse sets billResult before listener.onSuccess, so getScreen returns it
 * then.
 */
package fr.valvaren.billpay.preauth;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import app.config.LocaleManager;
import app.config.WalletManager;
import app.recipient.AppUtils;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.BillListResult;
import fr.valvaren.result.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillPreAuthTask extends ServerRequest {
    private static final Logger log = LoggerFactory.getLogger(BillPreAuthTask.class);
    /**
     * Assigned by one of the parse methods. It is not set when the plain-text reply is non-OK,
     * because that path calls onFailure instead.
     */
    private BillListResult billResult;

    public BillPreAuthTask(Context context, Operation owner) {
        super(context, owner);
    }

    @Override
    public void onResponse(Response response) {
        // A failed check returns with nothing parsed. A content type that is neither text nor JSON
        // also leaves billResult unset, and onResponse itself then calls no listener.
        if (!checkResponse(response)) {
            log.warn("Bill preauth API request has failed");
            return;
        }

        // Lower-casing makes the content-type matches case-insensitive; for example,
        // Application/JSON still takes the JSON branch.
        String contentType = response.getContentType().toLowerCase();
        log.trace("Response content: {}", contentType);

        if (contentType.contains("text/plain") || contentType.contains("text/html"))
            parsePlainTextResponse(response);
        else if (contentType.contains("application/json"))
            parseJsonResponse();
    }

    @Override
    public void onProgress(long done, long total) {
        log.trace("Bill pre-auth: {}/{}", total, done);
    }

    @Override
    protected boolean configure(boolean waitDialog) {
        PaybillServiceOperation operation = null;
        if (owner instanceof PaybillServiceOperation)
            operation = (PaybillServiceOperation) owner;

        // Returning false reports that no request was configured, so no executor is created for
        // any other owner type.
        if (operation == null) {
            log.error("Could not generate BillPayRequest with invalid operation type");
            return false;
        }

        Amount amount = operation.getAmount();
        String reference = operation.getReferenceValue();
        // An enabled provider needs an amount, and a reversible provider needs a reference; if
        // either is missing, configuration stops.
        if ((operation.getProvider().isEnabled() && amount == null)
                || (operation.getProvider().isReversible() && reference == null)) {
            log.error("No amount or reference: {} / {}", amount, reference);
            return false;
        }

        // Servers below version 50 get a GET with auth keys and defaults added here, and newer
        // ones get an ApiRequest. Both share the URL and parameters added below.
        if (AppUtils.getServerVersion() < 50) {
            request = Request.create("GET");
            request.addAuthKeys();
            request.addDefaults();
        }
        else
            request = new ApiRequest();

        request.setUrl("/spad/spadclientbillpreauth.php");
        request.addParam("merchantid", String.valueOf(operation.getProvider().getId()));
        request.addParam("billcompanyname", operation.getProvider().getName());
        request.addParam("billid", reference);
        request.addParam("billinput", operation.getRouteInput());
        request.addParam("option", operation.getRouteName());
        Currency currency;
        // With no amount, the amount parameter is omitted and the currency comes from
        // WalletManager.resetToMainCurrency().
        if (amount != null) {
            request.addParam("amount", String.valueOf(amount.getAmount()));
            currency = amount.getCurrency();
        }
        else {
            currency = WalletManager.getInstance().resetToMainCurrency();
        }
        request.addParam("currency", currency.getCodeText());

        ProgressDialog progressDialog = null;
        if (waitDialog)
            progressDialog = AppUtils.createProgressDialog(context, LocaleManager.getInstance().localize("dialog_bill_confirm_message"));
        executor = new RequestTask(progressDialog, this);

        return true;
    }

    @Override
    public Result getScreen() {
        return billResult;
    }

    private void parseJsonResponse() {
        log.debug("Bill pre-auth response is JSON");

        try {
            // On success, a parseable amount object wins over inputs. When neither is present, or
            // the result is not OK, the fallback below builds a result with only the server code
            // and message.
            if (ApiResponseParser.parseResult(result)) {
                JSONObject details = data.optJSONObject("inputs");

                DetailedAmount detailedAmount = null;
                JSONObject amount = data.optJSONObject("amount");
                if (amount != null)
                    detailedAmount = DetailedAmount.fromJson(amount);

                if (detailedAmount != null)
                    billResult = new BillListResult(detailedAmount, code, message);
                else if (details != null)
                    billResult = new BillListResult(details, code, message);
            }
            if (billResult == null)
                billResult = new BillListResult(code, message);

            // A non-OK JSON result still reaches onSuccess with the server code; only an
            // OperationException from parseResult goes to handleException.
            listener.onSuccess(this);
        }
        catch (OperationException exception) {
            log.warn("Failed to parse JSON response: ", exception);
            handleException(exception);
        }
    }

    private void parsePlainTextResponse(Response response) {
        log.debug("Bill pre-auth response is old plain text");
        HashMap<String, String> params = new HashMap<>();

        try {
            AppUtils.parseQueryString(response.getContentAsString(), params);
        } catch (UnsupportedEncodingException e) {
            log.warn("Encoding problem: ", e);
            // The failure message appends the stack trace text to the localized generic error.
            listener.onFailure(this, -1, AppUtils.appendLine(LocaleManager.getInstance().localize("server_error_message"),
                    Log.getStackTraceString(e)));
            return;
        }

        String serverMessage = AppUtils.getParam("message", false, params);
        if (!"OK".equalsIgnoreCase(AppUtils.getParam("result", false, params))) {
            // A blank or missing server message is replaced by the localized generic error.
            String errorMessage = !AppUtils.hasText(serverMessage)
                    ? LocaleManager.getInstance().localize("server_error_message") : serverMessage;
            listener.onFailure(this, -1, errorMessage);
        }
        else {
            String billJson = AppUtils.getParam("billrefs", false, params);
            String inputsJson = AppUtils.getParam("inputs", false, params);
            log.trace("BillRefs: {} - Inputs: {}", billJson, inputsJson);

            DetailedAmount amount = null;
            JSONObject details = null, bills = null;
            // Only one source is read, in the order billrefs, then inputs, then amount and
            // currency, so at most one of amount, details and bills is set.
            if (!"".equals(billJson)) {
                try {
                    bills = new JSONObject(billJson);
                }
                catch (JSONException exception) {
                    log.warn("Failed to parse JSON contained in response: json={}", billJson, exception);
                }
            }
            else if (!"".equals(inputsJson)) {
                try {
                    details = new JSONObject(inputsJson);
                }
                catch (JSONException exception) {
                    log.warn("Failed to parse JSON contained in response: json={}", inputsJson, exception);
                }
            }
            else {
                String amountValue = AppUtils.getParam("amount", false, params);
                String currencyId = AppUtils.getParam("currency", false, params);
                log.trace("amount={} currency={}", amountValue, currencyId);
                try {
                    // For example, amount=1500 and currency=2 give an Amount of 1500 in the
                    // currency whose id is 2. A missing or non-numeric value throws and is only
                    // logged, which leaves amount null.
                    amount = new DetailedAmount(new Amount(Long.parseLong(amountValue),
                            WalletManager.getInstance().getCurrencyById(Integer.parseInt(currencyId))), "");
                }
                catch (Exception exception) {
                    log.debug("Failed to construct amount from response: ", exception);
                }
            }

            // An OK reply whose data could not be parsed ends with code -1, but it still goes to
            // onSuccess rather than onFailure.
            if (details != null)
                billResult = new BillListResult(details, 0, serverMessage);
            else if (bills != null) {
                billResult = new BillListResult(0, serverMessage);
                billResult.loadBills(bills);
            }
            else if (amount != null)
                billResult = new BillListResult(amount, 0, serverMessage);
            else
                billResult = new BillListResult(-1, serverMessage);

            listener.onSuccess(this);
        }
    }
}
