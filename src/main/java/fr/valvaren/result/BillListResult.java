/*
 * Holds bill options parsed from a JSON object of bill entries, on top of what PreAuthResult
 * keeps: an image, an amount or the inputs. A caller picks one of three constructors and then
 * calls loadBills, which walks every key and turns each object value into a BillOption. getBills
 * exposes the collected list read-only. isValid accepts either a success with at least one bill or
 * whatever the inherited image check accepts.
 */
package fr.valvaren.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.config.BillOption;

import fr.valvaren.model.DetailedAmount;

public class BillListResult extends PreAuthResult
{
    // Tools ................................................................................
    private static final Logger logger = LoggerFactory.getLogger(BillListResult.class);

    
        
    // Properties ...........................................................................
    private List<BillOption> bills = new ArrayList<BillOption>();



    // Constructors .........................................................................
    public BillListResult( int code, String message )
    {
        super( code, message );
    }

    public BillListResult( DetailedAmount owner, int code, String message )
    {
        // The owner becomes the amount, and the fixed string "legacy" is passed as the encoded
        // image text.
        super( owner, "legacy", code, message );
    }

    public BillListResult( JSONObject inputs, int code, String message )
    {
        super( inputs, code, message );
    }
    

    // Internal .............................................................................
    private void parseBills( JSONObject bills )
    {
        // Iterates over bills list
        Iterator<String> keys = bills.keys();
        
        // Each value must be a JSON object; any other value throws, is logged and skipped, and the
        // remaining keys are still processed.
        while( keys.hasNext() )
        {
            String key = keys.next();
            
            JSONObject billObject = null;
            
            try
            {
                billObject = bills.getJSONObject( key );

                // Parse
                String label = billObject.optString( "label", "" );
                // optString with a default of "" means a missing field gives an empty string
                // rather than an exception; for example {"label":"Water"} gives label Water and
                // every other field empty.
                String amount = billObject.optString( "amount", "" );
                String currency = billObject.optString( "currencyid", "" );
                String billId = billObject.optString( "billid", "" );
                String option = billObject.optString( "option", "" );
                String displayAmount = billObject.optString( "displayamount", "" );

                BillOption bill = new BillOption( label, amount, currency, billId, option, displayAmount );
                this.bills.add( bill );
            }        
            catch( JSONException e )
            {
                logger.error( "Failed to create bill reference: key={}", key, e );

                // Continue to next bill
            }
        }
    } 
    
    
    // Check  ...............................................................................
    @Override
    public boolean isValid()
    {
        // Both sides need isSuccess, since ImageResult.isValid builds on Result.isValid; code 0
        // with two bills is valid, but code 1 is never valid.
        return ( isSuccess() && !bills.isEmpty() ) || super.isValid();
    }
    
    
    // Mutators .............................................................................
    public List<BillOption> getBills()
    {
        // Read-only view; bills added later by loadBills show through it.
        return Collections.unmodifiableList( bills );
    }
    
    public void loadBills( JSONObject bills )
    {
        // Null input is ignored; bills are appended without clearing, so loading the same object
        // twice duplicates every entry.
        if( bills != null )
        {
            parseBills( bills );
        }
    }
}
