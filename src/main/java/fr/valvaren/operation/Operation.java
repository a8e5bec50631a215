package fr.valvaren.operation;

import android.content.Context;

import app.payment.input.Input;
import app.recipient.AppUtils;

import fr.valvaren.operation.exception.MissingInputException;
import fr.valvaren.operation.pincode.ChangePinCodeOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Operation takes user's input and builds the requests that send it to the server.
 * An Operation (more precisely, its derived implementations) defines and owns a list of
 * {@link Input} that describes what the Operation requires to proceed.
 * Operation also manages the {@link Input} the user is currently editing through a cursor.
 */

public abstract class Operation {

  private static final Logger logger = LoggerFactory.getLogger(Operation.class);

  /**
   * Cursor ranges from -1 (before the first input) to inputs.size() (past the last); both ends
   * make currentInput() return null.
   */
  private int cursor = -1;
  private List<Input> inputs = new ArrayList<>();
  protected Listener listener;

  /**
   * Receives the events of an Operation.
   */
  public interface Listener {

    /**
     * Called when the operation receives a complete response from the server.
     *
     * @param operation the current operation which received the response
     * @param result    the result returned by server to the request
     */
    void onResponse(Operation operation, Result result);


    /**
     * Called when the operation fails, due to network or server failure.
     *
     * @param operation           the current operation that triggered a request
     * @param errorCode           the error code returned by server
     * @param serverOriginMessage a user-friendly error message returned by server
     */
    void onFailure(Operation operation, int errorCode, String serverOriginMessage);

    /**
     * Called when the operation completed a cursor move.
     *
     * @param operation the current operation
     */
    void onCursorMoved(Operation operation);

    /**
     * Called when the operation is completed.
     *
     * @param operation the current operation
     */
    void onInputCompleted(Operation operation);

  }

  /**
   * Build a request that will trigger the backend server operation.
   * Could throw MissingInputException when some required values are missing.
   *
   * @param context the current context
   * @return the request to be performed
   * @throws MissingInputException when operation needs some additional user input(s) before it can proceed
   */
  public abstract ServerRequest createRequest(Context context)
      throws MissingInputException, ChangePinCodeOperation.PinMismatchException;

  /**
   * Should return a name that matches the operation type.
   *
   * @return a string identifier
   */
  public abstract String getName();


  /**
   * Returns the operation's title. It is expected to be initialized through
   * a translatable key.
   *
   * @return the operation's title
   */
  public abstract String getTitle();

  /**
   * Returns the first input whose key matches; null or empty keys never match.
   */
  public Input findInput(String key) {
    if (key == null || "".equals(key)) {
      return null;
    }
    for (Input input : this.inputs) {
      if (key.equals(input.getKey()))
        return input;
    }
    return null;
  }

  public String getInputValue(String key) {
    Input input = findInput(key);
    return input != null ? input.getValue() : null;
  }

  protected IllegalStateException invalidStateException() {
    return new IllegalStateException("Operation can't deliver an API request in current state");
  }

  /**
   * True from -1 whenever at least one input exists, so the first advance lands on index 0.
   */
  public boolean hasNextInput() {
    return cursor + 1 < inputs.size();
  }

  /**
   * False at index 0, so retreating from the first input parks the cursor at -1 rather than
   * staying put.
   */
  public boolean hasPreviousInput() {
    return cursor > 0;
  }


  /**
   * Rewinds the operation, keeping previous inputs.
   */
  public void rewind() {
    reset(false, false);
  }

  /**
   * Clearing leaves the cursor at -1 with no inputs; otherwise the cursor is advanced onto the
   * first input, e.g. index 0 when any input exists, or inputs.size() when the list is empty.
   */
  protected void reset(boolean clearAllInputs, boolean silent) {
    cursor = -1;
    if (clearAllInputs) {
      inputs.clear();
    } else {
      advanceCursor(!silent);
    }
  }

  /**
   * Complete this operation.
   */
  public void complete() {
    // Rewinds silently so listeners get only the completion event, not a cursor move as well.
    reset(false, true);
    notifyInputCompleted();
  }
  /**
   * Adds an input to this operation.
   *
   * @param input new input to append to operation
   */
  protected void addInput(Input input) {
    // When the cursor sits past the end, pulling it back by one keeps it just before the new
    // input, so the next advance lands on the appended input instead of skipping it. E.g. size 3,
    // cursor 3: cursor becomes 2, add makes size 4, advance goes to 3.
    if (cursor == inputs.size()) {
      cursor--;
      logger.trace("modified internal cursor: cur={} list={}", cursor, inputs.size());
    }
    inputs.add(input);
  }

  /**
   * Remove an input from operation.
   *
   * @param key the key identifying the input to remove
   */
  protected void removeInput(String key) {
    Input input = findInput(key);
    if (input != null) {
      inputs.remove(input);
    }
  }

  /**
   * Out-of-range cursors (-1 or past the end) yield null instead of throwing; callers treat null
   * as all inputs filled.
   */
  public Input currentInput() {
    try {
      logger.trace("returning input {} over {}", cursor, inputs.size());
      return inputs.get(cursor);
    } catch (IndexOutOfBoundsException ex) {
      logger.trace("current input cursor out of bounds");
      return null;
    }
  }

  public void nextInput() {
    advanceCursor(true);
  }

  protected void moveCursorTo(String key) {

    if (!AppUtils.hasText(key)) {
      return;
    }


    //set a new candidate
    int newCursor = -2;

    //find if there's such key in the inputs
    for (Input in : inputs) {
      if (key.equals(in.getKey())) {

        //one before the key's index, so that advancing the cursor lands on it
        newCursor = inputs.indexOf(in) - 1;
        break;
      }
    }

    logger.trace("potential new cursor {} ({})", newCursor, inputs.size());

    //if true, it is possible to set cursor to found position
    if (newCursor + 1 >= 0 && newCursor < inputs.size()) {
      logger.trace("setting cursor to {}", newCursor);
      cursor = newCursor;
    }


  }

  protected void setInputValue(String inputKey, String value) {
    Input input = findInput(inputKey);
    if (input != null) {
      input.setDefaultValue(value);
    }
  }

  protected void advanceCursor(boolean notifyListener) {
    // Saturates at inputs.size() instead of growing without bound on repeated calls.
    cursor = hasNextInput() ? cursor + 1 : inputs.size();

    if (notifyListener) notifyCursorMoved();
  }

  public void previousInput() {
    retreatCursor(true);
  }

  protected void retreatCursor(boolean notifyListener) {
    // Saturates at -1 on repeated calls.
    cursor = hasPreviousInput() ? cursor - 1 : -1;
    if (notifyListener) notifyCursorMoved();
  }

  public void setListener(Listener listener) {
    //null listeners are ignored
    if (listener != null) this.listener = listener;
  }

  protected void notifyCursorMoved() {
    if (listener != null) listener.onCursorMoved(this);
  }

  private void notifyInputCompleted() {
    if (listener != null) listener.onInputCompleted(this);
  }
}
