/*
 * Fills a RecyclerView from one of two stores: in user configuration mode, the saved references of
 * UserServiceConfigController; otherwise, the providers of one category from
 * ProviderCategoryController. onViewCreated reads the mode once and sets the title, the head and
 * the list. refreshItems rebuilds the matching list; it runs there, again on every resume, and
 * after each deletion. ProviderAdapter branches on the same flag to pick what it counts and binds.
 * Taps go to the host activity, which onAttach casts to ServiceSelectionListener.
 */
package fr.vallaro.mwallet.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.config.LocaleManager;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.ui.BaseViewHolder;
import fr.vallaro.ui.TitleBar;
import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.model.ServiceProviderRef;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.UserServiceConfigController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Provider list of the category named by the "categoryName" argument, or, with
 * "displayUserConfiguration", the user's saved references. "providerMustHaveReference" keeps only
 * the providers that take a reference.
 */
public class ServiceListFragment extends BaseListFragment {

    private static final Logger logger = LoggerFactory.getLogger(ServiceListFragment.class);

    /**
     * The host activity. onAttach casts it, so a host without ServiceSelectionListener fails with
     * a ClassCastException when the fragment attaches.
     */
    private ServiceSelectionListener listener;

    /**
     * Set in onViewCreated. refreshItems and the adapter both branch on it, and only the list for
     * that mode is filled.
     */
    private boolean displayUserConfiguration;

    /**
     * Cleared and refilled in place by refreshItems. The adapter reads these same instances, which
     * is why they are final.
     */
    private final List<ServiceProvider> providers = new ArrayList<>();

    private final List<ServiceProviderRef> configs = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ServiceSelectionListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle, so every flag falls to false and categoryName
        // to null.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        displayUserConfiguration = args.getBoolean("displayUserConfiguration", false);

        final String title;
        if (displayUserConfiguration) {
            title = LocaleManager.getInstance().localize("bill_favorite");
            setHeadMessage(LocaleManager.getInstance().localize("user_service_configuration_head_message"));
            // New references are entered in AddServiceReferenceActivity, then listed on resume.
            setAddButtonListener(v -> startActivity(new Intent(requireContext(), AddServiceReferenceActivity.class)));
        } else {
            final String categoryName = args.getString("categoryName");
            // The category name is both the title shown here and the key that refreshItems passes
            // to findById.
            title = categoryName != null ? categoryName : LocaleManager.getInstance().localize("billproviderstitle");
            setHeadMessage(LocaleManager.getInstance().localize("billprovidersmessage"));
            // In category mode the add button gets no listener.
            setAddButtonListener(null);
        }

        // The title reaches the host only when it implements TitleBar.TitleCallback; the head icon
        // shows it in either case.
        if (listener instanceof TitleBar.TitleCallback) {
            ((TitleBar.TitleCallback) listener).onSelected(title);
        }
        setHeadIcon(R.drawable.ic_bill_48dp, title);

        listLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        // Cleared first so that a recreated view does not get a second divider.
        itemDecorations.clear();
        itemDecorations.add(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        listAdapter = new ProviderAdapter();
        applyListSettings();

        // onResume runs after this and calls refreshItems again, so the store is read twice when
        // the screen opens.
        refreshItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reference may have been added in AddServiceReferenceActivity meanwhile.
        refreshItems();
    }

    /**
     * Reloads the rows from the stores and shows the empty message when there is none.
     */
    private void refreshItems() {
        // Guards against a call before onViewCreated has set the adapter.
        if (listAdapter == null) {
            return;
        }
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        providers.clear();
        configs.clear();

        final String emptyMessage;
        if (displayUserConfiguration) {
            for (ServiceProviderRef config : UserServiceConfigController.getInstance().getConfigs()) {
                // Saved references whose provider is null are left out, so bind never gets a null
                // provider.
                if (config.getProvider() != null) {
                    configs.add(config);
                }
            }
            emptyMessage = configs.isEmpty() ? LocaleManager.getInstance().localize("user_service_configuration_no_item") : null;
        } else {
            // When no category matches the name, category is null, the list stays empty and the
            // empty message shows.
            final ServiceProviderCategory category = ProviderCategoryController.getInstance().findById(args.getString("categoryName"));
            final boolean mustHaveReference = args.getBoolean("providerMustHaveReference", false);
            if (category != null) {
                for (ServiceProvider provider : category.getProviders()) {
                    // With providerMustHaveReference, only providers whose isReversible() is true
                    // are kept; without it, every provider of the category is kept.
                    if (!mustHaveReference || provider.isReversible()) {
                        providers.add(provider);
                    }
                }
            }
            emptyMessage = providers.isEmpty() ? LocaleManager.getInstance().localize("service_providers_category_no_item") : null;
        }

        logger.debug("Service list: {} providers, {} user configs", providers.size(), configs.size());
        // emptyMessage is null whenever at least one row was found.
        setEmptyMessage(emptyMessage);
        // The whole list is redrawn, since its backing list was rebuilt.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting a saved reference, then saves the store and lists the rest.
     */
    private void confirmRemoval(final ServiceProviderRef config) {
        new AlertDialog.Builder(requireContext())
                .setMessage(LocaleManager.getInstance().localize("bill_delete_user_reference_confirm"))
                .setNegativeButton(LocaleManager.getInstance().localize("button_no"), null)
                .setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> {
                    UserServiceConfigController.getInstance().removeConfig(config);
                    // The store is saved right after the removal, then refreshItems reads it again
                    // to list the remaining references.
                    UserServiceConfigController.getInstance().save(requireContext());
                    refreshItems();
                })
                .show();
    }

    private class ProviderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public int getItemCount() {
            return displayUserConfiguration ? configs.size() : providers.size();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProviderRowViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_base_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder makes only ProviderRowViewHolder
            // instances.
            final ProviderRowViewHolder row = (ProviderRowViewHolder) holder;
            if (displayUserConfiguration) {
                final ServiceProviderRef config = configs.get(position);
                row.bind(config.getProvider(), config.getReference());
                row.itemView.setOnClickListener(view -> listener.onUserConfigSelected(config));
                // A long press deletes the saved reference.
                row.itemView.setOnLongClickListener(view -> {
                    confirmRemoval(config);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                });
            } else {
                final ServiceProvider provider = providers.get(position);
                row.bind(provider, null);
                row.itemView.setOnClickListener(view -> listener.onProviderSelected(provider));
                // Rows are recycled, so a holder that showed a saved reference must lose its
                // long-press deletion here.
                row.itemView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Provider row (list_base_item): the name, the saved reference if any, and the provider logo,
     * with the bill icon while it loads or when there is none.
     */
    private static class ProviderRowViewHolder extends BaseViewHolder {

        ProviderRowViewHolder(View itemView) {
            super(itemView);
        }

        void bind(ServiceProvider provider, String reference) {
            // A provider named "Water" with the reference "12345" shows "Water - 12345". Category
            // rows pass null and show the name alone.
            setTitleText(reference != null ? provider.getName() + " - " + reference : provider.getName());
            // Set before any logo load, so a recycled row whose provider has no logo does not keep
            // the previous row's logo.
            setIconResource(R.drawable.ic_bill_48dp);
            // The logo is loaded only when the provider has one and the layout has a start icon
            // view.
            if (provider.hasLogo() && startIconView != null) {
                Picasso.with(itemView.getContext())
                        .load(provider.buildLogoUrl())
                        .placeholder(R.drawable.ic_bill_48dp)
                        .into(startIconView);
            }
        }
    }
}
