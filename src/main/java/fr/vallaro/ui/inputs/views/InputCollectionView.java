/*
 * Inflates the layout that groups inputs and paints its start and end separator rules with the
 * configured primary colour.
 */
package fr.vallaro.ui.inputs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.config.TagConfig;

import vallaro.mwallet.app.pepele.R;

public class InputCollectionView extends RelativeLayout {
	
	public InputCollectionView(Context context){
		this(context,null);
	}
	
	public InputCollectionView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public InputCollectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RelativeLayout.inflate(getContext(), R.layout.input_collection_layout, this);
		
		// Both rules read the same primary colour, so the group's top and bottom lines always
		// match.
		findViewById(R.id.input_collection_sep_rule_start).setBackgroundColor(TagConfig.getInstance().getPrimaryColorInt());
		findViewById(R.id.input_collection_sep_rule_end).setBackgroundColor(TagConfig.getInstance().getPrimaryColorInt());
	}

}
