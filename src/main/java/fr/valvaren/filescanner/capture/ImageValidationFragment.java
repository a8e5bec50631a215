/*
 * Extends ValidationFragment with a content panel that shows the session's preview bitmap under a
 * corner-check prompt. The bitmap is shrunk to 1000 px wide when it is wider. runValidation moves
 * straight on to the final validation step on the UI thread.
 */
package fr.valvaren.filescanner.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.imaging.ScanSession;

public class ImageValidationFragment extends ValidationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // The action button is hidden while the content is built and shown again once the
            // image is set.
            fabButton.hide();

            ViewGroup contentContainer = rootView.findViewById(R.id.content_container);
            inflater.inflate(R.layout.validation_container_image, contentContainer);

            ImageView picture = contentContainer.findViewById(R.id.touchable_picture);

            TextView title = contentContainer.findViewById(R.id.picture_validation_text);
            title.setText(LocaleManager.getInstance().getString("text_check_visible_corners"));

            Bitmap previewBitmap = ScanSession.getInstance().previewBitmap;

            // Scale image down to a width of 1000 pixels
            if (previewBitmap.getWidth() > 1000) {
                double r = previewBitmap.getWidth() / (double) previewBitmap.getHeight();
                // The aspect ratio is kept: a 4000x3000 bitmap gives r = 1.333 and a 1000x750
                // copy.
                int height = (int) (1000 / r);
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, 1000, height, false);
            }

            picture.setImageBitmap(previewBitmap);

            fabButton.show();
        }

        return rootView;
    }

    @Override
    protected void runValidation() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // No check runs here; the final validation screen is requested directly.
                callbacks.showFinalValidation();
            }
        });
    }
}
