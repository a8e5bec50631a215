/*
 * Shows the recipients held by the RecipientManager singleton and reports the one the user taps.
 * fetchRecipients builds a RecipientListFetchOperation with this fragment as its listener, then
 * either starts the server request or, when no fetch is needed, calls onResponse directly.
 * onResponse and onFailure stop the refresh indicator and set the empty message; onResponse also
 * refreshes the adapter, which reads the singleton list on every call. A tap stores
 * selectedRecipient and then calls itemClickListener, which the host assigns, along with transfer
 * and onlyEligible, before the view is used.
 */
package fr.vallaro.mwallet.input;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.RecipientManager.Recipient;

import fr.vallaro.mwallet.settings.SettingAddRecipientChoice;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.recipient.RecipientListFetchOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class RecipientListFragment extends BaseListFragment implements Operation.Listener {

    private static final Logger log = LoggerFactory.getLogger(RecipientListFragment.class);

    public Amount transfer;

    public View.OnClickListener itemClickListener;

    public boolean onlyEligible;

    public Recipient selectedRecipient;

    /**
     * When forceRefresh is true, as from pull to refresh, the request always starts. When it is
     * false, shouldFetchRecipients decides, and the stored list is shown by calling onResponse
     * with a null result.
     */
    private void fetchRecipients(boolean forceRefresh) {
        RecipientListFetchOperation op = new RecipientListFetchOperation();
        op.setListener(this);

        try {
            ServerRequest request = ((Operation) op).createRequest(requireContext());
            // A null request means the platform configuration offers no recipients, so the
            // indicator is stopped and an empty message is set without any server call.
            if (request != null) {
                if (forceRefresh || op.shouldFetchRecipients()) {
                    log.trace("Go for recipient fetch execution");
                    request.start(true);
                } else {
                    onResponse(op, null);
                }
            }else{
                log.trace("Platform configuration does not allow using recipients for transfer");
                stopRefreshing();
                setEmptyMessage("");
            }
        } catch (OperationException e) {
            log.warn("Recipient fetch operation could not be executed: ", e);
            setEmptyMessage("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the add-recipient screen opened by the
        // add button; passing false leaves the decision to call the server to
        // shouldFetchRecipients.
        fetchRecipients(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHeadIcon(R.drawable.ic_users_48dp, null);
        setHeadMessage(transfer!=null ?
                String.format(LocaleManager.getInstance().localize("recipient_head_message_with_amount"), transfer.format(true, false)) :
                LocaleManager.getInstance().localize("recipient_head_message"));

        listAdapter = new RecipientAdapter();
        listLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        // Clearing first keeps a single divider if the view is created again for the same fragment
        // instance.
        itemDecorations.clear();
        itemDecorations.add(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        setRefreshListener(() -> fetchRecipients(true));

        setAddButtonListener(v -> {
            startActivity(new Intent(requireContext(), SettingAddRecipientChoice.class));
        });

        applyListSettings();
    }

    // Operation.Listener contract implementation

    @Override
    public void onInputCompleted(Operation operation) {
        // ignore, no intermediate visual effect on the recipient fetch operation
    }

    @Override
    public void onCursorMoved(Operation operation) {
        // ignore, no intermediate visual effect on the recipient fetch operation
    }

    @Override
    public void onResponse(Operation operation, Result result) {
        log.trace("Recipient fetch operation done");
        stopRefreshing();
        // An empty list shows the localized no-recipients message, and a non-empty one passes
        // null. The adapter is notified because it reads the singleton list directly rather than
        // holding a copy.
        setEmptyMessage(RecipientManager.getInstance().getRecipients().isEmpty() ? LocaleManager.getInstance().localize("no_recipients_dialog_message") : null);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Operation operation, int errorCode, String errorMessage) {
        log.trace("Recipient fetch operation ERROR");
        stopRefreshing();
        // The server's error message becomes the empty-list text. The adapter is not notified
        // here.
        setEmptyMessage(errorMessage);
    }
    // Operation.Listener contract implementation

    // Adapter

    /**
     * Adapter displaying an overview of recipients list with some information such as
     * 'name', 'number' and 'whether or not the recipient can be selected
     * when the 'onlyEligible' flag is set'.
     * <p>
     * Data list comes from the {@link RecipientManager} singleton instance.
     */
    private class RecipientAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        // Adapter contract implementation

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (holder instanceof RecipientViewHolder) {
                // position indexes the same singleton list that getItemCount measures, so both
                // must see the same list between notifications.
                final Recipient recipient = RecipientManager.getInstance().getRecipients().get(position);
                ((RecipientViewHolder) holder).bind(recipient);
                holder.itemView.setOnClickListener(v -> {
                    log.trace("Item clicked: {}", recipient);
                    // The recipient is captured at each bind, so a recycled row reports the
                    // recipient it currently shows.
                    selectedRecipient = recipient;
                    itemClickListener.onClick(v);
                });
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_recipient, parent, false);
            return new RecipientViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return RecipientManager.getInstance().getRecipients().size();
        }
        // Adapter contract implementation

    }
    // Adapter

    // Holder

    /**
     * View holder displaying 'recipient' label and number, properly updating the view alpha
     * according to the linked recipient's status.
     */
    private class RecipientViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView numberView;

        public RecipientViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.recipient_name);
            numberView = itemView.findViewById(R.id.recipient_number);
        }

        public void bind(Recipient recipient) {
            nameView.setText(recipient.getName());
            numberView.setText(recipient.getFormattedPhone());
            float alpha = 1f;
            // With onlyEligible set, recipients that are not preferred are disabled and dimmed to
            // half opacity. Both branches set enabled and alpha because holders are recycled and
            // would otherwise keep a previous row's state.
            if (onlyEligible && !recipient.isPreferred()) {
                itemView.setEnabled(false);
                alpha = 0.5f;
            } else {
                itemView.setEnabled(true);
            }
            itemView.setAlpha(alpha);
        }

    }
    // Holder

}
