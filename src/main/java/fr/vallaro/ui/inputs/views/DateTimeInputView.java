/*
 * Shows a date field and a time field that open Android picker dialogs when tapped, and writes the
 * chosen values back as formatted text. A tap creates one of the two nested dialog fragments,
 * which hand the user's pick back to this view's onDateSet or onTimeSet. When the time field is
 * visible, a picked date is held in selectedCalendar and a time picker follows, so the date field
 * ends up showing date and time together. setHostingActivity must be called before any tap,
 * because the dialogs are shown through that activity's fragment manager.
 */
package fr.vallaro.ui.inputs.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class DateTimeInputView extends RelativeLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	
	/* Static */
	private static final Logger logger = LoggerFactory.getLogger(DateTimeInputView.class);
	
	/* Form elements */
	private Activity hostingActivity = null;
	/**
	 * Placeholder text shown until a first date is picked, then made invisible so the date text
	 * takes its place.
	 */
	private TextView dateHintView = null;
	private TextView dateView = null;
	private TextView timeView = null;
	/**
	 * Optional pattern for DateFormat.format; when absent, the locale's medium date format (plus
	 * time format in onTimeSet) is used.
	 */
	private String dateFormat = null;
	/**
	 * Date kept from onDateSet while the time picker runs; stays set afterwards, so later time
	 * picks also rewrite the date field.
	 */
	private Calendar selectedCalendar = null;
		
	public DateTimeInputView(Context context) {
		this(context, null);
	}
	
	public DateTimeInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DateTimeInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Inflating into this view adds the layout's children directly, so the findViewById calls
		// below resolve against it.
		RelativeLayout.inflate(context, R.layout.input_date_time_layout, this);
		
		dateView = (TextView) findViewById(R.id.input_date);
		dateView.setOnClickListener(this);
		
		timeView = (TextView) findViewById(R.id.input_time);
		timeView.setOnClickListener(this);
		
		dateHintView = (TextView) findViewById(R.id.input_date_hint);
		dateHintView.setText(
			LocaleManager
				.getInstance()
				.localize("click_to_set_date")
		);
		dateHintView.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Stays null for any other view id, and then nothing is shown.
		android.app.DialogFragment picker  = null;
		
		switch(viewId){
		
			// If date/time views are clicked, creates a date selector.
			case R.id.input_date:				
			// The hint and the date field share the date picker, so tapping either one opens it.
			case R.id.input_date_hint:
				picker = new DatePickerFragment();
				((DatePickerFragment)picker).setListener(this);
				break;
			case R.id.input_time:
				picker = new TimePickerFragment();
				((TimePickerFragment)picker).setListener(this);
		}
		
		if(picker != null){
			// Throws if setHostingActivity was never called, since hostingActivity is still null.
			picker.show(hostingActivity.getFragmentManager(), "dateTimePicker");
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		logger.trace("onDateSet: {} {} {}", year, month, day);
		Calendar selectedDate = Calendar.getInstance();
		// Month is zero-based as in Calendar, so picking 15 March gives set(2024, 2, 15); hour,
		// minute and second keep their values from now until onTimeSet overwrites hour and minute.
		selectedDate.set(year, month, day);
		
		// Set the content
		if(dateView.getVisibility() != View.VISIBLE){
			// INVISIBLE rather than GONE keeps the hint's space in the layout.
			dateHintView.setVisibility(View.INVISIBLE);
			dateView.setVisibility(View.VISIBLE);
		}
		
		// Does we have to request the time?
		if(timeView.getVisibility() == View.VISIBLE){
			// Yes display the time picker
			selectedCalendar = selectedDate;
			// Opens right after the date dialog, so a single tap on the date collects both parts
			// before any text is written.
			android.app.DialogFragment timePicker = new TimePickerFragment();
			((TimePickerFragment) timePicker).setListener(this);
			timePicker.show(hostingActivity.getFragmentManager(), "timePicker");
		}else{
			// No, simply display the date
			Date d = new Date(selectedDate.getTimeInMillis());
			logger.trace("onDateSet: {} [Date]", d);
			// hasText makes a format string with no text fall back to the locale's medium date
			// format.
			if(AppUtils.hasText(dateFormat)){
				logger.trace("onDateSet: Date with format: {}", dateFormat);
				dateView.setText(
					DateFormat.format(dateFormat, d)
				);
			}else{
				logger.trace("onDateSet: Date without format");
				dateView.setText(
						DateFormat
							.getMediumDateFormat(getContext())
							.format(d)
					);
			}
			
		}
		
	}
	
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		logger.trace("onTimeSet: {} {}", hourOfDay, minute);
		
		// Reuses the calendar from onDateSet when there is one, so only the hour and minute change
		// and the picked day is kept.
		Calendar selectedTime = selectedCalendar;
		if(selectedTime == null){
			selectedTime = Calendar.getInstance();
		}
		selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		selectedTime.set(Calendar.MINUTE, minute);

		Date d = new Date(selectedTime.getTimeInMillis());
		
		// If we have already set a date, we should iinject the full date, else onl the time
		if(selectedCalendar != null){
			// A custom pattern alone must cover the time part, because the time format is only
			// appended in the default branch.
			if(dateFormat != null){
				dateView.setText(
					DateFormat.format(dateFormat, d)
				);
			}else{
				dateView.setText(
					DateFormat
						.getMediumDateFormat(getContext())
						.format(d)
					+ " "
					+ DateFormat.getTimeFormat(getContext()).format(d)
				);
			}	
			// Reset the state of the time field
			timeView.setText("");
		}else{
			// With no date picked yet, only the time field is filled, using the device's 12- or
			// 24-hour format.
			timeView.setText(DateFormat.getTimeFormat(getContext()).format(d));
		}
		
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		Logger logger = LoggerFactory.getLogger(FileInputView.class);
		logger.trace("Focus requested on Date/Time Input view");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard instead of moving focus, since input happens only through the
		// dialogs; returning true reports the focus request as handled.
		imm.hideSoftInputFromWindow(getWindowToken(),0);
		return true;
	}
	
	
	
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	
	/**
	 * Needs a public no-argument constructor so the system can re-create the fragment; the
	 * listener is not restored then, and the null check below covers that case.
	 */
	public static class TimePickerFragment extends android.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
		private TimePickerDialog.OnTimeSetListener listener = null;
		
		public TimePickerFragment(){
			super();
		}
		
		public TimePickerFragment setListener(TimePickerDialog.OnTimeSetListener listener){
			this.listener = listener;
			return this;
		}
		
		
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Get the current hour
			final Calendar cal = Calendar.getInstance();
			// The dialog opens at the current hour and minute, not at a previously picked time.
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			return new TimePickerDialog(
					getActivity(), this, hour, min, android.text.format.DateFormat.is24HourFormat(getActivity())
			);
		}
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Forwards the pick only when a listener was set through setListener, which returns
			// this so it can be chained.
			if(null != listener){
				listener.onTimeSet(view, hourOfDay, minute);
			}
		}
		
	}
	
	
	
	/**
	 * Date counterpart of TimePickerFragment, with the same listener-forwarding and null-listener
	 * behaviour.
	 */
	public static class DatePickerFragment extends android.app.DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		private DatePickerDialog.OnDateSetListener listener = null;
		
		public DatePickerFragment(){
			super();
		}
		
		public DatePickerFragment setListener(DatePickerDialog.OnDateSetListener listener){
			this.listener = listener;
			return this;
		}
		
		
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Opens at today's date each time, whatever was picked before.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(null != listener){
				listener.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}
		
	}


	/**
	 * Must be set before the user taps the view; its fragment manager shows both picker dialogs.
	 */
	public void setHostingActivity(Activity hostingActivity) {
		this.hostingActivity = hostingActivity;
	}

}
