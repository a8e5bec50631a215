package fr.valvaren.operation;

import android.content.Context;
import android.content.Intent;

import app.recipient.AppUtils;

import fr.valvaren.SpadOperationActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide map from random UUID strings to live operations, letting an activity look one up
 * from an intent extra; entries stay until unregistered.
 */
public class OperationRegistry {

  private static OperationRegistry instance;

  private Map<String, Operation> operations;

  private OperationRegistry() {
    operations = new HashMap<>();
  }

  public static OperationRegistry getInstance() {
    // Lazy creation without synchronization; meant for use from a single thread.
    return instance != null ? instance : (instance = new OperationRegistry());
  }

  /**
   * An intent referencing an operation
   *
   * @param ctx               the current context
   * @param registeredOpeUuid the UUID for an registered operation
   * @return an intent to start a configurable operation
   */
  public static Intent createIntent(Context ctx, String registeredOpeUuid) {
    Intent i = new Intent(ctx, SpadOperationActivity.class);
    i.putExtra("intent.extra.valvaren.spad.OPERATION_ID", registeredOpeUuid);
    return i;
  }

  public String register(Operation task) {
    String k = UUID.randomUUID().toString();
    operations.put(k, task);
    return k;
  }

  /**
   * Blank or unknown ids give null.
   */
  public Operation get(String operationId) {
    return AppUtils.hasText(operationId) ? operations.get(operationId) : null;
  }

  public void unregister(String operationId) {
    if (AppUtils.hasText(operationId))
      operations.remove(operationId);
  }

}
