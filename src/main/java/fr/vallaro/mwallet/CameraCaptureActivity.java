/*
 * Takes one photo for a caller and finishes, returning an Intent with the caller's input_id, the
 * MediaStore uri the picture was written to, and its display name. onCreate checks camera
 * permission, plus storage permission below Android 10, and either requests them or starts the
 * capture; the permission callback resumes the same path. startCameraCapture inserts an empty
 * image row and hands its uri to the camera app, and onActivityResult finishes with the camera's
 * result code. captureResult is saved across recreation, so a result arriving after the activity
 * was killed still carries the uri.
 */
package fr.vallaro.mwallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import app.config.LocaleManager;

import app.location.PermissionHelper;

import java.util.Date;

public class CameraCaptureActivity extends Activity {

    /**
     * Filled in startCameraCapture and returned by finishWithResult for every outcome; on a cancel
     * before capture it carries no uri.
     */
    private Intent captureResult = new Intent();

    private void startCameraCapture() {
        // The name is time-stamped to the second, so two captures in the same second share a
        // display name.
        String name = DateFormat.format("yyyyMMdd_HHmmss", new Date())+".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The inserted row is the target the camera app writes into; insert may return null, which
        // is then passed on as the output.
        Uri tempPictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        captureResult.putExtra("input_id", getIntent().getStringExtra("input_id"));
        captureResult.putExtra(MediaStore.EXTRA_OUTPUT, tempPictureUri);
        captureResult.putExtra(MediaStore.Images.Media.DISPLAY_NAME, name);

        Intent cameraCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPictureUri);
        cameraCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (cameraCaptureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraCaptureIntent, 169);
        } else {
            new AlertDialog.Builder(this).setMessage(LocaleManager.getInstance().localize("dialog_message_no_camera"))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                        dialog.dismiss();
                        finishWithResult(Activity.RESULT_CANCELED);
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void finishWithResult(int status) {
        setResult(status, captureResult);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and returned data are not checked: the camera's result code is passed
        // through, and the caller reads the picture from the uri in captureResult.
        finishWithResult(resultCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capture_result", captureResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent is Parcelable, so the whole pending result, extras included, survives in the
        // saved state.
        Intent savedResult = savedInstanceState != null ? savedInstanceState.getParcelable("capture_result") : null;
        if (savedResult != null && savedResult.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            // The capture was already started before the activity was recreated; wait for its result.
            captureResult = savedResult;
            return;
        }
        // Both permissions are requested together, but the callback below ignores a storage denial
        // on Android 10 and later.
        if (!PermissionHelper.hasCameraPermission(this) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionHelper.hasStoragePermission(this))) {
            PermissionHelper.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            startCameraCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first required permission found denied shows a dialog that cancels the activity; if
        // none is denied, including an empty result array, the capture starts. Other request codes
        // are ignored and leave the activity open.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (
                        (Manifest.permission.CAMERA.equals(permission) || (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))
                                && grantResults[i] != PackageManager.PERMISSION_GRANTED
                ) {
                    new AlertDialog.Builder(this).setMessage(LocaleManager.getInstance().localize("dialog_message_no_storage_permission"))
                            .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                                dialog.dismiss();
                                finishWithResult(Activity.RESULT_CANCELED);
                            })
                            .setCancelable(false)
                            .show();
                    return;
                }
            }
            startCameraCapture();
        }
    }

}
