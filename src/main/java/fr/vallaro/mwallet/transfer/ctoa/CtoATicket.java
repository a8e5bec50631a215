/*
 * Ticket screen reached from CtoACode with the ticket text in the data extra. It sets the
 * localized title and adds a back button that opens Home.
 */
package fr.vallaro.mwallet.transfer.ctoa;

import android.content.Intent;
import android.os.Bundle;

import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.TicketActivity;
import fr.vallaro.ui.listener.IntentClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtoATicket extends TicketActivity {

	private static Logger logger = LoggerFactory.getLogger(CtoATicket.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.showToast(LocaleManager.getInstance().localize("ctoatickettitle"));

		super.addGenericButton(LocaleManager.getInstance().localize("button_back"), new IntentClickListener(this, new Intent(getApplicationContext(), Home.class)));
	}
}
