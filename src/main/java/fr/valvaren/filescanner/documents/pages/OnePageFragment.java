/*
 * Shows the first page of a document as one image, or an error text when that page has no file.
 * The base class resolves document in onCreateView; this class then inflates its own layout there
 * and keeps the image and error views, which onResume fills again each time the fragment resumes.
 */
package fr.valvaren.filescanner.documents.pages;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.imaging.BitmapUtils;

public class OnePageFragment extends BasePagesFragment {
    private ImageView pageView;
    private TextView errorView;

    public OnePageFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("OnePageDocumentFragment", "RESUMED");

        // Ajout de la page unique à la vue
        DocumentPage page = this.document.getPage(0);
        if (page.hasFile()) {
            this.errorView.setVisibility(View.GONE);
            // The crop rectangle spans the page's stored dimensions from the origin; for a
            // 1200x1600 page it is Rect(0, 0, 1200, 1600).
            Bitmap bitmap = BitmapUtils.cropFile(page.getFile(), new Rect(0, 0, page.getDimensions().getWidth(), page.getDimensions().getHeight()));
            this.pageView.setImageBitmap(bitmap);
            this.pageView.invalidate();
        } else {
            this.errorView.setVisibility(View.VISIBLE);
            // Clearing the image keeps a bitmap from an earlier resume from showing beside the
            // error.
            this.pageView.setImageBitmap(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called only for its side effects of filling document, readOnly and host; its returned
        // view is discarded.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_document_pages_list_one_page, container, false);
        this.pageView = view.findViewById(R.id.document_page_picture);
        this.errorView = view.findViewById(R.id.document_page_picture_error);

        return view;
    }
}
