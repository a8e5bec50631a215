/*
 * Shows the user's AtoC transfers in a list whose rows reveal share and cancel buttons when
 * tapped. loadAtocs builds an AtoCListOperation request and either starts it or, when rows are
 * already held, replays ListFetchCallback with a null result so that only the empty-state message
 * is refreshed. ListFetchCallback fills atocList, which the adapter reads directly, so each change
 * to that list is followed by a notify call. A successful cancel through CancelCallback empties
 * the list and reloads it. onStop also empties it, so coming back after the fragment was stopped
 * always fetches again.
 */
package fr.vallaro.mwallet.transfer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.CancelTransactionClickListener;
import fr.vallaro.ui.listener.ShareIbanListener;
import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextResult;
import fr.valvaren.result.TransferListResult;
import fr.valvaren.transfer.AtoCListOperation;
import fr.valvaren.transfer.AtoCTransferOperation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/*
    List of AtoC transfers, with share and cancel actions
 */
public class AtoCListFragment extends BaseListFragment {
    private static final Logger logger = LoggerFactory.getLogger(AtoCListFragment.class);
    /**
     * Rows shown by the adapter, shared by both callbacks and the adapter. The shown code only
     * clears and refills this list and never reassigns it, so the adapter always reads the current
     * contents.
     */
    private List<RecipientManager.ContactInfo> atocList = new ArrayList<>();


    /**
     * Receives the outcome of a list fetch; only onResponse and onFailure act, and the progress
     * hooks are left empty.
     */
    private class ListFetchCallback implements Operation.Listener {

        @Override
        public void onCursorMoved(Operation operation) {

        }

        @Override
        public void onInputCompleted(Operation operation) {

        }

        @Override
        public void onResponse(Operation operation, Result result) {
            logger.trace("AtoC transfers list fetch operation done");
            // The refresh indicator is stopped on every response, including the null replay sent
            // by loadAtocs.
            stopRefreshing();

            if(result instanceof TransferListResult) {
                // Store operation result, then notify RecyclerView adapter (it'll do the list update job)
                atocList.clear();
                atocList.addAll(((TransferListResult) result).getTransfers());
                listAdapter.notifyDataSetChanged();
            } else {
                // A null result is the cached-data replay from loadAtocs, so it is not logged, and
                // atocList keeps its rows.
                if(result != null) {
                    logger.warn("Invalid result data supplied");
                }
            }

            // This runs for every response, so the empty message always matches the list as it now
            // stands. A wrong result type with an empty list shows the no-transfer text, and a
            // non-empty list clears any earlier message.
            if(atocList.isEmpty()) {
                setEmptyMessage(LocaleManager.getInstance().localize("atoc_list_no_transfer_message"));
            } else {
                setEmptyMessage(null);
            }
        }

        @Override
        public void onFailure(Operation operation, int resultCode, String resultCaption) {
            logger.trace("AtoC transfers list fetch operation ERROR");
            stopRefreshing();
            // The server caption becomes the empty-list message. atocList is not touched, so rows
            // from an earlier fetch stay on screen.
            setEmptyMessage(resultCaption);
        }
    }

    /**
     * Handles the reply to a cancel request started from a row's delete button.
     */
    private class CancelCallback implements Operation.Listener {
        @Override
        public void onCursorMoved(Operation operation) {

        }

        @Override
        public void onInputCompleted(Operation operation) {

        }

        @Override
        public void onResponse(Operation operation, Result result) {
            logger.trace("Cancel operation done");
            if(result instanceof TextResult) {
                // Here result is either an error message, which need to be alerted to user, or a success message
                if(result.isValid()) {
                    // Clear list cache to force list fetch operation to run
                    atocList.clear();
                    listAdapter.notifyDataSetChanged();
                    // atocList was emptied just above, so loadAtocs(false) skips its cached branch
                    // and always starts a new fetch.
                    loadAtocs(false);
                } else {
                    // Show warning message to user
                    AppUtils.createLoggedMessageDialog(requireActivity(), result.getMessage(), null, "AtoCCancelWarning").show();
                }
            } else {
                logger.warn("Unexpected operation result type: {}", result);
            }

        }

        @Override
        public void onFailure(Operation operation, int resultCode, String resultCaption) {
            logger.trace("Cancel operation failure: {}", resultCaption);
            AppUtils.createLoggedMessageDialog(requireActivity(), resultCaption, null, "AtoCCancelWarning").show();
        }
    }

