/*
 * Drives a PIN change as a series of inputs: an optional init request step, then the current PIN,
 * the new PIN and its confirmation. The caller moves the inherited cursor and calls createRequest,
 * which returns the init request while the cursor is on the init step and the change request once
 * no input is current. Server callbacks arrive in onSuccess and onFailure and are passed on to the
 * operation listener. Stepping back onto the init step completes the operation instead of moving
 * the cursor.
 */
package fr.valvaren.operation.pincode;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.config.LocaleManager;
import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.exception.MissingInputException;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.pincode.PincodeConfirmOperation;
import fr.valvaren.pincode.PincodeInitOperation;
import fr.valvaren.result.BooleanResult;
import fr.valvaren.result.EncodedResult;
import fr.valvaren.result.Result;
import fr.valvaren.operation.passcode.ChangePasscodeOperation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePinCodeOperation extends Operation implements ServerRequest.ResultListener {

  private static final Logger logger = LoggerFactory.getLogger(ChangePinCodeOperation.class);


  /**
   * Carries a localized mismatch message, looked up when the exception is built.
   */
  public static class PinMismatchException extends OperationException {
    public PinMismatchException() {
      super(LocaleManager.getInstance().localize("diffnewpasscode"));
    }
  }

  /**
   * The init request step exists only when new features are supported, and then it sits at index
   * 0, ahead of the three PIN inputs.
   */
  public ChangePinCodeOperation() {

    if (AppUtils.supportsNewFeatures())
      addInput(new ApiRequestInput("init_operation"));

    addInput(new Input("currentPin", "PINCODE", LocaleManager.getInstance().localize("oldpasscodemessage")));
    addInput(new Input("newPin", "PINCODE", LocaleManager.getInstance().localize("newpasscodemessage")));
    addInput(new Input("newPinConfirm", "PINCODE", LocaleManager.getInstance().localize("newpasscodeconfirmmessage")));
  }


  private void assertPinsMatch(String newPin, String newPinConfirm) throws PinMismatchException {

    if (!newPin.equals(newPinConfirm)) {
      logger.warn("Pincode confirmation mismatch");
      throw new PinMismatchException();
    }
  }

  @Override
  public void onSuccess(ServerRequest request) {

    Result result = request.getScreen();
    // True clears all inputs and leaves the cursor at -1 without a cursor event, while false only
    // logs; both still reach onResponse below.
    if (result instanceof BooleanResult) {
      boolean flag = ((BooleanResult)result).getFlag();
      if (!flag) {
        logger.warn("Pincode operation failed on server side");

      } else {
        reset(true, false);
      }
    } else if (result instanceof EncodedResult) {
      byte[] iconData = ((EncodedResult)result).decodeBytes();
      StepFragmentFactory.setIcon(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
    } else {
      logger.error("Called back from an invalid task");
      listener.onFailure(this, -1, null);
      return;
    }
    listener.onResponse(this, result);
  }


  @Override
  public void onFailure(ServerRequest request, int errorCode, String serverOriginMessage) {

    logger.warn("Request failed: {} ({})", serverOriginMessage, errorCode);

    //propagate returned error code to listener
    listener.onFailure(this, errorCode, serverOriginMessage);
  }


  @Override
  public ServerRequest createRequest(Context context) throws MissingInputException, PinMismatchException {

    // With the cursor on the init step the init request is returned, and on any other input the
    // call throws IllegalStateException. With no current input (cursor at -1 or past the end), the
    // PIN values are read.
    Input currentInput = currentInput();

    if (currentInput != null && "init_operation".equals(currentInput.getKey())) {
      return new PincodeInitOperation(context, this);
    }


    //otherwise, if there's a current input
    else if (currentInput != null) {
      throw invalidStateException();
    }

    String currentPin = getInputValue("currentPin");
    String newPin = getInputValue("newPin");
    String newPinConfirm = getInputValue("newPinConfirm");

    //all pin inputs must be filled
    if (AppUtils.hasText(currentPin) && AppUtils.hasText(newPin) && AppUtils.hasText(newPinConfirm)) {
      assertPinsMatch(newPin, newPinConfirm);


      // Servers reporting version 51 or above get PincodeConfirmOperation, older ones
      // ChangePasscodeOperation; both report back to this object.
      return AppUtils.getServerVersion() >= 51 ? new PincodeConfirmOperation(context, this) : new ChangePasscodeOperation(context, this);
    }

    //collect missing input
    List<String> names = new ArrayList<>();
    // Only values equal to the empty string are named; a null value is left out of the list.
    if ("".equals(currentPin)) { names.add("currentPin"); }
    if ("".equals(newPin)) { names.add("newPin"); }
    if ("".equals(newPinConfirm)) { names.add("newPinConfirm"); }

    logger.warn("Missing some input values: {}", names);
    //throw exception
    throw new MissingInputException(names.toArray(new String[0]));

  }

  @Override
  public String getName() {
    return "ChangePinCodeOperation";
  }

  @Override
  public String getTitle() {
    // newPin and newPinConfirm get their own title keys, while no input, currentPin or the init
    // step all use oldpasscodetitle.
    Input input = currentInput();
    String key = "oldpasscodetitle";
    LocaleManager lm = input != null ? LocaleManager.getInstance() : LocaleManager.getInstance();

    if (input != null && !"currentPin".equals(input.getKey())) {
      if ("newPin".equals(input.getKey())) {
        key = "newpasscodetitle";
      } else if ("newPinConfirm".equals(input.getKey())) {
        key = "newpasscodeconfirmtitle";
      }
    }

    return lm.localize(key);
  }



  @Override
  public void previousInput() {
    // Retreats silently so that exactly one event follows: onInputCompleted through complete(),
    // which puts the cursor back at index 0, or else onCursorMoved. Example: from currentPin at
    // index 1 the cursor drops to 0, the init step.
    super.retreatCursor(false);

    Input input = currentInput();

    //stepping back onto the init request completes the operation
    if (input != null && "init_operation".equalsIgnoreCase(input.getKey())) {

      complete();
    }

    else notifyCursorMoved();
  }
}
