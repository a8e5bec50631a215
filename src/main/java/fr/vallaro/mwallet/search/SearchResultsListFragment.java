/*
 * Shows the search results in a ListView backed by SearchResultAdapter. The host's SearchCallbacks
 * is handed to the adapter so the adapter can report to the host. The bottom sheet callback sets
 * the sheet back to expanded whenever it tries to leave that state while the list is scrolled away
 * from its top. As a result, the sheet can only collapse once the list is at its first item.
 */
package fr.vallaro.mwallet.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fr.vallaro.ui.SearchResultAdapter;

import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SearchResultsListFragment extends Fragment implements SearchActivity.BottomSheetCallbackProvider {

    static {
        LoggerFactory.getLogger(SearchResultsListFragment.class);
    }

    /**
     * Created on first request, so the same callback object is returned each time.
     */
    private ScrollBottomSheetCallback behavior;

    private SearchResultAdapter adapter;
    private ListView listView;

    /**
     * Null when the host does not implement SearchCallbacks; the adapter then receives null.
     */
    private SearchCallbacks listener;

    private class ScrollBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Do nothing
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Keep the sheet expanded while the list is not scrolled to its top
            if (listView.canScrollVertically(-1) && newState != BottomSheetBehavior.STATE_EXPANDED) {
                // canScrollVertically(-1) is true while the list is not at its top. For example, a
                // drag that starts with the list scrolled down is reset to expanded. This reads
                // listView, which is only set once onCreateView has run.
                BottomSheetBehavior behavior
                        = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public BottomSheetBehavior.BottomSheetCallback getBottomSheetCallback() {
        if (behavior == null) {
            behavior = new ScrollBottomSheetCallback();
        }

        return behavior;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SearchCallbacks) {
            listener = (SearchCallbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the ListView itself, so it is both the list and the fragment's
        // view.
        listView = (ListView) inflater.inflate(R.layout.search_fragment_results_list_view, container, false);

        adapter = new SearchResultAdapter();
        // onAttach runs before onCreateView, so the listener is already taken from the host at
        // this point.
        adapter.setListener(listener);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return listView;
    }

}
