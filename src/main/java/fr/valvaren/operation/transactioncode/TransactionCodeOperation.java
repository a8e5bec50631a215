/*
 * Collects an amount, an acceptor code and, depending on server version, either a preauthorization
 * request step or a passcode, then sends the transaction code request once no input is current. A
 * valid image result appends a confirmation step and a passcode input, so the list grows during
 * the flow. A valid final result replaces all inputs with a single ticket input.
 */
package fr.valvaren.operation.transactioncode;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.config.LocaleManager;
import app.payment.input.AmountInput;
import app.payment.input.ApiRequestInput;
import app.payment.input.Input;
import app.payment.input.OperationConfirmationInput;
import app.payment.input.OtpInput;
import app.payment.input.TicketContentInput;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;
import fr.valvaren.operation.transactioncode2.TransactionCodePreauthOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionCodeOperation extends Operation implements ServerRequest.ResultListener {

  private static final Logger logger = LoggerFactory.getLogger(TransactionCodeOperation.class);


  public TransactionCodeOperation() {

    addInput(new AmountInput("transactionCodeAmount", LocaleManager.getInstance().localize("codeamountmessage")));

    addInput(new OtpInput(6, "transactionCodeAcceptorCode", LocaleManager.getInstance().localize("codecodemessage")));


    // Version 51 or above puts the preauth request at index 2, while older servers ask for the
    // passcode directly at that index.
    addInput(AppUtils.getServerVersion() >= 51 ?
        new ApiRequestInput("transactionCode_preauth") :
        new Input("transactionCodePasscode", "PINCODE", LocaleManager.getInstance().localize("codepasscodemessage"))
    );
  }


  @Override
  public void onSuccess(ServerRequest request) {

    Result result = request.getScreen();

    // A valid image becomes the step icon, and the confirm and passcode inputs are appended at
    // indexes 3 and 4. An invalid image falls through to onFailure below.
    if (result instanceof ImageResult) {

      if (result.isValid()) {
        byte[] iconData = ((ImageResult) result).decodeBytes();
        StepFragmentFactory.setIcon(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));

        addInput(new OperationConfirmationInput("transactionCode_confirm", result.getMessage()));

        addInput(new Input("transactionCodePasscode", "PINCODE", LocaleManager.getInstance().localize("codepasscodemessage")));

        listener.onResponse(this, result);

        return;
      }
    } else if (result instanceof ValueResult) {

      if (result.isValid()) {

        // Clearing leaves the cursor at -1 without an event, so the ticket input lands at index 0
        // and is not current until the cursor advances.
        reset(true, false);

        addInput(new TicketContentInput("transactionCode_ticket", (ValueResult) result));
        listener.onResponse(this, result);

        return;
      } else {
        logger.info("operation failure: {} ({})", result.getMessage(), result.getCode());

        // on code 30222, send the user back to the passcode input
        if (result.getCode() == 30222) {
          // The cursor goes one before the first passcode input, for example 3 when it sits at
          // index 4, so the next advance lands on it. No cursor event is sent, and the failure is
          // still reported below.
          moveCursorTo("transactionCodePasscode");
        }
      }
    } else {
      logger.error("Called back from an invalid task");
      listener.onFailure(this, -1, null);
      return;
    }

    listener.onFailure(this, result.getCode(), result.getMessage());
  }


  @Override
  public void onFailure(ServerRequest request, int errorCode, String serverOriginMessage) {
    logger.warn("Request error: {}", request);

    if (listener != null) {
      listener.onFailure(this, errorCode, serverOriginMessage);
    }
  }


  @Override
  public ServerRequest createRequest(Context context) {
    Input currentInput = this.currentInput();

    //if there's no more input in the stack, all inputs have been filled
    if (currentInput == null) {
      // The class of the same simple name from the other package has to be fully qualified,
      // because the simple name here means this class.
      return new fr.valvaren.operation.transactioncode2.TransactionCodeOperation(context, this);
    } else if ("transactionCode_preauth".equals(currentInput.getKey())) {
      return new TransactionCodePreauthOperation(context, this);
    }

    throw invalidStateException();
  }

  @Override
  public String getName() {
    return "TransactionCodeOperation";
  }

  @Override
  public String getTitle() {
    Input input = currentInput();
    String key = "codetitle";
    LocaleManager lm = input != null ? LocaleManager.getInstance() : LocaleManager.getInstance();

    if (input != null) {
      switch (input.getKey()) {
        case "transactionCodeAmount":
          key = "codeamounttitle";
          break;
        case "transactionCodeAcceptorCode":
          key = "codecodetitle";
          break;
        case "transactionCodePasscode":
          key = "codepasscodetitle";
          break;
        default:
          key = "codetitle";
      }
    }
    return lm.localize(key);
  }


}
