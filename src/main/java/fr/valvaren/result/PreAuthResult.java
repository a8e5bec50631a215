/*
 * Image result that can also carry bill pre-auth inputs.
 */
package fr.valvaren.result;

import org.json.JSONObject;

import fr.valvaren.model.DetailedAmount;

public class PreAuthResult extends ImageResult
{
    private JSONObject inputs = null;


    public PreAuthResult( int code, String message )
    {
        // No image text, so the inherited isValid check sees none.
        super( null, code, message );
    }
    
    public PreAuthResult( DetailedAmount amount, String base64, int code, String message )
    {
        super( base64, code, message );
        
        setAmount( amount );
    }


    public PreAuthResult( JSONObject inputs, int code, String message )
    {
        // The super call must come first in Java, so the null check runs only after the fixed text
        // "intermediary" has been stored.
        super( "intermediary", code, message );

        if( inputs == null )
        {
            throw new IllegalArgumentException( "bill pre-auth inputs could not be null" );
        }

        this.inputs = inputs;
    }
    

    public JSONObject getInputs()
    {
        // Null for results made by the other two constructors.
        return inputs;
    }
}
