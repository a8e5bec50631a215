/*
 * Shows one page of a session document full size, chosen by the "docId" and "pageNo" arguments.
 * onCreateView looks the document up in ScanSession, decodes the page's file into the image view
 * or reveals the error text when there is no file, and titles the action bar with the page
 * template's label. All of this runs once, at view creation.
 */
package fr.valvaren.filescanner.documents.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.core.ScanSession;

public class PageViewerFragment extends Fragment {
    public PageViewerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_page_viewer, container, false);

        String docId = null;
        // Page 0 is used when there are no arguments, and Bundle.getInt also gives 0 when the key
        // is absent.
        int pageNo = 0;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            docId = bundle.getString("docId");
            pageNo = bundle.getInt("pageNo");
        }
        // docId may still be null here when no arguments were given.
        Document document = ScanSession.getInstance().findDocument(docId);

        if (document == null) {
            Log.e("FileScanner", "No document found to display page. ID was: " + docId);
            // Returning null leaves the fragment without a view.
            return null;
        }

        final DocumentPage page = document.getPage(pageNo);
        if (page.hasFile()) {
            // Decodes the whole file at full resolution, unlike OnePageFragment, which goes
            // through BitmapUtils.cropFile.
            Bitmap bitmap = BitmapFactory.decodeFile(page.getFile().getPath());
            ImageView imageView = view.findViewById(R.id.page_content);
            imageView.setImageBitmap(bitmap);
        } else {
            TextView errorView = view.findViewById(R.id.error_view);
            errorView.setVisibility(View.VISIBLE);
        }

        // Mise à jour du titre de la toolbar
        ActionBar actionBar = ((AppCompatActivity) this.requireActivity()).getSupportActionBar();
        // Titre
        if (actionBar != null) {
            // The title uses the page's own template label rather than the document's.
            actionBar.setTitle(page.getTemplate().getLabel());
        }
        // Asks the activity to rebuild its options menu for this screen.
        this.requireActivity().invalidateOptionsMenu();

        return view;
    }
}
