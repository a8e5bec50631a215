/*
 * Builds an image view that gives itself a generated id at construction, so sibling views can be
 * placed relative to it. It also sets RelativeLayout params: wrapped size, centered horizontally,
 * with a large top margin.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.recipient.AppUtils;

import vallaro.mwallet.app.pepele.R;

public class LogoImageView extends AppCompatImageView {

	public LogoImageView(Context context) {
		this(context, null);
	}
	
	public LogoImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		/**
		 * Now set id, position and size
		 */
		this.setId(AppUtils.generateViewId());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.large_margin), 0,0);
		this.setLayoutParams(lp);
	}

}
