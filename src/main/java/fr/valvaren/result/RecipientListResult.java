/*
 * Result that builds a list of recipients from JSON objects, one addRecipient call for each.
 */
package fr.valvaren.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.config.RecipientManager.Recipient;

public class RecipientListResult extends Result
{
    // Tools .........................................
    private static final Logger logger = LoggerFactory.getLogger(RecipientListResult.class);


    // Object members .................................
    private ArrayList<Recipient> recipients = new ArrayList<Recipient>();


    // Constructors ..................................
    public RecipientListResult( int code, String message )
    {
        super( code, message );
    }


    // Helpers .......................................

    public void addRecipient( JSONObject jsonRecipient )
    {
        try
        {
            // "name" and "number" must be strings and "available" an int; any nonzero value means
            // available, so 2 gives true and 0 gives false.
            recipients.add( new Recipient( jsonRecipient.getString( "name" ), jsonRecipient.getString( "number" ), jsonRecipient.getInt( "available" ) != 0 ) );

            logger.debug( "Recipients: {}", recipients.size() );
        }
        catch( JSONException e )
        {
            // A missing or unreadable key drops only this recipient, and the list keeps what was
            // already added.
            logger.error( "Failed to add Recipient: ", e );
        }
    }


    // Accessors ..........................................
    public List<Recipient> getRecipients()
    {
        // Read-only view that reflects recipients added afterwards.
        return Collections.unmodifiableList( this.recipients );
    }
}
