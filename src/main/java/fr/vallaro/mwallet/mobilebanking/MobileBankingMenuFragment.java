/*
 * Lists the mobile banking operations that the feature flags enable and hands a tapped entry to
 * the host activity. onAttach casts the host context to OperationSelectionListener, and the
 * adapter gives that listener to every regular row holder. onViewCreated sets the header, then
 * fills the inherited layout manager, adapter and decoration fields and applies them through
 * applyListSettings. The adapter keeps three parallel lists, indexed by row position, for label,
 * operation type and icon.
 */
package fr.vallaro.mwallet.mobilebanking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.FeatureFlags;
import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.valvaren.operation.TransferOperation;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.holder.ProviderViewHolder;
import fr.valvaren.holder.SectionViewHolder;

import java.util.ArrayList;

import vallaro.mwallet.app.pepele.R;

public class MobileBankingMenuFragment extends BaseListFragment {
    /**
     * Comes from the host in onAttach; a host that does not implement the interface makes the cast
     * throw ClassCastException.
     */
    private OperationSelectionListener listener;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeadIcon(R.drawable.ic_bank_48dp, LocaleManager.getInstance().localize("homemobilebanking"));
        setHeadMessage(LocaleManager.getInstance().localize("mobile_banking_transfer"));

        // The inherited list fields are filled first and only then applied; clearing the
        // decorations before adding the divider keeps a recreated view from getting a second
        // divider.
        listLayoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false);
        listAdapter = new MobileBankingMenuFragment.MenuAdapter();
        itemDecorations.clear();
        itemDecorations.add(new DividerItemDecoration(requireActivity(),LinearLayoutManager.VERTICAL));
        applyListSettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OperationSelectionListener) context;
    }


    /**
     * Every add in the constructor touches all three lists, so each position has a label, a type
     * and an icon.
     */
    private class MenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private ArrayList<String> labels = new ArrayList<>();
        private ArrayList<TransferOperation.TransferType> operationTypes = new ArrayList<>();
        private ArrayList<Integer> iconIds = new ArrayList<>();

        /**
         * Rows come in a fixed order: wallet to bank, bank to wallet, separator, history. With all
         * three flags on there are four rows; with only history on there is one row and no
         * separator; with none on the list is empty.
         */
        public MenuAdapter() {
            if(FeatureFlags.getInstance().isWalletToBank()) {
                labels.add(LocaleManager.getInstance().localize("mobile_banking_to_bank"));
                operationTypes.add(TransferOperation.TransferType.WALLET_2_BANK);
                iconIds.add(R.drawable.ic_safe_in_96dp);
            }
            if(FeatureFlags.getInstance().isBankToWallet()) {
                labels.add(LocaleManager.getInstance().localize("mobile_banking_to_wallet"));
                operationTypes.add(TransferOperation.TransferType.BANK_2_WALLET);
                iconIds.add(R.drawable.ic_safe_out_96dp);
            }

            // The separator is added only after at least one transfer row; its null type and -1
            // icon are placeholders that onBindViewHolder never uses.
            if(!labels.isEmpty()) {
                labels.add("[SEP]");
                operationTypes.add(null);
                iconIds.add(-1);
            }
            if (FeatureFlags.getInstance().isHistoryAccess()) {
                labels.add(LocaleManager.getInstance().localize("mobile_banking_history"));
                operationTypes.add(TransferOperation.TransferType.BALANCE_HISTORY);
                iconIds.add(R.drawable.ic_safe_96dp);
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 comes only from separator rows; the provider holder gets the listener so
            // a tap can report the row's operation type.
            if(viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header, parent, false);
                return new SectionViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_base_item, parent, false);
                return new ProviderViewHolder(v, listener);
            }
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 marks the separator, and any other value gives a regular item, matching
            // the holder choice in onCreateViewHolder.
            return "[SEP]".equals(labels.get(position)) ? 0 : 4;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Separator rows always get a SectionViewHolder, because getItemViewType and
            // onCreateViewHolder use the same "[SEP]" test.
            if("[SEP]".equals(labels.get(position))) {
                ((SectionViewHolder) holder).bindSection(null,null);
            } else {
                holder.setTitleText(labels.get(position));
                holder.setIconResource(iconIds.get(position));
                // Icons are tinted with the configured primary colour.
                holder.setIconColor(TagConfig.getInstance().getPrimaryColorInt());
                ((ProviderViewHolder)holder).setItem(operationTypes.get(position));
            }
        }
    }
}
