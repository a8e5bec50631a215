/*
 * Screen that lists the user's recipients and lets them open, add or bulk-delete them. The list
 * lives in the RecipientManager singleton: fetchRecipients clears it and sends a GET through
 * RequestTask, onResponse refills it from the JSON answer, and RecipientAdapter displays it after
 * notifyDataSetChanged. The ListView's choice mode is the screen's mode flag: single mode opens a
 * recipient on tap and makes the floating button an add button, while multiple mode, entered by
 * long press, turns that button into delete. Deletion runs through RecipientDeleteTask:
 * confirmation, execution, result, then a forced refetch. Leaving for an edit or add screen always
 * finishes this activity.
 */
package fr.vallaro.mwallet.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.recipient.ApiResponseParser;
import app.recipient.RecipientDeleteTask;
import app.recipient.http.RequestTask;
import app.recipient.http.Request;
import app.recipient.http.Response;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.Warning;
import fr.vallaro.ui.RecipientAdapter;
import fr.vallaro.ui.util.ColorStateLists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * In this screen, we are able to manage recipients
 */

public class SettingManageRecipients extends BaseActivity implements RequestTask.Listener, RecipientDeleteTask.Listener {

    private final static org.slf4j.Logger LOG6 = LoggerFactory.getLogger(SettingManageRecipients.class);

    private FloatingActionButton addButton;
    private ProgressDialog progressDialog;
    private ListView recipientsListView;
    private RecipientAdapter adapter;

    /**
     * Set only when the delete button is pressed in multiple mode, and dropped on cancel;
     * onDeletionFinished calls it without a null check, so it must still be set when the task
     * reports back.
     */
    private RecipientDeleteTask deleteTask = null;

    /**
     * Fetches when forced, or when the cached list is both stale and empty. For example, with
     * forcefetch false, a stale list holding 3 recipients is kept, while a stale empty list is
     * fetched.
     */
    private void fetchRecipients(boolean forcefetch) {
        if ((RecipientManager.getInstance().isStale() && RecipientManager.getInstance().getRecipients().isEmpty()) || forcefetch) {
            // The list is emptied before the request, so the adapter is told at once and multiple
            // mode is left; checked positions would otherwise point at rows that no longer exist.
            RecipientManager.getInstance().clearAll();

            // Refreshing the list and exit multi select mode
            adapter.notifyDataSetChanged();
            enterSingleSelectMode();
            // Construct the webservice request
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(LocaleManager.getInstance().localize("recipients_fetch_dialog_message"));
            // The dialog cannot be dismissed and has no progress value; it is handed to
            // RequestTask, which owns it for the duration of the request.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            final Request req = Request.create("GET");
            req.setUrl("/spad/spadclientgetrecipients.php");
            req.addDefaults();
            req.addParam("privatekey", TagConfig.getInstance().getPrivateKey());
            // When no country codes are cached, the request also asks for supported countries,
            // which onResponse passes to ApiResponseParser.parseCountries.
            if (TagConfig.getInstance().getCountryCodes().isEmpty()) {
                // ask for countries if not already available
                req.addParam("addsupported", "1");
            }
            // This activity is the listener, so the answer comes back through onResponse and
            // onProgress.
            new RequestTask(progressDialog, this).execute(req);
        }
    }

