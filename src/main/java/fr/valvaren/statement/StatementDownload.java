package fr.valvaren.statement;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import fr.valvaren.account.AccountStatement;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;

import app.recipient.AppUtils;
import app.recipient.http.JsonBody;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server request to download an account statement PDF file from its identifier,
 * and account identifier.
 *
 * Generate a progress dialog on request execution, and allow to handle
 * completion and failure cases through callbacks.
 *
 * Input data for this type is:
 *   <ul>
 *     <li>{@link StatementDownload#statement}: local statement representation, holding the
 *     account the file is linked with, to which retrieved file is bound on future success.</li>
 *   </ul>
 */
public class StatementDownload extends ServerRequest {
    private static final Logger logger = LoggerFactory.getLogger(StatementDownload.class);

    /**
     * Account statement to download PDF file for. This is the local model, but it's expected to hold
     * the remote document ID used by the API to refer to it.
     */
    public AccountStatement statement;

    /**
     * The filename with its extension to use on file write operation.
     */
    private String fileName;

    /**
     * Progress dialog used to display information during the request execution.
     */
    private ProgressDialog progressDialog;

    /**
     * {@code true} if the file was saved into the public storage, {@code false} if it was saved into
     * the private storage.
     */
    public boolean savedToPublic;

    /**
     * Create a new statement download instance.
     *
     * @param context the context to use
     */
    public StatementDownload(Context context) {
        super(context);
    }

    /**
     * Check whether we already have the requested statement downloaded, either in public or
     * private storage.
     *
     * @return the found file, {@code null} if there is none
     */
    private File findExistingFile() {
        // Public downloads are checked before private storage, the same order used for writing, so
        // a copy in both places resolves to the public one. This needs fileName to be set first,
        // which configure does before calling here.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "statements");
        File file = new File(dir, this.fileName);
        if (file.exists()) {
            return file;
        }

        dir = new File(context.getFilesDir(), "statements");
        file = new File(dir, this.fileName);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Open a {@link FileOutputStream} to write data to a new statement document file on the provided
     * target directory and filename. This method will try to create the directory if it does not exists,
     * but it will fail if this operation can't be performed.
     *
     * @param dir target directory
     * @param file target filename
     * @param data the data to write to the file
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    private boolean writeFile(File dir, File file, byte[] data) {
        // Only a failed mkdirs on a missing directory aborts. An existing directory is reused as
        // is.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                logger.debug("Unable to create download directory");
                return false;
            }
        }

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
            stream.write(data);
            stream.close();

            // The statement is bound to the file only after a full write and close, so a failed
            // write leaves the previous binding untouched.
            this.statement.setFile(file);
            return true;
        } catch (FileNotFoundException e) {
            logger.debug("File {} not found: ", file.getAbsolutePath(), e);
        } catch (IOException e) {
            logger.error("Failed to write account statement document: ", e);
        }

        return false;
    }

    /**
     * Write data to a private storage file. This method uses the internal storage.
     *
     * @param data the data to write to the file
     * @return {@code true} if the file was written, {@code false} otherwise
     */
    private boolean saveToPrivateStorage(byte[] data) {
        File dir = new File(context.getFilesDir(), "statements");
        File file = new File(dir, this.fileName);
        return writeFile(dir, file, data);
    }

    /**
     * Write data to a public storage file. This method uses the public downloads directory.
     *
     * @param data the data to write to the file
     * @return {@code true} if the file was written, {@code false} otherwise
     */
    private boolean saveToPublicStorage(byte[] data) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "statements");
        File file = new File(dir, this.fileName);
        return writeFile(dir, file, data);
    }

    @Override
    public void onResponse(Response response) {
        if (!checkResponse(response)) {
            logger.debug("Account statement download request failed");
            return;
        }

        // The assignment inside the condition records where the file ended up: true only when the
        // public write succeeded. Private storage is only a fallback, and failure -1 with a
        // localized message is reported only when both writes fail.
        if (!(this.savedToPublic = saveToPublicStorage(response.getContent()))) {
            logger.trace("Failed to save file to public storage");
            if (!saveToPrivateStorage(response.getContent())) {
                this.listener.onFailure(this, -1, LocaleManager.getInstance().localize("account_statement_download_file_save_failed_message"));
                return;
            }
        }

        this.listener.onSuccess(this);
    }

    @Override
    public void onProgress(long total, long current) {
        if (this.progressDialog != null) {
            // A non-positive total means the length is unknown, so the dialog stays indeterminate
            // as configure set it.
            if (total > 0) {
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setMax((int) total);
                this.progressDialog.setProgress((int) current);
            }
        }
    }

    @Override
    protected boolean configure(boolean showProgress) {
        if (this.statement == null) {
            return false;
        }

        if (this.statement.getAccount() == null) {
            return false;
        }

        // Check for previously downloaded file
        this.fileName = this.statement.getStatementId() + ".pdf";
        // The file name is the statement ID plus ".pdf", so an ID of 42 maps to 42.pdf in either
        // storage. A hit completes the request right here: the listener's onSuccess runs from
        // inside configure, and no request or executor is built.
        File existingFile = findExistingFile();
        if (existingFile != null) {
            // We already have the file downloaded
            this.requestSent = true;

            this.statement.setFile(existingFile);
            this.listener.onSuccess(this);

            return true;
        }

        this.request = AppUtils.createApiRequest();
        this.request.setUrl("/spad/accountstatement/download.pdf");
        this.request.addAuthKeys();
        this.request.addDefaults();

        // The account is sent as an int only for JSON bodies. Integer.valueOf throws
        // NumberFormatException if the account ID is not a decimal number.
        this.request.addParam("statement", this.statement.getStatementId());
        if (this.request instanceof JsonBody) {
            ((JsonBody) this.request).addInt("account", Integer.valueOf(this.statement.getAccount().getAccountId()));
        }

        if (showProgress) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage(LocaleManager.getInstance().localize("operation_in_progress_message"));
        } else {
            this.progressDialog = null;
        }

        // The dialog cannot be dismissed and stays indeterminate until onProgress receives a known
        // total.
        if (this.progressDialog != null) {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(true);
        }

        this.executor = new RequestTask(this.progressDialog, this);
        return true;
    }

    @Override
    public Result getScreen() {
        return null;
    }
}
