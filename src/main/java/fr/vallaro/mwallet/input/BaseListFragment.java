package fr.vallaro.mwallet.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import vallaro.mwallet.app.pepele.R;

/**
 * Base fragment to display list of items in a swipe-refresh layout with FAB.
 */
public class BaseListFragment extends Fragment {
    /**
     * These views exist only after onCreateView; the protected setters dereference them without
     * checks and throw if called earlier.
     */
    private RecyclerView list;
    protected RecyclerView.LayoutManager listLayoutManager;
    protected RecyclerView.Adapter<BaseViewHolder> listAdapter;
    protected List<RecyclerView.ItemDecoration> itemDecorations = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private TextView headMessage;
    private ImageView headIcon;
    private TextView emptyText;
    private FloatingActionButton addButton;

    /**
     * Set list options to the layout created in {@link #onCreateView}
     */
    protected void applyListSettings() {
        if (list != null) {
            // Reassigns only on change, so a repeated call does not reset the list's scroll
            // position or recreate its holders.
            if (list.getLayoutManager() != listLayoutManager) {
                list.setLayoutManager(listLayoutManager);
            }
            if (list.getAdapter() != listAdapter) {
                list.setAdapter(listAdapter);
            }
            // When decorations are given, they replace every existing one so that repeated calls
            // do not stack duplicates.
            if (!itemDecorations.isEmpty()) {
                // Always removing the first one, as the count shrinks with each removal.
                while (list.getItemDecorationCount() > 0) {
                    list.removeItemDecorationAt(0);
                }
                for (final RecyclerView.ItemDecoration decoration : itemDecorations) {
                    list.addItemDecoration(decoration);
                }
            }

            list.requestLayout();

        }
    }

    /**
     * Set current list update completion.
     */
    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Hide head icon.
     */
    protected void hideHeadIcon() {
        headIcon.setVisibility(View.GONE);
    }

    /**
     * Hide head message.
     */
    protected void hideHeadMessage() {
        headMessage.setVisibility(View.GONE);
    }

    /**
     * Set listener for FAB onClick.
     *
     * @param listener Listener to be triggered on FAB click
     */
    protected void setAddButtonListener(final View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
        // A null listener also hides the FAB.
        if (listener != null) {
            addButton.show();
        } else {
            addButton.hide();
        }
    }

    /**
     * Set message appearing instead of list when it is empty.
     *
     * @param message Text describing why there is no item, or where new items can be added
     */
    protected void setEmptyMessage(final String message) {
        // A non-null message, even an empty one, replaces the list with the text; null shows the
        // list again.
        if (message != null) {
            refreshLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        emptyText.setText(message);
    }

    /**
     * Set icon and description for list context.
     *
     * @param icon     Identifier of icon drawable resource
     * @param iconDesc Text description of resource
     */
    protected void setHeadIcon(final int icon, final String iconDesc) {
        headIcon.setImageResource(icon);
        headIcon.setContentDescription(iconDesc);
    }

    /**
     * Set text describing list contents.
     *
     * @param message Message describing list
     */
    protected void setHeadMessage(final String message) {
        headMessage.setText(message);
    }

    /**
     * Set listener triggered on swipe-to-refresh.
     *
     * @param listener Listener notified on refresh action
     * @see BaseListFragment#stopRefreshing()
     */
    protected void setRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
        // Swipe-to-refresh is enabled only while a listener is set; onCreateView starts it
        // disabled.
        refreshLayout.setEnabled(listener != null);
    }

    /**
     * On creation, every subclass logs an analytics event named after its concrete class.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.AnalyticsHelper.getInstance(requireContext()).logEvent(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_list_base, container, false);
        headIcon = rootView.findViewById(R.id.list_head_icon);
        headMessage = rootView.findViewById(R.id.list_head_message);
        headMessage.setTypeface(Fonts.getRegularTypeface(inflater.getContext()));
        list = rootView.findViewById(R.id.list);

        addButton = rootView.findViewById(R.id.fab_item_add);
        ViewCompat.setBackgroundTintList(addButton, ColorStateLists.primaryEnabledColors());

        refreshLayout = rootView.findViewById(R.id.list_refresh_layout);
        refreshLayout.setEnabled(false);

        emptyText = rootView.findViewById(R.id.no_item_in_list_text);
        emptyText.setText(null);

        return rootView;
    }

    /**
     * The list is laid out again whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        list.requestLayout();
    }
}
