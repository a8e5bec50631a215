/*
 * Lists all pages of a document in a ListView through a PageAdapter. super.onCreateView must run
 * first, since it fills the document, read-only flag and host the adapter is built from; onResume
 * then asks the adapter to redraw so page changes made on other screens appear.
 */
package fr.valvaren.filescanner.documents.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.views.PageAdapter;

public class PagesListFragment extends BasePagesFragment {
    private PageAdapter pagesAdapter;

    public PagesListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // pagesAdapter is assigned in onCreateView, which runs before onResume.
        this.pagesAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_document_pages_list, container, false);

        pagesAdapter = new PageAdapter(document, readOnly, host);

        ListView pagesList = view.findViewById(R.id.document_pages_list);
        pagesList.setAdapter(this.pagesAdapter);

        return view;
    }
}
