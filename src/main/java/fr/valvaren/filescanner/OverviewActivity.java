package fr.valvaren.filescanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fr.valvaren.filescanner.core.DocumentManager;
import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.core.ScanSession;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.document.DocumentTemplate;
import fr.valvaren.filescanner.documents.DocumentsListFragment;
import fr.valvaren.filescanner.documents.TemplatesListFragment;
import fr.valvaren.filescanner.imaging.AnalyticsHelper;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.imaging.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main activity of the file scanner, shows the documents scanned during the session and a
 * bottom sheet UI (see {@link #bottomSheetView}) which allows to select the next document to scan.
 */
public class OverviewActivity extends AppCompatActivity implements OverviewListener {

    /**
     * Reference to the bottom sheet responsible for displaying the list of templates available to
     * be scanned given the current file scanner configuration.
     */
    private View bottomSheetView = null;

    /**
     * Callback called whenever a bottom sheet state changes, this way it is possible to be notified
     * and update the current page title for instance.
     */
    private SheetStateListener sheetCallback = null;

    /**
     * Shorthand used to determine if the current scanning session only allows a single document.
     *
     * @return true when the maximum number of documents is 1, false otherwise
     * @see ScanSession
     */
    private boolean isSessionFinished() {
        // The max-documents extra defaults to -1 when absent, so only an explicit limit of 1 makes
        // this true. It tests the session's capacity, not how many documents were captured.
        return ScanSession.getInstance().getMaxDocuments() == 1;
    }

    /**
     * Displays a message asking the user to confirm if he really wants to cancel the current
     * scanning session.
     */
    private void showCancelConfirmation() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(OverviewActivity.this);
        builder.setMessage(
                LocaleManager.getInstance()
                        .getString("dialog_message_session_cancel_confirmation"));

        final DialogInterface.OnClickListener onYesHandler =
                new DialogInterface.OnClickListener() {
                    /**
                     * Callback for when clicking 'Yes' after a cancellation was requested. Will
                     * terminate the current scanning session related activity.
                     * @param dialog the dialog that received the click
                     * @param which the button that was clicked
                     */
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finishWithCode(Activity.RESULT_CANCELED);
                    }
                };

        builder.setPositiveButton(LocaleManager.getInstance().getLocalizedString("yes"), onYesHandler);
        builder.setNegativeButton(LocaleManager.getInstance().getLocalizedString("no"), null);
        builder.show();
    }

    /**
     * Displays a message asking the user to confirm the end of the current scanning session.
     */
    private void showEndConfirmation() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(OverviewActivity.this);
        builder.setMessage(
                LocaleManager.getInstance()
                        .getString("dialog_message_session_end_confirmation"));

        final DialogInterface.OnClickListener onYesHandler =
                new DialogInterface.OnClickListener() {
                    /**
                     * Callback for when clicking 'Yes' after an end was requested. Will terminate
                     * the current scanning session related activity, by first preparing the output
                     * intent which will be passed to the main application activity.
                     * @param dialog the dialog that received the click
                     * @param which the button that was clicked
                     */
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Confirming the end with nothing captured reports a cancellation, so the
                        // host never receives an OK result with no document extras.
                        if (ScanSession.getInstance().getDocuments().isEmpty()) {
                            // no document captured, cancel flow
                            finishWithCode(Activity.RESULT_CANCELED);
                        } else {
                            // notify host activity that session has ended with no issues
                            finishWithIntent(Activity.RESULT_OK, buildResultIntent());
                        }
                    }
                };

        builder.setPositiveButton(LocaleManager.getInstance().getLocalizedString("yes"), onYesHandler);
        builder.setNegativeButton(LocaleManager.getInstance().getLocalizedString("no"), null);
        builder.show();
    }

    /**
     * Prepares the result intent to be sent back to the main application activity. This will
     * serialize all the available documents into this intent, keyed by document id.
     *
     * @return the intent with all the data that should be sent back to the main application
     */
    private Intent buildResultIntent() {
        final Intent intent = new Intent();

        // Each document is stored as a JSON string extra keyed by its id. Two documents with the
        // same id would leave only the last one.
        for (final Document document : ScanSession.getInstance().getDocuments()) {
            try {
                // A document that fails serialization is logged and left out. The remaining
                // documents are still returned, and the result code chosen by the caller is
                // unchanged.
                intent.putExtra(document.getDocumentId(), document.toJson().toString());
            } catch (final IllegalStateException e) {
                Log.e(
                        "OverviewActivity",
                        "Failed to serialize document '"
                                + document.getDocumentId()
                                + "': "
                                + Log.getStackTraceString(e));
            }
        }

        return intent;
    }

    /**
     * Method used to read the specific capture settings which were passed as an intent argument to
     * the current activity.<br/>
     * This method currently supports up to 3 settings:
     *
     * <ul>
     *   <li>Maximum preview resolution on screen, in pixels.
     *   <li>Maximum picture resolution, in pixels.
     *   <li>Whether selfie can be done using back-facing camera (instead of forcing front camera)
     * </ul>
     * <p>The values of these settings are then stored in {@link
     * fr.valvaren.filescanner.imaging.ScanSession}.
     */
    private void readCaptureSettings() {
        // Each setting is applied only when its extra is present, so values from an earlier
        // session stay in place otherwise. If the extra is not an int, -1 is stored, and
        // PageScanActivity passes only positive limits to the camera.
        if (getIntent().hasExtra("intent.extra.filescanning.MAX_PREVIEW_RESOLUTION")) {
            // The preview limit is stored through the target-height accessors.
            fr.valvaren.filescanner.imaging.ScanSession.setTargetHeight(
                    getIntent()
                            .getIntExtra("intent.extra.filescanning.MAX_PREVIEW_RESOLUTION", -1));
            Log.i(
                    "OverviewActivity",
                    "Preview max resolution set to: "
                            + fr.valvaren.filescanner.imaging.ScanSession.getTargetHeight());
        }

        if (getIntent().hasExtra("intent.extra.filescanning.MAX_PICTURE_RESOLUTION")) {
            // The picture limit is stored through the target-width accessors.
            fr.valvaren.filescanner.imaging.ScanSession.setTargetWidth(
                    getIntent()
                            .getIntExtra("intent.extra.filescanning.MAX_PICTURE_RESOLUTION", -1));
            Log.i(
                    "OverviewActivity",
                    "Picture max resolution set to: "
                            + fr.valvaren.filescanner.imaging.ScanSession.getTargetWidth());
        }

        if (getIntent().hasExtra("intent.extra.filescanning.SELFIE_BACK_CAMERA")) {
            fr.valvaren.filescanner.imaging.ScanSession.setEnabled(
                    getIntent()
                            .getBooleanExtra("intent.extra.filescanning.SELFIE_BACK_CAMERA", false));
            Log.i(
                    "OverviewActivity",
                    "Selfie with back camera: "
                            + fr.valvaren.filescanner.imaging.ScanSession.isEnabled());
        }
    }

    /**
     * Loads the intent data passed from the main application activity. It will load the current
     * session settings and parameters, such as the maximum number of authorized documents, the
     * available templates, the localization and the capture settings.
     */
    private void loadIntentConfig() {
        // With no count extra this stores -1, which isSessionFinished treats as a multi-document
        // session.
        ScanSession.getInstance()
                .setMaxDocuments(
                        getIntent()
                                .getIntExtra("intent.extra.filescanning.MAX_DOC_COUNT", -1));

        // Templates load before localization, and all config loads before onCreate builds the
        // layout and calls updateTitle, which reads LocaleManager strings.
        loadTemplates();
        loadLocalization();
        readCaptureSettings();
    }

    /**
     * Load all the templates provided as an intent argument to the current activity, i.e. all the
     * available document types which can be scanned during this session.
     */
    private void loadTemplates() {
        if (getIntent().hasExtra("intent.extra.filescanning.DOC_TEMPLATES")) {
            try {
                final JSONArray array =
                        new JSONArray(
                                getIntent()
                                        .getStringExtra(
                                                "intent.extra.filescanning.DOC_TEMPLATES"));
                // Templates are added one at a time. A parse error partway through the array is
                // caught below.
                for (int i = 0; i < array.length(); i++) {
                    DocumentManager.getInstance().addDocumentFromJson(array.getJSONObject(i));
                }
            } catch (final JSONException | IllegalArgumentException e) {
                // Clearing discards the templates added before the failure, so no partial list
                // survives. onResume then finds no templates and shows the template error.
                DocumentManager.clearAll();
                Log.e(
                        "OverviewActivity",
                        "Invalid template format: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Load the localization dictionary provided as intent arguments, and initializes the
     * {@link LocaleManager} with it.
     */
    private void loadLocalization() {
        Map<String, String> dictionary = null;

        if (getIntent().hasExtra("intent.extra.filescanning.localization.DICTIONARY_KEYS")) {
            final List<String> keys =
                    getIntent()
                            .getStringArrayListExtra("intent.extra.filescanning.localization.DICTIONARY_KEYS");
            final List<String> values =
                    getIntent()
                            .getStringArrayListExtra(
                                    "intent.extra.filescanning.localization.DICTIONARY_VALUES");
            Log.i(
                    "OverviewActivity",
                    "Localization values: "
                            + keys.size()
                            + " keys and "
                            + values.size()
                            + " values");

            // If either list is empty, the dictionary stays null and LocaleManager is initialized
            // with null.
            if (!keys.isEmpty() && !values.isEmpty()) {
                dictionary = new HashMap<>();
                // Pairs are matched by index and stop at the shorter list. For example, 5 keys and
                // 3 values give 3 entries. A repeated key keeps its last value.
                for (int i = 0; i < keys.size() && i < values.size(); i++) {
                    Log.d(
                            "OverviewActivity",
                            "Localization k=" + keys.get(i) + " v=" + values.get(i));
                    dictionary.put(keys.get(i), values.get(i));
                }
            }
        }

        // This always runs, even when no dictionary extra was passed.
        LocaleManager.init(getApplicationContext(), dictionary);
    }

    /**
     * Assigns a result code to the current activity, and calls the {@link #finish()} method. It also
     * uses no associated intent, so no extra result data will be transmitted.
     *
     * @param resultCode result code to use as activity result code
     */
    private void finishWithCode(final int resultCode) {
        setResult(resultCode, null);
        finish();
    }

    /**
     * Assigns a result code to the current activity, and calls the {@link #finish()} method. An
     * intent is also be used, so extra result data will be transmitted.
     *
     * @param resultCode result code to use as activity result code
     * @param resultIntent associated intent to transmit
     */
    private void finishWithIntent(final int resultCode, final Intent resultIntent) {
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Sets the current activity title header, which is displayed in the action bar at the top of
     * the screen, depending on whether the bottom sheet is hidden or expanded.
     */
    private void updateTitle() {
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // Any state other than 5 or 3 leaves the title as it was.
            final int state = BottomSheetBehavior.from(bottomSheetView).getState();
            // 5: sheet hidden, 3: sheet expanded
            if (state == 5) {
                actionbar.setTitle(
                        LocaleManager.getInstance().getString("title_documents_list"));
            } else if (state == 3) {
                actionbar.setTitle(
                        LocaleManager.getInstance().getString("title_templates_list"));
            }
        }
    }

    /**
     * Shows a dialog containing an error message, and upon clicking OK will finish this activity and
     * return a cancellation code to the main application.
     *
     * @param errorMessage the error message that should be displayed in this error dialog
     */
    private void showErrorAndExit(final String errorMessage) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(OverviewActivity.this);
        builder.setMessage(errorMessage);
        // Passing false to the builder call on the next line goes with an error dialog whose only
        // way out is OK, which finishes the activity.
        builder.setCancelable(false);

        final DialogInterface.OnClickListener onOkHandler =
                new DialogInterface.OnClickListener() {
                    /**
                     * Callback for when clicking 'OK' after an error occurred. Will simply end the
                     * session, and tell the main application that it has been canceled.
                     * @param dialog the dialog that received the click
                     * @param which the button that was clicked
                     */
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // No result intent is set here, so the host gets a cancellation with no
                        // data.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                };

        builder.setNeutralButton(LocaleManager.getInstance().getLocalizedString("ok"), onOkHandler);
        builder.show();
    }

    /**
     * Called when a document is discarded from the scanned documents. It will remove the document
     * from the current {@link ScanSession}.
     *
     * @param doc the document to discard
     */
    public void discardDocument(final Document doc) {
        ScanSession.getInstance().removeDocument(doc);
    }

    /**
     * Called when a document has been updated. Pops the fragment back stack and refreshes the
     * options menu.
     *
     * @param doc the document which was just updated
     */
    public void onDocumentUpdated(final Document doc) {
        getSupportFragmentManager()
                .popBackStack();
        // The menu only exists once the session has a document, so it is recomputed after an
        // update.
        invalidateOptionsMenu();
    }

    /**
     * Callback requested from the {@link OverviewListener} interface. It is called when the user
     * requests the scan of a new document.<br/>
     * If there is a single template it will automatically call the {@link
     * #onTemplateSelected(DocumentTemplate)} method. If there are more templates to be chosen
     * from, it will expand the bottom sheet listing them.
     */
    @Override
    public void onStartScan() {
        final List<DocumentTemplate> templates =
                DocumentManager.getInstance().getDocuments();

        // With exactly one template the sheet is skipped. With zero templates the else branch
        // runs, but onResume has already shown the error in that case.
        if (templates.size() == 1) {
            // if we only have one document to scan, just do it since there is no choice to be made!
            onTemplateSelected(templates.get(0));
        } else {
            BottomSheetBehavior.from(bottomSheetView).setState(3);
            updateTitle();
        }
    }

    /**
     * Callback requested from the {@link OverviewListener} interface. It is called when the user
     * selects a template to be scanned.<br/>
     * Will hide the bottom sheet, create a new {@link Document} instance for the template which
     * was selected, add it to the {@link ScanSession} singleton, and start the
     * {@link DocumentOverviewActivity} associated to this newly created document.
     *
     * @param template the template which was selected by the user and should be scanned
     */
    @Override
    public void onTemplateSelected(final DocumentTemplate template) {
        final Document doc = new Document(template);
        // The document joins the session before its scan starts. A cancelled scan must therefore
        // remove it again, which onActivityResult does through discardDocument.
        ScanSession.getInstance().addDocument(doc);

        final Intent applicationIntent =
                new Intent(OverviewActivity.this, DocumentOverviewActivity.class);
        applicationIntent.putExtra("docId", doc.getDocumentId());

        // Auto start is requested only for selfie or single-page templates that still have no
        // pages.
        if (doc.getTemplate().isSelfie() || doc.getTemplate().getMaxPages() == 1) {
            if (doc.getPageCount() == 0) {
                applicationIntent.putExtra("autoStart", true);
            }
        }

        BottomSheetBehavior.from(bottomSheetView).setState(5);
        // 42: request code of a document scan
        startActivityForResult(applicationIntent, 42);
    }

    /**
     * Called when the document scan for a specific template has ended. In a single-document
     * session, the scanning session is terminated here, and we will either notify the main
     * application about cancellation, or else send all the captured data back to it.
     *
     * @param requestCode request code, only a document scan request is handled
     * @param resultCode result code which was returned when terminating a {@link
     *     DocumentOverviewActivity}
     * @param resultIntent intent returned by the {@link DocumentOverviewActivity}
     */
    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        switch (requestCode) {
            case 42:
                // A result without an intent carries no doc id, so nothing is updated or discarded
                // and the document stays in the session.
                if (resultIntent != null) {
                    final Document doc =
                            ScanSession.getInstance()
                                    .findDocument(
                                            resultIntent.getStringExtra(
                                                    "docId"));
                    if (resultCode == Activity.RESULT_OK) {
                        onDocumentUpdated(doc);

                        // In a single-document session, the first successful document ends the
                        // session and returns all documents to the host.
                        if (isSessionFinished()) {
                            finishWithIntent(resultCode, buildResultIntent());
                        }
                    } else {
                        // Any non-OK result removes the document, so abandoned scans never reach
                        // the result intent.
                        discardDocument(doc);

                        if (isSessionFinished()) {
                            if (resultIntent.getBooleanExtra(
                                    "confirmationMade", false)) {
                                // user acknowledged data loss, cancel now
                                finishWithCode(resultCode);
                            } else {
                                // user must confirm canceling the document scan flow before exiting
                                showCancelConfirmation();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the 'back button' is pressed. It will dismiss the bottom sheet if it is
     * currently expanded. Otherwise it will show a message to confirm the user is OK with canceling
     * the scanning session.
     */
    @Override
    public void onBackPressed() {
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);

        // Back collapses the template sheet when its state is 3. Only otherwise does it ask to
        // cancel the whole session.
        if (behavior.getState() == 3) {
            behavior.setPeekHeight(0);
            behavior.setState(5);
        } else {
            showCancelConfirmation();
        }
    }

    /**
     * Called when this activity is created. Will initialize the helpers, read intent arguments,
     * and finally build this layout and its bottom sheet.
     *
     * @param savedInstanceState previously saved state of this activity, if any
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR);

        // Helpers and the cache directory are set up before the intent config is read and the
        // layout is built.
        AnalyticsHelper.getInstance(this);
        FileUtils.initCacheDir(this);

        loadIntentConfig();
        setContentView(R.layout.activity_overview);

        // layout is composed of template chooser bottom sheet
        bottomSheetView = findViewById(R.id.bottom_sheet_template_list);

        // The listener is created once and reused if onCreate runs again on the same instance.
        if (sheetCallback == null) {
            sheetCallback = new SheetStateListener();
        }

        BottomSheetBehavior.from(bottomSheetView).addBottomSheetCallback(sheetCallback);
        updateTitle();
        // The "autostart" flag is set on every create and consumed once in onStart. The automatic
        // first scan therefore runs only while the session has no documents. It is a different key
        // from the "autoStart" extra sent to DocumentOverviewActivity.
        getIntent().putExtra("autostart", true);
    }

    /**
     * Inflates the menu on the top of this layout. It will only do anything if there is at least
     * one document in the current {@link ScanSession}.
     *
     * @param optionsMenu menu instance on which to add new menu items
     * @return boolean representing whether a menu was created
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu optionsMenu) {
        // Returning false hides the menu, including the validate action, until at least one
        // document exists.
        if (ScanSession.getInstance().getDocuments().isEmpty()) {
            return false;
        }
        getMenuInflater().inflate(R.menu.main_menu, optionsMenu);
        return true;
    }

    /**
     * Called when this activity is destroyed. Will delete the cache files which do not belong to a
     * document of the current session, then reset the session (kept across a configuration
     * change), templates and localization.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter reads the live ScanSession, so this must run before ScanSession.reset below.
        // Otherwise every document directory would be deleted.
        final File[] toDelete =
                FileUtils.getCacheDir()
                        .listFiles(
                                new FileFilter() {

                                    @Override
                                    public boolean accept(final File pathname) {
                                        // Directories are named by document id. Only directories
                                        // of documents still in the session are kept.
                                        if (pathname.isDirectory()) {
                                            final String name = pathname.getName();

                                            // never delete the files used by currently captured document
                                            if (ScanSession.getInstance().findDocument(name) != null) {
                                                Log.d(
                                                        "OverviewActivity", "not touching " + name);
                                                return false;
                                            }
                                            Log.d(
                                                    "OverviewActivity",
                                                    "Cleaning up " + name);
                                            return true;
                                        } else {
                                            // Plain files are deleted only when their name
                                            // contains "capture". All other files in the cache
                                            // directory are left alone.
                                            if (pathname.getName().contains("capture")) {
                                                Log.d(
                                                        "OverviewActivity",
                                                        "Cleaning up file "
                                                                + pathname.getAbsolutePath());
                                                return true;
                                            }
                                            return false;
                                        }
                                    }
                                });

        for (final File dir : toDelete) {
            Log.d("OverviewActivity", "Attempt deletion of " + dir.getAbsolutePath());
            boolean success = FileUtils.deleteRecursively(dir);
            // A failed deletion is only logged. Teardown continues.
            if (!success) {
                Log.w(
                        "OverviewActivity",
                        "Deletion failed for directory " + dir.getAbsolutePath());
            }
        }

        // Session, templates and localization are global singletons. Resetting them here stops the
        // next session from inheriting this one's state. A screen made again after a configuration
        // change keeps the session; it loads the templates and localization again from its intent.
        if (!isChangingConfigurations()) {
            ScanSession.reset();
        }
        DocumentManager.clearAll();
        LocaleManager.destroy();
    }

    /**
     * Called when the user clicks on a menu item. The "validate" item calls the
     * {@link #showEndConfirmation()} method in order to confirm the user's choice, other items go
     * to the default implementation.
     *
     * @param item user's choice
     * @return see {@link android.app.Activity#onOptionsItemSelected(MenuItem)}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.validate_capture) {
            showEndConfirmation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overrides the {@link android.app.Activity#onPause()} method. Currently does nothing special
     * except logging a message to notify of this.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OverviewActivity", "PAUSED");
    }

    /**
     * Called when this activity is resumed. Shows an error when no template is available, otherwise
     * adds the layout's fragments if they are not present yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This also covers a template list that failed to parse, because loadTemplates clears it
        // on error. The activity exits instead of showing an empty chooser.
        if (DocumentManager.getInstance().getDocuments().isEmpty()) {
            showErrorAndExit(
                    LocaleManager.getInstance()
                            .getString("dialog_message_template_data_error"));
            return;
        }

        supportInvalidateOptionsMenu();

        // When the activity is recreated, restored fragments are already attached. Adding them
        // only when the list is empty avoids duplicates.
        if (getSupportFragmentManager()
                .getFragments()
                .isEmpty()) { // only add fragments when none are present yet
            final Fragment sheet = new TemplatesListFragment();
            final Fragment gridFrag = new DocumentsListFragment();
            // The documents list receives the same extras as the activity's intent.
            gridFrag.setArguments(getIntent().getExtras());
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.bottom_sheet_template_list, sheet);
            transaction.add(R.id.fragment_view, gridFrag);

            transaction.commit();
        }
    }

    /**
     * Called when this activity is started. It launches the scan of a new document when the session
     * does not contain any document yet and the "autostart" intent extra is set.<br/>
     * See {@link #onStartScan()} for more information on this.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The flag is removed before scanning, so a later onStart, for example after returning
        // from a scan, does not trigger another automatic scan.
        if (!ScanSession.getInstance().hasDocuments() && getIntent().getBooleanExtra("autostart", false)) {
            getIntent().removeExtra("autostart"); // only do this once..
            onStartScan();
        }
    }

    /**
     * Listener class that gets notified when the bottom sheet displaying the templates list is
     * moved.
     */
    private class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
        /**
         * Called when the sheet is "dragged" by the user.
         *
         * @param view the bottom sheet instance
         * @param slideOffset offset of the bottom sheet relative to states of interest
         */
        @Override
        public void onSlide(final View view, final float slideOffset) {
            // nothing to do
        }

        /**
         * Called when the bottom sheet's state changes, updates the title accordingly.
         *
         * @param view the bottom sheet instance
         * @param newState value representing the new state
         */
        @Override
        public void onStateChanged(final View view, final int newState) {
            updateTitle();
        }
    }
}
