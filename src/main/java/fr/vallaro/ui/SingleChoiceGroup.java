/*
 * Lays out radio buttons in a GridLayout while keeping one of them checked at a time, like a radio
 * group spread over grid cells. Each child passes through the overridden addView, which gives
 * every button equal-weight grid params. It then passes through the hierarchy listener, which
 * assigns missing ids and hooks up the shared checked-change listener. When a button becomes
 * checked, that listener unchecks the previous one under the updating guard and reports the new id
 * to the OnOptionSelectedListener.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import android.widget.GridLayout;

import java.util.Random;

import vallaro.mwallet.app.pepele.R;

public class SingleChoiceGroup extends GridLayout {
	/**
	 * View id of the current selection, or -1 when nothing is selected.
	 */
	private int checkedId = -1;
	/**
	 * True while this class unchecks the previous button, so the change callback that follows is
	 * ignored instead of being taken as a new selection.
	 */
	private boolean updating = false;
	private OnOptionSelectedListener listener = null;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
	private HierarchyListener hierarchyListener;
	
	public SingleChoiceGroup(Context context) {
		this(context, null);
	}

	public SingleChoiceGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleChoiceGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupListeners();
	}
	
	private void setupListeners() {
		checkedChangeListener = new CheckedChangeListener();
		hierarchyListener = new HierarchyListener();
		super.setOnHierarchyChangeListener(hierarchyListener);
	}
	
	private void setRadioChecked(int id, boolean checked) {
		View view = findViewById(id);
		if (view != null && view instanceof RadioButton) {
			((RadioButton)view).setChecked(checked);
		}
	}
	
	private void setCheckedId(int id) {
		checkedId = id;
		if (listener != null)
			listener.onOptionSelected(this, id);
	}
	
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This avoids infinite recursions if setChecked() is called
            if (updating) {
            	return;
            }

            // Unchecking the old button fires this same listener again, and the flag makes that
            // nested call return at once.
            updating = true;
            if (checkedId != -1) {
				setRadioChecked(checkedId, false);                	
            }
            updating = false;
            
            int id = buttonView.getId();
            setCheckedId(id);
		}
	}
	
	/**
	 * Buttons added without an id get a random value below 0xFFFFFF so they can be found by id
	 * later; addView shares the same random source.
	 */
	private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		private ViewGroup.OnHierarchyChangeListener delegate;
		private Random random = new Random();
		
		@Override
		public void onChildViewAdded(View parent, View child) {
			if (parent == SingleChoiceGroup.this && child instanceof RadioButton) {
				if (child.getId() == View.NO_ID) {
					child.setId(random.nextInt(0xFFFFFF));
				}
				((RadioButton)child).setOnCheckedChangeListener(checkedChangeListener);
			}
			
			if (delegate != null)
				delegate.onChildViewAdded(parent, child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			if (parent == SingleChoiceGroup.this && child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(null);
			}

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
		}	
	}

	/**
	 * Gives each radio button weight 1 on both row and column with zero width, so the buttons in a
	 * row share its width equally. A button that is already checked when added becomes the
	 * selection, and it gets its id here because the hierarchy listener runs only after
	 * super.addView.
	 */
	@Override
	public void addView(View child, int index) {
		if (child instanceof RadioButton) {
			RadioButton rb = (RadioButton)child;
			GridLayout.LayoutParams params =
					new GridLayout.LayoutParams(
					GridLayout.spec(GridLayout.UNDEFINED, 1f),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			params.width = 0;
			params.height = LayoutParams.WRAP_CONTENT;
			int margin = (int)getResources().getDimension(R.dimen.small_grid_interspace);
			params.setMargins(margin, margin, margin, margin);
			rb.setLayoutParams(params);
			if (rb.isChecked()) {
				if (rb.getId() == View.NO_ID) {
					rb.setId(hierarchyListener.random.nextInt(0xFFFFFF));
				}
				updating = true;
				if (checkedId != -1) {
					setRadioChecked(checkedId, false);
				}
				updating = false;
				setCheckedId(rb.getId());
			}
		}
		
		super.addView(child, index);
	}

	/**
	 * ViewGroup's two-argument addView calls this with the child's own params. Any other params
	 * are replaced by going through the two-argument overload, and the equality check stops that
	 * from looping.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof RadioButton && params != child.getLayoutParams()) {
			addView(child, index);
			return;
		}
		super.addView(child, index, params);
	}

	/**
	 * Despite its name, sets the OnOptionSelectedListener that receives the id of each newly
	 * selected button.
	 */
	public void setOnCheckedChangeListener(OnOptionSelectedListener listener) {
		this.listener = listener;		
	}
	
	public interface OnOptionSelectedListener {
		public void onOptionSelected(SingleChoiceGroup group, int checkedId);
	}
}
