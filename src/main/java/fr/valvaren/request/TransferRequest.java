/*
 * Runs mobile banking transfers between wallet and bank and loads balance history. For a
 * MobileBankingTransferOperation the flow has two steps. With withPin false the request
 * pre-authorizes and the reply becomes an amount screen. The caller then sets withPin and pinCode
 * and runs a new request, which executes the transfer and yields a ticket screen. For other
 * operations the data array of an accepted reply becomes the accounts list. The endpoint depends
 * on the operation type and on the server version.
 */
package fr.valvaren.request;

import android.app.ProgressDialog;
import android.content.Context;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.JsonBody;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.account.Account;
import fr.valvaren.model.Amount;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.MobileBankingTransferOperation;
import fr.valvaren.operation.TransferOperation;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server request for transfer operation.
 */
public class TransferRequest extends ServerRequest {

    private static final Logger log = LoggerFactory.getLogger(TransferRequest.class);

    /**
     * Selects the execute endpoint instead of preauth, adds the pin code and token to the request,
     * and makes the reply produce a ticket instead of an amount screen.
     */
    public boolean withPin = false;
    public String pinCode = "";
    /**
     * Filled by loadAccounts from the reply's data array; stays null on the mobile banking path.
     */
    public List<Account> accounts;

    private TransferOperation transaction;
    private ImageResult amountScreen;
    private ValueResult ticketScreen;

    public TransferRequest(Context context, TransferOperation operation) {
        // No owner operation is passed, so start finds no owner listener and execute falls back to
        // the tracing DefaultListener unless a listener is given.
        super(context);
        transaction = operation;
    }

    /**
     * The caller has checked dataArray for null. Success is reported right after the accounts are
     * built.
     */
    private void loadAccounts() {
        accounts = Account.fromJsonArray(dataArray);
        listener.onSuccess(this);
    }

    /**
     * successful is the withPin flag: true gives the execute endpoint, false the preauth one.
     * Older servers use a single legacy endpoint for both.
     */
    private String bankToWalletUrl(boolean successful) {
        String notice = successful ?
                "/spad/BankToWallet/execute.json" :
                "/spad/BankToWallet/preauth.json";

        return chooseUrl(notice, "/spad/mobilebanking/banktowallet.json");
    }

    private String chooseUrl(String endpoint, String legacy) {
        // For example, server version 50 gets the legacy URL, while 51 or higher gets the split
        // preauth or execute URL.
        if (AppUtils.getServerVersion() < 51) {
            return legacy;
        }
        return endpoint;
    }

    private String walletToBankUrl(boolean successful) {
        String notice = successful ?
                "/spad/WalletToBank/execute.json" :
                "/spad/WalletToBank/preauth.json";

        return chooseUrl(notice, "/spad/mobilebanking/wallettobank.json");
    }

    /**
     * Succeeds only when "amount" is present as a JSON object that DetailedAmount.fromJson
     * accepts. Every other case ends in a single generic failure, either here or at the end of the
     * method.
     */
    private void showAmount() {
        if (data.has("amount")) {
            JSONObject amountObj = data.optJSONObject("amount");

            if (amountObj == null) {
                log.debug("Parameter {} is not object", "amount");
                listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
                return;
            } else {
                try {
                    amountScreen = new ImageResult(data.optString("keyboard"), code, message);
                    amountScreen.setAmount(DetailedAmount.fromJson(amountObj));
                    listener.onSuccess(this);
                    return;
                } catch (IllegalArgumentException e) {
                    // A malformed amount falls through to the failure after this block.
                    log.debug("Parameter {} is not well formatted: ", "amount", e);
                }
            }
        }
        listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
    }

    private void showTicket() {
        // Both "ticket" and "token" default to an empty string when absent.
        String ticket = data.optString("ticket");

        String logoUrl = data.optString("token");
        // The token is kept as the logo URL, the same value that configure sends back as "token"
        // together with a pin code.
        TagConfig.getInstance().setLogoUrl(logoUrl);

        ticketScreen = new ValueResult(ticket, code, message);
        listener.onSuccess(this);
    }

    @Override
    public void onResponse(Response response) {
        if (!checkResponse(response)) {
            return;
        }

        // Re-reads the fields that checkResponse already parsed from the same JSON.
        parseResponse();

        try {
            boolean ok = ApiResponseParser.parseResult(result);
            if (ok) {
                // A mobile banking reply without a data object falls through to the data array
                // check below.
                if (transaction instanceof MobileBankingTransferOperation && data != null) {
                    if (withPin) {
                        // after entry of pin code able to show ticket
                        showTicket();
                    } else {
                        showAmount();
                    }
                    return;
                }

                if (dataArray != null) {
                    loadAccounts();
                } else {
                    log.warn("Incoming response has no data field");
                    listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
                }
            } else {
                log.debug("Request unsuccessful");
                listener.onFailure(this, code, message);
            }
        } catch (Exception e) {
            log.warn("Incoming response is not well-formatted: ", e);
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        // No progress notification expected here
    }

    @Override
    protected boolean configure(boolean showDialog) {
        Request r = AppUtils.createApiRequest();
        r.addAuthKeys();
        r.addDefaults();
        request = r;

        if (transaction instanceof MobileBankingTransferOperation) {
            // adds amount and account, plus pin code when validating
            JSONObject amount;
            try {
                // If the amount cannot be serialized, configure returns false and execute reports
                // a local error.
                amount = Amount.toJson(((MobileBankingTransferOperation) transaction).getAmount());
            } catch (JSONException e) {
                log.error("Failed to serialize amount to JSON: ", e);
                return false;
            }
            // The amount, validate flag and account are added only when the request supports a
            // JSON body; otherwise those fields are left out.
            if (request instanceof JsonBody) {
                ((JsonBody) request).addJsonObject("amount", amount);
                ((JsonBody) request).addBoolean("validate", withPin);
                ((JsonBody) request).addParam("account", transaction.getAccount().getAccountId());

                if (withPin) {
                    request.addParam("pincode", pinCode);
                    request.addParam("token", TagConfig.getInstance().getLogoUrl());
                }
            }
        }

        // Types other than these three leave the URL as AppUtils.createApiRequest set it.
        switch (transaction.getType()) {
            case WALLET_2_BANK:
                request.setUrl(walletToBankUrl(withPin));
                break;

            case BANK_2_WALLET:
                request.setUrl(bankToWalletUrl(withPin));
                break;

            // history
            case BALANCE_HISTORY:
                request.setUrl("/spad/mobilebanking/balancehistory.json");
                break;

            default:
                break;
        }

        ProgressDialog dialog = null;
        if (showDialog) {
            dialog = new ProgressDialog(this.context);
            dialog.setMessage(LocaleManager.getInstance().localize("operation_in_progress_message"));
            // The dialog cannot be dismissed by the user while the request runs.
            dialog.setCancelable(false);
        }
        executor = new RequestTask(dialog, this);
        // Returns false when the URL is the empty string, so execute reports a local error instead
        // of sending.
        return !"".equals(request.getUrl());
    }

    @Override
    public Result getScreen() {
        // After the pin step the ticket takes precedence; before it, the amount screen is
        // returned, or null.
        if (null != ticketScreen) {
            return ticketScreen;
        }
        return amountScreen;
    }
}
