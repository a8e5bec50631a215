/*
 * Shows the user's wallet accounts as cards built from a template, with content and actions chosen
 * by the launching intent. onCreate picks the toast title, inflates the body layout, fills or
 * hides the owner card and then calls loadAccounts. loadAccounts reads the accounts from
 * WalletManager, keeps only those with a bank account when the action is SHOW_ACCOUNTS_WITH_BANK,
 * and splits them into standard and dedicated groups. addAccountCards then builds one card per
 * account. The LIGHT_DISPLAY extra hides identity and IBAN data, SEND_RESULT turns each card into
 * a selector that returns its account id, and onResume closes the screen through a dialog when the
 * server version is below 50.
 */
package fr.vallaro.mwallet.accounts.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.recipient.AppUtils;
import app.config.TagConfig;
import app.config.WalletManager;
import app.config.LocaleManager;

import fr.vallaro.mwallet.accounts.statements.AccountStatementsActivity;
import fr.vallaro.mwallet.histo.HistoTransactionsByAccounts;
import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.IntentClickListener;
import fr.vallaro.ui.listener.ShareIbanListener;
import fr.valvaren.account.Account;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Detailed layout for account details
 */
public class AccountsInfoActivity extends BaseActivity {

    private static Logger LOG = LoggerFactory.getLogger(AccountsInfoActivity.class);
    /**
     * Only a new instance resets this flag. Without it, a second call on the same instance would
     * append a duplicate set of cards to the same container.
     */
    private boolean loaded = false; //Ensure only one execution of loadAccounts()


    /**
     * Builds the card list once per instance: it reads, optionally filters and splits the
     * accounts, then appends standard cards, an optional separator and dedicated cards to
     * accounts_details_cards_view, in that order.
     */
    private void loadAccounts() {

        if (loaded) return;

        String intentAction = getIntent().getAction();

        List<Account> accounts = WalletManager.getInstance().getAccounts();

        // With five accounts of which two have a bank account, the trace reads "5 -> 2" and only
        // those two get cards; any other action keeps the full list.
        if ("vallaro.action.SHOW_ACCOUNTS_WITH_BANK".equals(intentAction)) {
            List<Account> filtered = new ArrayList<>();
            for (Account a : accounts) if (a.hasBankAccount()) filtered.add(a);
            LOG.trace("Filter on accounts with bank account: {} -> {}", accounts.size(), filtered.size());
            accounts = filtered;
        } else {
            LOG.trace("All user accounts, no filter");
        }

        // The split keeps the source order inside each group, so standard cards always come before
        // every dedicated card.
        List<Account> standards = new ArrayList<>();
        List<Account> dedicated = new ArrayList<>();
        splitAccounts(accounts, standards, dedicated);

        LinearLayout layout = (LinearLayout) findViewById(R.id.accounts_details_cards_view);
        addAccountCards(layout, standards);

        // With zero dedicated accounts, neither the separator nor a second card group is added.
        if (dedicated.size() > 0) {
            //Add separator & dedicated accounts
            getLayoutInflater().inflate(R.layout.accounts_details_dedicated_account_separator, layout);
            // The separator is inflated only once, so looking it up by id inside the layout finds
            // that one view; the null check skips styling if the inflated layout lacks that id.
            TextView dedicatedSeparator = layout.findViewById(R.id.account_details_dedicated_separator_text);
            if (dedicatedSeparator != null) {
                dedicatedSeparator.setTypeface(Fonts.getRegularTypeface(this));
                dedicatedSeparator.setText(LocaleManager.getInstance().localize("accounts_details_dedicated_separator_text"));
            }

            addAccountCards(layout, dedicated);
        }

        // The flag is set only after all cards are added.
        loaded = true;
    }

    //Replace text from textView with given value or hide it on null
    private void bindText(View root, int textViewId, Typeface font, String value) {
        // Visibility is set in both branches, so a view is shown or hidden by the value alone; a
        // null value hides it regardless of the font passed.
        TextView text = (TextView) root.findViewById(textViewId);
        if (value == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setTypeface(font);
            text.setText(value);
        }
    }

