/*
 * Result with only the code and message, used for plain acknowledgements.
 */
package fr.valvaren.result;

public class SimpleResult extends Result
{
    public SimpleResult( int code, String message )
    {
        super( code, message );
    }
}
