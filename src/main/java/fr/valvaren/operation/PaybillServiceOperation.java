/*
 * Runs a bill payment for one service provider as a chain of input steps and server requests. The
 * constructor queues amount and reference inputs as the provider requires, then either a pre-auth
 * step or, for providers with a usage, a generic route init step. createRequest sends the route
 * init while no JSON input from it exists; its JSON reply becomes an input and may fill route
 * variables. After that, buildOperation checks the required inputs and sends pre-auth until a
 * pincode is set, then the pay request. A pre-auth success adds confirmation, pincode and pay
 * steps, and a valid pay result adds a ticket step.
 */
package fr.valvaren.operation;

import android.content.Context;

import app.config.LocaleManager;
import app.payment.input.AmountInput;
import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.payment.input.OperationConfirmationInput;
import app.payment.input.TextInput;
import app.payment.input.TicketContentInput;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.model.Amount;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.model.ServiceProvider;
import fr.valvaren.operation.exception.MissingInputException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.request.ServerRequest.ResultListener;
import fr.valvaren.operation.bill.BillPayOperation;
import fr.valvaren.operation.bill.BillPreauthOperation;
import fr.valvaren.operation.bill.BillRouteOperation;
import fr.valvaren.billpay.preauth.BillPayRequest;
import fr.valvaren.billpay.preauth.BillPreAuthTask;
import fr.valvaren.result.BillListResult;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.JsonResult;
import fr.valvaren.result.PreAuthResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaybillServiceOperation extends Operation implements ResultListener {

    private static final Logger logger = LoggerFactory.getLogger(PaybillServiceOperation.class);

    private ServiceProvider provider;
    private String routeName;
    /**
     * Suffix for the pre-auth step key: the first step is named paybill_preauth_0 and the counter
     * then becomes 1.
     */
    private int preauthCounter = 0;
    /**
     * Insertion-ordered map from placeholder name to value, read by replaceVariables; a repeated
     * key overwrites the earlier value.
     */
    private Map<String, String> routeVariables = new LinkedHashMap<>();
    /**
     * Only stored and returned by its accessors; createRequest uses a local variable of the same
     * name for the init input.
     */
    private String routeInput = null;

    public PaybillServiceOperation(ServiceProvider provider) {
        this.provider = provider;

        if (provider.isEnabled()) {
            addAmountInput();
        }

        if (this.provider.isReversible()) {
            addReferenceInput();
        }

        if (!this.provider.hasUsage()) {
            addPreAuthInput();
        } else {
            // the generic route is initialized first by an API request
            addInput(new ApiRequestInput("paybill_generic_init"));
        }
    }

    /**
     * Basically check if the amount input is providing an amount or not.
     */
    private boolean isAmountDefined() {
        AmountInput amountInput = getAmountInput();
        // only check for the field existence if provider is needing the amount
        boolean ret = true;

        // Providers that are not enabled never require an amount, so the check returns true
        // without looking at the input.
        if (provider.isEnabled()) {
            Amount a = amountInput != null ? amountInput.getAmount() : null;
            logger.trace("Provider has amount: defined? {}", a);
            ret = a != null;
        }
        return ret;
    }

    /**
     * Basically check if the reference input is providing a reference or not.
     */
    private boolean isReferenceDefined() {
        Input referenceInput = getReferenceInput();
        boolean ret = true;

        // Only a null value counts as missing, so an empty reference string passes this check.
        if (provider.isReversible()) {
            String ref = referenceInput != null ? referenceInput.getValue() : null;
            logger.trace("Provider has reference: defined? {}", ref);
            ret = ref != null;
        }
        return ret;
    }

    /**
     * The pay request is chosen once this input exists with a non-null value, even an empty one.
     */
    private boolean hasPinCode() {
        Input input = findInput("paybillPinCode");
        return ((input != null) && (input.getValue() != null));
    }

    private ServerRequest createPreAuthOperation(Context ctx) {
        // Server versions below 51 get the legacy pre-auth task.
        if (AppUtils.getServerVersion() < 51) {
            logger.trace("Generating LEGACY pre-auth request");
            return new BillPreAuthTask(ctx, this);
        }
        logger.trace("Generating pre-auth request");
        return new BillPreauthOperation(ctx, this);
    }

    private ServerRequest createConfirmOperation(Context ctx) {
        // Same version split as pre-auth: below 51 builds the legacy pay request.
        if (AppUtils.getServerVersion() < 51) {
            logger.trace("Generating LEGACY confirm request");
            return new BillPayRequest(ctx, this);
        }
        logger.trace("Generating confirm request");
        return new BillPayOperation(ctx, this);
    }

    private ServerRequest buildOperation(Context ctx) throws MissingInputException {
        // checking input requirement (dynamic requirement)
        String[] missingInputs;
        // Both keys are collected before throwing, so the caller sees every gap; an enabled,
        // reversible provider with neither value set gets [paybillAmount, paybillReference].
        List<String> missing = new ArrayList<>();
        if (!isAmountDefined()) {
            missing.add("paybillAmount");
        }

        if (!isReferenceDefined()) {
            missing.add("paybillReference");
        }

        if (!missing.isEmpty()) {
            logger.trace("Some input are missing to generate an API request: {}", missing);
            missingInputs = missing.toArray(new String[0]);
            throw new MissingInputException(missingInputs);
        }

        if (hasPinCode()) {
            return createConfirmOperation(ctx);
        } else {
            // building the pre-auth request
            return createPreAuthOperation(ctx);
        }
    }

    /**
     * Getter for the amount input.
     */
    private AmountInput getAmountInput() {
        return (AmountInput) findInput("paybillAmount");
    }

    /**
     * Retrieving the reference input.
     */
    private Input getReferenceInput() {
        return findInput("paybillReference");
    }

    /**
     * Only the key [[_BILL_REFERENCE]] is acted on: its value in "inputs" names a route variable,
     * which receives the current reference text. With inputs {"[[_BILL_REFERENCE]]":"ref"} and
     * reference "A12", the map gains ref -> A12. A null object, or one without inputs, changes
     * nothing.
     */
    private void handleGenericInputs(JSONObject preauth) {
        if (preauth == null)
            return;

        final JSONObject inputs = preauth.optJSONObject("inputs");
        if (inputs != null && inputs.length() > 0) {
            // some inputs requested by the server
            Iterator<String> keys = inputs.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // handling the special input
                if ("[[_BILL_REFERENCE]]".equals(key)) {
                    // including the reference into the route variable
                    String bref = getReferenceValue();
                    putRouteVariable(inputs.optString(key), bref);
                }
            }
        }
    }

    public Amount getAmount() {
        AmountInput input = getAmountInput();

        return input != null ? input.getAmount() : null;
    }

    /**
     * Setter for the amount needed for that operation.
     * The amount input is created when missing.
     */
    public void setAmount(Amount amount) {
        // A missing amount input is appended to the steps, then looked up again so the value lands
        // on the new input.
        AmountInput amountInput = getAmountInput();
        if (amountInput == null) {
            addAmountInput();
            amountInput = getAmountInput();
        }

        logger.trace("set bill amount to: {}", amount);
        amountInput.setAmount(amount);
    }

    private void addAmountInput() {
        addInput(new AmountInput("paybillAmount", LocaleManager.getInstance().localize("billamountmessage")));
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public ServiceProvider getProvider() {
        return provider;
    }

    public String getReferenceValue() {
        Input referenceInput = getReferenceInput();
        return referenceInput != null ? referenceInput.getValue() : null;
    }

    public void setReference(String ref) {
        Input referenceInput = getReferenceInput();
        if (referenceInput == null) {
            // As with the amount, a missing reference input is created on demand before its value
            // is set.
            addReferenceInput();
            referenceInput = getReferenceInput();
        }

        logger.trace("set bill reference to: {}", ref);
        referenceInput.setValue(ref);
    }

    private void addReferenceInput() {
        TextInput input = new TextInput("paybillReference", provider.getCode());
        input.setText(provider.getFormat());
        addInput(input);
    }

    public String getRouteInput() {
        return routeInput;
    }

    public void setRouteInput(String routeInput) {
        logger.trace("set route input to: {}", routeInput);
        this.routeInput = routeInput;
    }

    public String getRouteVariable(String key) {
        return routeVariables.get(key);
    }

    public void putRouteVariable(String key, String value) {
        logger.debug("Route var [{}] -> [{}]", key, value);
        this.routeVariables.put(key, value);
    }

    private void addPreAuthInput() {
        // Post-increment, so the key uses the current counter value before it advances.
        addInput(new ApiRequestInput("paybill_preauth_" + preauthCounter++));
    }

    /**
     * Anything other than a PreAuthResult fails with -1 and a localized error. A valid result
     * carrying an amount adds confirmation, pincode and pay steps; a valid result without one only
     * feeds the route variables. An invalid PreAuthResult adds nothing but is still forwarded to
     * the listener.
     */
    public void handlePreAuthResult(ServerRequest opReq) {
        Result opRes = opReq.getScreen();
        if (opRes instanceof PreAuthResult) {
            if (opRes.isValid() ) {
                final PreAuthResult preAuthResult = (PreAuthResult) opRes;
                final DetailedAmount da = preAuthResult.getAmount();
                if (da != null) {
                    StepFragmentFactory.setIcon(preAuthResult.getBitmap());
                    // a detailed amount is available: asking for confirmation and pin code
                    String billMsg = opRes.getMessage().replaceAll("[\t ]{5,}", "") + "\n" + da.format();
                    addInput(new OperationConfirmationInput("paybill_confirm", billMsg));

                    addInput(new Input("paybillPinCode", "PINCODE", LocaleManager.getInstance().localize("billpasscodemessage")));
                    addInput(new ApiRequestInput("pay_bill_request_input"));

                    // For bill list results the total is copied into the amount input, which is
                    // created first if the provider had none.
                    if (preAuthResult instanceof BillListResult) {
                        setAmount(da.getTotal());
                    }
                } else {
                    logger.trace("handling pre-auth inputs");
                    handleGenericInputs(preAuthResult.getInputs());
                }
            }
            listener.onResponse(this, opRes);
        } else {
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("local_error_message"));
        }
    }

    @Override
    public void onSuccess(ServerRequest request) {
        Result opRes = request.getScreen();
        // Image results go to pre-auth handling, which still fails them unless they are
        // PreAuthResults.
        if (opRes instanceof ImageResult) {
            handlePreAuthResult(request);
        } else if (opRes instanceof ValueResult) {
            if (opRes.isValid()) {
                addInput(new TicketContentInput("paybill_ticket", (ValueResult) opRes));
                moveCursorTo("paybill_ticket");
            } else {
                // error scenario (like pin code error)
                if (opRes.getCode() == 30222) {
                    // certainly a wrong pin code
                    moveCursorTo("paybillPinCode");
                }
            }
            listener.onResponse(this, opRes);
        } else if (opRes instanceof JsonResult) {
            // handling generic JSON operation result
            JSONObject data = ((JsonResult) opRes).getJson();

            handleGenericInputs(data);

            // Storing the whole JSON under this key ends route initialization: createRequest looks
            // for it and from then on goes to buildOperation.
            Input pin = new Input("paybill_generic_init_input", "TEXT", null);
            pin.setValue(data.toString());
            addInput(pin);

            listener.onResponse(this, opRes);
        }
        // no else part: consume the notification only

    }

    @Override
    public void onFailure(ServerRequest request, int status, String msg) {
        listener.onFailure(this, status, msg);
    }

    /**
     * Runs two passes: [[name]] first, then "<<name>>" together with its quotes. With ref -> A12,
     * the text x [[ref]] "<<ref>>" becomes x A12 A12.
     */
    public String replaceAllVariables(String input) {
        String output;

        output = replaceVariables(input, "[[", "]]");
        output = replaceVariables(output, "\"<<", ">>\"");

        return output;
    }

    /**
     * Markers are searched in the original input, so replacements in output never shift positions;
     * searchFrom moves past each end marker. The loop stops when a marker is no longer found.
     * Names without a value are left in place, and each found name replaces every occurrence of it
     * at once.
     */
    private String replaceVariables(String input, String start, String end) {
        String output, foundVar;
        int embedStart, embedEnd, searchFrom;
        searchFrom = 0;
        output = input;
        do {
            foundVar = "";
            embedStart = input.indexOf(start, searchFrom);
            embedEnd = input.indexOf(end, searchFrom);
            searchFrom = embedEnd + end.length();

            if ((embedStart >= 0) && (embedEnd >= 0)) {
                foundVar = input.substring(embedStart, embedEnd);
                String name = foundVar.substring(start.length());
                String value = getRouteVariable(name);
                logger.debug("Variable value: {} -> {}", name, value);
                if (value != null) {
                    output = output.replace(start + name + end, value);
                }
            }
        } while (foundVar.length() > 0);

        return output;
    }

    @Override
    public ServerRequest createRequest(Context ctx) throws MissingInputException {
        Input routeInput = findInput("paybill_generic_init_input");

        // Route init is sent only while the provider has a usage and no JSON from that init has
        // been stored.
        if (provider.hasUsage() && (routeInput == null)) {
            // this provider is providing an usage and never has been generically initialized
            logger.trace("generating API request to init generic route: {}",provider);
            return new BillRouteOperation(provider.getUsage(), ctx, this);
        } else {
            return buildOperation(ctx);
        }
    }

    @Override
    public String getName() {
        return "PaybillServiceOperation";
    }

    @Override
    public String getTitle() {
        Input in = currentInput();
        String title;
        // An unknown key and the case with no current input both fall back to the generic bill
        // title.
        if (in != null) {

            switch (in.getKey()) {
                case "paybillPinCode":
                    title = LocaleManager.getInstance().localize("billpasscodetitle");
                    break;
                case "paybillAmount":
                    title = LocaleManager.getInstance().localize("billamounttitle");
                    break;
                case "paybillReference":
                    title = LocaleManager.getInstance().localize("billreferencetitle");
                    break;
                case "paybill_confirm":
                    title = LocaleManager.getInstance().localize("billconfirmtitle");
                    break;
                default:
                    title = LocaleManager.getInstance().localize("billtitle");
                    break;
            }
        } else {
            title = LocaleManager.getInstance().localize("billtitle");
        }
        return title;
    }
}
