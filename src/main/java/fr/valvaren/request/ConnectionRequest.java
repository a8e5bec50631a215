/*
 * Sends the client connection request and, when the reply is accepted, copies the session, user,
 * balance, currency and feature configuration from the reply's JSON into the shared singletons
 * TagConfig, WalletManager, RecipientManager and FeatureFlags. configure builds the request, and
 * onResponse first relies on ServerRequest.checkResponse to reject failed or non-JSON replies.
 * onResponse then updates phone number and language and hands off to handleConnectionResponse,
 * which reads the data object in a fixed order. Any required field that is missing stops that
 * order and reports failure, but settings applied before that point stay applied. The public
 * fields updateRequired and reloadedLanguage let the caller act on the outcome once the listener
 * has been notified.
 */
package fr.valvaren.request;

import android.content.Context;

import app.config.FeatureFlags;
import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.account.Account;
import fr.valvaren.result.Result;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for communication with client connection Rest Api.
 */
public class ConnectionRequest extends ServerRequest {

    private static final Logger log = LoggerFactory.getLogger(ConnectionRequest.class);

    /**
     * Set to true when the reply code is 27007, 27008, 500 or 501; nothing in this class sets it
     * back to false.
     */
    public boolean updateRequired = false;
    /**
     * Holds the new language when the server's user_lg differs from the stored one, so the caller
     * can reload texts; stays null otherwise.
     */
    public String reloadedLanguage = null;

    public ConnectionRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Joins the accountBalance of at most the first two entries of "balances" with " / ", e.g.
     * ["10.00", "5.50", "3"] gives "10.00 / 5.50". A missing "balances" array gives an empty
     * string, while an entry without accountBalance throws JSONException.
     */
    private String balancesText() throws JSONException {
        StringBuilder result = new StringBuilder();
        JSONArray accounts = data.optJSONArray("balances");
        if (accounts != null) {
            for (int idx = 0; idx < 2 && idx < accounts.length(); ++idx) {
                String amount = accounts.getJSONObject(idx).getString("accountBalance");
                // The separator is added only between values, so a single balance has no trailing
                // " / ".
                if (result.length() > 0) {
                    result.append(" / ");
                }
                result.append(amount);
            }
        }
        return result.toString();
    }

    /**
     * "configuration" is required and getJSONObject throws without it. Each flag defaults to false
     * when absent, so an absent flag simply skips its setter.
     */
    private void applyConfiguration() throws JSONException {
        JSONObject opts = data.getJSONObject("configuration");
        if (opts.optBoolean("payment", false)) {
            TagConfig.getInstance().markReady();
        }
        if (opts.optBoolean("bill", false)) {
            TagConfig.getInstance().setLoggedIn();
            TagConfig.getInstance().setBillLastChange(opts.optString("billLastChange"));
        }
        if (opts.optBoolean("code", false)) {
            TagConfig.getInstance().setSessionStarted();
        }
        if (opts.optBoolean("geosearch", false)) {
            TagConfig.getInstance().setBiometricEnabled();
        }
        if (opts.optBoolean("tagloan", false)) {
            TagConfig.getInstance().setConsentGiven();
        }
        if (opts.optBoolean("loanSubscription", false)) {
            TagConfig.getInstance().noOp();
        }
        if (opts.optBoolean("trfrecipients", false)) {
            RecipientManager.getInstance().requestRefresh();
        }
        // Only this flag has an else branch: when "notification" is absent or false, the opt-in
        // request is actively cleared rather than left as it was.
        if (opts.optBoolean("notification", false)) {
            TagConfig.getInstance().requestOptIn();
        } else {
            TagConfig.getInstance().clearOptInRequested();
        }
        if (opts.has("mobileBanking")) {
            applyMobileBanking(opts.getJSONObject("mobileBanking"));
        }

        // optJSONArray yields null when "transfer" is missing or not an array, and that null is
        // passed on as is.
        RecipientManager.getInstance().loadAllowedFlags(opts.optJSONArray("transfer"));
    }

