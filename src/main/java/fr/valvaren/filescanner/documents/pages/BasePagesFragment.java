/*
 * Base for fragments that show the pages of one session document. onAttach keeps the context as a
 * PageSelectionListener host when it is one; onCreateView reads the document id and read-only flag
 * from the arguments and looks the document up in ScanSession; onResume puts the document's
 * template label in the action bar. Subclasses call super.onCreateView first to fill document,
 * readOnly and host, then discard its return value and inflate their own layout.
 */
package fr.valvaren.filescanner.documents.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import fr.valvaren.filescanner.PageSelectionListener;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.core.ScanSession;

public class BasePagesFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();

        // Mise à jour du titre de la toolbar
        ActionBar actionBar = ((AppCompatActivity) this.requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Titre
            if (document != null) {
                actionBar.setTitle(document.getTemplate().getLabel());
            }
        }
        // Asks the activity to rebuild its options menu for this screen.
        this.requireActivity().invalidateOptionsMenu();
    }

    /**
     * Filled by onCreateView from ScanSession; null when the id argument is missing or no document
     * matches it.
     */
    protected Document document;
    /**
     * Read from the "ro" argument; stays false when there are no arguments.
     */
    protected boolean readOnly;

    protected PageSelectionListener host;

    public BasePagesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageSelectionListener) {
            this.host = (PageSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ouverture du document à afficherf
        String docId = null;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            docId = bundle.getString("docId");
            this.readOnly = bundle.getBoolean("ro");
        }

        // A missing id skips the lookup, leaving document null so the error below is logged.
        if (docId != null) {
            document = ScanSession.getInstance().findDocument(docId);
        }

        if (document == null) {
            Log.e("FileScanner", "No document found for page list. ID was: " + docId);
            return null;
        }

        return null;
    }
}
