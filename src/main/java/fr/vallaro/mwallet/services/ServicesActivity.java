/*
 * Entry screen for bill payments. It loads the stored providers, categories and user
 * configurations on create, and saves them on destroy. On resume it fetches the service list when
 * no category is stored, and otherwise shows the categories. Choosing a provider or a saved
 * configuration creates and registers a PaybillServiceOperation, then launches
 * ServiceOperationActivity with request code 1. On return, a "saveBillRef" action offers to save
 * the reference before the operation is unregistered. The operation id is kept in saved state so
 * the operation can be found in OperationRegistry after recreation.
 */
package fr.vallaro.mwallet.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.ui.TitleBar;
import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.model.ServiceProviderRef;
import fr.valvaren.operation.BillServicesListFetchOperation;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.PaybillServiceOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.result.Result;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.ProviderController;
import fr.valvaren.persistence.UserServiceConfigController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ServicesActivity extends AppCompatActivity
        implements ServiceSelectionListener, Operation.Listener, TitleBar.TitleCallback {

    private static final Logger logger = LoggerFactory.getLogger(ServicesActivity.class);
    /**
     * Set and cleared together with operationId by startOperation and clearOperation.
     */
    private PaybillServiceOperation operation;
    private String operationId;

    @Override
    public void onProviderSelected(ServiceProvider provider) {
        // The operation must be registered first, because the launch intent is built from
        // operationId.
        startOperation(provider);
        launchOperationActivity();
    }

    @Override
    public void onUserConfigSelected(ServiceProviderRef config) {
        // Builds a fresh operation for the saved provider before the saved reference is applied to
        // it.
        startOperation(config.getProvider());

        // Provider reference may only be updated if the service is reversible!
        if (operation.getProvider().isReversible()) {
            operation.setReference(config.getReference());
        }

        launchOperationActivity();
    }

    @Override
    public void onSelected(String viewTitle) {
        // Called by ServiceCategoriesFragment to show its title in the title bar.
        TitleBar.setTitleText(this, viewTitle);
    }

    @Override
    public void onCategorySelected(ServiceProviderCategory category) {
        final Fragment listFragment = new ServiceListFragment();
        Bundle args = new Bundle();
        args.putString("categoryName", category.getName());
        listFragment.setArguments(args);

        listFragment.setEnterTransition(new Slide(Gravity.END));
        listFragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The shared name "categorySelection" lets showCategories pop every such entry at once.
        transaction.addToBackStack("categorySelection");
        transaction.replace(R.id.bodyView, listFragment);
        transaction.commit();
    }


    /**
     * The save prompt is checked before the request code, so it still reads the operation that may
     * be cleared just below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            String action = data.getAction();
            if ("saveBillRef".equals(action)) {
                // Relies on operation still being set; after recreation onCreate looks it up again
                // from the saved id.
                offerSaveUserReference();
            }
        }

        // Request code 1 clears and unregisters the finished operation.
        if (requestCode == 1) {
            clearOperation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onManageConfigurations() {
        final Fragment listFragment = new ServiceListFragment();
        Bundle args = new Bundle();
        // Asks the list fragment to show the saved user configurations instead of a category's
        // providers.
        args.putBoolean("displayUserConfiguration", true);
        listFragment.setArguments(args);

        listFragment.setEnterTransition(new Slide(Gravity.END));
        listFragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("categorySelection");
        transaction.replace(R.id.bodyView, listFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Resets the title before popping, since a fragment may have changed it through
        // onSelected.
        setScreenTitle();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which is the point after which window features can no
        // longer be added.
        supportRequestWindowFeature(1);

        setContentView(R.layout.base_layout);

        TitleBar.showTitleIcon(this);
        setScreenTitle();

        // Stores are loaded here so that onResume can check the category count.
        ProviderController.getInstance().load(this);
        ProviderCategoryController.getInstance().load(this);
        UserServiceConfigController.getInstance().load(this);

        // Restore the operation from saved state
        if (operationId == null && savedInstanceState != null) {
            operationId = savedInstanceState.getString("operationId");
        }
        operation = operationId != null
                ? (PaybillServiceOperation) OperationRegistry.getInstance().get(operationId)
                : null;
    }

    private void setScreenTitle() {
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("billtitle"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists data fetched or added while the screen was open, such as a newly saved
        // reference.
        ProviderController.getInstance().save(this);
        ProviderCategoryController.getInstance().save(this);
        UserServiceConfigController.getInstance().save(this);
    }

    @Override
    public void onCursorMoved(Operation op) {
    }

    @Override
    public void onInputCompleted(Operation op) {
    }

    @Override
    public void onResponse(Operation op, Result result) {
        // The result itself is not read; the categories are taken from the store that the fetch
        // updates.
        logger.debug("Notified of request success count={}",
                ProviderCategoryController.getInstance().size());
        // Passes true so any category navigation is popped and the base list is rebuilt from the
        // refreshed data.
        showCategories(true);
    }

    @Override
    public void onFailure(Operation op, int errorCode, String message) {
        logger.debug("Notified of request error: {} ({})", message, errorCode);
        // Dismissing the error dialog finishes the activity.
        showErrorDialog(message);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the id again from the bundle; the operation object itself was already looked up in
        // onCreate.
        operationId = savedInstanceState.getString("operationId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.trace("onResume: count={}", ProviderCategoryController.getInstance().size());
        // An empty store triggers a fetch, whose success reaches onResponse and then
        // showCategories(true).
        if (ProviderCategoryController.getInstance().size() == 0) {
            fetchServiceList();
        } else {
            showCategories(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores null when no operation is running.
        outState.putString("operationId", operationId);
        super.onSaveInstanceState(outState);
    }

    private void fetchServiceList() {
        Operation op = new BillServicesListFetchOperation();

        op.setListener(this);
        try {
            op.createRequest(this).start(true);
        } catch (OperationException e) {
            // A request that cannot be built is only logged, so no dialog appears and the body
            // stays empty.
            logger.error("Failed to generate Service list fetch API request: ", e);
        }
    }

    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNeutralButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> ServicesActivity.this.finish());
        builder.show();
    }

    private void showCategories(boolean clearStack) {
        // Clear previous categories ?
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            if (clearStack) {
                getSupportFragmentManager().popBackStack("categorySelection", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                return;
            }
        }

        Fragment listFragment;
        // A single category skips the category list. Zero categories uses the category fragment,
        // which shows its empty message.
        if (ProviderCategoryController.getInstance().size() == 1) {
            listFragment = new ServiceListFragment();
            Bundle args = new Bundle();
            args.putString("categoryName", ProviderCategoryController.getInstance().getCategories().get(0).getName());
            listFragment.setArguments(args);
        } else {
            listFragment = new ServiceCategoriesFragment();
        }

        listFragment.setEnterTransition(new Slide(Gravity.END));
        listFragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The base list is not added to the back stack, so Back from it leaves the activity.
        transaction.replace(R.id.bodyView, listFragment);
        transaction.commit();
    }

    private void startOperation(ServiceProvider provider) {
        // Unregisters any previous operation first, so the registry holds only the current one.
        clearOperation();
        operation = new PaybillServiceOperation(provider);
        operationId = OperationRegistry.getInstance().register(operation);
    }

    private void clearOperation() {
        if (operation != null) {
            OperationRegistry.getInstance().unregister(operationId);
            operation = null;
            operationId = null;
        }
    }

    private void launchOperationActivity() {
        logger.trace("Starting paybill operation activity");
        Intent intent = OperationRegistry.createIntent(this, operationId);
        intent.setClass(getApplicationContext(), ServiceOperationActivity.class);
        // Request code 1 is what onActivityResult matches to clear the operation.
        startActivityForResult(intent, 1);
    }

    private void offerSaveUserReference() {
        // Nothing is offered when the operation has no reference text.
        if (!AppUtils.hasText(operation.getReferenceValue())) {
            return;
        }
        ServiceProviderRef newConfig = new ServiceProviderRef(operation.getProvider(), operation.getReferenceValue());

        // Skips the prompt when an equal provider and reference pair is already saved.
        for (ServiceProviderRef existingConfig : UserServiceConfigController.getInstance().getConfigs()) {
            if (existingConfig.equals(newConfig)) {
                newConfig = null;
                break;
            }
        }

        logger.trace("Potential user config: {}", newConfig);
        if (newConfig != null) {
            AlertDialog.Builder saveRefDialog = new AlertDialog.Builder(this);
            saveRefDialog.setMessage(LocaleManager.getInstance().localize("bill_save_user_reference_question"));
            saveRefDialog.setNegativeButton(LocaleManager.getInstance().localize("button_no"), null);
            final ServiceProviderRef configToSave = newConfig;
            saveRefDialog.setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> {
                // Save the operation reference to be reused
                UserServiceConfigController.getInstance().addConfig(configToSave);
                UserServiceConfigController.getInstance().save(this);
                // Saving also closes the services screen; answering No leaves it open.
                finish();
            });
            saveRefDialog.show();
        }
    }

}
