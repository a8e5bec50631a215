/*
 * Holds a list row that reports one transfer operation type when it is clicked. setItem stores the
 * type that the click reports, so the row does nothing until it has been bound.
 */
package fr.valvaren.holder;

import android.view.View;

import fr.vallaro.mwallet.mobilebanking.OperationSelectionListener;
import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.operation.TransferOperation;

/**
 * Operation row (list_base_item): a click reports the operation type bound by setItem.
 */
public class ProviderViewHolder extends BaseViewHolder {
    private TransferOperation.TransferType item;

    public ProviderViewHolder(View view, final OperationSelectionListener listener) {
        super(view);
        // A click before setItem, or with a null listener, is ignored.
        view.setOnClickListener(v -> {
            if (listener != null && item != null) {
                listener.onOperationSelected(item);
            }
        });
    }

    public void setItem(TransferOperation.TransferType item) {
        this.item = item;
    }
}
