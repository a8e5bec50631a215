/*
 * Base of every result: it stores the server's numeric code and message and derives success from
 * the code.
 */
package fr.valvaren.result;

/**
 * Result virtual parent class.
 * 
 */
public abstract class Result
{
    private boolean success;
    private int code;
    private String message;


    public Result( int code, String message )
    {
        // Only code 0 is success; -1 and 3 both give false.
        this.success = ( code == 0 );

        this.code = code;
        this.message = message;
    }


    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public boolean isValid()
    {
        // Subclasses override this to add content checks.
        return isSuccess();
    }

}
