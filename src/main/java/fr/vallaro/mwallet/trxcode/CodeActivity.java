/*
 * Shows a list of transaction codes in a fragment and lets the user share each code or start
 * creating a new one. The activity only sets up its title bar and places CodeListFragment in the
 * container. The fragment fetches the list through a TransactionCodeListOperation whose results
 * come back to its onResponse or onFailure. It keeps them in transactionCodes, and the adapter
 * binds one CodeViewHolder per entry. Creating a code empties the list before launching the
 * operation's screen, so the next onResume fetches the list again.
 */
package fr.vallaro.mwallet.trxcode;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.TransactionCode;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.listener.ShareIbanListener;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.operation.transactioncode.TransactionCodeListOperation;
import fr.valvaren.operation.transactioncode.TransactionCodeOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ItemListResult;
import fr.valvaren.result.Result;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CodeActivity extends AppCompatActivity {

    private static Logger logger = LoggerFactory.getLogger(CodeActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // No window title: requested before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        TitleBar.showTitleIcon(this);
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("codetitle"));

        // Instantiate the list fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps whatever fragment the container holds for a new list fragment.
        fragmentTransaction.replace(R.id.code_fragment_container, new CodeListFragment());
        fragmentTransaction.commit();
    }

    /**
     * List of transaction codes.
     */
    public static class CodeListFragment extends BaseListFragment implements Operation.Listener {

        /**
         * Reads the fragment's transactionCodes list directly, so every change to that list must
         * be followed by notifyDataSetChanged, as generateCode and onResponse do.
         */
        public class CodeListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

                View itemView = layoutInflater.inflate(R.layout.code_list_item, parent, false);

                return new CodeViewHolder(itemView);
            }

            @Override
            public int getItemCount() {

                return transactionCodes.size();
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {

                // Only CodeViewHolder rows are bound; any other holder type is left as created.
                if (holder instanceof CodeViewHolder) {

                    ((CodeViewHolder) holder).bind(transactionCodes.get(position));
                }
            }
        }

        /**
         * Holds the views of one row. Typefaces and share button styling are set once in the
         * constructor, while bind fills in the values for each position.
         */
        public class CodeViewHolder extends BaseViewHolder {

            private TextView codeView;
            private TextView shortCodeView;

            private TextView brandView;

            private TextView dueDateView;

            private TextView amountView;

            private Button shareButton;

            public CodeViewHolder(View rootView) {

                super(rootView);

                Typeface boldTypeface = Fonts.getBoldTypeface(rootView.getContext());
                Typeface regularTypeface = Fonts.getRegularTypeface(rootView.getContext());

                this.codeView = (TextView) rootView.findViewById(R.id.trxcode_code);
                this.codeView.setTypeface(boldTypeface);

                this.shortCodeView = (TextView) rootView.findViewById(R.id.trxcode_shortcode);
                this.shortCodeView.setTypeface(regularTypeface);

                this.brandView = (TextView) rootView.findViewById(R.id.trxcode_brand);
                this.brandView.setTypeface(regularTypeface);

                this.dueDateView = (TextView) rootView.findViewById(R.id.trxcode_duedate);
                this.dueDateView.setTypeface(regularTypeface);

                this.amountView = (TextView) rootView.findViewById(R.id.trxcode_amount);
                this.amountView.setTypeface(boldTypeface);

                this.shareButton = (Button) rootView.findViewById(R.id.trxcode_share_button);
                this.shareButton.setText(LocaleManager.getInstance().localize("button_share"));
                this.shareButton.setTextColor(TagConfig.getInstance().getSecondaryColorInt());

                // Tints the first entry of the relative compound drawables, the start-side icon,
                // with the secondary color so it matches the button text.
                Drawable drawable = DrawableCompat.wrap(shareButton.getCompoundDrawablesRelative()[0]);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(TagConfig.getInstance().getSecondaryColorInt()));
            }

            public void bind(TransactionCode transactionCode) {

                this.codeView.setText(transactionCode.getCode());
                this.shortCodeView.setText(transactionCode.getShortCode());
                this.brandView.setText(transactionCode.getBrand());
                this.dueDateView.setText(transactionCode.getDueDate());
                this.amountView.setText(transactionCode.getAmount());

                // The arguments go in the order due date, code, short code, brand, amount, and the
                // localized format string must consume them in that order or by matching
                // positions.
                String shareMessage = String.format(LocaleManager.getInstance()
                                .localize("share_code_with_date_code_agentcode"),
                        transactionCode.getDueDate(),
                        transactionCode.getCode(),
                        transactionCode.getShortCode(),
                        transactionCode.getBrand(),
                        transactionCode.getAmount());

                // A new listener is set on every bind, because a recycled holder shows a different
                // code.
                this.shareButton.setOnClickListener(new ShareIbanListener(LocaleManager.getInstance().localize("codetitle"),
                        shareMessage, "share_transaction_code"));
            }
        }

        /**
         * Shared by the adapter and the operation callbacks, and replaced as a whole in
         * onResponse.
         */
        private List<TransactionCode> transactionCodes = new ArrayList<>();

        /**
         * Registers the creation operation and opens its screen through the registry intent.
         * Clearing the list afterwards makes the next onResume find it empty and fetch the list
         * again.
         */
        private void generateCode() {

            String operationName = OperationRegistry.getInstance().register(new TransactionCodeOperation());

            startActivity(OperationRegistry.createIntent(requireContext(), operationName));

            transactionCodes.clear();
            listAdapter.notifyDataSetChanged();
        }

        /**
         * fromCache is true from pull-to-refresh and false from onResume. A request is started
         * when refreshing or when nothing is held, and start receives the inverse of fromCache: a
         * refresh passes false and a first load passes true. Otherwise onResponse is called with a
         * null result, which keeps the current list and only stops refreshing and updates the
         * empty message.
         */
        private void loadCodes(boolean fromCache) {

            Operation operation = new TransactionCodeListOperation();
            operation.setListener(this);

            try {

                ServerRequest serverRequest = operation.createRequest(requireContext());
                // A null request is reported to analytics and shown as a local error instead of
                // starting anything.
                if (serverRequest != null) {

                    if (fromCache || transactionCodes.isEmpty()) {

                        logger.trace("Go for transaction codes list fetch execution");

                        serverRequest.start(!fromCache);

                    } else {

                        onResponse(operation, null);
                    }

                } else {

                    logger.trace("Unexpected null value returned");

                    AppUtils.AnalyticsHelper.getInstance(requireContext()).logEventWithTrace("unexpected_null_value");

                    stopRefreshing();

                    setEmptyMessage(LocaleManager.getInstance().localize("local_error_message"));
                }

            } catch (OperationException exception) {

                // A failure to create the request is logged, reported to analytics and shown as
                // the list's empty message.
                logger.warn("operation could not be executed: ", exception);

                AppUtils.AnalyticsHelper.getInstance(requireContext()).logEventWithTrace("unexpected_exception");

                setEmptyMessage(LocaleManager.getInstance().localize("local_error_message"));
            }
        }

        @Override
        public void onResume() {

            super.onResume();

            // Runs on each resume without forcing a refresh, so held codes are reused.
            loadCodes(false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            // Header
            setHeadIcon(R.drawable.ic_acceptor_code_48dp, null);
            setHeadMessage(LocaleManager.getInstance().localize("codemessage"));

            // Refresh
            setRefreshListener(() -> {

                // Pull-to-refresh always sends a request, whatever the list holds.
                loadCodes(true);
            });

            // "Add" operation button listener
            setAddButtonListener(view1 -> {

                generateCode();
            });

            // List settings
            this.listAdapter = new CodeListAdapter();
            this.listLayoutManager = new LinearLayoutManager(requireContext());

            // Clearing before adding leaves exactly one divider, even when onViewCreated runs
            // again for a new view.
            this.itemDecorations.clear();
            this.itemDecorations.add(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            // Called only after the adapter, layout manager and decorations have been assigned.
            applyListSettings();
        }

        @Override
        public void onCursorMoved(Operation operation) {

            // Interactions not used
        }

        @Override
        public void onResponse(Operation operation, Result result) {

            logger.trace("Transaction codes list fetch operation done");

            // Refreshing stops for every outcome, including the null result passed by loadCodes.
            stopRefreshing();

            // A list result replaces the held codes. A null result, which loadCodes passes when it
            // skips the request, keeps them, and any other result is only logged.
            if (result instanceof ItemListResult) {

                transactionCodes.clear();

                ItemListResult itemListResult = (ItemListResult) result;

                logger.trace("transaction codes from result: {}", itemListResult.getItems().size());

                transactionCodes.addAll(itemListResult.getItems());

                listAdapter.notifyDataSetChanged();

            } else if (result != null) {

                logger.warn("Invalid result data supplied");
            }

            // Shows the no-codes text when the list is empty and clears the message with null
            // otherwise.
            setEmptyMessage(transactionCodes.isEmpty() ? LocaleManager.getInstance().localize("transaction_code_list_no_codes") : null);
        }

        @Override
        public void onFailure(Operation operation, int failureCode, String failureMessage) {

            logger.trace("Transaction codes list fetch operation ERROR");

            stopRefreshing();

            // The operation's failure text becomes the list's empty message, and the held codes
            // stay in the list.
            setEmptyMessage(failureMessage);
        }

        @Override
        public void onInputCompleted(Operation operation) {

            // Interactions not used
        }
    }
}
