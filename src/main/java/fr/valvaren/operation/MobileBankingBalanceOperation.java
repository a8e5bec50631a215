/*
 * A balance or history variant of the transfer operation for one account; it supplies only a name
 * and returns no title and no server request.
 */
package fr.valvaren.operation;

import android.content.Context;

import fr.valvaren.account.Account;
import fr.valvaren.request.ServerRequest;

public class MobileBankingBalanceOperation extends TransferOperation {

    public MobileBankingBalanceOperation(Account account) {
        super(account);
    }

    @Override
    public String getName() {
        return "MobileBankingBalance";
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
