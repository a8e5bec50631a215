/*
 * Result that carries one boolean alongside the server's code and message.
 */
package fr.valvaren.result;

public class BooleanResult extends Result
{
    private boolean flag;

    public BooleanResult( boolean flag, int code, String message )
    {
        super( code, message );

        this.flag = flag;
    }

    public boolean getFlag()
    {
        return flag;
    }
}