    protected void onCreate(Bundle params) {
        super.onCreate(params);

        showToast(LocaleManager.getInstance().localize("setting_manage_recipients_title"));

        getLayoutInflater().inflate(R.layout.setting_manage_recipients_layout, bodyLayout);


        recipientsListView = (ListView) findViewById(R.id.recipients_list_view);
        addButton = (FloatingActionButton) findViewById(R.id.recipient_add_new_button);
        addButton.setClickable(true);
        // In multiple mode the button deletes the checked rows; otherwise it opens the
        // new-recipient path by calling onPageSelected with -1.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LOG6.trace("Clicked the action button");
                // If we were in multi-choice mode, we must be in delete mode
                if (recipientsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    // We were in multi-choice mode, deleting selected recipients
                    SparseBooleanArray tmp = recipientsListView.getCheckedItemPositions();
                    // getCheckedItemPositions can keep entries whose value is false for rows that
                    // were unchecked, so only true values are kept. For example, {1:true, 3:false,
                    // 4:true} gives [1, 4].
                    List<Integer> selection = new ArrayList<>();
                    for (int i = 0; i < tmp.size(); i++) {
                        int key = tmp.keyAt(i);
                        if (tmp.get(key)) {
                            selection.add(key);
                        }
                    }
                    LOG6.trace("Selected recipients: {} -> {}", tmp, selection);
                    int[] indices = new int[selection.size()];
                    int pos = 0;
                    for (Integer index : selection) {
                        indices[pos] = index;
                        pos++;
                    }
                    // Only confirmation is requested here; the task runs later from
                    // onDeletionConfirmed, or is dropped in onDeletionCancelled.
                    deleteTask = new RecipientDeleteTask(new ProgressDialog(SettingManageRecipients.this), SettingManageRecipients.this);
                    deleteTask.setIndices(indices);
                    deleteTask.showConfirmation(SettingManageRecipients.this);
                } else {
                    // Not in multi-choice mode, we must be in create mode
                    // Thereby we trigger the selection of the "new recipient"
                    SettingManageRecipients.this.onPageSelected(-1);
                }
            }
        });
        addButton.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
        addButton.setBackgroundTintList(ColorStateLists.primaryEnabledColors());

        adapter = new RecipientAdapter();

        recipientsListView.setAdapter(adapter);

        // Single press
        recipientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // In multiple mode the ListView has already toggled the row's check state before this
            // listener runs, so the listener only has to see whether any checked row remains.
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LOG6.trace("Item clicked: {} - {}", i, view);
                if (recipientsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    LOG6.trace("Changed selection - {}", recipientsListView.isItemChecked(i) ? "added" : "removed");
                    // Are there any selected entry ?
                    int index = recipientsListView.getCheckedItemPositions().indexOfValue(true);
                    // indexOfValue returns a negative index when no entry is true, for example
                    // after the last checked row is unchecked.
                    if (index < 0) {
                        // No more selected entry, back to normal mode
                        LOG6.trace("No more entry selected - return to SINGLE mode");
                        enterSingleSelectMode();
                    }
                } else {
                    // Not in multi-choice mode, open the clicked recipient
                    SettingManageRecipients.this.onPageSelected(i);
                }
            }
        });
        // Long press
        recipientsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press toggles between the two modes, and returning true consumes the event so
            // no ordinary click follows it.
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (recipientsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    enterSingleSelectMode();
                } else {
                    enterMultiSelectMode(i);
                }
                return true;
            }
        });
    }

    /**
     * The icon and tint are swapped inside onHidden, so the button visibly hides, changes, then
     * reappears: add icon with primary tint in single mode, delete icon with default tint in
     * multiple mode.
     */
    private void updateAddButtonAppearance() {
        if (recipientsListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                    fab.setBackgroundTintList(ColorStateLists.primaryEnabledColors());
                    fab.show();
                }
            });
        } else {
            addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
                    fab.setBackgroundTintList(ColorStateLists.defaultColorList());
                    fab.show();
                }
            });
        }
    }

    private void enterMultiSelectMode(int position) {
        recipientsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A negative position enters multiple mode without checking any row.
        if (position >= 0) {
            recipientsListView.setItemChecked(position, true);
        }
        updateAddButtonAppearance();
        LOG6.trace("Switched to MULTIPLE");
    }

    /**
     * clearChoices drops every checked position, and requestLayout makes the rows redraw without
     * their checked look.
     */
    private void enterSingleSelectMode() {
        recipientsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        recipientsListView.clearChoices();
        recipientsListView.requestLayout();
        updateAddButtonAppearance();
        LOG6.trace("Switched to SINGLE");
    }

    /**
     * The selection is cleared on each resume, so onPageSelected starts fresh. A refetch is forced
     * only when the launching intent carries the REFETCH action; otherwise fetchRecipients applies
     * its stale-and-empty rule.
     */
    protected void onResume() {
        super.onResume();
        RecipientManager.getInstance().clearSelection();

        fetchRecipients("vallaro.intent.recipient.action.REFETCH".equals(getIntent().getAction()));

        if (getIntent().hasExtra("vallaro.intent.recipient.extra.SNACKTEXT")) {
            String message = getIntent().getStringExtra("vallaro.intent.recipient.extra.SNACKTEXT");
            Snackbar.make(
                    bodyLayout.findViewById(R.id.setting_manage_recipients_layout),
                    message,
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * warnIntent is built in advance but launched only if a warning message was put on it. There
     * are four outcomes: an OK answer with recipients fills the list; an OK answer with an empty
     * array redirects to the add-recipient choice screen; a non-OK result shows the server's
     * message; and any JSONException shows the localized server error.
     */
    @Override
    public void onResponse(Response response) {
        String recString = response.getContentAsString();
        JSONArray recipientsJson;
        Intent warnIntent = new Intent(this, Warning.class);
        Intent addRecipientsIntent = null;
        warnIntent.putExtra("vallaro.extra.warning.next_target", Home.class);
        try {
            JSONObject apiAnswer = new JSONObject(recString);
            // An OK result without a data key, or with data lacking a recipients array, ends up in
            // the catch block through the JSON getters.
            if ("OK".equalsIgnoreCase(apiAnswer.getString("result")) && apiAnswer.has("data")) {
                recipientsJson = apiAnswer.getJSONObject("data").getJSONArray("recipients");
                if (recipientsJson.length() > 0) {
                    for (int i = 0; i < recipientsJson.length(); i++) {
                        JSONObject json = recipientsJson.getJSONObject(i);
                        // The available field is an integer, and any non-zero value counts as
                        // true.
                        RecipientManager.getInstance().addRecipient(
                                json.getString("name"),
                                json.getString("number"),
                                0 != json.getInt("available")
                        );
                    }
                    LOG6.debug("Recipients: {}", RecipientManager.getInstance().getRecipients().size());
                    // The timestamp is updated only when at least one recipient arrived, so an
                    // empty answer leaves the cache as it was.
                    RecipientManager.getInstance().updateTimestamp();
                } else {
                    addRecipientsIntent = new Intent(getApplicationContext(), SettingAddRecipientChoice.class);
                    addRecipientsIntent.putExtra("vallaro.intent.recipient.extra.NO_RECIPIENTS", true);
                }
                // Countries are parsed before any redirect, so they are stored even when the list
                // is empty; if parsing throws, the redirect is skipped and the warning path runs
                // instead.
                ApiResponseParser.parseCountries(apiAnswer.getJSONObject("data"));
                if (addRecipientsIntent != null) {
                    startActivity(addRecipientsIntent);
                    finish();
                }
            } else {
                warnIntent.putExtra("vallaro.extra.warning.message", apiAnswer.getString("message"));
            }
        } catch (JSONException e) {
            LOG6.error("Recipients list request's response was unreadable: ", e);
            warnIntent.putExtra("vallaro.extra.warning.message", LocaleManager.getInstance().localize("server_error"));
        }

        // Each path either leaves for the warning screen or refreshes the list with the new
        // RecipientManager contents; after the empty-list redirect the activity is already
        // finishing.
        if (warnIntent.hasExtra("vallaro.extra.warning.message")) {
            startActivity(warnIntent);
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onProgress(long size, long readbytes) {
        LOG6.trace("{}/{} transferred", readbytes, size);
    }

    public void onDeletionConfirmed() {
        if (deleteTask != null) {
            deleteTask.execute();
        }
    }

    @Override
    public void onDeletionCancelled() {
        deleteTask = null;
    }

    @Override
    public void onDeletionFinished(int[] deletedIndices, int[] failedIndices) {

        // Used if the task shows a result dialog: dismissing it forces a refetch, so the list
        // reflects what the server actually deleted.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                fetchRecipients(true);
            }
        };


        // When showResultDialog returns false, the refetch happens at once, with a snackbar whose
        // wording depends on the count. For example, 2 deleted gives the plural text, while 1 or 0
        // gives the singular text.
        if (!deleteTask.showResultDialog(new AlertDialog.Builder(this), listener, deletedIndices, failedIndices)) {
            fetchRecipients(true);
            String message = deletedIndices.length > 1
                    ? LocaleManager.getInstance().localize("setting_recipient_delete_success_toast")
                    : LocaleManager.getInstance().localize("setting_recipient_delete_success_toast_singular");
            Snackbar.make(
                    bodyLayout.findViewById(R.id.setting_manage_recipients_layout),
                    message,
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A null result leads to the add-recipient choice screen with the NEW action, and a
        // recipient leads to the single-recipient screen with the EDIT action.
        RecipientManager.Recipient r = RecipientManager.getInstance().selectRecipient(position);

        Intent intent = new Intent();
        if (null != r) {
            intent.setClass(this, SettingManageSingleRecipient.class);
            LOG6.debug("Go to edit screen - {}", r.getName());
            intent.setAction("vallaro.intent.recipient.action.EDIT");
        } else {
            intent.setClass(this, SettingAddRecipientChoice.class);
            LOG6.debug("Go to edit screen - NEW");
            intent.setAction("vallaro.intent.recipient.action.NEW");
        }

        // The target screen finds the chosen recipient through RecipientManager's selection, since
        // the intent carries only an action.
        startActivity(intent);
        finish();
    }
}
