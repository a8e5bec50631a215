/*
 * Displays a screen message as black, large, regular text, with side padding and margins set in
 * the constructor. setMessage shows the text; when the text contains the AppUtils separator,
 * everything after the separator is drawn at half size.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.recipient.AppUtils;

import vallaro.mwallet.app.pepele.R;

public class TextViewMessage extends AppCompatTextView {

    public TextViewMessage(Context context) {
        this(context, null);
    }

    public TextViewMessage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.large_text_size));
        setTypeface(Fonts.getRegularTypeface(getContext()));
        setGravity(Gravity.START);

        setPadding(getResources().getDimensionPixelSize(R.dimen.screens_default_padding),0,getResources().getDimensionPixelSize(R.dimen.screens_default_padding),0);

        // Margins take effect only while the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins( getResources().getDimensionPixelSize(R.dimen.screens_default_padding) , getResources().getDimensionPixelSize(R.dimen.large_margin) ,
                getResources().getDimensionPixelSize(R.dimen.screens_default_padding), getResources().getDimensionPixelSize(R.dimen.large_margin)) ;

        setLayoutParams(params);



    }
    public void setMessage(String message){
        // A null message is ignored and the previous text stays.
        if(message != null) {
            int separatorIndex = message.indexOf(AppUtils.getSeparator());
            Spannable spannable = new SpannableString(message);
            // Only the first separator counts. With a one-character separator at index 4, the span
            // runs from index 5 to the end, so the separator itself keeps full size.
            if (separatorIndex >= 0) {
                spannable.setSpan(
                        new RelativeSizeSpan(0.5f),
                        separatorIndex + AppUtils.getSeparator().length(),
                        message.length(), 33);
            }

            setText(spannable);
        }
    }



}
