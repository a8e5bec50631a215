package fr.valvaren.request;

import android.content.Context;

import app.config.LocaleManager;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;

import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.valvaren.operation.Operation;
import fr.valvaren.result.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a Tag API request.
 */
public abstract class ServerRequest implements RequestTask.Listener {

    private static final Logger log = LoggerFactory.getLogger(ServerRequest.class);

    protected Context context = null;
    protected Operation owner = null;
    protected ResultListener listener;

    protected Request request;
    protected RequestTask executor;
    /**
     * When already true, execute() still configures the request but does not run the executor.
     */
    protected boolean requestSent = false;

    protected JSONObject response = null;
    protected JSONObject data = null;
    protected JSONArray dataArray = null;

    public String result = null;
    /**
     * -1 means no code was received. parseResponse treats only 0 and -1 as non-error codes.
     */
    public int code = -1;
    public int paymentAccount = -1;
    public int paymentId = -1;
    public String message = null;
    public String userLanguage = null;
    public String userNumber = null;

    /**
     * Notified of the success or failure of the request.
     */
    public interface ResultListener {
        void onSuccess(ServerRequest result);
        void onFailure(ServerRequest result, int status, String error);
    }

    public ServerRequest(Context context) {
        this(context, null);
    }

    public ServerRequest(Context context, Operation operation) {
        this.context = context;
        this.owner = operation;
    }

    /**
     * Handles an exception that occurred when building or reading request response.
     * @param t reported exception
     */
    protected void handleException(Throwable t) {
        // JSONException is tagged "incomplete_server_response" and every other throwable
        // "invalid_server_response". The listener always gets status -1 with a generic message.
        log.warn("Error in server response: ", t);
        String tag = "invalid_server_response";
        if (t instanceof JSONException) {
            tag = "incomplete_server_response";
        }
        AppUtils.AnalyticsHelper.getInstance(context)
                .logEventWithStackTrace(tag, t);
        listener.onFailure(this, -1, LocaleManager.getInstance().localize("server_error_message"));
    }

    /**
     * Checks that the request was sent and a response received, and handles success and failure cases.
     *
     * @param response result of the request
     * @return {@code true} if the response initially indicates no problem
     */
    protected boolean checkResponse(Response response) {
        // Local failure is checked before remote success, so a request that never reached the
        // server is reported with the local error message.
        if (ApiResponseParser.isFailure(response)) {
            log.debug("Request has failed locally: {}", response.getStatusCode());
            listener.onFailure(this, response.getStatusCode(),
                    LocaleManager.getInstance().localize("local_error_message"));
            return false;
        }
        if (!ApiResponseParser.isSuccess(response)) {
            log.debug("Request has failed remotely: {}", response.getStatusCode());
            listener.onFailure(this, response.getStatusCode(),
                    LocaleManager.getInstance().localize("server_error_message"));
            return false;
        }
        // With no content type, or one that is neither JSON nor text, this.response is left
        // untouched and parseResponse is skipped, but the method still returns true. Callers must
        // check this.response themselves.
        String ct = response.getContentType();
        if (ct != null) {
            String lowerCt = ct.toLowerCase();
            // Text content is also parsed as JSON.
            if (lowerCt.contains(ApiResponseParser.JSON_CONTENT_TYPE.toLowerCase())
                    || lowerCt.contains(ApiResponseParser.TEXT_JSON_CONTENT_TYPE.toLowerCase())) {
                try {
                    this.response = new JSONObject(response.getContentAsString());
                } catch (JSONException e) {
                    log.info("Failed to parse response JSON content: ", e);
                    // Reset to null so parseResponse returns early; the response still counts as
                    // passing this check.
                    this.response = null;
                }
                parseResponse();
            }
        }
        return true;
    }

    /**
     * Configures the request to send to server.
     *
     * @return {@code true} if the request was successfully configured
     */
    protected abstract boolean configure(boolean showDialog);

    /**
     * Configures and sends the request.
     *
     * @param listener listener to notify
     */
    public void execute(ResultListener listener, boolean showDialog) {
        // The listener is resolved in this order: the argument, then the owner if it implements
        // ResultListener, then a logging-only default. After this, this.listener is never null.
        if (null == listener) {
            // maybe we can find a listener in the owner using the handler interface.
            if (this.owner instanceof ResultListener) {
                listener = (ResultListener) this.owner;
            } else {
                listener = new DefaultListener();
            }
        }
        this.listener = listener;

        // When configure returns false nothing is sent and the failure goes to the listener with
        // status -1.
        if (configure(showDialog)) {
            if (!this.requestSent) {
                this.executor.execute(request);
            }
        } else {
            log.warn("API request could not be configured");
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("local_error_message"));
        }
    }

    /**
     * Same as execute(null, showDialog).
     */
    public void start(boolean showDialog) {
        // maybe we can find a listener in the owner using the handler interface.
        ResultListener rl = null;
        if (this.owner instanceof ResultListener) {
            rl = (ResultListener) this.owner;
        }

        execute(rl, showDialog);
    }

    /**
     * @return the screen to display for this request result
     */
    public abstract Result getScreen();

    /**
     * Parses the response after it was confirmed as valid.
     */
    protected void parseResponse() {
        if (this.response == null) { return; }

        this.result = response.optString("result", null);
        this.code = response.optInt("code", -1);
        this.data = response.optJSONObject("data");
        // Both read the same "data" key, so at most one of data and dataArray is non-null,
        // depending on whether it holds an object or an array.
        this.dataArray = response.optJSONArray("data");
        this.paymentAccount = response.optInt("pa", -1);
        this.paymentId = response.optInt("pi", -1);
        this.message = response.optString("message", null);
        // Any code other than 0 and -1 counts as an error and always ends up with a non-empty
        // message.
        if (this.code > 0 || this.code < -1) {
            if (null == this.message || "".equals(this.message)) {
                this.message = LocaleManager.getInstance().localize("unknown_error_message");
            }
        }
        this.userLanguage = response.optString("user_lg", null);
        this.userNumber = response.optString("user_number", null);
    }

    /**
     * Listener that only traces the outcome.
     */
    private static class DefaultListener implements ResultListener {

        private static final Logger log = org.slf4j.LoggerFactory.getLogger(DefaultListener.class);

        @Override
        public void onSuccess(ServerRequest result) {
            log.trace("request success");
        }

        @Override
        public void onFailure(ServerRequest result, int status, String error) {
            log.trace("request error: {} ({})", error, status);
        }
    }
}
