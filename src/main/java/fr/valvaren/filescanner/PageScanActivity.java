/*
 * Runs the capture of a single document page as a chain of fragments in one container, keeping its
 * working state in the imaging ScanSession singleton (page config, detected frame, captured cache
 * file and previewBitmap). startPageCapture shows the camera fragment at the root of the back
 * stack. onCaptureComplete turns the captured file into previewBitmap and pushes the image
 * validation step. onCropConfirmed crops the page file and calls showFinalValidation, which pushes
 * the final check. onSaveRequested writes the bitmap as JPEG and finishes with RESULT_OK; every
 * other exit finishes with RESULT_CANCELED.
 */
package fr.valvaren.filescanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.capture.CameraCaptureFragment;
import fr.valvaren.filescanner.capture.CaptureValidationFragment;
import fr.valvaren.filescanner.capture.ImageValidationFragment;
import fr.valvaren.filescanner.imaging.BitmapUtils;
import fr.valvaren.filescanner.imaging.ScanSession;
import fr.valvaren.filescanner.imaging.FileUtils;
import fr.valvaren.filescanner.imaging.ImageSize;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.imaging.RectUtils;

import java.io.File;

/**
 * Activity used when capturing the pages of a given document, after this document was chosen from
 * the {@link OverviewActivity}. It is itself separated into several
 * {@link androidx.fragment.app.Fragment Fragments} in order to keep a minimum of UI code inside each
 * fragment.
 */
