/*
 * Lists the statements of one account and opens a chosen statement as a PDF, downloading it when
 * it is not yet on disk. onResume sends a StatementList request with this activity as listener,
 * and the result is turned into a fresh AccountStatementsFragment placed in the body view. A tap
 * in that fragment calls onDownloadRequested, which stores the statement in pendingAccount, asks
 * for storage permission when needed, then goes through downloadStatement to openPdf. Downloads
 * report to the inner StatementRequestListener, which queues non-public files in downloadedFiles
 * so that onDestroy deletes them.
 */
package fr.vallaro.mwallet.accounts.statements;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import app.config.LocaleManager;
import app.config.WalletManager;
import app.recipient.AppUtils;
import app.location.PermissionHelper;

import fr.vallaro.ui.TitleBar;
import fr.valvaren.account.Account;
import fr.valvaren.account.AccountStatement;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.statement.StatementDownload;
import fr.valvaren.statement.StatementList;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Activity listing the statements of an account and opening the selected one as a PDF file.
 * It is a holder for the {@link AccountStatementsFragment}.
 */
public class AccountStatementsActivity extends AppCompatActivity implements ServerRequest.ResultListener, AccountStatementsListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountStatementsActivity.class);

    /**
     * Statement the user picked, kept while the storage permission answer may still be pending.
     * onDownloadRequested sets it and downloadStatement reads it, including when
     * onRequestPermissionsResult calls back. It is cleared only once a network download starts, so
     * a statement already on disk stays pending after it is opened.
     */
    private AccountStatement pendingAccount;
    /**
     * Downloaded files that were not saved to a public folder; onDestroy deletes each of them, and
     * public files are never added here.
     */
    private List<File> downloadedFiles = new ArrayList<>();

    /**
     * Opens the pending account statement, downloading it first if it is not already here.
     */
    private void downloadStatement() {
        // Returns quietly when nothing is pending, for example when a permission grant arrives
        // after a download has already cleared the field.
        if (pendingAccount == null) {
            return;
        }
        // A file reference that exists on disk is opened directly with no request; a null
        // reference or a missing file starts a download instead.
        if (pendingAccount.getFile() != null && pendingAccount.getFile().exists()) {
            openPdf(pendingAccount.getFile());
        } else {
            StatementDownload download = new StatementDownload(this);
            download.statement = pendingAccount;
            // The download reports to StatementRequestListener rather than to this activity, so
            // its result never reaches onSuccess below, which casts every request to
            // StatementList.
            download.execute(new StatementRequestListener(), true);
            pendingAccount = null;
        }
    }

    /**
     * Open the PDF file.
     *
     * @param file pdf file to open.
     */
    private void openPdf(File file) {
        // The authority is the package name plus ".provider", so it has to match the FileProvider
        // declared for this app; a file outside the paths that provider shares makes getUriForFile
        // throw.
        Uri contentUri = FileProvider.getUriForFile(
                this, getPackageName() + ".provider", file);

        LOGGER.debug("Content URI: {}", contentUri);

        Intent openPdf = new Intent(Intent.ACTION_VIEW);
        openPdf.setDataAndType(contentUri, "application/pdf");
        // The read grant lets the viewer open the content URI without storage access of its own;
        // no-history keeps the viewer out of the back stack, so leaving it comes back to the list.
        openPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(openPdf);
        } catch (ActivityNotFoundException anfe){
            LOGGER.debug("No activity can handle the PDF files: ", anfe);
            // PDF reader is not installed
            AlertDialog.Builder unableToDownloadDialog = new AlertDialog.Builder(this)
                    .setMessage(LocaleManager.getInstance().localize("account_statement_download_no_preview_message"))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null);
            unableToDownloadDialog.show();
        }
    }

    /**
     * Replace the content of {@code R.id.bodyView} with the statements list fragment.
     *  @param statements statements found. Null will display empty fragment.
     */
    private void showStatements(List<AccountStatement> statements) {
        // A new fragment is built for every result; when statements stays null, the fragment shows
        // its empty message instead of a list.
        final AccountStatementsFragment fragment = new AccountStatementsFragment();
        if (statements != null) {
            fragment.statements = statements;
        }

        fragment.setEnterTransition(new Fade(1));
        fragment.setExitTransition(new Fade(2));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so a repeated load leaves a single list fragment; onResume
        // treats a non-empty fragment manager as "list already loaded".
        transaction.replace(R.id.bodyView, fragment);
        transaction.commit();
    }

    @Override
    public void onSuccess(ServerRequest serverRequest) {
        // Only the StatementList request sent from onResume reports to this listener, so the cast
        // holds.
        StatementList result = (StatementList) serverRequest;
        showStatements(result.statements);
    }

    @Override
    public void onFailure(ServerRequest serverRequest, int error, String message) {

        // A 404 means the account has no statements and is shown as the empty list. Any other
        // error shows the message with the code appended, and its button closes the activity
        // because there is no list to show.
        if (error == HttpURLConnection.HTTP_NOT_FOUND) {
            // Not statements
            showStatements(null);
        } else {
            AlertDialog.Builder noStatementsFailureDialog = new AlertDialog.Builder(this)
                    .setMessage(AppUtils.appendLine(message, String.valueOf(error)))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            noStatementsFailureDialog.show();
        }
    }

    @Override
    public void onDownloadRequested(AccountStatement statement) {
        LOGGER.debug("Download requested for account statement {}", statement.getStatementId());
        // Stored before the permission check so that the permission result callback can carry on
        // with the same statement.
        pendingAccount = statement;
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this);
        } else {
            downloadStatement();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);

        setContentView(R.layout.base_layout);

        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("account_statement_list"));
        TitleBar.showTitleIcon(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clean any local saved file
        for (File file : downloadedFiles) {
            // Only files queued by StatementRequestListener are deleted here; a failed delete is
            // logged and otherwise ignored.
            if (file.delete()) {
                LOGGER.debug("File {} deleted", file.getName());
            } else {
                LOGGER.debug("Unable to delete file {}!", file.getName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LOGGER.debug("Permission request result: {} {} {}", requestCode, permissions, grantResults);

        // Each returned permission is checked on its own. A granted storage write permission
        // starts the pending download, while a refusal, or any other permission in the result,
        // shows the refusal dialog.
        for (int i = 0; i < permissions.length; i++){
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    downloadStatement();
                } else {
                    // show a dialog
                    AlertDialog.Builder permissionRefusedDialog = new AlertDialog.Builder(this)
                            .setMessage(LocaleManager.getInstance().localize("account_statement_download_permission_refused_message"))
                            .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null);
                    permissionRefusedDialog.show();
                }
            } else {
                // Show dialog
                AlertDialog.Builder permissionRefusedDialog = new AlertDialog.Builder(this)
                        .setMessage(LocaleManager.getInstance().localize("account_statement_download_permission_refused_message"))
                        .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null);
                permissionRefusedDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request a list of statements, silently.
        String accountId = getIntent().getStringExtra("vallaro.extra.account.statement.ACCOUNT_ID");
        Account account = WalletManager.getInstance().findAccount(accountId);
        if (account == null) {
            // Account not found? finish activity.
            finish();
        } else {
            // If list not already loaded, do it
            if (getSupportFragmentManager().getFragments().isEmpty()) {
                final StatementList request = new StatementList(this);
                request.account = account;
                request.execute(this, true);
            }
        }
    }

    private class StatementRequestListener implements ServerRequest.ResultListener {

        @Override
        public void onSuccess(ServerRequest request) {
            // Files not saved to a public folder are deleted when the activity is destroyed
            if (request instanceof StatementDownload) {
                StatementDownload download = (StatementDownload) request;
                // A file the download reports as saved to a public folder is kept, and any other
                // file is queued for deletion in onDestroy; in both cases it is opened right away.
                if (!download.savedToPublic) {
                    downloadedFiles.add(download.statement.getFile());
                }
                openPdf(download.statement.getFile());
            }
        }

        @Override
        public void onFailure(ServerRequest serverRequest, int error, String message) {

            // Show dialog
            AlertDialog.Builder permissionRefusedDialog = new AlertDialog.Builder(AccountStatementsActivity.this)
                    .setMessage(AppUtils.appendLine(message, String.valueOf(error)))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null);
            permissionRefusedDialog.show();

        }
    }
}
