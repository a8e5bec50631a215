/*
 * Turns a click into a confirmation dialog. Only the Yes button builds a cancel operation for the
 * stored session, attaches the stored listener and starts its request. If the request cannot be
 * created, the failure is logged, sent to analytics with its stack trace, and shown to the user as
 * a localized error dialog.
 */
package fr.vallaro.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.AppUtils;

import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.transfer.AtoCCancelOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelTransactionClickListener implements View.OnClickListener {
	private static final Logger LOG = LoggerFactory.getLogger(CancelTransactionClickListener.class);
	private RecipientManager.ContactInfo session;
	private Operation.Listener transaction;
	
	public CancelTransactionClickListener(RecipientManager.ContactInfo session, Operation.Listener transaction) {
		this.session = session;
		this.transaction = transaction;
	}
	
	@Override
	public void onClick(final View v) {
		AlertDialog dialog = new AlertDialog.Builder(v.getContext())
				.setMessage(LocaleManager.getInstance().localize("dialog_trx_cancel_confirmation_message"))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new operation is built on each confirmation, from the session given to
						// the constructor.
						Operation task = new AtoCCancelOperation(session);
						// The listener is attached before the request is created and started, so
						// it is in place while the operation runs.
						task.setListener(transaction);
						try {
							task.createRequest(v.getContext()).start(true);
						} catch (OperationException e) {
							LOG.warn("Failed to create AtoC cancel task: ", e);
							AppUtils.AnalyticsHelper.getInstance(v.getContext()).logEventWithStackTrace("AtoCCancelWarning", e);
							AppUtils.createMessageDialog(v.getContext(), LocaleManager.getInstance().localize("local_error_message"), null).show();
						}
					}
				}).create();
		dialog.show();
	}
}
