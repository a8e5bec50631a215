/*
 * Fills a list view with the recipients held by the RecipientManager singleton, reading that list
 * again on every call so the adapter keeps no copy of its own. getView reuses a recycled
 * RecipientView when the list passes one in, otherwise builds a new one that spans the row width,
 * then fills in the name, the formatted phone and the enabled state.
 */
package fr.vallaro.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import fr.vallaro.ui.items.RecipientView;

import app.config.RecipientManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipientAdapter extends BaseAdapter {

    private static Logger logger = LoggerFactory.getLogger(RecipientAdapter.class);

    // When set, only preferred recipients are enabled
    private boolean restricted = false;

    @Override
    public int getCount() {
        return RecipientManager.getInstance().getRecipients().size();
    }

    @Override
    public Object getItem(int position) {
        return RecipientManager.getInstance().getRecipients().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the current recipient to bind view with
        int offset = position % RecipientManager.getInstance().getRecipients().size();
        // The modulo keeps the index inside the list; with five recipients, position 3 gives
        // offset 3, because the list only asks for positions below the size that getCount reports.
        final RecipientManager.Recipient recipient = (RecipientManager.Recipient)RecipientManager.getInstance().getRecipients().get(offset);

        RecipientView view;
        if (convertView == null) {
            // Create root view
            view = new RecipientView(parent.getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        else {
            // The cast holds because this adapter only ever creates RecipientView rows.
            view = (fr.vallaro.ui.items.RecipientView)convertView;
        }

        // Bind
        view.setRecipientName(recipient.getName());
        view.setRecipientPhone(recipient.getFormattedPhone());
        // Enabled state is set on every bind, so a recycled row never keeps the state of the
        // recipient it showed before.
        view.setEnabled(!restricted || recipient.isPreferred());

        return view;
    }
}
