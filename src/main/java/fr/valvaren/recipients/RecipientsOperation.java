/*
 * Fetches the recipient list from the server, builds a RecipientListResult from its "recipients"
 * array, and hands the same data object to ApiResponseParser.parseCountries. configure builds the
 * ApiRequest and adds "addsupported"=1 only when TagConfig holds no country codes. It also builds
 * a dialog that cannot be cancelled and the RequestTask. After checkResponse accepts a reply,
 * onResponse reports success only for an "OK" result that has a data object containing a readable
 * recipients array, and it then updates RecipientManager's timestamp. Every other outcome goes to
 * onFailure with the server's code and message.
 */
package fr.valvaren.recipients;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;

import fr.valvaren.operation.Operation;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.RecipientListResult;
import fr.valvaren.result.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches all known recipients.
 * 
 */
public class RecipientsOperation extends ServerRequest
{
    // Tools ................................................................................
    private static Logger logger = LoggerFactory.getLogger(RecipientsOperation.class);


    // Constructors .........................................................................
    public RecipientsOperation( Context context, Operation operation )
    {
        super( context, operation );
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        if( checkResponse( response ) )
        {
            // Parsing must come before the result and data checks that follow.
            parseResponse();


            // Any result other than "OK" (case ignored) is reported as a failure with its message.
            if( "OK".equalsIgnoreCase( result ) )
            {
                // A null data object is also reported as a failure.
                if( data != null )
                {
                    // Stays null if reading the array fails, and that selects the failure branch
                    // below.
                    JSONArray list = null;

                    try
                    {
                        // If "recipients" is missing or is not an array, the exception also skips
                        // parseCountries, so the countries are not parsed either.
                        list = data.getJSONArray( "recipients" );

                        // If this throws after the array was read, list is already set and the
                        // request still ends as a success.
                        ApiResponseParser.parseCountries( data );
                    }
                    catch( JSONException e )
                    {
                        logger.error( "Recipients list request's response was unreadable: ", e );
                    }

                    if( list != null )
                    {
                        // The result is created only on this path, so getScreen stays null after
                        // any failure.
                        recipientListResult = new RecipientListResult( code, message );

                        // An empty array still gives a successful result with no recipients.
                        for( int i = 0; i < list.length(); i++ )
                        {
                            JSONObject recipient = list.optJSONObject( i );

                            // addRecipient logs and skips entries it cannot read, so the result
                            // can hold fewer recipients than list.length().
                            recipientListResult.addRecipient( recipient );
                        }

                        logger.debug( "Recipients: {}", RecipientManager.getInstance().getRecipients().size() );


                        // The timestamp is updated only on this success path, and before the
                        // listener is told.
                        RecipientManager.getInstance().updateTimestamp();


                        listener.onSuccess( this );
                    }
                    else
                    {
                        logger.warn( "Request response is not valid" );

                        // The server's own code and message are passed on even though the result
                        // was "OK".
                        listener.onFailure( this, code, message );
                    }
                }
                else
                {
                    listener.onFailure( this, code, message );
                }
            }
            else
            {
                listener.onFailure( this, code, message );
            }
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
        logger.trace( "Fetching recipients from server" );


        // Build progress indicator
        ProgressDialog progress = null;

        if( showProgress )
        {
            progress = new ProgressDialog( context );
            progress.setMessage( LocaleManager.getInstance().localize( "recipients_fetch_dialog_message" ) );
            progress.setCancelable( false );
            progress.setIndeterminate( true );
        }


        // Build request
        request = new ApiRequest();
        request.setUrl( "/spad/spadclientgetrecipients.php" );

        // The extra parameter is sent only while no country codes are known yet; once TagConfig
        // has some, the request goes without it.
        if( TagConfig.getInstance().getCountryCodes().isEmpty() )
        {
            request.addParam( "addsupported", "1" );
        }


        // Build task
        executor = new RequestTask( progress, this );

        return true;
    }


    // Result ...............................................................................
    private RecipientListResult recipientListResult;

    @Override
    public Result getScreen()
    {
        // Null unless the recipients array was read.
        return recipientListResult;
    }
}
