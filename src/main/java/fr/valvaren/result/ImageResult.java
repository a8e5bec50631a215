/*
 * Holds base64 image text plus an optional DetailedAmount, and decodes the text into a Bitmap on
 * demand.
 */
package fr.valvaren.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.recipient.AppUtils;

import fr.valvaren.model.DetailedAmount;

public class ImageResult extends Result
{
    private String base64;
    private Bitmap bitmap;
    private DetailedAmount amount;


    public ImageResult( String base64, int code, String message )
    {
        super( code, message );

        this.base64 = base64;
    }


    @Override
    public boolean isValid()
    {
        // Valid only when the code means success and the image text is non-empty.
        return super.isValid() && AppUtils.hasText( base64 );
    }


    public DetailedAmount getAmount()
    {
        return amount;
    }

    public Bitmap getBitmap()
    {
        // The bitmap is decoded once and cached; if BitmapFactory returns null for undecodable
        // bytes, the next call decodes again.
        if( bitmap == null )
        {
            byte[] data = decodeBytes();

            bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
        }

        return bitmap;
    }

    public byte[] decodeBytes()
    {
        // Each call decodes afresh; nothing is cached here.
        return Base64.decode( base64, Base64.NO_WRAP );
    }


    public void setAmount( DetailedAmount amount )
    {
        this.amount = amount;
    }

}
