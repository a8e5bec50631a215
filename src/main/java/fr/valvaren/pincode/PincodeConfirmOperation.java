/*
 * Sends the current PIN and the new PIN to the change-pincode confirm endpoint, and turns the
 * reply into a BooleanResult. Both values are read from the owning ChangePinCodeOperation under
 * the input names "currentPin" and "newPin", so they must be set there before configure runs.
 * configure also builds a dialog that cannot be cancelled, plus the RequestTask. After
 * checkResponse accepts a reply, onResponse parses it and reports success only when
 * ApiResponseParser.parseResult accepts the result string; every other case ends in onFailure with
 * code -1 and the localized server error text.
 */
package fr.valvaren.pincode;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.operation.pincode.ChangePinCodeOperation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.BooleanResult;
import fr.valvaren.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PincodeConfirmOperation extends ServerRequest
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(PincodeConfirmOperation.class);


    // Constructor ..........................................................................
    public PincodeConfirmOperation( Context context, ChangePinCodeOperation owner )
    {
        super( context, owner );
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        if( checkResponse( response ) )
        {
            // Parsing must come first, because it is what the null check on the response field
            // below reads.
            parseResponse();

            // This is the inherited response field, not the parameter; if it is null, control
            // falls straight to the failure report.
            if( this.response != null )
            {
                try
                {
                    // The boolean comes from the server's result string, while code and message
                    // are taken as they are.
                    booleanResult = new BooleanResult( ApiResponseParser.parseResult( this.result ), code, message );

                    listener.onSuccess( this );

                    // Returning here keeps the failure report below from also firing after a
                    // success.
                    return;
                }
                catch( OperationException e )
                {
                    // A parse failure is only logged and then falls through to the generic
                    // onFailure call.
                    logger.error( "Operation failed: {}", e );                    
                }
            }

            // In case of errors
            listener.onFailure( this, -1, LocaleManager.getInstance().localize( "server_error_message" ) );
        }
    }

    @Override
    public void onProgress( long current, long total )
    {
    }


    // Internal .............................................................................
    @Override
    protected boolean configure( boolean showProgress )
    {
        // Build request
        request = new ApiRequest();
        request.setUrl( "/spad/ChangePincode/confirm.json" );

        request.addParam( "pincode", owner.getInputValue( "currentPin" ) );
        request.addParam( "newpasscode", owner.getInputValue( "newPin" ) );


        // Progress
        ProgressDialog progress = null;

        if( showProgress )
        {
            progress = new ProgressDialog( context );
            progress.setMessage( LocaleManager.getInstance().localize( "passcodenewconfirmprogressmessage" ) );
            progress.setIndeterminate( true );
            // Not cancellable, so the user cannot dismiss the dialog while the request is running.
            progress.setCancelable( false );
        }


        // Build task
        executor = new RequestTask( progress, this );


        return true;
    }

    // Result ...............................................................................
    private BooleanResult booleanResult;

    @Override
    public Result getScreen()
    {
        // Null until a reply has been parsed successfully.
        return booleanResult;
    }
}
