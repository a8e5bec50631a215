package fr.valvaren.statement;

import android.app.ProgressDialog;
import android.content.Context;

import fr.valvaren.account.Account;
import fr.valvaren.account.AccountStatement;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.json.DocumentJsonMapper;

import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.JsonBody;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server request to retrieve an account's statement list.
 *
 * Data for this type is:
 *   <ul>
 *     <li>{@link StatementList#account}: account to retrieve statements for (input).</li>
 *     <li>{@link StatementList#statements}: the list of statements extracted from response for
 *     the specified account (output).</li>
 *   </ul>
 */
public class StatementList extends ServerRequest {
    private static final Logger logger = LoggerFactory.getLogger(StatementList.class);

    /**
     * Account owning the statements.
     */
    public Account account;

    /**
     * Statements read from the response.
     */
    public List<AccountStatement> statements;

    /**
     * Create a new account statement list request instance.
     *
     * @param context the context to use
     */
    public StatementList(Context context) {
        super(context);
    }

    @Override
    public void onResponse(Response response) {
        if (!checkResponse(response)) {
            return;
        }

        parseResponse();

        try {
            // A failed API status is passed to the listener with the server's own code and
            // message.
            if (!ApiResponseParser.parseResult(this.result)) {
                this.listener.onFailure(this, this.code, this.message);
                return;
            }

            DocumentJsonMapper mapper = new DocumentJsonMapper();
            // A fresh list is made for each response. It stays empty, and the request still
            // succeeds, when the data field is absent or holds no valid entries.
            this.statements = new ArrayList<>();

            if (this.dataArray != null) {
                AccountStatement statement;
                for (int i = 0; i < this.dataArray.length(); ++ i) {
                    // A malformed entry is logged and skipped, so one bad statement does not drop
                    // the rest. Only JSONException is handled here. Any other exception from
                    // mapping reaches the outer catch and fails the whole request.
                    try {
                        statement = mapper.fromJson(this.dataArray.optJSONObject(i));
                        // Each statement is bound to the input account, because StatementDownload
                        // refuses a statement without an account.
                        statement.setAccount(this.account);
                        this.statements.add(statement);
                    } catch (JSONException e) {
                        logger.warn("Statement object at index {} is invalid: ", i, e);
                    }
                }
            } else {
                logger.debug("Response data field is not an array");
            }

            this.listener.onSuccess(this);
        } catch (Exception e) {
            // Null data object, or data is not a list of objects as we expect
            logger.debug("Request result is invalid: ", e);
            this.listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
        }
    }

    @Override
    public void onProgress(long total, long current) {
        // Not taken into account
    }

    @Override
    protected boolean configure(boolean showProgress) {
        if (this.account == null) {
            logger.debug("No input account to fetch statement on.");
            return false;
        }

        this.request = AppUtils.createApiRequest();
        this.request.setUrl("/spad/accountstatement/list.json");
        this.request.addDefaults();
        this.request.addAuthKeys();

        // Integer.parseInt throws NumberFormatException for a non-numeric account ID, and that
        // exception leaves configure.
        if (this.request instanceof JsonBody) {
            ((JsonBody) this.request).addInt("account", Integer.parseInt(this.account.getAccountId()));
        }

        ProgressDialog progressDialog = null;
        if (showProgress) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(LocaleManager.getInstance().localize("operation_in_progress_message"));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        this.executor = new RequestTask(progressDialog, this);
        return true;
    }

    @Override
    public Result getScreen() {
        return null;
    }
}
