package fr.valvaren;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.MessageFragment;
import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.vallaro.ui.TitleBar;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Hosts one Operation's input steps, one fragment per input, in the body view; the operation is
 * looked up by the ID carried in the launching intent.
 */
public class SpadOperationActivity extends AppCompatActivity implements Operation.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(SpadOperationActivity.class);
    private Object enterTransition;
    private Object exitTransition;
    private Operation operation;
    private Fragment currentFragment;

    /**
     * Set by onActivityResult so the next onResume does not rebuild the current step over the
     * returning result.
     */
    private boolean resultReceived;

    /**
     * Forward slides are the default when no direction was chosen; the pair is cleared after use
     * so a back move affects only the one fragment that follows it.
     */
    private void applyTransitions(Fragment fragment) {
        if (exitTransition == null || enterTransition == null) {
            setForwardTransitions();
        }

        fragment.setEnterTransition(enterTransition);
        fragment.setExitTransition(exitTransition);

        clearTransitions();
    }

    private void clearTransitions() {
        enterTransition = null;
        exitTransition = null;
    }

    /**
     * Also retargets the exit slide of the fragment on screen, so it leaves towards the end edge
     * when moving back.
     */
    private void setReverseTransitions() {
        enterTransition = new Slide(Gravity.START);
        exitTransition = new Slide(Gravity.END);

        if (currentFragment != null) {
            currentFragment.setExitTransition((Slide) exitTransition);
        }
    }

    /**
     * Sets a transition to apply on view inflate/add when a new {@link #operation} view is ready.
     */
    private void setForwardTransitions() {
        enterTransition = new Slide(Gravity.END);
        exitTransition = new Slide(Gravity.START);

        if (currentFragment != null) {
            currentFragment.setExitTransition((Slide) exitTransition);
        }
    }

    /**
     * Loads the {@link Operation} instace from {@link OperationRegistry} using ID from intent.
     * If no operation registered for the ID, exception is raised.
     *
     * @throws IllegalArgumentException if operation ID is not known {@link #getIntent()}'s extras).
     */
    private void loadOperation(){
        // Cached after the first lookup; with no ID extra the operation stays null and callers
        // must handle it.
        if (operation == null) {
            if (getIntent().hasExtra("intent.extra.valvaren.spad.OPERATION_ID")) {
                String opId = getIntent().getStringExtra("intent.extra.valvaren.spad.OPERATION_ID");
                operation = OperationRegistry.getInstance().get(opId);
                if (operation == null) {
                    throw new IllegalArgumentException("Operation ID is not valid");
                }
            }
        }
    }


    /**
     * Gets the {@link Operation} instace for current activity instance.
     *
     * @return The operation instance, {@code null} if the intent holds no operation ID.
     * @throws IllegalArgumentException if operation ID is not known {@link #getIntent()}'s extras).
     */
    protected Operation getOperation() {
        loadOperation();
        return operation;
    }

    // -------------------------------------------------------------------------------- Overrides

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request to get a reduced window must precede setContentView.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_layout);
        TitleBar.showTitleIcon(this);
        // Throws NullPointerException when the intent holds no operation ID, since getOperation
        // then returns null.
        getOperation().setListener(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only on a real finish, not a configuration change, is the operation dropped from the
        // registry; otherwise a recreated activity could not find it again.
        if (isFinishing()) {
            OperationRegistry.getInstance().unregister(getIntent().getStringExtra("intent.extra.valvaren.spad.OPERATION_ID"));
        }
    }

    /**
     * Displays current fragment and an optional continuous.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getOperation() != null) {
            if (!resultReceived) {
                // No input selected yet means the operation has not started, so move to its first
                // input; otherwise redraw the current step, unless it is a request that was sent
                // already (its reply or its message is on the screen of this instance).
                if (getOperation().currentInput()==null && getOperation().hasNextInput()) {
                    getOperation().nextInput(); // resuming activity for a pending operation, stating
                } else if (currentFragment == null || (getOperation().currentInput() != null
                        && !(getOperation().currentInput() instanceof ApiRequestInput))) {
                    onCursorMoved(getOperation());
                }
            }

            // Cleared on every resume so only the resume right after a result is skipped.
            resultReceived = false;
        } else {
            LOG.warn("No operation retrieved...");
            showMessage(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a value in the bundle so it is never empty when saved.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReceived = true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onBackPressed() {
        // With a previous input, back steps the operation back and onCursorMoved draws it;
        // otherwise it asks to confirm before leaving.
        if (getOperation() != null && getOperation().hasPreviousInput()) {
            // backward input is available, move back
            setReverseTransitions();

            LOG.debug("Switch to previous input");

            getOperation().previousInput();
        } else {
            // no previous input available, cancel operation
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage(LocaleManager.getInstance().localize("operation_cancel_confirm_message"));
            alert.setNegativeButton(LocaleManager.getInstance().localize("button_no"), null);
            alert.setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> {
                // Calls the platform back handling, which finishes the activity and lets onDestroy
                // unregister the operation.
                SpadOperationActivity.super.onBackPressed();
            } );
            alert.show();
        }
    }

    // ----------------------------------------------------------------------------------- Helpers

    /**
     * Does an API request for given operation.
     *
     * @param operation the operation to make a request for, not null.
     */
    private void performApiRequest(final Operation operation) {
        LOG.debug("API request has to be done");
        try {
            // starting API request
            operation.createRequest(this).start(true);

            // Detaches the visible input fragment while the request runs so it cannot be used
            // meanwhile; the result later arrives through onResponse or onFailure.
            if (currentFragment != null) {
                // detaching current non processing fragment before going processing one
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.detach(currentFragment);
                transaction.commit();
            }

        } catch (OperationException exception) {
            LOG.error("Failed to create API request: ", exception);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(exception.getMessage()).setNeutralButton(LocaleManager.getInstance().localize("button_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the request cannot be built, the operation is rewound when the user
                    // acknowledges the error.
                    operation.rewind();
                }
            });
            alertBuilder.show();
        } catch (IllegalStateException exception) {
            LOG.warn("Local error: ", exception);
            showMessage(LocaleManager.getInstance().localize("local_error_message"));
        }
    }


    /**
     * Shows given message in a fragment instead of current processing fragment.
     *
     * @param message The message to enqueue in a message fragment.
     */
    private void showMessage(final String message) {
        // An existing message screen is reused so repeated messages do not stack fragments.
        if (currentFragment instanceof MessageFragment && !currentFragment.isDetached()) {
            LOG.trace("updating message on screen: {}", message);
            // update message fragment instead of switching
            ((MessageFragment) currentFragment).setMessage(message);
        } else {
            LOG.trace("putting message on screen: {} (ni={})", message, getOperation().hasNextInput());
            Bundle fragmentArgumentsBundle = new Bundle();
            fragmentArgumentsBundle.putString("arg.MessageFragment.MESSAGE_CONTENT", message);

            MessageFragment messageFragment = new MessageFragment();
            messageFragment.setArguments(fragmentArgumentsBundle);

            // Acknowledging continues only if inputs remain; otherwise the message is the final
            // screen.
            if (getOperation().hasNextInput()) {
                messageFragment.ackListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LOG.trace("message acknowledged, switching to next input");
                        SpadOperationActivity.this.getOperation().nextInput();
                    }
                };
            } else {
                LOG.trace("no more input after message put on screen");
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.bodyView, messageFragment);
            transaction.commit();

            currentFragment = messageFragment;
        }
    }

    /**
     * Sends an analytics event for input that failed to map to a fragment.
     *
     * @param failedInput the input that failed, not null
     */
    private void sendInputErrorEvent(final Input failedInput) {
        Bundle bundle = new Bundle();
        bundle.putString("valvaren_operation_name", getOperation().getTitle());
        bundle.putString("valvaren_input_id", failedInput.getKey());
        bundle.putString("valvaren_input_type", failedInput.getType());
        bundle.putString("valvaren_input_label", failedInput.getLabel());

        AppUtils.AnalyticsHelper.getInstance(this).logEventWithData("error_fragment_input", bundle);
    }

    // --------------------------------------------------------------------- Operation.Listener API

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCursorMoved(final Operation op) {

        final Input currentInput = op.currentInput();
        TitleBar.setTitleText(this, op.getTitle());
        LOG.trace("Current input={}", currentInput);

        // A null input or an API request input has no screen, so both go to the API request path.
        if (currentInput != null && !(currentInput instanceof ApiRequestInput)) {
            // a fragment exists for current input, create it and put it in the body view
            LOG.debug("Current input changed! {} ", currentInput.getKey());
            Fragment currentFragment = StepFragmentFactory.createFragment(currentInput, op);

            if (currentFragment != null) {
                applyTransitions(currentFragment);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The input key is the fragment tag, so each step is findable by its key.
                transaction.replace(R.id.bodyView, currentFragment, currentInput.getKey());
                transaction.commit();

                this.currentFragment = currentFragment;
            } else {
                LOG.error("No fragment created for input of type: {}", currentInput.getType());
                sendInputErrorEvent(currentInput);

                // Falls back to a generic error message so the user is not left without a screen.
                showMessage(LocaleManager.getInstance().localize("local_error_message"));
            }
        } else {
            performApiRequest(op);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInputCompleted(Operation op) {
        LOG.info("Current operation cancelled");
        getOperation().setListener(null);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResponse(final Operation op, final Result result) {
        LOG.trace("operation done: ", new Throwable("where the done comes from?"));
        // Continues only when the result is valid and inputs remain; any other outcome shows the
        // result message.
        if (op.hasNextInput() && result.isValid()) {
            LOG.debug("Operation done, has more inputs, continue");
            op.nextInput();
        } else {
            LOG.debug("Operation done, no more input or operation unsuccessful");
            showMessage(result.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(final Operation op, final int code, final String message) {
        LOG.debug("Operation error {} ({})", message, code);
        showMessage(message);
    }
}
