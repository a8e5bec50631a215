/*
 * Shows the closing ticket screen of a code transaction, with a title toast and a back button that
 * opens Home. It then clears TransactionState so the finished transaction's values are not carried
 * into the next one.
 */
package fr.vallaro.mwallet.trxcode;

import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;
import app.config.TransactionState;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.TicketActivity;
import fr.vallaro.ui.listener.IntentClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeTicket extends TicketActivity {

    private static Logger log = LoggerFactory.getLogger(CodeTicket.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("codetickettitle"));
        addGenericButton(LocaleManager.getInstance().localize("button_back"), new IntentClickListener(this, new Intent(getApplicationContext(), Home.class)));
        TransactionState.clear();
    }

}
