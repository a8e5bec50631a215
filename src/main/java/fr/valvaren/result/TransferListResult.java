/*
 * Result holding a list of contact entries that setTransfers replaces as a whole.
 */
package fr.valvaren.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.RecipientManager.ContactInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferListResult extends Result
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(TransferListResult.class);

    
    
    // Properties ...........................................................................
    private List<ContactInfo> transfers = new ArrayList<ContactInfo>();

    
    
    // Constructors .........................................................................
    public TransferListResult( int code, String message )
    {
        super( code, message );
    }


    
    // Mutators .............................................................................
    public List<ContactInfo> getTransfers()
    {
        // Read-only view of the live list, so a view taken earlier shows the entries set later.
        return Collections.unmodifiableList( transfers );
    }

    public void setTransfers( List<ContactInfo> transfers )
    {
        // The size is read before copying, so the caller's list must not be null.
        logger.trace( "will add {} transfers to request result", transfers.size() );
            
        // Clearing first replaces the old entries instead of appending to them, and the entries
        // are copied so later changes to the caller's list have no effect.
        this.transfers.clear();
        this.transfers.addAll( transfers );
    }
}
