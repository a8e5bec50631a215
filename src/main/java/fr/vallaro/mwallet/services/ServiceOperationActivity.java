/*
 * Runs a bill-payment operation on screen by adjusting SpadOperationActivity at three points. When
 * the cursor reaches the generic init input, it shows a bill form built from that input's JSON. A
 * valid pre-auth response shows either a bill choice list or a bill form built from its inputs.
 * When the ticket input is reached, it sets a "saveBillRef" result for the launching activity.
 * Everything else goes to the base class. Back asks for confirmation before finishing.
 */
package fr.vallaro.mwallet.services;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import app.config.BillOption;
import app.config.LocaleManager;
import app.config.WalletManager;
import app.payment.input.Input;

import fr.vallaro.mwallet.input.BillInputFragment;
import fr.vallaro.mwallet.input.BillOptionFragment;
import fr.valvaren.SpadOperationActivity;
import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.result.BillListResult;
import fr.valvaren.result.PreAuthResult;
import fr.valvaren.result.Result;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ServiceOperationActivity extends SpadOperationActivity {

    private static final Logger logger = LoggerFactory.getLogger(ServiceOperationActivity.class);

    @Override
    public void onCursorMoved(Operation operation) {
        Input input = operation.currentInput();
        // A null input maps to an empty name, which matches neither branch, so the base class
        // handles it.
        String inputName = input != null ? input.getKey() : "";

        if ("paybill_generic_init_input".equalsIgnoreCase(inputName)) {
            // If the stored value is not valid JSON, the error is logged and the form is still
            // shown with a null schema.
            JSONObject jsonSchema = null;
            try {
                jsonSchema = new JSONObject(operation.getInputValue("paybill_generic_init_input"));
            } catch (JSONException e) {
                logger.error("Failed to recreate JSON input");
            }
            showBillInput(operation, jsonSchema);

        } else if ("paybill_ticket".equalsIgnoreCase(inputName)) {
            // Send saveref prompt intent
            logger.trace("added bill reference saving prompt action to activity result");
            // Only sets the result and does not finish. ServicesActivity reads this action in
            // onActivityResult to offer saving the reference.
            setResult(Activity.RESULT_OK, new Intent("saveBillRef"));
            super.onCursorMoved(operation);
        } else {
            super.onCursorMoved(operation);
        }
    }

    @Override
    public void onInputCompleted(Operation operation) {
        super.onInputCompleted(operation);
    }


    @Override
    public void onResponse(Operation operation, Result response) {
        logger.trace("ServiceOperationActivity::operationDone res={} suc={}", response, response.isValid());
        // Invalid results, and valid ones that are not PreAuthResult, skip to the base class.
        if (response.isValid() && response instanceof PreAuthResult) {

            if (response instanceof BillListResult) {
                final List<BillOption> billList = ((BillListResult) response).getBills();

                // Displays bill selection list
                if (!billList.isEmpty()) {

                    BillOptionFragment fragment = new BillOptionFragment();
                    fragment.billOptions = billList;
                    // Copies the chosen bill's reference, route and amount into the operation. The
                    // amount and currency id are parsed from strings, so a non-numeric value
                    // throws NumberFormatException.
                    fragment.itemClickListener = view -> {
                        PaybillServiceOperation billOp = (PaybillServiceOperation) operation;
                        billOp.setReference(fragment.selectedOption.getReference());
                        billOp.setRouteName(fragment.selectedOption.getRouteName());
                        billOp.setAmount(new Amount(Long.parseLong(fragment.selectedOption.getAmount()),
                                WalletManager.getInstance().getCurrencyById(Integer.parseInt(fragment.selectedOption.getCurrencyId()))));
                        // Advances the operation, which reports the next cursor move back to this
                        // activity.
                        operation.nextInput();
                    };
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.bodyView, fragment);
                    // Not added to the back stack, so Back goes to the confirmation dialog and
                    // does not return to the previous fragment.
                    transaction.commit();

                    return;
                }
            }

            JSONObject displayableJson = ((PreAuthResult) response).getInputs();
            logger.trace("pre-auth bill inputs: {}", displayableJson);
            // With neither a bill list nor inputs, the response goes to the base class.
            if (displayableJson != null) {
                showBillInput(operation, displayableJson);
                return;
            }

        }
        super.onResponse(operation, response);
    }


    @Override
    public void onFailure(Operation operation, int err, String errMsg) {
        super.onFailure(operation, err, errMsg);
    }

    private void showBillInput(Operation operation, JSONObject jsonSchema) {
        BillInputFragment inputFragment = new BillInputFragment();
        // The operation must be a PaybillServiceOperation, or this cast throws.
        inputFragment.billState = (PaybillServiceOperation) operation;
        inputFragment.billJson = jsonSchema;
        // When the form completes, the operation moves to its next input.
        inputFragment.onComplete = operation::nextInput;
        logger.trace("putting bill input to screen");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bodyView, inputFragment);
        transaction.commit();
    }


    @Override
    protected void onResume() {
        // Re-registers this instance as the listener on every resume, so callbacks reach the
        // current activity object, including after recreation.
        getOperation().setListener(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never pops fragments here. Only Yes finishes the activity; No just closes the
        // dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(LocaleManager.getInstance().localize("operation_cancel_confirm_message"));
        dialogBuilder.setNegativeButton(LocaleManager.getInstance().localize("button_no"), null);
        dialogBuilder.setPositiveButton(LocaleManager.getInstance().localize("button_yes"),
                (dialog, which) -> finish());
        dialogBuilder.show();
    }
}
