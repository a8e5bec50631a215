/*
 * Callback through which the menu fragment hands the tapped operation type to its host activity.
 */
package fr.vallaro.mwallet.mobilebanking;

import fr.valvaren.operation.TransferOperation;

public interface OperationSelectionListener {
    void onOperationSelected(TransferOperation.TransferType type);
}
