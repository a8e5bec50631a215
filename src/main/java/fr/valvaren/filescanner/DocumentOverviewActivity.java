package fr.valvaren.filescanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.core.ScanSession;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.documents.pages.OnePageFragment;
import fr.valvaren.filescanner.documents.pages.PageViewerFragment;
import fr.valvaren.filescanner.documents.pages.PagesListFragment;
import vallaro.mwallet.app.pepele.R;

/**
 * Shows the pages of one document of the session (extra "docId") and starts the
 * {@link PageScanActivity} for each page to capture. With "ro" the pages can only be viewed; with
 * "autoStart" the first empty page is captured at once and the activity ends with that capture.
 * The result is an intent holding "docId" (and "confirmationMade" once the user confirmed the
 * discard): RESULT_OK keeps the document in the session, anything else removes it.
 */
public class DocumentOverviewActivity extends AppCompatActivity implements PageSelectionListener {
    /** Request code of a page capture. */
    private static final int PAGE_CAPTURE = 43;

    private Document document;
    private boolean readOnly;
    private boolean autoStart;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_overview);

        // Go by the document resolved here; a null or unknown id ends the activity below before
        // anything is shown.
        final String docId = getIntent().getStringExtra("docId");
        document = ScanSession.getInstance().findDocument(docId);
        readOnly = getIntent().getBooleanExtra("ro", false);
        autoStart = getIntent().getBooleanExtra("autoStart", false);

        // Without a document nothing can be shown. The caller gets RESULT_CANCELED with "docId"
        // echoed back.
        if (document == null) {
            Log.e("DocumentOverview", "No document found. ID was: " + docId);
            finishWithCode(Activity.RESULT_CANCELED, false);
            return;
        }

        // Only on a first start. After recreation the fragment manager restores the pages fragment
        // and the back stack, and an automatic capture must not start a second time.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putString("docId", docId);
            args.putBoolean("ro", readOnly);
            // single-page documents (selfies included) show their page, the others a list of pages
            final Fragment pages = document.getTemplate().getMaxPages() == 1 ? new OnePageFragment() : new PagesListFragment();
            pages.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.document_fragment_container, pages).commit();

            if (autoStart) {
                final int index = document.findEmptyPageIndex();
                onPageChanged(index, document.getPage(index));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // a read-only document or a page being viewed has nothing to validate
        if (readOnly || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Returning false shows no menu at all.
            return false;
        }
        getMenuInflater().inflate(R.menu.document_overview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow goes through the same path as back, so it closes the page viewer or
            // asks before discarding.
            onBackPressed();
            return true;
        } else if (id == R.id.document_validate_button) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LocaleManager.getInstance().getString("dialog_message_document_capture_validation_confirmation"));
            builder.setPositiveButton(LocaleManager.getInstance().getLocalizedString("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // A validation is never a discard, so "confirmationMade" stays false.
                    finishWithCode(Activity.RESULT_OK, false);
                }
            });
            builder.setNegativeButton(LocaleManager.getInstance().getLocalizedString("no"), null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // a page being viewed goes back to the pages, a read-only view just closes
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // The menu depends on the back stack count, so rebuild it once the viewer leaves.
            invalidateOptionsMenu();
        } else if (readOnly) {
            // No result is set, so the caller receives RESULT_CANCELED without an intent.
            finish();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LocaleManager.getInstance().getString("dialog_message_document_capture_discard_confirmation"));
            builder.setPositiveButton(LocaleManager.getInstance().getLocalizedString("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // True tells the caller the user has already agreed to drop the document.
                    finishWithCode(Activity.RESULT_CANCELED, true);
                }
            });
            builder.setNegativeButton(LocaleManager.getInstance().getLocalizedString("no"), null);
            builder.show();
        }
    }

    /**
     * Shows the captured image of a page.
     */
    @Override
    public void onPageSelected(final int position) {
        final Bundle args = new Bundle();
        args.putString("docId", document.getDocumentId());
        args.putInt("pageNo", position);
        final Fragment viewer = new PageViewerFragment();
        viewer.setArguments(args);
        // The back stack entry is what onBackPressed and onCreateOptionsMenu count to tell that a
        // page is being viewed.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.document_fragment_container, viewer)
                .addToBackStack("page_viewer")
                .commit();
    }

    /**
     * Captures a page: the page to capture is handed to the {@link PageScanActivity} through the
     * capture state.
     */
    @Override
    public void onPageChanged(final int position, final DocumentPage page) {
        // This is the imaging package's session, not the core one. The page must be set before the
        // capture screen starts, because that screen reads it from there.
        fr.valvaren.filescanner.imaging.ScanSession.getInstance().config = page;
        startActivityForResult(new Intent(this, PageScanActivity.class), PAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // an automatic capture ends the document with it; otherwise the pages list shows the new
        // page when it resumes
        if (requestCode == PAGE_CAPTURE && autoStart) {
            // Any result other than RESULT_OK, a cancel included, ends as RESULT_CANCELED, which
            // drops the document.
            finishWithCode(resultCode == Activity.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, false);
        }
    }

    private void finishWithCode(final int resultCode, final boolean confirmationMade) {
        final Intent result = new Intent();
        // Copied from the starting intent rather than from the document, so the id is returned
        // even when no document was found.
        result.putExtra("docId", getIntent().getStringExtra("docId"));
        result.putExtra("confirmationMade", confirmationMade);
        setResult(resultCode, result);
        finish();
    }
}
