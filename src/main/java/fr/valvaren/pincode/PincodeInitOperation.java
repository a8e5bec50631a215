/*
 * Asks the change-pincode init endpoint, with no parameters, for a "keyboard" value and wraps it
 * in an EncodedResult, which is an image result. configure builds the ApiRequest, an optional
 * dialog that cannot be cancelled, and the RequestTask, and it never fails. onResponse runs only
 * on replies that checkResponse accepts: it parses them, reads the keyboard string from the data
 * object, and reports success. A null parsed response or a read error leads to onFailure with -1
 * and the localized server error text.
 */
package fr.valvaren.pincode;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.EncodedResult;
import fr.valvaren.result.Result;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PincodeInitOperation extends ServerRequest
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(PincodeInitOperation.class);


    // Constructor ..........................................................................
    public PincodeInitOperation( Context context, Operation owner )
    {
        super( context, owner );
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        if( checkResponse( response ) )
        {
            // Must run before the checks below, which read the parsed response and data fields.
            parseResponse();

            if( this.response != null )
            {
                try
                {
                    // getString throws JSONException when "keyboard" is missing; that is caught
                    // below and turned into the generic failure.
                    encodedResult = new EncodedResult( data.getString( "keyboard" ), code, message );

                    listener.onSuccess( this );

                    // This return keeps the failure call below from also running after onSuccess.
                    return;
                }
                catch( IllegalArgumentException | JSONException e )
                {
                    // Either exception is only logged, and execution continues to the failure
                    // report.
                    logger.error( "Missing data in response: ", e );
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
        request.setUrl( "/spad/ChangePincode/init.json" );


        // Progress
        ProgressDialog progress = null;

        if( showProgress )
        {
            progress = new ProgressDialog( context );
            progress.setMessage( LocaleManager.getInstance().localize( "operation_in_progress_message" ) );
            progress.setIndeterminate( true );
            // Not cancellable, so the dialog stays up until the task closes it.
            progress.setCancelable( false );
        }


        // Build task
        executor = new RequestTask( progress, this );


        return true;
    }

    // Result ...............................................................................
    private EncodedResult encodedResult;

    @Override
    public Result getScreen()
    {
        // Null unless a keyboard value was read.
        return encodedResult;
    }
}
