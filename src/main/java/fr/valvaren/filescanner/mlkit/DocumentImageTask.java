package fr.valvaren.filescanner.mlkit;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.imaging.AnalyticsHelper;
import fr.valvaren.filescanner.imaging.ImageHolder;

/**
 * Adds an image holder to ImageTask: the holder is released when the task finishes, and failures
 * can be sent to analytics.
 */
public abstract class DocumentImageTask extends ImageTask {
    public interface DocumentTaskCallback extends ImageTaskCallback {}

    private static final String logTag = "fr.valvaren.filescanner.g.b";
    private ImageHolder document;

    public DocumentImageTask(DocumentPage page, ImageTaskCallback callback, Handler handler,
                             ImageHolder document) {
        super(page, callback, handler);
        this.document = document;
    }

    @Override
    protected void onComplete() {
        document.release();
    }

    public ImageHolder getDocument() {
        return this.document;
    }

    protected void reportFailure(Exception e) {
        Bundle bundle = new Bundle();
        bundle.putString("Stacktrace", Log.getStackTraceString(e));

        // An IllegalStateException from analytics is logged and swallowed, so a failed report does
        // not break the caller's failure path.
        try {
            AnalyticsHelper.getInstance(null).logEvent("mlkit_failure", bundle);
        }
        catch (IllegalStateException exception) {
            Log.e(logTag, "Can't log event in analytics: " + Log.getStackTraceString(exception));
        }
    }
}
