/*
 * Result that carries nothing but the server's code and message.
 */
package fr.valvaren.result;

public class EmptyResult extends Result
{
    public EmptyResult( int code, String message )
    {
        super( code, message );
    }
}
