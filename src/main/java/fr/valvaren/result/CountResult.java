/*
 * Result that carries a count, and it is valid only when that count is positive.
 */
package fr.valvaren.result;

public class CountResult extends Result
{
    private int count;

    public CountResult( int count, int code, String message )
    {
        super( code, message );

        this.count = count;
    }


    @Override
    public boolean isValid()
    {
        // Code 0 with count 0 gives isSuccess true but isValid false.
        return isSuccess() && count > 0;
    }



    public int getCount()
    {
        return count;
    }

}
