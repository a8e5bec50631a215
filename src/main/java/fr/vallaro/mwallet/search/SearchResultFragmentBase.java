/*
 * Base for the result detail fragments. It holds the result to display, set through
 * setSearchResult before the view is built, and two helpers that bind text and click listeners to
 * views found by id.
 */
package fr.vallaro.mwallet.search;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SearchResultFragmentBase extends Fragment {

    protected SearchManager.SearchResult searchResult;

    /**
     * The label goes through bindText, so an empty label hides the button even when a listener is
     * given.
     */
    protected void bindButton(View root, int viewId, String label, Typeface typeFace, View.OnClickListener cl) {

        bindText(root, viewId, label, typeFace);

        Button b = root.findViewById(viewId);
        if (null != b && cl != null) {
            b.setOnClickListener(cl);
        }

    }

    /**
     * Null or empty text hides the view instead of showing it blank. The typeface is applied only
     * when there is text, and an id that is not found in root is skipped.
     */
    protected void bindText(View root, int viewId, String text, Typeface typeFace) {
        TextView view = root.findViewById(viewId);
        if (null != view) {
            if (null != text && text.length() > 0) {
                view.setText(text);
                if (null != typeFace) {
                    view.setTypeface(typeFace);
                }
            }
            else {
                view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Subclasses read this field directly in onCreateView.
     */
    public void setSearchResult(SearchManager.SearchResult result) {
        searchResult = result;
    }

}