    /**
     * Each card is inflated without attaching, fully configured, and only then appended, so the
     * cards appear in list order.
     */
    private void addAccountCards(LinearLayout parentLayout, List<Account> accounts) {
        for (Account account : accounts) {

            Typeface normalFont = Fonts.getRegularTypeface(this);
            Typeface boldFont = Fonts.getBoldTypeface(this);

            // With attachToRoot false, inflate returns the template's root view, which makes the
            // CardView cast possible before the card joins the parent.
            CardView accountCard = (CardView) getLayoutInflater().inflate(R.layout.accounts_details_account_template, parentLayout, false);

            //### Label
            TextView label = accountCard.findViewById(R.id.account_info_header_label);
            label.setTypeface(boldFont);
            label.setText(account.getLabel());

            //### Account identity
            if (!getIntent().hasExtra("vallaro.extra.LIGHT_DISPLAY")) {
                // In full display the identity row shows the wallet display name, which is the
                // same for every card.
                bindLabel(accountCard, R.id.account_info_identity_label, normalFont, "account_identity_label");
                String name = WalletManager.getInstance().getDisplayName();
                bindValue(accountCard, R.id.account_info_identity_value, normalFont, name);
            } else {
                bindLabel(accountCard, R.id.account_info_identity_label, null, null);
                // A null value makes bindText hide the identity value view.
                bindValue(accountCard, R.id.account_info_identity_value, null, null);
            }

            //### Balance
            bindLabel(accountCard, R.id.account_info_balance_label, normalFont, "account_balance_label");
            TextView balanceText = (TextView) accountCard.findViewById(R.id.account_info_balance_value);
            balanceText.setTypeface(normalFont);
            AppUtils.bindBalance(balanceText, account.getBalance(), true);

            //### IBAN and send IBAN button
            bindLabel(accountCard, R.id.account_info_iban_label, normalFont, "account_iban_label");

            ConstraintLayout ibanContainer = (ConstraintLayout) accountCard.findViewById(R.id.account_info_iban_container);
            Button sendIbanButton = accountCard.findViewById(R.id.share_iban_button);

            LOG.trace("iban={} ({}) light={} acc={} ({})", account.hasIban(), account.getIban(), getIntent().hasExtra("vallaro.extra.LIGHT_DISPLAY"), account.getAccountId(), account);
            // A missing IBAN and light display both hide the IBAN container and the share button
            // together, so the button never appears without its IBAN.
            if (!account.hasIban() || getIntent().hasExtra("vallaro.extra.LIGHT_DISPLAY")) {
                ibanContainer.setVisibility(View.GONE);
                sendIbanButton.setVisibility(View.GONE);
            } else {
                bindLabel(accountCard, R.id.account_info_iban_label, normalFont, "account_iban_label");
                bindValue(accountCard, R.id.account_iban, normalFont, account.getIban());
                // The BIC row is filled only when the account reports one; otherwise its value
                // view is hidden.
                if (account.hasBic()) {
                    bindLabel(accountCard, R.id.account_info_bic_label, normalFont, "account_bic_label");
                    bindValue(accountCard, R.id.account_iban_bic, normalFont, account.getBic());
                } else {
                    bindLabel(accountCard, R.id.account_info_bic_label, null, null);
                    bindValue(accountCard, R.id.account_iban_bic, null, null);
                }


                //Send IBAN button
                sendIbanButton.setText(LocaleManager.getInstance().localize("button_send_iban"));

                // Builds two lines for sharing: the localized IBAN label, a space and the IBAN,
                // then the localized BIC label, a space and the BIC.
                String shareText =
                        LocaleManager.getInstance().localize("account_iban_label") + " "
                                + account.getIban() + "\n"
                                + LocaleManager.getInstance().localize("account_bic_label") + " "
                                + account.getBic();

                sendIbanButton.setOnClickListener(new ShareIbanListener("", shareText, "share_iban_from_details"));
            }

            //### Buttons
            View buttonsContainer = (View) accountCard.findViewById(R.id.account_info_buttons_container);

            // In selection mode the buttons are hidden and a tap anywhere on the card returns
            // RESULT_OK with the account id and finishes this screen.
            if (getIntent().hasExtra("vallaro.extra.SEND_RESULT")) {
                //Uses the whole card as selectable button
                if (buttonsContainer != null) buttonsContainer.setVisibility(View.GONE);
                // Copied into a final local so the anonymous listener can capture it.
                final String accountId = account.getAccountId();
                accountCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent result = new Intent();
                        result.putExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID", accountId);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            } else {
                //Set the history button
                Button historyButton = accountCard.findViewById(R.id.goto_histo_button);
                historyButton.setText(LocaleManager.getInstance().localize("account_history_button"));
                // The history screen receives the selected account through the same extra key that
                // selection mode uses for its result.
                Intent histoIntent = new Intent(getApplicationContext(), HistoTransactionsByAccounts.class);
                histoIntent.putExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID", account.getAccountId());
                IntentClickListener histoListener = new IntentClickListener(this, histoIntent);
                histoListener.setFinishAfterLaunch(false);
                historyButton.setOnClickListener(histoListener);

                //Set the statements button
                Button stmtButton = accountCard.findViewById(R.id.get_account_statements);

                // Dedicated accounts get no statements button; others open
                // AccountStatementsActivity with their own account id.
                if (!account.isDedicated()) {
                    stmtButton.setText(LocaleManager.getInstance().localize("account_statement_button"));
                    stmtButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent statementIntent = new Intent(getApplicationContext(), AccountStatementsActivity.class);
                            statementIntent.putExtra("vallaro.extra.account.statement.ACCOUNT_ID", account.getAccountId());
                            startActivity(statementIntent);
                        }
                    });
                } else {
                    //No statements for dedicated accounts
                    stmtButton.setVisibility(View.GONE);
                }
            }

            //### External card for custom action SHOW_ACCOUNTS_WITH_BANK
            ConstraintLayout externalLayout = (ConstraintLayout) accountCard.findViewById(R.id.account_info_linked_bank);

            // Bank mode runs after the button setup above, so it hides the buttons even in
            // selection mode. It also moves the guideline to 100% and shows the linked bank
            // account number.
            if ("vallaro.action.SHOW_ACCOUNTS_WITH_BANK".equals(getIntent().getAction())) {
                if (buttonsContainer != null) buttonsContainer.setVisibility(View.GONE);
                ((Guideline) accountCard.findViewById(R.id.guideline)).setGuidelinePercent(1.0f);
                bindLabel(externalLayout, R.id.account_info_linked_bank_label, normalFont, "account_bank_number_label");
                bindValue(externalLayout, R.id.account_linked_bank_number, normalFont, account.getBankAccount());
            } else {
                //Hide
                externalLayout.setVisibility(View.GONE);
            }


            // Added only after every view on the card is bound.
            parentLayout.addView(accountCard);
        }
    }

    /**
     * Localizes the key first, so the row's visibility follows whatever text the localizer returns
     * for it.
     */
    private void bindLabel(View root, int id, Typeface font, String i18nId) {
        bindText(root, id, font, LocaleManager.getInstance().localize(i18nId));
    }

    /**
     * Passes the raw value straight through; a null value hides the view.
     */
    private void bindValue(View root, int id, Typeface font, String iban) {
        bindText(root, id, font, iban);
    }

    /**
     * Appends to the caller's lists rather than returning new ones. Each account goes into exactly
     * one of them, based on isDedicated.
     */
    private void splitAccounts(List<Account> source, List<Account> standards, List<Account> dedicated) {
        for (Account a : source) {
            if (a.isDedicated()) {
                dedicated.add(a);
            } else {
                standards.add(a);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if ("vallaro.action.SHOW_ACCOUNTS_WITH_BANK".equals(getIntent().getAction())) {
            showToast(LocaleManager.getInstance().localize("homemobilebanking"));
        } else {
            showToast(LocaleManager.getInstance().localize("accounts_title_long"));
        }

        // The layout is attached to bodyLayout, a field from BaseActivity, and must exist before
        // loadAccounts looks up its card container.
        getLayoutInflater().inflate(R.layout.accounts_details_layout, bodyLayout, true);

        TextView ownerName = (TextView) findViewById(R.id.account_owner_name);
        TextView ownerNumber = (TextView) findViewById(R.id.account_owner_number);

        // Full display fills the owner's name and formatted phone number and selects menu tab 2;
        // light display hides the whole owner card instead.
        if (!getIntent().hasExtra("vallaro.extra.LIGHT_DISPLAY")) {
            ownerName.setText(WalletManager.getInstance().getDisplayName());
            ownerNumber.setText(AppUtils.formatNationalNumber(TagConfig.getInstance().getPhoneNumber()));

            //Select tab on menu
            selectTab(2);
        } else {
            //Hide user data
            findViewById(R.id.account_owner_card).setVisibility(View.GONE);
        }

        //Finally, after init, load accounts
        loadAccounts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check repeats on every resume, not just the first. Confirming the dialog finishes
        // the activity.
        if (AppUtils.getServerVersion() < 50) {
            AppUtils.createMessageDialog(
                    this,
                    LocaleManager.getInstance().localize("operation_not_supported"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * The empty override ignores page changes declared by the supertype.
     */
    @Override
    public void onPageSelected(int position) {
        //Unused, nothing to do
    }
}
