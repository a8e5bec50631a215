/*
 * Lets the user pick an account, shows the mobile banking menu for it, and then opens the chosen
 * operation. A fresh create starts AccountsInfoActivity for a result, and the returned account ID
 * is looked up through WalletManager and passed to showAccount, which stores the account and puts
 * the menu fragment into bodyView. The menu reports a tapped entry through onOperationSelected,
 * and openOperation starts MobileBankingOperationActivity with the account ID and the type name as
 * extras. Only the account ID survives recreation, through the saved instance state.
 */
package fr.vallaro.mwallet.mobilebanking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import app.config.LocaleManager;
import app.config.WalletManager;

import fr.vallaro.mwallet.accounts.info.AccountsInfoActivity;
import fr.vallaro.ui.TitleBar;
import fr.valvaren.account.Account;
import fr.valvaren.operation.TransferOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class MobileBankingActivity extends FragmentActivity implements TitleBar.TitleCallback, OperationSelectionListener {
    private static final Logger logger = LoggerFactory.getLogger(MobileBankingActivity.class);

    /**
     * Set by the menu callback; openOperation needs both this and account before it starts
     * anything.
     */
    private TransferOperation.TransferType operationType;
    /**
     * Set only by showAccount or by the restore in onCreate; its ID is what gets saved and what
     * the operation screen receives.
     */
    private Account account;


    /**
     * Starts the operation screen only when both account and type are known, and otherwise just
     * logs. The "type" extra is the enum name, for example "WALLET_2_BANK", which the operation
     * screen turns back into the type with valueOf.
     */
    private void openOperation() {
        if(account != null && operationType != null) {
            Intent intent = new Intent(getApplicationContext(), MobileBankingOperationActivity.class);
            intent.putExtra("account", account.getAccountId());
            intent.putExtra("type", operationType.name());
            startActivity(intent);
        } else {
            logger.debug("Missing elements: {} {}",account, operationType);
        }
    }

    /**
     * The title bar callback puts the given title into the title bar.
     */
    @Override
    public void onSelected(String title) {
        TitleBar.setTitleText(this,title);
    }

    @Override
    public void onOperationSelected(TransferOperation.TransferType transferType) {
        logger.trace("Selected MBO: {}",transferType.name());
        operationType = transferType;
        openOperation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42 is the request code given to startActivityForResult in onCreate, so the two values
        // have to match for the selection to be handled.
        if(requestCode == 42) {
            if (resultCode == RESULT_OK) {
                String accountId = data.getStringExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID");
                // When the result carries no account ID, the screen stays open without a menu; a
                // cancelled selection or an unknown ID finishes the activity.
                if (accountId != null) {
                    Account account1 = WalletManager.getInstance().findAccount(accountId);
                    if(account1 != null) {
                        showAccount(account1);
                    } else {
                        logger.debug("No account match the given ID {}", accountId);
                        finish();
                    }
                } else {
                    logger.debug("No account ID given by activity");
                }
            } else {
                logger.debug("No MB accounts selected by user");
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("MBA onCreate");
        setContentView(R.layout.base_layout);
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("homemobilebanking"));
        TitleBar.showTitleIcon(this);
        // After recreation the account is found again from its saved ID; an ID that WalletManager
        // no longer resolves leaves account null.
        if(savedInstanceState != null) {
            String savedAccountId = savedInstanceState.getString("account");
            if(savedAccountId != null) {
                account = WalletManager.getInstance().findAccount(savedAccountId);
            }
        }
        // Account selection starts only on a fresh create; a recreated instance restores its
        // account or is still waiting for the selection result.
        if(account == null && savedInstanceState == null) {
            // Open account selection
            Intent intent = new Intent(getApplicationContext(), AccountsInfoActivity.class);
            // The selection screen is started for a result, so its answer comes back through
            // onActivityResult with request code 42.
            intent.setAction("vallaro.action.SHOW_ACCOUNTS_WITH_BANK");
            intent.putExtra("vallaro.extra.SEND_RESULT", true);
            intent.putExtra("vallaro.extra.LIGHT_DISPLAY",true);
            startActivityForResult(intent,42);
        }
    }

    /**
     * Only the account ID is saved, not the Account object, and onCreate resolves it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(account != null) {
            outState.putString("account", account.getAccountId());
        }
    }

    /**
     * Each call replaces the body with a new menu fragment. commitAllowingStateLoss lets the
     * commit go through even after state has been saved, where a plain commit would throw.
     */
    public void showAccount(Account account) {
        this.account = account;
        MobileBankingMenuFragment fragment = new MobileBankingMenuFragment();
        fragment.setEnterTransition(new Fade(1));
        fragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.bodyView,fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