    /**
     * With useCache true (pull-to-refresh), the request always starts and false is passed to
     * start. With false (on resume or after a cancel), the request starts, with true passed, only
     * when atocList is empty; otherwise the held rows are reused. Example: on resume with 3 rows
     * held, no request is sent, the callback replays with null, and the empty message is cleared.
     */
    private void loadAtocs(boolean useCache) {
        AtoCListFragment.ListFetchCallback listFetchCallback = new AtoCListFragment.ListFetchCallback();
        Operation atocListOperation = new AtoCListOperation();
        atocListOperation.setListener(listFetchCallback);
        try {
            // The request is built before the cache check, so a null request or an
            // OperationException is reported even when the cached rows would have been reused.
            ServerRequest atocListRequest = atocListOperation.createRequest(requireContext());
            if (atocListRequest != null) {
                if (useCache || atocList.isEmpty()) {
                    logger.trace("Go for AtoC list fetch execution");
                    atocListRequest.start(!useCache);
                } else {
                    // Force cached data load from onResponse
                    listFetchCallback.onResponse(atocListOperation, null);
                }

            } else {
                // A null request means no callback will arrive, so the refresh indicator and the
                // empty message are handled here.
                logger.trace("Unexpected null value returned");
                AppUtils.AnalyticsHelper.getInstance(requireContext()).logEventWithTrace("unexpected_null_value");
                stopRefreshing();
                setEmptyMessage(LocaleManager.getInstance().localize("local_error_message"));
            }
        } catch (OperationException e) {
            // Any OperationException thrown by createRequest ends here, with a localized error
            // shown as the empty message.
            logger.warn("Recipient fetch operation could not be executed: ", e);
            AppUtils.AnalyticsHelper.getInstance(requireContext()).logEventWithTrace("unexpected_exception");
            setEmptyMessage(LocaleManager.getInstance().localize("local_error_message"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads with false, so rows still held (after a pause without a stop) are
        // reused rather than fetched again.
        loadAtocs(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the rows here makes the next onResume fetch from the server, because
        // loadAtocs(false) only reuses a non-empty list.
        atocList.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setHeadIcon(R.drawable.ic_exchange_48dp, null);
        this.setHeadMessage(LocaleManager.getInstance().localize("atochomemessage"));

        // Create adapter and layout manager
        this.listAdapter = new AtoCListAdapter();
        this.listLayoutManager = new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false);

        // Add items separators
        this.itemDecorations.clear();
        // The list is cleared first so that a recreated view does not get a second divider added
        // to the inherited list.
        this.itemDecorations.add(new DividerItemDecoration(this.requireContext(), DividerItemDecoration.VERTICAL));

        // Set list refresh callback
        this.setRefreshListener(() -> loadAtocs(true));

        // Set Add button callback
        this.setAddButtonListener(view1 -> {
            // The new transfer operation is registered, and only the key returned by register
            // travels in the intent to the screen that runs it.
            String operationKey = OperationRegistry.getInstance().register(new AtoCTransferOperation());
            Intent startOperation = OperationRegistry.createIntent(requireContext(), operationKey);
            startActivity(startOperation);
        });

        // Initialize list features
        this.applyListSettings();
    }


    /*
        RecyclerView list item view holder class
     */
    public class AtoCViewHolder extends BaseViewHolder {
        /**
         * Views are looked up once in the constructor and reused each time the holder is rebound.
         */
        private TextView codeView;
        private TextView amountView;
        private TextView recipientView;
        private TextView dateView;
        private TextView referenceView;
        /**
         * Holds the share and delete buttons; the adapter makes it visible only for the selected
         * row.
         */
        private ConstraintLayout actionsContainer;
        private Button shareButton;
        private Button deleteButton;

        public AtoCViewHolder(View itemView) {
            super(itemView);
            // Bold is used for the code and amount lines, regular for the three secondary lines.
            Typeface typefaceBold = Fonts.getBoldTypeface(itemView.getContext());
            Typeface typefaceRegular = Fonts.getRegularTypeface(itemView.getContext());

            codeView = itemView.findViewById(R.id.atoc_code);
            codeView.setTypeface(typefaceBold);

            amountView = itemView.findViewById(R.id.atoc_amount);
            amountView.setTypeface(typefaceBold);

            recipientView = itemView.findViewById(R.id.atoc_recipient);
            recipientView.setTypeface(typefaceRegular);

            dateView = itemView.findViewById(R.id.atoc_date);
            dateView.setTypeface(typefaceRegular);

            referenceView = itemView.findViewById(R.id.atoc_reference);
            referenceView.setTypeface(typefaceRegular);

            actionsContainer = itemView.findViewById(R.id.atoc_actions_container);
            shareButton = itemView.findViewById(R.id.atoc_share_button);
            deleteButton = itemView.findViewById(R.id.atoc_delete_button);

            // Define buttons colors
            shareButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
            ViewCompat.setBackgroundTintList(shareButton, ColorStateLists.primaryEnabledColors());
            // Index 0 of getCompoundDrawablesRelative is the start drawable. It is tinted with the
            // same colour as the button text so the icon and label match.
            DrawableCompat.setTintList(DrawableCompat.wrap(shareButton.getCompoundDrawablesRelative()[0]), ColorStateList.valueOf(TagConfig.getInstance().getSecondaryColorLuminance()));
        }

        public void bind(RecipientManager.ContactInfo atocData) {
            // The getter names do not match the views: getBic fills the code, getIban the amount,
            // getName the date and getSurname the reference.
            codeView.setText(atocData.getBic());
            amountView.setText(atocData.getIban());
            // An all-digit value is passed through AppUtils.formatNationalNumber; any other value
            // is shown unchanged.
            recipientView.setText((TextUtils.isDigitsOnly(atocData.getEmail()))?AppUtils.formatNationalNumber(atocData.getEmail()):atocData.getEmail());
            dateView.setText(atocData.getName());
            referenceView.setText(atocData.getSurname());

            // Share button click listener
            String shareText = String.format(LocaleManager.getInstance().localize("share_atoc_with_date_reference_code"), atocData.getName(), atocData.getSurname(), atocData.getBic(), atocData.getIban());
            // The localized pattern receives name, surname, bic and iban in that order. New
            // listeners are attached on each bind, so a recycled holder shares and cancels the
            // item it now shows.
            shareButton.setOnClickListener(new ShareIbanListener(LocaleManager.getInstance().localize("transfertitle"), shareText, "share_atoc_transaction"));

            // Delete transaction button click listener
            deleteButton.setOnClickListener(new CancelTransactionClickListener(atocData, new AtoCListFragment.CancelCallback()));
        }

        /**
         * Called by the adapter on every bind with either VISIBLE or GONE.
         */
        public void setActionsVisibility(int visibility) {
            actionsContainer.setVisibility(visibility);
        }
    }


    /*
        RecyclerView list adapter class
     */
    public class AtoCListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        // Current selected item is also kept for reference
        private int activePosition = RecyclerView.NO_POSITION;
        /**
         * Row whose actions are open. It is changed only by a row click and compared against on
         * every bind.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Selection is read from selectedPosition, while activePosition records where the open
            // row was last bound so that a later click can close it.
            boolean isActive = (position == selectedPosition);

            if(holder instanceof AtoCListFragment.AtoCViewHolder) {
                AtoCListFragment.AtoCViewHolder baseViewHolder = (AtoCListFragment.AtoCViewHolder)holder;
                baseViewHolder.setActionsVisibility(isActive?View.VISIBLE:View.GONE);
                holder.itemView.setActivated(isActive);
                if(isActive) {
                    activePosition = position;
                }
                // Copy captured by the click lambda and frozen at bind time; the rebind that
                // follows each click refreshes it.
                boolean finalIsActive = isActive;
                // Example: row 2 is open (activePosition 2) and row 5 is tapped. selectedPosition
                // becomes 5, rows 2 and 5 are rebound, row 2 hides its actions and activePosition
                // becomes 5. Tapping row 5 again sets NO_POSITION, and both notify calls rebind
                // row 5 as closed.
                holder.itemView.setOnClickListener(v -> {
                    // Toggle selection status
                    selectedPosition = finalIsActive ? RecyclerView.NO_POSITION:position;
                    // Update previous active view + current one
                    notifyItemChanged(activePosition);
                    notifyItemChanged(position);
                });
                baseViewHolder.bind(atocList.get(position));
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            return new AtoCListFragment.AtoCViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.atoc_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list directly, so the count only reaches the view after a
            // notify call that follows a change to atocList.
            return atocList.size();
        }
    } // End of adapter definition

}
