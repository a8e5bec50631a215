/*
 * Holds a wallet-to-bank or bank-to-wallet transfer for one account. The account's currency is
 * fixed at construction, an amount input is queued, and setAmount accepts only amounts in that
 * currency. setType limits the type to the two transfer directions, and getName appends that type.
 * No title or server request is produced.
 */
package fr.valvaren.operation;

import android.content.Context;

import app.payment.input.AmountInput;
import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;
import fr.valvaren.account.Account;
import fr.valvaren.request.ServerRequest;

import java.security.InvalidParameterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileBankingTransferOperation extends TransferOperation {

    private static final Logger logger = LoggerFactory.getLogger(MobileBankingTransferOperation.class);

    private Amount amount;
    /**
     * Read from the account once in the constructor; setAmount compares each new amount against
     * it.
     */
    private Currency currency;

    public MobileBankingTransferOperation(Account account) {
        super(account);
        currency = account.getCurrency();

        // configuring with the expected input for such request
        addInput(new AmountInput("amount", ""));
    }

    public Amount getAmount() {
        return amount != null ? Amount.readOnlyCopy(amount) : null;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setAmount(Amount amount) {
        // A mismatching currency keeps the previous amount and only logs; a null amount throws
        // NullPointerException when its currency is read.
        if (currency.equals(amount.getCurrency()))
            this.amount = amount;
        else
            logger.debug("Unable to set amount, currency mismatch");
    }

    @Override
    public void setType(TransferType type) {
        // BALANCE_HISTORY fails both checks and throws, and so does null, because equals(null) is
        // false.
        if (!TransferType.BANK_2_WALLET.equals(type) && !TransferType.WALLET_2_BANK.equals(type)) {
            throw new InvalidParameterException("type must be a transfer");
        }

        super.setType(type);
    }

    @Override
    public String getName() {
        // Throws NullPointerException if called before a type is set; TransferOperation.create
        // always sets one.
        return "MobileBankingTransfer" + getType().name();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public ServerRequest createRequest(Context context) {
        return null;
    }
}
