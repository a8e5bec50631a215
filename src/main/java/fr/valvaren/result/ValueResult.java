/*
 * Result that carries one string value alongside the code and message.
 */
package fr.valvaren.result;

public class ValueResult extends Result
{
    private String value;

    public ValueResult( String value, int code, String message )
    {
        super( code, message );

        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
