package fr.valvaren.result;

import app.recipient.AppUtils;

/**
 * Result that carries text and is valid only when that text is present.
 */
public class TextValueResult extends Result
{
    private String text;


    public TextValueResult( String text, int code, String message )
    {
        super( code, message );

        this.text = text;
    }

    @Override
    public boolean isValid()
    {
        // Code 0 with empty text is a success but not valid.
        return isSuccess() && AppUtils.hasText( text );
    }

    public String getText()
    {
        return text;
    }

}
