/*
 * Shows the captured preview bitmap with a check question. When the validation button is pressed,
 * it either extracts text from that bitmap with an ML Kit task before saving, or asks for saving
 * at once. runValidation picks the path: only a manual capture whose template has features goes
 * through MLKitImageTask, which reports back through onSuccess or onFailure. Both paths end in
 * finishValidation, which closes any progress dialog and posts onSaveRequested to the UI thread.
 * The question text comes from the fragment arguments and falls back to a localized default.
 */
package fr.valvaren.filescanner.capture;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.imaging.ScanSession;
import fr.valvaren.filescanner.imaging.ImageHolder;
import fr.valvaren.filescanner.mlkit.ImageTask;
import fr.valvaren.filescanner.mlkit.MLKitImageTask;

public class CaptureValidationFragment extends ValidationFragment implements ImageTask.ImageTaskCallback {
    private ProgressDialog progressDialog; // null if nothing to show

    /**
     * Dismisses and clears the dialog first, so a second call does not dismiss it again, then
     * posts the save request through runOnUi, which drops it once the fragment has no activity.
     */
    private void finishValidation() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        runOnUi(new Runnable() {
            @Override
            public void run() {
                callbacks.onSaveRequested();
            }
        });
    }

    private void runMLKitTask() {
        // The dialog is not cancelable, so it stays up until the task calls back and
        // finishValidation dismisses it.
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(getString(R.string.dialog_message_capture_finalization));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // The task reads the shared preview bitmap held by ScanSession.
        ImageHolder imageHolder = new ImageHolder(ScanSession.getInstance().previewBitmap);

        // The task gets this fragment as its callback and a handler bound to the main looper.
        MLKitImageTask getTextTask = new MLKitImageTask(ScanSession.getInstance().config, this, new Handler(Looper.getMainLooper()), imageHolder);
        getTextTask.start();

        progressDialog.show();
    }

    @Override
    protected void runValidation() {
        // Both conditions are needed: an automatic capture, or a template without features, skips
        // text extraction and saves directly.
        if(ScanSession.getInstance().config.getTemplate().hasFeatures() && ScanSession.getInstance().config.isManual()) {
            runMLKitTask();
        }
        else {
            finishValidation();
        }
    }

    @Override
    public void onSuccess(ImageTask task) {
        // Only an MLKitImageTask has extracted content; it is written into the session config
        // before saving is requested.
        if(task instanceof MLKitImageTask) {
            final MLKitImageTask mlKitTask = (MLKitImageTask) task;
            mlKitTask.saveContent(ScanSession.getInstance().config);
        }

        finishValidation();
    }

    @Override
    public void onFailure(ImageTask task) {
        // A failed task still ends validation, so the capture is saved without extracted content.
        Log.e("CaptureValidation", "Failed to execute MLKit task");
        finishValidation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout supplies the floating button and the content_container placeholder that
        // the image layout is inflated into.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        if(layout != null) {
            ViewGroup placeholder = layout.findViewById(R.id.content_container);
            inflater.inflate(R.layout.validation_container_image, placeholder);

            ImageView imageView = placeholder.findViewById(R.id.touchable_picture);
            imageView.setImageBitmap(ScanSession.getInstance().previewBitmap);

            TextView validationQuestion = placeholder.findViewById(R.id.picture_validation_text);
            // LocaleManager must have been initialized, or getInstance throws
            // IllegalStateException.
            String defaultValidationText = LocaleManager.getInstance().getString("text_check_visible_corners");

            final Bundle args = getArguments();
            String itemValidationText = defaultValidationText;

            if(args != null) {
                // The argument overrides the default question; getString with a default also falls
                // back when the key is missing.
                itemValidationText = args.getString("fr.valvaren.filescanner.PageCaptureValidationFragment.QCItem", defaultValidationText);
            }

            validationQuestion.setText(itemValidationText);

            fabButton.show();
        }

        return layout;
    }
}
