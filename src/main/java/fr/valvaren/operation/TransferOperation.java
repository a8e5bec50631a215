/*
 * Base for bank transfer operations bound to one account, which must not be null. The create
 * factory maps each transfer type to a subclass and sets the type on it.
 */
package fr.valvaren.operation;

import fr.valvaren.account.Account;

public abstract class TransferOperation extends Operation {

    public enum TransferType {
        WALLET_2_BANK,
        BANK_2_WALLET,
        BALANCE_HISTORY
    }

    private TransferType type;
    private Account account;

    public TransferOperation(Account account) {
        if (account == null)
            throw new IllegalArgumentException("target account can't be null");

        this.account = account;
    }

    public static TransferOperation create(Account bankAccount, TransferType type) {
        TransferOperation transfer;
        // Both directions share the transfer class, whose setType accepts them, while
        // BALANCE_HISTORY gets the balance class; a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case BANK_2_WALLET:
            case WALLET_2_BANK:
                transfer = new MobileBankingTransferOperation(bankAccount);
                break;
            case BALANCE_HISTORY:
            default:
                transfer = new MobileBankingBalanceOperation(bankAccount);
        }
        // The type is set after construction, so the subclass override can validate it.
        transfer.setType(type);
        return transfer;
    }

    public TransferType getType() {
        return type;
    }

    public void setType(TransferType type) {
        this.type = type;
    }

    public Account getAccount() {
        return this.account;
    }
}
