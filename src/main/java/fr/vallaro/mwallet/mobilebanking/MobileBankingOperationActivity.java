/*
 * Runs one mobile banking operation for the account and type passed in the intent extras. For a
 * transfer, the flow is amount input, a request without PIN whose result feeds a confirmation
 * screen with the amount breakdown, then a passcode screen and a request with PIN whose result is
 * shown as a ticket. For the history type, the request runs at once, and on success the returned
 * accounts go to WalletManager and the history screen opens. onCreate builds the shared operation,
 * onStart starts the first step while bodyView is empty, and transaction carries the confirmation
 * result over to the passcode step.
 */
package fr.vallaro.mwallet.mobilebanking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.payment.input.TicketContentInput;
import app.recipient.AppUtils;

import ext.common.lang.text.StringTools;

import fr.vallaro.mwallet.histo.HistoTransactionsByAccounts;
import fr.vallaro.mwallet.input.AmountInputFragment;
import fr.vallaro.mwallet.input.ConfirmFragment;
import fr.vallaro.mwallet.input.PasscodeFragment;
import fr.vallaro.mwallet.input.TicketFragment;
import fr.vallaro.ui.TitleBar;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.account.Account;
import fr.valvaren.operation.MobileBankingTransferOperation;
import fr.valvaren.operation.TransferOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.request.TransferRequest;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.ValueResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class MobileBankingOperationActivity extends FragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(MobileBankingOperationActivity.class);

    /**
     * Built in onCreate from the intent extras and read by every step; the transfer steps cast it
     * to MobileBankingTransferOperation.
     */
    private TransferOperation operation;
    /**
     * Result of the confirmation request, stored by showConfirmation and read in
     * showAccountSelection for the passcode screen background.
     */
    private ImageResult transaction;

    /**
     * The root amount itself is not written here; showConfirmation adds its label and total after
     * the tree.
     */
    private void appendTree(StringBuilder sb, DetailedAmount amount) {
        appendTreeLevel(sb,amount,0);
    }

    /**
     * Writes one line per child, indented by one space per depth level, and recurses into children
     * that have details. A root with children "A" and "B", where B has child "C", gives "A total",
     * "B total" and " C total" on three lines.
     */
    private void appendTreeLevel(StringBuilder sb, DetailedAmount amount, int depth) {
        for(DetailedAmount sub : amount.getDetails()) {
            sb.append(StringTools.repeat(' ',depth));
            sb.append(sub.getLabel());
            sb.append(" ");
            sb.append(sub.getTotal().formatWithSymbol());
            sb.append("\n");

            if(sub.hasDetails()) {
                appendTreeLevel(sb,sub,depth + 1);
            }
        }
    }

    /**
     * First transfer step; the amount input is limited to the operation's currency, and both the
     * validate button and the keyboard Done action go to submitAmount.
     */
    private void showAmountInput() {
        AmountInputFragment fragment = new AmountInputFragment();
        fragment.currencies.add(((MobileBankingTransferOperation)operation).getCurrency());
        fragment.validateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operation instanceof MobileBankingTransferOperation) submitAmount(fragment);
            }
        };
        fragment.editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAmount(fragment);
                    return true;
                }
                return false;
            }
        };
        fragment.headMessage = LocaleManager.getInstance().localize("amount_head_message");
        fragment.setEnterTransition(new Fade(1));
        fragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.bodyView,fragment);
        // A plain commit without back stack, since this is the first screen of the flow.
        fragmentTransaction.commit();
    }

    /**
     * Handles the request sent without PIN: the returned screen is read as an ImageResult and
     * becomes the confirmation step.
     */
    private class ConfirmCallback implements ServerRequest.ResultListener {
        @Override
        public void onSuccess(ServerRequest request) {
            ImageResult screen = (ImageResult) request.getScreen();
            showConfirmation(screen);
        }

        @Override
        public void onFailure(ServerRequest request, int statusCode, String message) {
            // Cancel finishes the activity, while Continue only closes the dialog and leaves the
            // current screen in place; the message is followed by the status code.
            AlertDialog.Builder msg = new AlertDialog.Builder(MobileBankingOperationActivity.this);
            msg.setMessage(AppUtils.appendLine(message, String.valueOf(statusCode)));
            msg.setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MobileBankingOperationActivity.this.finish();
                }
            });
            msg.setPositiveButton(LocaleManager.getInstance().localize("button_continue"),null);
            msg.show();
        }
    }

    /**
     * Handles the history request: on success the accounts carried by the request go to
     * openHistory; a failure only shows the message and status with an OK button.
     */
    private class HistoryCallback implements ServerRequest.ResultListener {
        @Override
        public void onSuccess(ServerRequest request) {
            TransferRequest std = (TransferRequest) request;
            openHistory(std.accounts);
        }

        @Override
        public void onFailure(ServerRequest request, int statusCode, String message) {
            AlertDialog.Builder msg = new AlertDialog.Builder(MobileBankingOperationActivity.this);
            msg.setMessage(AppUtils.appendLine(message, String.valueOf(statusCode)));
            msg.setNeutralButton(LocaleManager.getInstance().localize("button_ok"),null);
            msg.show();
        }
    }

    /**
     * The label and icon depend on the transfer direction. The message holds the label, a blank
     * line, the breakdown tree, a blank line, and the root label with its total.
     */
    private void showConfirmation(ImageResult result) {
        transaction = result;
        String label = null;
        ConfirmFragment confirm = new ConfirmFragment();
        confirm.setEnterTransition(new Slide(Gravity.END));
        confirm.setExitTransition(new Slide(Gravity.START));

        switch (operation.getType()) {
            case BANK_2_WALLET:
                label = LocaleManager.getInstance().localize("mobile_banking_to_wallet");
                confirm.iconRes = R.drawable.ic_safe_out_48dp;
                break;
            case WALLET_2_BANK:
                label = LocaleManager.getInstance().localize("mobile_banking_to_bank");
                confirm.iconRes = R.drawable.ic_safe_in_48dp;
                break;
        }

        StringBuilder mainString = new StringBuilder();
        mainString.append(label);
        mainString.append("\n\n");
        appendTree(mainString,result.getAmount());
        mainString.append("\n");
        mainString.append(result.getAmount().getLabel());
        mainString.append(" ").append(result.getAmount().getTotal().formatWithSymbol());
        confirm.message = mainString.toString();

        // Yes moves on to the passcode step and No ends the activity.
        confirm.yesListener = v -> showAccountSelection();
        confirm.noListener = v -> finish();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Because this transaction is on the back stack, Back removes the confirmation and brings
        // back the amount input.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.bodyView,confirm);
        // Runs from a server callback, which can arrive after the state has been saved; a plain
        // commit would throw then.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Handles the request sent with PIN: the returned screen is read as a ValueResult and wrapped
     * into the ticket shown in bodyView.
     */
    private class TicketCallback implements ServerRequest.ResultListener {
        @Override
        public void onSuccess(ServerRequest request) {
            if(request instanceof TransferRequest) {
                TransferRequest std = (TransferRequest) request;
                TicketFragment fragment = new TicketFragment();
                fragment.ticket = new TicketContentInput("mobileBankingTicket", (ValueResult) std.getScreen());
                // The back stack is popped before the ticket replaces the body.
                getSupportFragmentManager().popBackStack(null, 1);
                FragmentTransaction fragmentTransaction = MobileBankingOperationActivity.this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.bodyView,fragment);
                fragmentTransaction.commit();
            }
        }

        @Override
        public void onFailure(final ServerRequest request, final int statusCode, final String message) {
            // Unlike the other failure dialogs, this one shows only the message, without the
            // status code.
            AlertDialog.Builder msg = new AlertDialog.Builder(MobileBankingOperationActivity.this);
            msg.setMessage(message);
            msg.setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MobileBankingOperationActivity.this.finish();
                }
            });
            msg.setPositiveButton(LocaleManager.getInstance().localize("button_continue"),null);
            msg.show();
        }
    }

    /**
     * Transfers send the request without PIN and go on to the confirmation; every other operation
     * goes to the history callback.
     */
    private void executeOperation() {
        TransferRequest std = new TransferRequest(this, operation);
        ServerRequest.ResultListener callback = null;
        if(operation instanceof MobileBankingTransferOperation) {
            std.withPin = false;
            callback = new ConfirmCallback();
        } else {
            callback = new HistoryCallback();
        }
        std.execute(callback,true);
    }

    /**
     * Shows the passcode screen on top of the confirmation; this is reached only from the
     * confirmation's yes listener, so transaction is already set.
     */
    private void showAccountSelection() {
        PasscodeFragment pfrag = new PasscodeFragment();

        pfrag.setEnterTransition(new Slide(Gravity.END));
        pfrag.setExitTransition(new Slide(Gravity.START));

        pfrag.validateListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation builds a second request for the same operation, this time with the
                // PIN, and its result goes to TicketCallback.
                TransferRequest std = new TransferRequest(MobileBankingOperationActivity.this, operation);
                std.withPin = true;
                // Selected keys are joined with commas, and the trailing comma is removed. For
                // example, keys "3","7" give "3,7". The list is not empty here: a typed code
                // leaves it null.
                String passcode = "";
                if(pfrag.passcodeDigits != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : pfrag.passcodeDigits) {
                        sb.append(key).append(',');
                    }
                    passcode = sb.toString();
                    passcode = passcode.substring(0, passcode.length() - 1);
                } else {
                    passcode = pfrag.typedCode;
                }

                std.pinCode = passcode;
                std.execute(new TicketCallback(),true);
            }
        });

        // Both passcode settings come from TagConfig.
        pfrag.maskDigits = TagConfig.getInstance().isRememberLogin();
        pfrag.passcodeLength = TagConfig.getInstance().getRetryCount();
        pfrag.backgroundImage = transaction.getBitmap();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.bodyView,pfrag);
        fragmentTransaction.commit();
    }



    /**
     * Stores the last amount entered; when getAmount returns null, no request is sent and the
     * amount screen stays.
     */
    private void submitAmount(AmountInputFragment fragment) {
        if(operation instanceof MobileBankingTransferOperation) {
            ((MobileBankingTransferOperation) operation).setAmount(fragment.lastAmount);
            if (((MobileBankingTransferOperation) operation).getAmount() != null)
                executeOperation();
        }
    }

    /**
     * The accounts are handed over through WalletManager rather than through the intent, and
     * finish takes this screen off the task, so Back from the history screen does not land here.
     */
    private void openHistory(List<Account> accounts) {
        WalletManager.getInstance().setOtherAccounts(accounts);
        Intent intent = new Intent(getApplicationContext(), HistoTransactionsByAccounts.class);
        intent.setAction("vallaro.action.histo.SHOW_BANK_ACCOUNTS");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        // The extras are the ones MobileBankingActivity puts in openOperation: the account ID and
        // the type's enum name.
        if(operation == null) {
            String accountId = getIntent().getStringExtra("account");
            String extraType = getIntent().getStringExtra("type");
            Account account = WalletManager.getInstance().findAccount(accountId);
            TransferOperation.TransferType type = null;
            try {
                // valueOf throws NullPointerException, not IllegalArgumentException, if the "type"
                // extra is missing; both leave type null.
                type = TransferOperation.TransferType.valueOf(extraType);
            } catch (IllegalArgumentException | NullPointerException iae) {
                logger.debug("Invalid operation type: {}",extraType,iae);
            }
            // The error path returns with operation still null, so onStart starts no step and only
            // the dialog's button closes the screen.
            if(account == null || type == null) {
                AlertDialog.Builder msg = new AlertDialog.Builder(this);
                msg.setMessage(LocaleManager.getInstance().localize("unknown_error_message"));
                msg.setNeutralButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        MobileBankingOperationActivity.this.finish();
                    }
                });
                msg.show();
                return;
            }
            operation = TransferOperation.create(account, type);
        }
        // The history type keeps the generic title; the transfer types get a title that names
        // their direction.
        String label = LocaleManager.getInstance().localize("homemobilebanking");
        switch (operation.getType()) {
            case BANK_2_WALLET:
                label = LocaleManager.getInstance().localize("mobile_banking_to_wallet");
                break;
            case WALLET_2_BANK:
                label = LocaleManager.getInstance().localize("mobile_banking_to_bank");
                break;
        }
        TitleBar.setTitleText(this,label);
        TitleBar.showTitleIcon(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again after returning from the background, so the flow is started only
        // while no step is shown yet.
        if(operation != null && getSupportFragmentManager().findFragmentById(R.id.bodyView) == null) {
            // The history type has no input step and sends its request at once.
            switch (operation.getType()) {
                case BANK_2_WALLET:
                case WALLET_2_BANK:
                    showAmountInput();
                    break;
                case BALANCE_HISTORY:
                    executeOperation();
                    break;
            }
        }
    }
}
