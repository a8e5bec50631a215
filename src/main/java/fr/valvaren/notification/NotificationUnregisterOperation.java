/*
 * Calls the notification unregister endpoint with no parameters and keeps the reply's code and
 * message as a SimpleResult. configure builds the ApiRequest, an optional progress dialog and the
 * RequestTask, and it never fails. onResponse stores the result and notifies the listener only
 * when checkResponse accepts the response, and getScreen returns it. The request, executor,
 * listener, result, code and message fields come from ServerRequest.
 */
package fr.valvaren.notification;

import android.app.ProgressDialog;
import android.content.Context;

import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;
import app.config.LocaleManager;

import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.Result;
import fr.valvaren.result.SimpleResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send the "notification" series of requests to the server.
 * 
 */
public class NotificationUnregisterOperation extends ServerRequest
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger( NotificationUnregisterOperation.class );


    // Constructor ..........................................................................
    public NotificationUnregisterOperation( Context context )
    {
        super( context );
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        // A rejected response stops here, with no result stored and no listener call from this
        // method.
        if( checkResponse( response ) )
        {
            logger.trace( "Notification unregister: {} {}", result, code );


            // Only code 0 makes this result a success.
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
        // Nothing is added to the request, so the server receives only the URL.
        request.setUrl( "/spad/Notification/unregister.json" );


        // Build progress indicator
        ProgressDialog progress = null;

        // When no dialog is wanted, null is passed to the task.
        if( showProgress )
        {
            progress = AppUtils.createProgressDialog( context, LocaleManager.getInstance().localize( "operation_in_progress_message" ) );
        }


        // Build task
        executor = new RequestTask( progress, this );

        return true;
    }


    // Result ...............................................................................
    private SimpleResult simpleResult;

    @Override
    public Result getScreen()
    {
        // Null until an accepted response has arrived.
        return simpleResult;
    }
}
