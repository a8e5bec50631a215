/*
 * Calls the notification register endpoint with a single "notificationToken" parameter read from
 * TagConfig, and keeps the reply's code and message as a SimpleResult. configure builds the
 * ApiRequest, an optional progress dialog and the RequestTask. onResponse stores the result and
 * notifies the listener only for responses that checkResponse accepts, and getScreen returns that
 * result. The request, executor, listener, result, code and message fields come from
 * ServerRequest.
 */
package fr.valvaren.notification;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;
import app.config.TagConfig;

import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.SimpleResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send the "notification" series of requests to the server.
 * 
 */
public class NotificationRegisterOperation extends ServerRequest
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(NotificationRegisterOperation.class);


    // Constructor ..........................................................................
    public NotificationRegisterOperation( Context context )
    {
        super( context );
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        // A rejected response stops here; nothing is stored or reported by this method.
        if( checkResponse( response ) )
        {
            logger.trace( "Notification register: {} {}", result, code );


            // Success follows the code alone, so only code 0 yields isSuccess true even though
            // onSuccess is called for any accepted response.
            simpleResult = new SimpleResult( code, message );

            listener.onSuccess( this );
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
        request.setUrl( "/spad/Notification/register.json" );

        request.addParam( "notificationToken", TagConfig.getInstance().getLastCountry() );


        // Build progress indicator
        ProgressDialog progress = null;

        if( showProgress )
        {
            progress = AppUtils.createProgressDialog( context, LocaleManager.getInstance().localize( "operation_in_progress_message" ) );
        }


        // Build task
        executor = new RequestTask( progress, this );

        // No precondition is checked, so this configuration never fails.
        return true;
    }


    // Result ...............................................................................
    private SimpleResult simpleResult;

    @Override
    public Result getScreen()
    {
        // Null before the first accepted response.
        return simpleResult;
    }
}
