/*
 * Renames or deletes the recipient currently selected in RecipientManager. The number is shown but
 * locked, and the country row is hidden. Save builds an update RecipientSaveTask that carries only
 * the new name. Delete builds a RecipientDeleteTask for the selected index and hands it this
 * screen as its listener: a confirmation runs the task, a cancel drops it, and the end of the task
 * shows a result or goes back. Every exit goes through returnToRecipients, which starts the list
 * and finishes this screen; a non-null snack text makes the list reload.
 */
package fr.vallaro.mwallet.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.RecipientDeleteTask;
import app.recipient.RecipientSaveTask;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Edits the recipient selected in the recipient list (EDIT action): rename it, or delete it. The
 * number is shown but cannot be changed.
 */
public class SettingManageSingleRecipient extends BaseActivity implements RecipientSaveTask.SaveListener, RecipientDeleteTask.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(SettingManageSingleRecipient.class);

    private RecipientManager.Recipient recipient;
    private EditText nameField;
    /**
     * Kept so that onSaveFailed can read the error message of the task that failed.
     */
    private RecipientSaveTask saveTask;
    /**
     * Set when delete is pressed and cleared on cancel; the delete callbacks act on it.
     */
    private RecipientDeleteTask deleteTask;

    /**
     * Back to the recipient list, which finished itself when it opened this screen; reloaded when
     * a change was made.
     */
    private void returnToRecipients(String snackText) {
        // A list screen is started on every call. With a snack text it gets REFETCH and the text;
        // with null it gets a bare intent and does not reload.
        Intent intent = new Intent(getApplicationContext(), SettingManageRecipients.class);
        if (snackText != null) {
            intent.setAction("vallaro.intent.recipient.action.REFETCH");
            intent.putExtra("vallaro.intent.recipient.extra.SNACKTEXT", snackText);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipient = RecipientManager.getInstance().getSelectedRecipient();
        // The selection is lost when the app restarted on this screen
        if (recipient == null) {
            // Nothing is inflated; the user is sent straight back to the list.
            returnToRecipients(null);
            return;
        }
        showToast(LocaleManager.getInstance().localize("setting_recipient_edit_title"));

        getLayoutInflater().inflate(R.layout.setting_add_modify_recipients, bodyLayout);

        TextView header = (TextView) findViewById(R.id.setting_add_choice_header_text);
        header.setTypeface(Fonts.getRegularTypeface(this));
        header.setText(LocaleManager.getInstance().localize("recipient_details_rename"));

        nameField = (EditText) findViewById(R.id.recipient_name_editable);
        nameField.setHint(LocaleManager.getInstance().localize("recipient_name_label"));
        nameField.setText(recipient.getName());
        nameField.setOnEditorActionListener(getEditorActionListener());

        // The number cannot change, so choosing a country serves no purpose here.
        findViewById(R.id.recipient_country_title).setVisibility(View.GONE);
        findViewById(R.id.recipient_country_spinner).setVisibility(View.GONE);

        EditText phoneField = (EditText) findViewById(R.id.recipient_phone_editable);
        phoneField.setText(recipient.getFormattedPhone());
        // The formatted number is shown for reference only; it is never read back when saving.
        phoneField.setEnabled(false);

        Button saveButton = (Button) findViewById(R.id.recipient_save_button);
        saveButton.setText(LocaleManager.getInstance().localize("button_save"));
        ViewCompat.setBackgroundTintList(saveButton, ColorStateLists.primaryEnabledColors());
        saveButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageSelected(0);
            }
        });

        Button deleteButton = (Button) findViewById(R.id.recipient_delete_button);
        deleteButton.setText(LocaleManager.getInstance().localize("button_delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an index below 0 the button does nothing and no task is created.
                int index = RecipientManager.getInstance().getSelectedRecipientIndex();
                if (index >= 0) {
                    deleteTask = new RecipientDeleteTask(new ProgressDialog(SettingManageSingleRecipient.this), SettingManageSingleRecipient.this);
                    // The task takes an array of indices; a single delete passes one entry.
                    deleteTask.setIndices(new int[]{index});
                    deleteTask.showConfirmation(SettingManageSingleRecipient.this);
                }
            }
        });
    }

    /**
     * The save button and the Done key of the name field: renames the recipient.
     */
    @Override
    public void onPageSelected(int position) {
        String nickname = nameField.getText().toString().trim();
        if (nickname.isEmpty()) {
            nameField.setError(LocaleManager.getInstance().localize("setting_recipient_add_error_name_label"));
            return;
        }
        saveTask = new RecipientSaveTask(new ProgressDialog(this), RecipientSaveTask.SaveType.RECIPIENT_SAVE_UPDATE, this);
        saveTask.setRecipient(recipient);
        // Number and country are passed as null; the name is the only value this form provides.
        saveTask.setData(nickname, null, null);
        saveTask.execute();
    }

    @Override
    public void onSaveSucceeded() {
        returnToRecipients(LocaleManager.getInstance().localize("setting_recipient_save_success_toast"));
    }

    @Override
    public void onSaveFailed() {
        String message = saveTask.buildErrorMessage();
        AppUtils.createLoggedMessageDialog(this,
                message != null ? message : LocaleManager.getInstance().localize("server_error_message"),
                null, "SettingManageSingleRecipientWarning").show();
    }

    @Override
    public void onOtpRequired(int otpLength) {
        // A rename never asks for a code; the rename is done.
        LOG.warn("Unexpected OTP request for a rename ({} digits)", otpLength);
        // The request is treated as a successful rename, so the list reloads and shows the success
        // text.
        onSaveSucceeded();
    }

    @Override
    public void onDeletionConfirmed() {
        // The null check keeps a confirmation from running after a cancel has already cleared the
        // task.
        if (deleteTask != null) {
            deleteTask.execute();
        }
    }

    @Override
    public void onDeletionCancelled() {
        // Dropping the task means a later press on delete builds a new one.
        deleteTask = null;
    }

    @Override
    public void onDeletionFinished(int[] selection, int[] failure) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnToRecipients(null);
            }
        };
        // When showResultDialog returns false, the list reloads at once with the singular success
        // text. Otherwise the return waits for the dialog's button, and the list opens without
        // reloading.
        if (!deleteTask.showResultDialog(new AlertDialog.Builder(this), listener, selection, failure)) {
            returnToRecipients(LocaleManager.getInstance().localize("setting_recipient_delete_success_toast_singular"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns without reload, since nothing was changed.
        returnToRecipients(null);
    }
}