    /**
     * Both "features" and "accounts" are required. Permissions are applied before isAnyEnabled is
     * checked, so the check sees the newly applied features.
     */
    private void applyMobileBanking(JSONObject opts) throws JSONException {
        JSONArray features = opts.getJSONArray("features");
        JSONArray accounts = opts.getJSONArray("accounts");

        FeatureFlags.getInstance().applyPermissions(features);
        WalletManager.getInstance().mergeAccounts(Account.fromJsonArray(accounts));

        if (FeatureFlags.getInstance().isAnyEnabled()) {
            TagConfig.getInstance().setTermsAccepted();
        }
    }

    /**
     * Every currency entry needs all six fields. A bad entry throws partway through the loop, and
     * the currencies added before it stay registered.
     */
    private void applyCurrencies() throws JSONException {
        JSONObject currencies = data.getJSONObject("userCurrencies");
        JSONArray array = currencies.getJSONArray("currencies");
        for (int pos = 0; pos < array.length(); ++pos) {
            JSONObject currency = array.getJSONObject(pos);
            WalletManager.getInstance().addCurrency(
                    currency.getInt("currencyId"),
                    currency.getString("code"),
                    currency.getString("point"),
                    currency.getString("decimal"),
                    currency.getString("symbol"),
                    currency.getBoolean("symbolIsFirst")
            );
        }

        int mainCurrency = currencies.getInt("mainCurrencyId");
        // If the currency that resetToMainCurrency returns does not have the server's
        // mainCurrencyId as its numeric code, that id is selected explicitly.
        if (WalletManager.getInstance().resetToMainCurrency().getNumericCode() != mainCurrency) {
            WalletManager.getInstance().selectCurrency(mainCurrency);
        }
    }

    /**
     * Returns true only when every required step succeeds, and onResponse calls onSuccess only in
     * that case. On null data or any caught JSONException, it reports the localized server error
     * itself and returns false.
     */
    private boolean handleConnectionResponse() {
        if (data != null) {
            // These codes flag the version as old but do not stop parsing; the connection can
            // still succeed with updateRequired set.
            if (code == 27007 || code == 27008 || code == 500 || code == 501) {
                log.trace("Version flagged as old ({})", this.code);
                this.updateRequired = true;
            }
            // Each catch leaves this labeled block with break, falling through to the shared
            // onFailure below. Only a complete pass reaches return true and skips it.
            parse:
            {
                try {
                    // The "token" field is required; without it nothing else in data is applied.
                    String token = data.getString("token");
                    TagConfig.getInstance().setLogoUrl(token);
                } catch (JSONException e) {
                    log.trace("No token field in connection response: ", e);
                    break parse;
                }

                // When the reply has no "css" the built-in default is used. Both the default and
                // the effective stylesheet are written, so each file always exists after a
                // successful pass.
                String defaultCssValue = ".tagicon .main { fill:#76B33F; } .tagicon .second { fill:#1995DA; } ";
                String cssValue = data.optString("css", defaultCssValue);

                writeCssFiles(defaultCssValue, cssValue);
                // Stores request colors into the application
                TagConfig.getInstance().parseCssColors(cssValue);
                // Clears any tag session left from an earlier payment flow.
                TagConfig.getInstance().setTagSession("");

                try {
                    // "userName" is required, while "userFullName" may be absent and is then
                    // passed as null.
                    WalletManager.getInstance().setBankName(data.getString("userName"));
                    WalletManager.getInstance().setDisplayName(data.optString("userFullName", null));
                } catch (JSONException e) {
                    log.trace("Failed to get User name from response: ", e);
                    break parse;
                }

                try {
                    // Balances and "lastTransaction" are read together; a malformed balance entry
                    // or a missing lastTransaction fails the whole step.
                    WalletManager.getInstance().setCountry(balancesText());
                    WalletManager.getInstance().setReference(data.getString("lastTransaction"));
                } catch (JSONException e) {
                    log.trace("Failed to read all the client accounts history info: ", e);
                    break parse;
                }

                try {
                    // The server version and build come from the top-level response object, not
                    // from data.
                    String version = response.getString("serverVersion");
                    String build = response.getString("serverBuild");
                    TagConfig.getInstance().setPlatformVersion(version);
                    TagConfig.getInstance().setPlatformRevision(build);
                } catch (JSONException e) {
                    log.trace("Failed to read the server version: ", e);
                    break parse;
                }

                try {
                    applyCurrencies();
                } catch (JSONException e) {
                    log.trace("Failed to parse User currencies: ", e);
                    break parse;
                }

                try {
                    applyConfiguration();
                } catch (JSONException e) {
                    log.trace("Failed to load configuration: ", e);
                    break parse;
                }

                // optString without a default yields an empty string when "news" is absent, while
                // "informationUrl" falls back to null.
                TagConfig.getInstance().setPlaceholder(data.optString("news"));
                TagConfig.getInstance().setPushToken(data.optString("informationUrl", null));

                return true;
            }
        }
        // Reached when data is null or after any break parse.
        listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
        return false;
    }

