/*
 * Shows the first search screen. For each category type from SearchManager it adds a section with
 * a label, a "select all" button and a grid of toggle buttons, one per category. Below the
 * sections is a button that asks the host to launch the search. Toggling a button selects or
 * unselects its category in the SearchManager singleton, so the selection lives there and not in
 * the fragment. Each time the view is built, the selection is cleared after the grid is made. The
 * host is reached through SearchCallbacks, taken in onAttach only when the context implements it.
 */
package fr.vallaro.mwallet.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SearchInitFragment extends Fragment implements SearchActivity.BottomSheetCallbackProvider {

    private static Logger logger = LoggerFactory.getLogger(SearchInitFragment.class);

    /**
     * Null when the host does not implement SearchCallbacks, so every use checks it first.
     */
    private SearchCallbacks listener;

    /**
     * Carried across view recreation in the saved instance state under "first_search_launched".
     */
    private boolean firstSearchLaunched = false;

    private InitSheetCallback behavior;

    /**
     * One listener is shared by the category buttons of every section. It is created on first need
     * and kept across view recreation, and it holds a reference to every view it monitors.
     */
    private CategoryClickListener monitor;

    /**
     * Maps each button to its category by view id, so each monitored view needs a distinct id.
     * addCategorySections gives each one an id before registering it.
     */
    private static class CategoryClickListener implements View.OnClickListener {

        private List<View> monitoredViews = new ArrayList<>();
        private SparseArray<SearchManager.SearchCategory> viewCategories = new SparseArray<>();

        public CategoryClickListener() {
        }

        public void monitorView(View v, SearchManager.SearchCategory searchCategory) {
            // A view already registered is ignored, so its category is not replaced by a second
            // call.
            if (!monitoredViews.contains(v)) {
                logger.debug("Adding monitoring for category: {} {}", searchCategory.getId(), searchCategory.getType().getKey());

                monitoredViews.add(v);
                viewCategories.append(v.getId(), searchCategory);

                v.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Category buttons are AppCompatCheckedTextView, which implements Checkable. Any other
            // view is logged and left unchanged.
            if (!(v instanceof Checkable)) {
                logger.error("Monitoring a view that is not Checkable");
                return;
            }

            logger.debug("Clicked on monitored view");

            Checkable mv = (Checkable) v;
            mv.toggle();
            // The selected state mirrors the checked state, so the background tint's state colours
            // follow the toggle.
            v.setSelected(mv.isChecked());

            // An id that was never registered returns null, and that null is passed on to
            // SearchManager.
            SearchManager.SearchCategory category = viewCategories.get(v.getId());
            if (mv.isChecked()) {
                SearchManager.getInstance().selectCategory(category);
            }
            else {
                SearchManager.getInstance().unselectCategory(category);
            }
        }
    }

    /**
     * Checks every button in one section's grid by simulating a click on each unchecked one. Each
     * click goes through CategoryClickListener and so also selects that category in SearchManager.
     * Buttons that are already checked are skipped, so this never unchecks anything. Every grid
     * child is cast to Checkable.
     */
    private static class SelectAllClickListener implements View.OnClickListener {

        private GridLayout grid;

        public SelectAllClickListener(GridLayout grid) {
            this.grid = grid;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View view = grid.getChildAt(i);
                if (!((Checkable) view).isChecked()) {
                    view.performClick();
                }
            }

            grid.invalidate();
        }
    }

    private void addCategorySections(ViewGroup root) {
        // A null wrapper leaves the screen with no sections.
        if (root == null) {
            logger.error("No view to put content in");

            return;
        }

        if (monitor == null) {
            monitor = new CategoryClickListener();
        }

        Typeface fontTf = Fonts.getRegularTypeface(getContext());

        Map<SearchManager.SearchCategory.CategoryType, List<SearchManager.SearchCategory>> sectionMap = SearchManager.getInstance().getCategoriesByType();
        // Sections appear in the iteration order of the map that SearchManager returns.
        for (SearchManager.SearchCategory.CategoryType catType : sectionMap.keySet()) {
            View sectionView = getLayoutInflater().inflate(R.layout.search_categories_list_layout, root, false);

            TextView textView = sectionView.findViewById(R.id.categories_section_label);
            textView.setTypeface(fontTf);

            textView.setText(catType.getLabel());
            GridLayout grid = sectionView.findViewById(R.id.categories_section_content);

            Button selectButton = sectionView.findViewById(R.id.cat1_select_all_button);
            selectButton.setText(LocaleManager.getInstance().localize("button_select_all"));
            selectButton.setOnClickListener(new SelectAllClickListener(grid));

            // Buttons fill a row from left to right and wrap when the column reaches the grid's
            // column count. With 3 columns and five ordinary categories, they land at (row 0, col
            // 0), (0,1), (0,2), (1,0) and (1,1). A held-back id-0 category then goes to (1,2);
            // with six ordinary categories it would go to (2,0).
            int currentColumn = 0;
            int currentRow = 0;
            // The category whose id equals 0 is held back and placed last in its section, after
            // all the others.
            androidx.appcompat.widget.AppCompatCheckedTextView otherCategoryButton = null;
            SearchManager.SearchCategory otherCategory = null;
            for (SearchManager.SearchCategory cat : sectionMap.get(catType)) {

                logger.debug("Adding view for category: {} {} - ({}/{})-({}/{})",
                        cat.getId(), cat.getType().getKey(), currentColumn, grid.getColumnCount(),
                        currentRow, grid.getRowCount()
                );

                // The buttonStyle attribute gives the checkable text view a button's look.
                final androidx.appcompat.widget.AppCompatCheckedTextView catButton = new androidx.appcompat.widget.AppCompatCheckedTextView(getContext(), null, android.R.attr.buttonStyle);
                // A generated id is needed because CategoryClickListener looks up categories by
                // view id.
                catButton.setId(AppUtils.generateViewId());

                // Reset rows and columns if we reach the end
                if (currentColumn >= grid.getColumnCount()) {
                    currentColumn = 0;
                    currentRow++;
                }

                // Create a new child layout params for it
                GridLayout.LayoutParams layoutParams
                        = new GridLayout.LayoutParams(
                        GridLayout.spec(currentRow),
                        GridLayout.spec(currentColumn, 1, 1f)
                );

                // Width 0 with a column weight of 1 makes the columns share the grid width
                // equally.
                layoutParams.width = 0;
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.search_category_grid_height);

                ColorStateList csl = ColorStateLists.createSelectorColors(cat.getColor(), getResources().getColor(R.color.colorHoveredWidgetBackground));
                ViewCompat.setBackgroundTintList(catButton, csl);
                catButton.setText(cat.getName());
                catButton.setTypeface(fontTf);
                catButton.setGravity(Gravity.CENTER);

                // Only placed buttons advance the column, so the held-back category does not leave
                // a gap.
                if (!cat.getId().equals(0)) {
                    grid.addView(catButton, layoutParams);
                    monitor.monitorView(catButton, cat);
                    currentColumn++;
                }
                else {
                    otherCategoryButton = catButton;
                    otherCategory = cat;
                }
            }

            if (otherCategory != null && otherCategoryButton != null) {
                // Reset rows and columns if we reach the end
                if (currentColumn >= grid.getColumnCount()) {
                    currentColumn = 0;
                    currentRow++;
                }

                // Create a new child layout params for it
                GridLayout.LayoutParams layoutParams
                        = new GridLayout.LayoutParams(
                               GridLayout.spec(currentRow),
                               GridLayout.spec(currentColumn, 1,1f)
                        );
                layoutParams.width = 0;
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.search_category_grid_height);
                // This uses the same wrap rule as the loop, so the held-back button continues
                // directly after the last placed one.
                grid.addView(otherCategoryButton, layoutParams);
                monitor.monitorView(otherCategoryButton, otherCategory);
            }

            // Sections are appended to the wrapper in the order they are built.
            root.addView(sectionView);
        }
    }

    private void requestSearch() {
        if (listener != null) {
            // The host decides what launching the search involves; this fragment only forwards the
            // request.
            listener.onSearchLaunchRequested();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // Runs on every resume, including a return from another screen, not only on first
            // display.
            listener.onSearchStarted();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreateView can restore it when the view is recreated.
        outState.putBoolean("first_search_launched", firstSearchLaunched);

        super.onSaveInstanceState(outState);
    }

    @Override
    public BottomSheetBehavior.BottomSheetCallback getBottomSheetCallback() {
        // Created once, so every call returns the same callback object.
        if (behavior == null) {
            behavior = new InitSheetCallback();
        }

        return behavior;
    }

    /**
     * Both events are ignored, so the sheet keeps its default dragging behaviour while this screen
     * is shown.
     */
    private class InitSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Do nothing
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Do nothing
        }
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
        NestedScrollView root = (androidx.core.widget.NestedScrollView) inflater.inflate(R.layout.search_fragment_init_view, container, false);

        ViewGroup dynamicContentWrapper = root.findViewById(R.id.search_init_dynamic_content_wrapper);
        // Building the grid registers listeners but selects nothing. The clear that follows
        // therefore makes SearchManager match the new, unchecked buttons.
        addCategorySections(dynamicContentWrapper);

        // By default, reset categories
        SearchManager.getInstance().clearSelectedCategories();

        Button searchLaunchButton = root.findViewById(R.id.search_launch_button);
        searchLaunchButton.setText(LocaleManager.getInstance().localize("search_settings_do_search"));
        searchLaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSearch();
            }
        });

        // Button style
        ColorStateList csl = ColorStateLists.primaryEnabledColors();
        ViewCompat.setBackgroundTintList(searchLaunchButton, csl);
        searchLaunchButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        // Only this flag is restored; category choices are cleared every time the view is
        // recreated.
        if (savedInstanceState != null) {
            firstSearchLaunched = savedInstanceState.getBoolean("first_search_launched", false);
        }

        return root;
    }

}
