/*
 * Value result holding a text value, with no extra fields.
 */
package fr.valvaren.result;

public class TextResult extends ValueResult
{
    public TextResult( String value, int code, String message )
    {
        super( value, code, message );
    }
}
