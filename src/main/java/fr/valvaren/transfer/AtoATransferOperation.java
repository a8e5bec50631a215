/*
 * Drives an account-to-account transfer through the inputs laid out by TransferOperation, with
 * step prompts taken from LocaleManager. createRequest chooses the server request from the current
 * input: the preauth request while the cursor is on transfer_preauth, and the execute or legacy
 * request when there is no current input. onSuccess consumes the reply. An image result adds a
 * confirmation and a PIN input. A value result either reacts to a PIN error or leads to a ticket.
 * A null result or any other result type goes to the listener as a failure.
 */
package fr.valvaren.transfer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.recipient.AppUtils;
import app.config.LocaleManager;
import app.config.RecipientManager;
import app.payment.input.Input;
import app.payment.input.OperationConfirmationInput;
import app.payment.input.RecipientInput;
import app.payment.input.TicketContentInput;

import fr.vallaro.mwallet.input.StepFragmentFactory;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.ImageResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;
import fr.valvaren.transfer2.AccountToAccountExecute;
import fr.valvaren.transfer2.AccountToAccountPreauth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtoATransferOperation
        extends TransferOperation implements ServerRequest.ResultListener
{
    private static final Logger LOG = LoggerFactory.getLogger(AtoATransferOperation.class);

    /**
     * This runs after TransferOperation's constructor has added the inputs, so findInput and
     * setInputValue can reach them by key. The recipient input is switched to manual entry here.
     */
    public AtoATransferOperation()
    {
        ((RecipientInput) findInput("transferRecipient")).setManualEntry(true);

        setInputValue("transferAmount",
                LocaleManager.getInstance().localize("atoaamountmessage"));
        // The recipient prompt uses the variant that mentions recipients only when the manager has
        // a refresh requested.
        setInputValue("transferRecipient",
                RecipientManager.getInstance().isRefreshRequested() ?
                        LocaleManager.getInstance().localize("atoamobile_message_with_recipients") :
                        LocaleManager.getInstance().localize("atoamobilemessage"));
        setInputValue("transferPinCode",
                LocaleManager.getInstance().localize("atoapasscodemessage"));
    }

    @Override
    public void onSuccess(ServerRequest request)
    {
        Result result = request.getScreen();

        // A null screen cannot be dispatched by type, so it becomes a local error failure with
        // code -1.
        if(result == null)
        {
            LOG.warn("NULL API request result");
            listener.onFailure(this, -1, LocaleManager.getInstance().localize("local_error_message"));
            return;
        }

        if(result instanceof ImageResult)
        {
            // An invalid image result adds no inputs but still reaches onResponse below.
            if(result.isValid())
            {
                ImageResult imageResult = (ImageResult)result;
                // The decoded image becomes the shared step icon, and the amount from the reply
                // becomes the session amount shown on later screens.
                byte[] imageData = imageResult.decodeBytes();
                DetailedAmount amount = imageResult.getAmount();
                StepFragmentFactory.setIcon(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                updateSessionData(amount);
                // Added only after a valid preauth image reply, these inputs ask the user to
                // confirm the formatted server amount and then enter the PIN.
                addInput(new OperationConfirmationInput("transfer_confirm",
                        amount.format()));
                addInput(
                        new Input(
                                "transferPinCode", "PINCODE",
                                LocaleManager.getInstance().localize("atoapasscodemessage")
                        )
                );
            }
        }
        else if(result instanceof ValueResult)
        {
            if(!result.isValid())
            {
                // Result code 30222 moves the cursor to the PIN input. Any other invalid code
                // leaves the cursor where it is, and the result is still passed to onResponse.
                if(result.getCode() == 30222)
                {
                    moveCursorTo("transferPinCode");
                }
            }
            else
            {
                // The steps are reset before the ticket input, built from this result, is added.
                reset(true, false);
                addInput(new TicketContentInput("transferTicket", (ValueResult)result));
            }
        }
        else
        {
            // An unexpected result type is logged to analytics with its class name and this
            // operation's name, then reported as a local failure with code -1 instead of a
            // response.
            LOG.error("Called back from an invalid task");
            Bundle errorData = new Bundle();
            errorData.putString("result_type", result.getClass().getName());
            errorData.putString("task_id", getName());
            AppUtils.AnalyticsHelper.getInstance(null)
                    .logEventWithData("invalid_task_result_type", errorData);

            listener.onFailure(this, -1, LocaleManager.getInstance().localize("local_error_message"));
            return;
        }

        // Reached for image and value results, valid or not, so the listener sees the server's
        // reply in each of those cases.
        listener.onResponse(this, result);
    }

    @Override
    public void onFailure(ServerRequest request, int code, String error)
    {
        LOG.warn("Request failed: {} ({})", error, code);
        listener.onFailure(this, code, error);
    }

    @Override
    public ServerRequest createRequest(Context context)
    {
        // The preauth request belongs only to the transfer_preauth step. Any other current input
        // throws here, and only with no current input is the final request built.
        Input surface = currentInput();

        if(surface != null && "transfer_preauth".equals(surface.getKey()))
        {
            return new AccountToAccountPreauth(context, this);
        }
        else if(surface != null)
        {
            throw invalidStateException();
        }

        // servers older than version 51 only know the legacy request
        if(AppUtils.getServerVersion() < 51)
            return new fr.valvaren.operation.transfer.TransferOperation(context, this);
        return new AccountToAccountExecute(context, this);
    }

    @Override
    public String getName()
    {
        return "AtoATransferOperation";
    }

    @Override
    public String getTitle()
    {
        // Maps the current step to its title key. With no current input, or with a key not listed
        // below, the amount title is used.
        Input surface = currentInput();
        String titleKey = "atoaamounttitle";

        if(surface != null)
        {
            String inputKey = surface.getKey();
            if("transferAmount".equals(inputKey))
                titleKey = "atoaamounttitle";
            else if("transferRecipient".equals(inputKey))
                titleKey = "atoamobiletitle";
            else if("transferPinCode".equals(inputKey))
                titleKey = "atoapasscodetitle";
        }

        return LocaleManager.getInstance().localize(titleKey);
    }
}
