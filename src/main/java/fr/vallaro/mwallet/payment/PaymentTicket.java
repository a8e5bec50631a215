/*
 * Shows the payment ticket through TicketActivity, with a localized title and a back button that
 * opens Home.
 */
package fr.vallaro.mwallet.payment;

import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.TicketActivity;
import fr.vallaro.ui.listener.IntentClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentTicket extends TicketActivity {

    private static Logger logger = LoggerFactory.getLogger(PaymentTicket.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToast(LocaleManager.getInstance().localize("paymenttickettitle"));

        // Payment, PaymentConfirm and PaymentPasscode send each valid result here, and Home is the
        // next screen offered.
        final Intent nextIntent = new Intent(getApplicationContext(), Home.class);
        addGenericButton(LocaleManager.getInstance().localize("button_back"),
            new IntentClickListener(this, nextIntent));
    }
}
