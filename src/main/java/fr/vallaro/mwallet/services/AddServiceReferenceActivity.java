/*
 * Lets the user store a provider reference as a saved favorite. On a fresh start it shows the
 * category list, with the favorite row hidden, unless exactly one category is stored, in which
 * case it opens that category's provider list directly. Picking a category opens the provider list
 * flagged to require a reference. Picking a reversible provider opens a text input whose Done key
 * or next button builds a ServiceProviderRef, adds and saves it, then closes the activity. A
 * provider that is not reversible only gets a message dialog.
 */
package fr.vallaro.mwallet.services;

import android.os.Bundle;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.SimpleTextInputFragment;
import fr.vallaro.ui.TitleBar;
import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.model.ServiceProviderRef;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.UserServiceConfigController;

import vallaro.mwallet.app.pepele.R;

/**
 * · ServiceProvider selection → (opt) required reference field
 */
public class AddServiceReferenceActivity extends AppCompatActivity
        implements ServiceSelectionListener {

    @Override
    public void onProviderSelected(ServiceProvider provider) {
        if (provider.isReversible()) {
            // The input form is backed by this fragment, and the proceed action below reads its
            // text.
            final SimpleTextInputFragment fragment = new SimpleTextInputFragment();
            // The Done key and the next button both run this one action, so both paths save the
            // same way. The typed text is read from the fragment when the action runs, not when
            // the lambda is built.
            final Runnable proceed = () -> {
                ServiceProviderRef newConfig = new ServiceProviderRef(provider, fragment.enteredText);
                UserServiceConfigController.getInstance().addConfig(newConfig);
                UserServiceConfigController.getInstance().save(this);
                finish();
            };
            // Only IME_ACTION_DONE is consumed. Other actions return false so the keyboard's
            // default handling still runs.
            fragment.editorActionListener = (v, actionId, event) -> {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        proceed.run();
                        return true;
                }
                return false;
            };
            fragment.nextListener = v -> proceed.run();
            fragment.headMessage = provider.getCode();
            fragment.keyboardPattern = provider.getFormat();
            // Added to the back stack so Back returns to the provider list instead of leaving the
            // activity.
            replaceFragment(fragment, null, true);
        } else {
            // Alert user, not a reversible service (cant be stored)
            AppUtils.createMessageDialog(this, LocaleManager.getInstance().localize("service_provider_no_reference_message"), null).show();
        }
    }

    @Override
    public void onUserConfigSelected(ServiceProviderRef config) {
        // This screen only creates references, so choosing an existing configuration is rejected
        // with an exception.
        throw new UnsupportedOperationException("could not select any user service configuration");
    }

    @Override
    public void onManageConfigurations() {
        // Unreachable from the category list here, because showCategoryList hides the favorite row
        // that would call it.
        throw new UnsupportedOperationException("could not manage any user service configuration");
    }

    @Override
    public void onCategorySelected(ServiceProviderCategory category) {
        showProviderReferenceForm(category.getName());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        supportRequestWindowFeature(1);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_layout);

        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("bill_favorite"));
        TitleBar.showTitleIcon(this);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the current one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // Zero categories also takes the list branch, because only a count of exactly 1 skips
            // it.
            if (ProviderCategoryController.getInstance().size() != 1) {
                showCategoryList();
            } else {
                showProviderReferenceForm(ProviderCategoryController.getInstance().getCategories().get(0).getName());
            }
        }
    }

    private void showCategoryList() {
        final Fragment listFragment = new ServiceCategoriesFragment();
        Bundle args = new Bundle();
        // Hides the favorite row, whose tap would reach onManageConfigurations and throw.
        args.putBoolean("hideCustomReferenceItem", true);
        replaceFragment(listFragment, args, false);
    }

    /**
     * The args may be null. The base list is added with backable false, so Back from it finishes
     * the activity instead of leaving an empty body.
     */
    private void replaceFragment(Fragment fragment, Bundle args, boolean backable) {
        fragment.setEnterTransition(new Slide(Gravity.END));
        fragment.setExitTransition(new Slide(Gravity.START));
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bodyView, fragment);
        if (backable) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void showProviderReferenceForm(String category) {
        final Fragment listFragment = new ServiceListFragment();
        Bundle args = new Bundle();
        args.putString("categoryName", category);
        // The provider list gets the category name and also the flag asking for providers that
        // must have a reference.
        args.putBoolean("providerMustHaveReference", true);
        replaceFragment(listFragment, args, true);
    }


}
