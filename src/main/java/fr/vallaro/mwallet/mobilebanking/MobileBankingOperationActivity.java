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

/**
 * Runs one mobile banking operation: amount entry, server confirmation, passcode and ticket for
 * transfers, or a direct server call for balance history.
 */
public class MobileBankingOperationActivity extends FragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(MobileBankingOperationActivity.class);

    private TransferOperation operation;
    private ImageResult transaction;

    private void appendTree(StringBuilder sb, DetailedAmount amount) {
        appendTreeLevel(sb,amount,0);
    }

    /**
     * Writes one line per detail, indented by one space per level, and recurses into nested
     * details. For example, a fee under a total at depth 1 gets one leading space.
     */
    private void appendTreeLevel(StringBuilder sb, DetailedAmount amount, int depth) {
        for(DetailedAmount sub : amount.getDetails()) {
            sb.append(StringTools.repeat(' ',depth));
            sb.append(sub.getLabel());
            sb.append(" ");
            sb.append(sub.getTotal().format());
            sb.append("\n");

            if(sub.hasDetails()) {
                appendTreeLevel(sb,sub,depth + 1);
            }
        }
    }

    private void showAmountInput() {
        AmountInputFragment fragment = new AmountInputFragment();
        // The cast assumes this is called only for transfer operations, as onStart does for
        // BANK_2_WALLET and WALLET_2_BANK.
        fragment.currencies.add(((MobileBankingTransferOperation)operation).getCurrency());
        fragment.validateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operation instanceof MobileBankingTransferOperation) submitAmount(fragment);
            }
        };
        fragment.editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits the amount the same way the validate
                // button does.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAmount(fragment);
                    return true;
                }
                return false;
            }
        };
        fragment.headMessage = LocaleManager.getInstance().localize("amount_head_message");
        fragment.z1(new Fade(1));
        fragment.A1(new Slide(Gravity.START));
        FragmentTransaction fragmentTransaction = f0().b();
        fragmentTransaction.o(R.id.bodyView,fragment);
        fragmentTransaction.h();
    }

    /**
     * On success, shows the server-computed breakdown for the user to confirm. On failure, Cancel
     * closes the activity and Continue only dismisses the dialog.
     */
    private class ConfirmCallback implements ServerRequest.ResultListener {
        @Override
        public void onSuccess(ServerRequest request) {
            ImageResult screen = (ImageResult) request.getScreen();
            showConfirmation(screen);
        }

        @Override
        public void onFailure(ServerRequest request, int statusCode, String message) {
            AlertDialog.Builder msg = new AlertDialog.Builder(MobileBankingOperationActivity.this);
            msg.g(AppUtils.appendLine(message, String.valueOf(statusCode)));
            msg.h(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MobileBankingOperationActivity.this.finish();
                }
            });
            msg.k(LocaleManager.getInstance().localize("button_continue"),null);
            msg.o();
        }
    }

    /**
     * Balance history result: hands the returned accounts to the history screen.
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
            msg.g(AppUtils.appendLine(message, String.valueOf(statusCode)));
            msg.i(LocaleManager.getInstance().localize("button_ok"),null);
            msg.o();
        }
    }

    /**
     * Keeps the result so its bitmap can be shown on the passcode screen later.
     */
    private void showConfirmation(ImageResult result) {
        transaction = result;
        String label = null;
        ConfirmFragment confirm = new ConfirmFragment();
        confirm.z1(new Slide(Gravity.END));
        confirm.A1(new Slide(Gravity.START));

        // Only the two transfer types set a label. Any other type leaves label null, and
        // StringBuilder appends it as "null".
        switch (operation.getType()) {
            case BANK_2_WALLET:
                label = LocaleManager.getInstance().localize("mobile_banking_to_wallet");
                confirm.iconResId = R.drawable.ic_safe_out_48dp;
                break;
            case WALLET_2_BANK:
                label = LocaleManager.getInstance().localize("mobile_banking_to_bank");
                confirm.iconResId = R.drawable.ic_safe_in_48dp;
                break;
        }

        StringBuilder mainString = new StringBuilder();
        mainString.append(label);
        mainString.append("\n\n");
        appendTree(mainString,result.getOwner());
        mainString.append("\n");
        mainString.append(result.getOwner().getLabel());
        mainString.append(" ").append(result.getOwner().getTotal().format());
        confirm.message = mainString.toString();

        confirm.confirmListener = (View.OnClickListener) v -> showAccountSelection();
        confirm.cancelListener = (View.OnClickListener) v -> finish();
        FragmentTransaction fragmentTransaction = f0().b();
        // Added to the back stack so Back returns to the amount input.
        fragmentTransaction.f(null);
        fragmentTransaction.o(R.id.bodyView,confirm);
        fragmentTransaction.i();
    }

    /**
     * After the passcode is sent, replaces the flow with the server ticket.
     */
    private class TicketCallback implements ServerRequest.ResultListener {
        @Override
        public void onSuccess(ServerRequest request) {
            if(request instanceof TransferRequest) {
                TransferRequest std = (TransferRequest) request;
                TicketFragment fragment = new TicketFragment();
                fragment.ticketInput = new TicketContentInput("mobileBankingTicket", (ValueResult) std.getScreen());
                // Pops the whole back stack, because flag 1 is inclusive, so Back cannot return to
                // the confirmation or passcode screens once the ticket is shown.
                f0().n(null, 1);
                FragmentTransaction fragmentTransaction = MobileBankingOperationActivity.this.f0().b();
                fragmentTransaction.o(R.id.bodyView,fragment);
                fragmentTransaction.h();
            }
        }

        @Override
        public void onFailure(final ServerRequest request, final int statusCode, final String message) {
            AlertDialog.Builder msg = new AlertDialog.Builder(MobileBankingOperationActivity.this);
            msg.g(message);
            msg.h(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MobileBankingOperationActivity.this.finish();
                }
            });
            msg.k(LocaleManager.getInstance().localize("button_continue"),null);
            msg.o();
        }
    }

    /**
     * Transfers are first sent without a PIN to get a confirmation screen; the PIN is sent later
     * from the passcode screen.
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

    private void showAccountSelection() {
        PasscodeFragment pfrag = new PasscodeFragment();

        pfrag.z1(new Slide(Gravity.END));
        pfrag.A1(new Slide(Gravity.START));

        pfrag.validateListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferRequest std = new TransferRequest(MobileBankingOperationActivity.this, operation);
                std.withPin = true;
                // Selected keys are joined with commas, and the trailing comma is removed. For
                // example, keys "3","7" give "3,7". If the list is empty, length is 0 and
                // substring(0, -1) throws.
                String passcode = "";
                if(pfrag.selectedKeys != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : pfrag.selectedKeys) {
                        sb.append(key).append(',');
                    }
                    passcode = sb.toString();
                    passcode = passcode.substring(0, passcode.length() - 1);
                } else {
                    passcode = pfrag.passcode;
                }

                std.pinCode = passcode;
                std.execute(new TicketCallback(),true);
            }
        });

        pfrag.rememberLogin = TagConfig.getInstance().isRememberLogin();
        pfrag.retryCount = TagConfig.getInstance().getRetryCount();
        // transaction is set by showConfirmation, which must run before this.
        pfrag.bitmap = transaction.getBitmap();
        FragmentTransaction fragmentTransaction = f0().b();
        fragmentTransaction.f(null);
        fragmentTransaction.o(R.id.bodyView,pfrag);
        fragmentTransaction.h();
    }



    private void submitAmount(AmountInputFragment fragment) {
        if(operation instanceof MobileBankingTransferOperation) {
            ((MobileBankingTransferOperation) operation).setAmount(fragment.amount);
            // A null amount means the input was not accepted, so nothing is sent.
            if (((MobileBankingTransferOperation) operation).getAmount() != null)
                executeOperation();
        }
    }

    private void openHistory(List<Account> accounts) {
        // The history screen reads these accounts from WalletManager rather than from the intent.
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
        // operation is always null in a new instance, so it is rebuilt from the intent extras
        // every time.
        if(operation == null) {
            String accountId = getIntent().getStringExtra("account");
            String extraType = getIntent().getStringExtra("type");
            Account account = WalletManager.getInstance().findAccount(accountId);
            TransferOperation.TransferType type = null;
            try {
                // valueOf throws NullPointerException, not IllegalArgumentException, if the "type"
                // extra is missing.
                type = TransferOperation.TransferType.valueOf(extraType);
            } catch (IllegalArgumentException iae) {
                logger.debug("Invalid operation type: {}",extraType,iae);
            }
            if(account == null || type == null) {
                AlertDialog.Builder msg = new AlertDialog.Builder(this);
                msg.g(LocaleManager.getInstance().localize("unknown_error_message"));
                msg.i(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        MobileBankingOperationActivity.this.finish();
                    }
                });
                msg.o();
                // Leaves operation null, so onStart skips the flow while the error dialog is
                // shown.
                return;
            }
            operation = TransferOperation.create(account, type);
        }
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

        // onStart runs again after returning from the background, so the amount input or the
        // history request is started again each time.
        if(operation != null) {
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
