/*
 * Fetches the bill history without any user input. createRequest always returns a BillHistoryTask
 * that reports back to this object, and its success or failure is passed to the listener when one
 * is set.
 */
package fr.valvaren.operation.transactioncode;

import android.content.Context;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.billpay.history.BillHistoryTask;

public class TransactionCodeListOperation extends Operation implements ServerRequest.ResultListener {
  @Override
  public void onSuccess(ServerRequest request) {
    // The field is read once into a local, so the null check and the call use the same listener.
    Operation.Listener listener = this.listener;
    if (listener != null) {
      listener.onResponse(this, request.getScreen());
    }
  }

  @Override
  public void onFailure(ServerRequest request, int errorCode, String serverOriginMessage) {
    Operation.Listener listener = this.listener;
    if (listener != null) {
      listener.onFailure(this, errorCode, serverOriginMessage);
    }
  }

  @Override
  public ServerRequest createRequest(Context context) {
    return new BillHistoryTask(context, this);
  }

  @Override
  public String getName() {
    return "TransactionCodeListOperation";
  }

  @Override
  public String getTitle() {
    return null;
  }
}
