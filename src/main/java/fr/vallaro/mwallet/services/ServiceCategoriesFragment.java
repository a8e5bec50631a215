/*
 * Shows the stored provider categories in a RecyclerView and forwards taps to the host activity,
 * which onAttach casts to ServiceSelectionListener. The list can start with a favorites row and a
 * section header. Pull-to-refresh sends a BillTypesRequest; a valid EntryListResult replaces the
 * stored categories and updates the providers before the adapter is notified. The adapter encodes
 * each row as a view type: -1 for the favorite row, 0 for the header and 3 for a category row,
 * with category positions offset past the first two.
 */
package fr.vallaro.mwallet.services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.holder.ProviderGroupViewHolder;
import fr.valvaren.holder.SectionViewHolder;
import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.billpay.preauth.BillTypesRequest;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.ProviderController;
import fr.valvaren.result.EntryListResult;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ServiceCategoriesFragment extends BaseListFragment implements ServerRequest.ResultListener {

    private static final Logger logger = LoggerFactory.getLogger(ServiceCategoriesFragment.class);

    private ServiceSelectionListener listener;

    /**
     * With no arguments, or without the key, the favorite row is shown.
     */
    private boolean shouldShowCustomReferenceItem() {
        Bundle args = getArguments();
        return args != null
                ? !args.getBoolean("hideCustomReferenceItem", false)
                : true;
    }

    @Override
    public void onSuccess(ServerRequest req) {
        // Stops the refresh indicator first, whether or not the result carries data.
        stopRefreshing();
        // The refreshed types replace the stored ones, as BillServicesListFetchOperation stores them.
        if (req.getScreen() instanceof EntryListResult && req.getScreen().isValid()) {
            // The store is cleared before re-adding, so categories fetched again do not appear
            // twice.
            ProviderCategoryController.getInstance().clear();
            for (ServiceProviderCategory category : ((EntryListResult) req.getScreen()).getEntries()) {
                ProviderCategoryController.getInstance().addCategory(category);
            }
            for (ServiceProvider provider : ((EntryListResult) req.getScreen()).getDetails()) {
                ProviderController.getInstance().updateProvider(provider);
            }
        }
        // Clears any earlier error text, even when the result was invalid and the list is
        // unchanged.
        setEmptyMessage(null);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only a host that implements TitleCallback gets the title; AddServiceReferenceActivity
        // does not, so its own title stays.
        if (listener instanceof TitleBar.TitleCallback) {
            ((TitleBar.TitleCallback) listener).onSelected(LocaleManager.getInstance().localize("billtitle"));
        }
        setHeadIcon(R.drawable.ic_bill_48dp, LocaleManager.getInstance().localize("billtitle"));
        setHeadMessage(LocaleManager.getInstance().localize("billmessage"));

        // With no stored categories, no adapter or refresh listener is set up, so this fragment
        // shows only the empty message and cannot refresh.
        if (ProviderCategoryController.getInstance().size() > 0) {
            listLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);

            itemDecorations.clear();
            itemDecorations.add(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            listAdapter = new CategoryAdapter();

            // This fragment is the request's listener, so the result arrives in onSuccess or
            // onFailure.
            setRefreshListener(() -> new BillTypesRequest(requireContext()).execute(ServiceCategoriesFragment.this, false));

            applyListSettings();

            logger.debug("Category adapter count: {}", listAdapter.getItemCount());
        } else {
            setEmptyMessage(LocaleManager.getInstance().localize("service_providers_category_no_item"));
        }
    }

    @Override
    public void onFailure(ServerRequest req, int err, String msg) {
        stopRefreshing();
        setEmptyMessage(msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ServiceSelectionListener makes this cast throw
        // ClassCastException.
        listener = (ServiceSelectionListener) context;
    }

    private class CategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        /**
         * Cached view type for each position, rebuilt by refreshItems.
         */
        private ArrayList<Integer> items = new ArrayList<>();

        /**
         * Rebuilds only when the item count differs from the cache size. With the favorite row
         * shown and 4 categories the cache becomes [-1, 0, 3, 3, 3, 3]; without it, [3, 3, 3, 3].
         */
        private void refreshItems() {
            if (getItemCount() != items.size()) {
                items.clear();
                if (shouldShowCustomReferenceItem()) {
                    items.add(-1);
                }
                // The header is added only when the favorite row is already there.
                if (!items.isEmpty()) {
                    items.add(0);
                }
                for (int i = 0; i < ProviderCategoryController.getInstance().size(); ++i) {
                    items.add(3);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Count is the categories plus the favorite row, plus the header when there is at
            // least one category. With 4 categories and the favorite row shown: 4 + 1 + 1 = 6.
            int c = 0;
            c += ProviderCategoryController.getInstance().size() + 0;

            if (shouldShowCustomReferenceItem()) {
                c += 1;
                if (ProviderCategoryController.getInstance().size() > 0) {
                    c += 1;
                }
            }
            return c;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {

                case -1:
                    FavoriteViewHolder favoriteViewHolder = new FavoriteViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_base_item, parent, false));
                    return favoriteViewHolder;
                case 0:
                    SectionViewHolder categoryViewHolder = new SectionViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header, parent, false));
                    return categoryViewHolder;
                // Any type other than -1 and 0, which here is 3, builds a category row.
                default:
                    ProviderGroupViewHolder providerViewHolder = new ProviderGroupViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_base_item, parent, false));
                    return providerViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (holder instanceof SectionViewHolder) {
                ((SectionViewHolder) holder).bindSection("", String.valueOf(ProviderCategoryController.getInstance().size()));
            } else if (holder instanceof ProviderGroupViewHolder) {
                if (shouldShowCustomReferenceItem()) {
                    // Shifts the position past the favorite and header rows. In [-1, 0, 3, 3]
                    // position 2 becomes 2 - 2 = 0, the first category. Without the favorite row
                    // indexOf(3) is 0, so no shift would be needed.
                    position -= items.indexOf(3);
                }
                final ServiceProviderCategory category = ProviderCategoryController.getInstance().getCategories().get(position);

                ProviderGroupViewHolder providerGroupViewHolder = (ProviderGroupViewHolder) holder;
                providerGroupViewHolder.bind(category);

                // Each row's listener captures its own category, so a tap reports the row's
                // category and not a recomputed position.
                providerGroupViewHolder.itemView.setOnClickListener(view -> listener.onCategorySelected(category));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The RecyclerView asks for the type before binding, so the cache is refreshed here
            // against the current category count.
            refreshItems();
            logger.trace("view types={}", items);
            return items.get(position);
        }

        public class FavoriteViewHolder extends BaseViewHolder {
            public FavoriteViewHolder(View itemView) {
                super(itemView);
                if (labelView != null) {
                    labelView.setText(LocaleManager.getInstance().localize("bill_favorite"));
                }
                // Tapping the favorite row asks the host to show the saved user configurations.
                itemView.setOnClickListener(view -> listener.onManageConfigurations());
            }
        }
    }

}