public class PageScanActivity extends AppCompatActivity
        implements PageScanListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Used for the fullscreen camera step; getSupportActionBar returns null when the window has no
     * action bar, hence the check.
     */
    private void hideActionBar() {
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
    }

    /**
     * Counterpart of hideActionBar, called when moving to a validation screen that needs the up
     * arrow and title.
     */
    private void showActionBar() {
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.show();
        }
    }

    /**
     * Creates a new {@link CameraCaptureFragment} instance. It also prepares the UI for the capture
     * phase, by hiding the action bar since we will use the fullscreen mode for this purpose.
     */
    public void startPageCapture() {
        Log.d("PageScanActivity", "Init capture of page: " + ScanSession.getInstance().config);
        // Set first so that any finish not going through onSaveRequested (missing config, discard
        // dialog, system back) reports a cancellation; onSaveRequested overwrites it.
        setResult(Activity.RESULT_CANCELED);

        // With no page config there is nothing to capture, so the activity ends at once with the
        // RESULT_CANCELED set just above.
        if (ScanSession.getInstance().config == null) {
            finish();
            return;
        }

        hideActionBar();

        // onSaveRequested writes into FileUtils.getCacheDir(), so the cache directory is set up
        // before any capture starts.
        FileUtils.initCacheDir(this);

        // initialize camera capture fragment
        final Bundle bundle = new Bundle();
        // Only positive limits go into the bundle; OverviewActivity stores -1 when an extra holds
        // no int, and such values leave the key out.
        if (ScanSession.getTargetHeight() > 0) {
            bundle.putInt("previewMaxResolution", ScanSession.getTargetHeight());
        }

        if (ScanSession.getTargetWidth() > 0) {
            bundle.putInt("pictureMaxResolution", ScanSession.getTargetWidth());
        }

        final Fragment frag = new CameraCaptureFragment();
        frag.setEnterTransition(new Fade(Fade.IN));
        frag.setExitTransition(new Fade(Fade.OUT));
        frag.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace without addToBackStack keeps the camera as the root with a back-stack count of
        // 0, which onBackStackChanged and the home button rely on; the retry from the error dialog
        // also lands here and replaces whatever screen is shown.
        transaction.replace(R.id.fragment_container, frag); // navigate
        transaction.commit();
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.FragmentManager.OnBackStackChangedListener#onBackStackChanged()
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) { // if we go back to camera capture, use fullscreen (no ActionBar)
            hideActionBar();
        }
    }

    /* (non-Javadoc)
     * @see fr.valvaren.filescanner.PageScanListener#onCaptureComplete()
     */
    @Override
    public void onCaptureComplete() {
        Log.e("PageScanActivity", "Image captured at " + ScanSession.getInstance().cacheFile);

        // Paired with enableAutoCapture in onCropConfirmed, so the page config is in manual mode
        // while the captured image is being reviewed.
        ScanSession.getInstance().config.enableManualCapture();

        // With a detected frame, the preview is cut from the full-size cache file, the float frame
        // being rounded to whole pixels first.
        if (ScanSession.getInstance().frame.documentFrame != null) {
            final Rect frameRect = new Rect();
            ScanSession.getInstance().frame.documentFrame.round(frameRect);
            Log.d(
                    "PageScanActivity",
                    "crop: f="
                            + ScanSession.getInstance().frame.documentFrame
                            + " fr="
                            + frameRect);
            ScanSession.getInstance().previewBitmap =
                    BitmapUtils.cropFile(ScanSession.getInstance().cacheFile, frameRect);
        } else {
            // Without a frame the whole image is decoded with subsampling: e.g. image width 4000
            // and preview width 1000 give ratio 4.0, so inSampleSize 4 and roughly a quarter-size
            // bitmap.
            final float ratio =
                    ((float) ScanSession.getInstance().frame.imageSize.getWidth())
                            / ScanSession.getInstance().frame.previewSize.getWidth();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.round(ratio);
            ScanSession.getInstance().previewBitmap =
                    BitmapFactory.decodeFile(
                            ScanSession.getInstance().cacheFile.getAbsolutePath(), options);
        }

        // A null bitmap means the crop or decode failed; confirming the dialog restarts the
        // capture from the camera fragment.
        if (ScanSession.getInstance().previewBitmap == null) {
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setMessage(
                    LocaleManager.getInstance()
                            .getString(
                                    "dialog_error_crop_validation"));
            builder.setNeutralButton(
                    LocaleManager.getInstance().getLocalizedString("ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            startPageCapture();
                        }
                    });
            builder.show();
        } else {
            showActionBar();

            final Fragment imageValidation = new ImageValidationFragment();
            imageValidation.setEnterTransition(new Slide(Gravity.END));
            imageValidation.setExitTransition(new Slide(Gravity.START));
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Pushed on the back stack so the up arrow pops back to the camera, where
            // onBackStackChanged hides the action bar again.
            transaction.addToBackStack("crop_on_frame");
            transaction.replace(R.id.fragment_container, imageValidation);
            transaction.commit();
        }
    }

    @Override
    public void showFinalValidation() {
        // onSaveRequested compresses whatever previewBitmap holds, so the saved JPEG comes from
        // this bitmap scaled to width 640, not from the full crop.
        ScanSession.getInstance().previewBitmap =
                BitmapUtils.scaleToWidth(ScanSession.getInstance().previewBitmap, 640);

        final CaptureValidationFragment validationFragment = new CaptureValidationFragment();
        validationFragment.setEnterTransition(new Slide(Gravity.END));
        validationFragment.setExitTransition(new Slide(Gravity.END));

        final String qcItem;

        // The checklist line shown to the user depends on the template: face clarity for templates
        // with a face, text legibility otherwise.
        if (ScanSession.getInstance()
                .config
                .getTemplate()
                .hasFace()) {
            qcItem =
                    LocaleManager.getInstance()
                            .getString(
                                    "text_check_client_face_clear");
        } else {
            qcItem =
                    LocaleManager.getInstance()
                            .getString("text_check_clear_texts");
        }

        final Bundle bundle = new Bundle();
        bundle.putString("fr.valvaren.filescanner.PageCaptureValidationFragment.QCItem", qcItem);
        validationFragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A second back-stack entry; popping it returns to the image validation screen rather than
        // the camera.
        transaction.addToBackStack("final_validation");
        transaction.replace(R.id.fragment_container, validationFragment);
        transaction.commit();
    }

    /**
     * Method override from the {@link PageScanListener} interface. It is called when the user confirms
     * the frame with which he selected his document's area. If this frame is not defined (is null),
     * the full image dimensions are used as the document's area. The image file is then cropped to
     * this area (see {@link BitmapUtils#cropFile(File, Rect)}), and we jump to the next screen by
     * starting the {@link CaptureValidationFragment} validation step.
     */
    @Override
    public void onCropConfirmed() {
        final DocumentPage config = ScanSession.getInstance().config;

        // Undoes the enableManualCapture made in onCaptureComplete.
        config.enableAutoCapture();

        // The crop reads the page config's file here, not the ScanSession cacheFile used in
        // onCaptureComplete.
        final File imgFile = config.getFile();

        RectF realRect = ScanSession.getInstance().frame.documentFrame;

        // With no frame the whole image is kept: e.g. dimensions 3000x4000 give the rect 0,0 to
        // 3000,4000.
        if (realRect == null) {
            Log.i("PageScanActivity", "No document frame defined, using image dimensions");
            final ImageSize imgSize = config.getDimensions();
            realRect = new RectF(0, 0, imgSize.getWidth(), imgSize.getHeight());
        }

        ScanSession.getInstance().previewBitmap =
                BitmapUtils.cropFile(imgFile, RectUtils.toRect(realRect));

        if (ScanSession.getInstance().previewBitmap != null) {
            showActionBar();
            showFinalValidation();
        } else {
            // On a failed crop the user stays on the current screen with a toast, and
            // previewBitmap is now null.
            Toast.makeText(
                            this,
                            LocaleManager.getInstance()
                                    .getString("toast_page_crop_failure"),
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_scan);
        // Locks the capture flow to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            // The config can be null here; startPageCapture then finishes the activity, so the
            // title is just skipped.
            if (ScanSession.getInstance().config != null) {
                actionbar.setTitle(ScanSession.getInstance().config.getTemplate().getLabel());
            }
            actionbar.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_white_24);
        }

        // Registered before the first fragment commit so every later back-stack change is seen.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        startPageCapture();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.page_capture_management_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only recreated for a configuration change, so
        // the shared capture state survives recreation and is released only on a real exit.
        if (isFinishing()) {
            Log.d("PageScanActivity", "Destroying page target instance");
            ScanSession.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // allow user to go back, if there is a back stack: index 0 is never on the back stack
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Returns to the previous validation or camera step; at the camera root the count
                // is 0 and the click falls through to the default handling.
                getSupportFragmentManager().popBackStack();
                return true;
            }
        } else if (id == R.id.discard_page_capture) {
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setMessage(
                    LocaleManager.getInstance()
                            .getString(
                                    "dialog_message_page_capture_discard_confirmation"));
            builder.setPositiveButton(
                    LocaleManager.getInstance().getLocalizedString("yes"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Ends the flow with the RESULT_CANCELED set in startPageCapture.
                            finish();
                        }
                    });
            builder.setNegativeButton(LocaleManager.getInstance().getLocalizedString("no"), null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveRequested() {
        // The target file is named by the page config's image path inside the cache directory.
        final File newFile =
                new File(
                        FileUtils.getCacheDir(),
                        ScanSession.getInstance().config.getImagePath());

        // Stays RESULT_CANCELED unless one of the success paths below changes it.
        int resultCode = Activity.RESULT_CANCELED;

        if (ScanSession.getInstance().previewBitmap == null) {
            // An automatic capture (selfie) has no preview bitmap: its page file was already
            // written by the detection task.
            if (ScanSession.getInstance().config.hasFile()) {
                resultCode = Activity.RESULT_OK;
            }
        } else if (FileUtils.writeBytes(newFile, BitmapUtils.compressJpeg(ScanSession.getInstance().previewBitmap))) {
            final ImageSize size = BitmapUtils.getSize(ScanSession.getInstance().previewBitmap);
            // Records on the page config the written file with the pixel size of the bitmap that
            // was saved.
            ScanSession.getInstance().config.setCaptureFile(newFile, size);
            resultCode = Activity.RESULT_OK;
        } else {
            Log.w("PageScanActivity", "An error occurred during final file save to disk");
        }

        // The result is set before finish so that the caller receives it.
        setResult(resultCode);
        finish();
    }
}
