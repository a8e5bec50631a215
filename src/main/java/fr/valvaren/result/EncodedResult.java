/*
 * Image result built from a base64 string, with no extra fields.
 */
package fr.valvaren.result;

public class EncodedResult extends ImageResult
{
    public EncodedResult( String base64, int code, String message )
    {
        super( base64, code, message );
    }
}
