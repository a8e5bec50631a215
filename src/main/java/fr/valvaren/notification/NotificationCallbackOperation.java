/*
 * Sends one message ID to the notification callback endpoint and keeps the reply's code and
 * message as a SimpleResult. configure builds the ApiRequest, an optional progress dialog and the
 * RequestTask, or returns false and builds nothing when the ID is empty. onResponse stores the
 * result and notifies the listener only for a response that checkResponse accepts, and getScreen
 * returns that result afterwards. The request, executor, listener, context, result, code and
 * message fields are not declared here, so they come from ServerRequest.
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
public class NotificationCallbackOperation extends ServerRequest
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(NotificationCallbackOperation.class);


    // Members ..............................................................................
    private String messageId;

    // Constructor ..........................................................................
    public NotificationCallbackOperation( Context context, String messageId )
    {
        super( context );

        // Stored as given; whether it is empty is checked only later, in configure.
        this.messageId = messageId;
    }


    // Request execution ....................................................................
    @Override
    public void onResponse( Response response )
    {
        // A rejected response stops here, with no result stored and no listener call made from
        // this method.
        if( checkResponse( response ) )
        {
            logger.trace( "Notification callback: {} {}", result, code );


            // SimpleResult treats only code 0 as success, so onSuccess can deliver a result whose
            // isSuccess is false, for example with code 2.
            simpleResult = new SimpleResult( code, message );

            listener.onSuccess( this );
        }
    }

    /**
     * Progress updates are ignored for this request.
     */
    @Override
    public void onProgress( long current, long total )
    {
    }


    // Internal .............................................................................
    @Override
    protected boolean configure( boolean showProgress )
    {
        // Check
        if( !AppUtils.hasText( messageId ) )
        {
            // An empty ID ends configuration before any request or task is built.
            logger.error( "Could not construct Notification callback request with empty message ID" );

            return false;
        }


        // Build request
        request = new ApiRequest();
        request.setUrl( "/spad/Notification/callback.json" );

        request.addParam( "messageId", messageId );


        // Build progress indicator
        ProgressDialog progress = null;

        // Without a dialog the task is given null as its progress argument.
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
        // Null until an accepted response has been handled.
        return simpleResult;
    }
}
