package fr.vallaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import app.config.TagConfig;
import app.recipient.AppUtils;
import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.listener.IntentClickListener;

import vallaro.mwallet.app.pepele.R;

/**
 * 
 * This class holds pages of action buttons, each page being a relative layout. Pages are filled using the addButton method,
 * a new page being created each time the maximum of buttons on the current page has been reached
 * 
 * This class is meant to be used as the source of a ViewPager adapter
 * 
 *
 */
public class ActionButtonPager {

	/**
	 * Four slots on a page, filled in order top left, top right, bottom left, bottom right.
	 */
	@Deprecated
	private enum Position{
		POSITION1(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT),
		POSITION2(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_RIGHT),
		POSITION3(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.ALIGN_PARENT_LEFT),
		POSITION4(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.ALIGN_PARENT_RIGHT);
		
		public int anchorRule;
		public int alignRule;
		
		Position(int anchorRule, int alignRule){
			this.anchorRule = anchorRule;
			this.alignRule = alignRule;
		}
		
	}
	
	private BaseActivity activity;
	private Position position;
	private ArrayList<ButtonPage> pages;
	private ButtonPage currentPage;
	
	public ActionButtonPager(BaseActivity _activity) {
		activity = _activity;
		this.position = Position.POSITION1;
		pages = new ArrayList<ButtonPage>();
		addPage();
	}
	
	private void addPage() {
		currentPage = new ButtonPage(activity);
		pages.add(currentPage);
	}
	
	/**
	 * After the fourth slot a new page is opened and placement starts again at the top left.
	 */
	private void advancePosition() {
		Position newPosition = null;
		switch(position) {
			case POSITION1 :
				newPosition = Position.POSITION2;
				break;
			case POSITION2 :
				newPosition = Position.POSITION3;
				break;
			case POSITION3 :
				newPosition = Position.POSITION4;
				break;
			case POSITION4 :
				addPage();
				newPosition = Position.POSITION1;
				break;
		}
		position = newPosition;
	}
	
	/**
	 * Add an action button for a given dimension
	 * 
	 * The position of the button instance added is dependent on the number of button being added
	 * 
	 * @param width the button width
	 * @param height the button height
	 * @param label the displayed label
	 * @param icon the icon resource
	 * @param launchIntent the intent to launch on action
	 */
	public void addButton(int width, int height, String label, int icon, Intent launchIntent) {
		
		placeButton(width, height, label, icon, launchIntent, true);
	}
	
	
	/**
	 * The slot is read from position before advancing, so the first button goes top left.
	 * finishOnAction sets whether the activity finishes once the intent has started.
	 */
	public void placeButton(int width, int height, String label, int icon, Intent launchIntent, boolean finishOnAction) {
		ActionButton ab = new ActionButton(activity, label, icon, Color.rgb(99, 99, 99), width, height, position.alignRule);
		
		IntentClickListener launchIntentListener = new IntentClickListener(activity, launchIntent);
		launchIntentListener.setFinishAfterLaunch(finishOnAction);
		
		ab.setOnClickListener(launchIntentListener);
		
		
		ab.getLp().addRule(position.alignRule);
		ab.getLp().addRule(position.anchorRule);
		
		// Normally position and the page fill up together, so this branch is a safeguard: when the
		// page already has 4 buttons, moving on opens a fresh page.
		if(!currentPage.addButton(ab)) {
			advancePosition();
			currentPage.addButton(ab);
		}
		advancePosition();
	}
	
	/**
	 * Returns null for an index at or past the number of pages.
	 */
	public RelativeLayout getPage(int index) {
		if(index < pages.size())
			return pages.get(index).getWrapper();
		else
			return null;
	}

	/**
	 * The page opened after a fourth button stays empty until another button is added, so only
	 * pages with buttons are counted.
	 */
	public int countNonEmptyPages() {
		int count=0;
		for(ButtonPage page : pages) {
			if(!page.isEmpty()) {
				count++;
			}
		}
		return count;
	}
	
	
	public static class ActionButton extends RelativeLayout {

		
		private ImageView icon;
		private TextView label;
		private RelativeLayout.LayoutParams layoutParams;
		
		
		public ActionButton(Context context, String label, int resourceDrawable, int labelColor, int width, int height, int alignRule) {
			super(context);
			
			// The label is shown in upper case whatever case it is given in.
			String labelNoCaps = label.toUpperCase();
			
				
			this.layoutParams = new RelativeLayout.LayoutParams(width, height);
			this.setLayoutParams(this.layoutParams);
			
						
			this.label = new TextView(context);
			this.label.setText(labelNoCaps);
			this.label.setTextColor(labelColor);
			this.label.setTypeface(Fonts.getRegularTypeface(getContext()));
			this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.small_text_size));
			this.label.setGravity(Gravity.CENTER);
			
			icon = new AppCompatImageView(getContext());
			icon.setId(AppUtils.generateViewId());
			icon.setImageResource(resourceDrawable);
			icon.setColorFilter(TagConfig.getInstance().getPrimaryColorInt());
			configureLayout(width, height);
			this.addView(icon);
			this.addView(this.label);
			
		}
		
		/**
		 * Icon is centred at the top and the label sits below it, which works only because the
		 * icon got a generated id first.
		 */
		private void configureLayout(int width, int height) {
			RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textLayout.addRule(RelativeLayout.BELOW, icon.getId());
			int margin = getResources().getDimensionPixelSize(R.dimen.small_margin);
			textLayout.setMargins(0, margin,0,0);
			
			iconLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			iconLayout.setMargins(0,margin,0,0);
			
			icon.setLayoutParams(iconLayout);
			this.label.setLayoutParams(textLayout);
		}
		
		public RelativeLayout.LayoutParams getLp() {
			return this.layoutParams;
		}
		
	}
	
	private class ButtonPage {
		private RelativeLayout buttonRow;
		private RelativeLayout wrapper;
		
		public ButtonPage(Context context) {
			this.buttonRow = new RelativeLayout(context);
			this.wrapper = new RelativeLayout(context);
			this.wrapper.addView(buttonRow);
			
		}
		
		/**
		 * Adds a new button to the button row of this page
		 * @param ab the action button to place
		 * @return false if no button was added because only 4 can be added, true if one was added
		 */
		public boolean addButton(ActionButton ab) {
			// A page holds at most 4 buttons. A null button is refused even when there is room.
			if (buttonRow.getChildCount()<4) {
				if (ab!=null) {
					buttonRow.addView(ab);
					return true;
				}
			} 
			return false;
		}

		public RelativeLayout getWrapper() {
			return this.wrapper;
		}

		public boolean isEmpty() {
			return this.buttonRow.getChildCount() == 0;
		}
		
	}
}