    private void writeCssFiles(String defaultCssValue, String cssValue) {

        // Skips both files when there is no context, since writeFile needs it to open private
        // storage.
        if (context == null) {
            return;
        }

        writeFile("tagicon.default.css", defaultCssValue);
        writeFile("tagicon.css", cssValue);
    }

    private void writeFile(String fileName, String cssValue) {
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE creates the file, or replaces an existing one, in the app's own
            // storage. An IOException is only logged and does not fail the connection.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(cssValue.getBytes());
            outputStream.close();
        } catch (IOException e) {
            log.error("File write failed: " + e.toString());
        }
    }

    @Override
    public void onResponse(Response response) {
        // checkResponse has already notified the listener on local or remote failure and has
        // parsed the JSON when the content type matched.
        if (!checkResponse(response)) {
            log.trace("Connection request failed" );
            return;
        }

        // this.response is null when the content type was not JSON or the body could not be
        // parsed, even though checkResponse returned true.
        if (this.response == null) {
            log.info("Server response format is invalid: {}", response.getContentType());
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
            return;
        }

        // Re-reads the same fields from this.response; the values match what checkResponse already
        // stored.
        parseResponse();

        try {
            boolean ok = ApiResponseParser.parseResult(result);
            if (ok) {
                TagConfig.getInstance().markConnection();

                // The stored phone number is replaced only when the server sends one and it
                // differs.
                if (userNumber != null && !userNumber.equals(TagConfig.getInstance().getPhoneNumber())) {
                    TagConfig.getInstance().setPhoneNumber(userNumber);
                }

                if (!"".equals(userLanguage) && !userLanguage.equals(TagConfig.getInstance().getLanguage())) {
                    log.warn("Reloading user language {} -> {}", TagConfig.getInstance().getLanguage(), userLanguage);
                    TagConfig.getInstance().setLanguage(userLanguage);
                    reloadedLanguage = userLanguage;
                }

                // On false, handleConnectionResponse has already reported the failure.
                if (handleConnectionResponse()) {
                    listener.onSuccess(this);
                }
            } else {
                // Passes the server's code and message through. parseResponse has replaced an
                // empty message with a generic one for error codes.
                listener.onFailure(this, code, message);
            }
        } catch (Exception e) {
            log.warn("Incoming response is not well-formated: ", e);
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        // Loading progress can be tracked here.
    }

    @Override
    protected boolean configure(boolean showDialog) {
        // Adds defaults and auth keys to the connection URL. No progress dialog is created
        // whatever showDialog is, and configuration always succeeds.
        Request r = AppUtils.createApiRequest();
        request = r;
        r.setUrl("/spad/spadclientconnection.php");
        r.addDefaults();
        r.addAuthKeys();
        executor = new RequestTask(null, this);
        return true;
    }

    @Override
    public Result getScreen() {
        // no visual result to build
        return null;
    }
}
