/*
 * Ticket screen for mobile banking: after TicketActivity's own setup, it shows a localized toast
 * and adds a back button whose listener opens the Home activity.
 */
package fr.vallaro.mwallet.mobilebanking;

import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.TicketActivity;
import fr.vallaro.ui.listener.IntentClickListener;

public class MobileBankingTicket extends TicketActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("homemobilebanking"));
        addGenericButton(LocaleManager.getInstance().localize("button_back"),new IntentClickListener(this, new Intent(getApplicationContext(),Home.class)));
    }
}
