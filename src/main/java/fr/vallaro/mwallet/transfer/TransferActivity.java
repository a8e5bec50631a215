/*
 * Hosts the transfer-type menu. The activity places TransferOptionsFragment in its container, and
 * that fragment lists the AtoA, AtoC and CtoA entries allowed by RecipientManager. Choosing AtoC
 * swaps AtoCListFragment into the same container on the back stack. AtoA registers a transfer
 * operation and starts its activity. CtoA opens CtoAHome and finishes this activity.
 */
package fr.vallaro.mwallet.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.input.BaseListFragment;
import fr.vallaro.mwallet.transfer.ctoa.CtoAHome;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.transfer.AtoATransferOperation;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/*
    AtoA / AtoC / CtoA transfer operation choice.
 */
public class TransferActivity extends AppCompatActivity {
    private static Logger logger = LoggerFactory.getLogger(TransferActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        // Set title text and screen content
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("transfertitle"));
        TitleBar.showTitleIcon(this);

        // Instantiate and show fragment; a recreated activity gets it back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        Fragment transferFragment = new TransferOptionsFragment();
        // The fragment slides in from the end edge and leaves toward the start edge.
        transferFragment.setEnterTransition(new Slide(Gravity.END));
        transferFragment.setExitTransition(new Slide(Gravity.START));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Committed without addToBackStack, so Back from the options list leaves the activity
        // instead of showing an empty container.
        fragmentTransaction.replace(R.id.transfer_fragment_container,transferFragment);
        fragmentTransaction.commit();

    }

    /**
     * Static nested, so the fragment manager can recreate it without an instance of the enclosing
     * activity.
     */
    public static class TransferOptionsFragment extends BaseListFragment {

        /**
         * UNDEF_TRANSFER_TYPE is never added by the adapter below; if it were, the switch would
         * send it to the AtoA branch.
         */
        public enum TransferType {
            A_TO_A,
            A_TO_C,
            C_TO_A,
            UNDEF_TRANSFER_TYPE;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            this.setHeadIcon(R.drawable.ic_exchange_48dp, null);
            this.setHeadMessage(LocaleManager.getInstance().localize("transfermessage"));

            // Create adapter and layout manager
            this.listAdapter = new TransferTypeAdapter();
            // The default LinearLayoutManager constructor lays rows out vertically.
            this.listLayoutManager = new LinearLayoutManager(this.requireContext());

            // Add items separators
            this.itemDecorations.clear();
            this.itemDecorations.add(new DividerItemDecoration(this.requireContext(), DividerItemDecoration.VERTICAL));

            // Initialize list features
            this.applyListSettings();
        }


        /*
            RecyclerView list adapter class
         */
        public class TransferTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

            /**
             * Built once per adapter, so permission changes show only when the view, and with it
             * the adapter, is recreated.
             */
            private ArrayList<TransferType> transferTypes;

            public TransferTypeAdapter() {
                // Available transfer types
                transferTypes = new ArrayList<>();
                // The order is fixed as A_TO_A, A_TO_C, C_TO_A, and disallowed types are skipped.
                // For example, with only AtoC and CtoA allowed, position 0 is A_TO_C and position
                // 1 is C_TO_A. With none allowed the list is empty.
                if(RecipientManager.getInstance().isAtoaAllowed()) transferTypes.add(TransferType.A_TO_A);
                if(RecipientManager.getInstance().isAtocAllowed()) transferTypes.add(TransferType.A_TO_C);
                if(RecipientManager.getInstance().isCtoaAllowed()) transferTypes.add(TransferType.C_TO_A);
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                // Each row's click listener is replaced on every bind, so a recycled holder starts
                // the transfer it now shows.
                TransferType selectedType = this.transferTypes.get(position);
                switch (selectedType) {
                    case A_TO_C:
                        holder.setTitleText(LocaleManager.getInstance().localize("AtoC"));
                        holder.setIconResource(R.drawable.ic_send_atoc_92dp);
                        holder.setIconColor(TagConfig.getInstance().getPrimaryColorInt());

                        // Click on item: start A->C operation !
                        holder.itemView.setOnClickListener(v -> {
                            logger.trace("Starting AtoC Transfer operation");
                            // Launch AtoC view
                            Fragment nextFragment = new AtoCListFragment();
                            nextFragment.setEnterTransition(new Slide(Gravity.END));
                            nextFragment.setExitTransition(new Slide(Gravity.START));
                            FragmentTransaction atocListFragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                            // Added to the back stack so that Back returns from the AtoC list to
                            // this menu.
                            atocListFragmentTransaction.addToBackStack(null);
                            atocListFragmentTransaction.replace(R.id.transfer_fragment_container,nextFragment);
                            atocListFragmentTransaction.commit();
                        });
                        break;

                    case C_TO_A:
                        holder.setTitleText(LocaleManager.getInstance().localize("CtoA"));
                        holder.setIconResource(R.drawable.ic_send_ctoa_92dp);
                        holder.setIconColor(TagConfig.getInstance().getPrimaryColorInt());

                        holder.itemView.setOnClickListener(v -> {
                            logger.trace("Starting CtoA Transfer operation TODO");
                            Intent nextActivity = new Intent(requireContext(), CtoAHome.class);
                            startActivity(nextActivity);
                            // Finishing removes the menu, so Back from CtoAHome does not come back
                            // here.
                            requireActivity().finish();
                        });
                        break;

                    case A_TO_A:
                    // Any type without its own case is shown and handled as AtoA.
                    default:
                        holder.setTitleText(LocaleManager.getInstance().localize("AtoA"));
                        holder.setIconResource(R.drawable.ic_send_atoa_92dp);
                        holder.setIconColor(TagConfig.getInstance().getPrimaryColorInt());

                        // Click on item: start A->A operation !
                        holder.itemView.setOnClickListener(v -> {
                            logger.trace("Starting AtoA Transfer operation");
                            // Unlike the CtoA branch, this leaves the menu open beneath the
                            // started operation.
                            String operationKey = OperationRegistry.getInstance().register(new AtoATransferOperation());
                            Intent startOperation = OperationRegistry.createIntent(requireContext(), operationKey);
                            startActivity(startOperation);
                        });
                }


            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A plain BaseViewHolder is enough, because rows only use its title, icon and
                // icon-colour setters.
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_base_item, parent, false));
            }

            @Override
            public int getItemCount() {
                return this.transferTypes.size();
            }
        } // End of adapter definition

    }
}
