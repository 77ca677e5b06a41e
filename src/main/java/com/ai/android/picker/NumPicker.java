/*
 * Wraps one NumberPicker inflated from the num_picker layout, passing range and value setters
 * through to it and reading its value back as an int, a string or an hour of day.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.Calendar;

public class NumPicker extends FrameLayout {

	private boolean is24Hour = true;
	/**
	 * Found by the time_hours id in the inflated layout; every accessor below reads or writes it.
	 */
	private NumberPicker hourPicker;

	private Calendar mCalendar;
	private Context mContext;
	public NumberPicker getHourPicker() {
		return hourPicker;
	}
	
	public void setValue(int num)
	{
		hourPicker.setValue(num);
	}
	public void setCalendar(int hourORminute,int newVal)
	{
		// Passes a Calendar field constant and its new value straight to Calendar.set on the
		// private calendar.
		mCalendar.set(hourORminute, newVal);
	}

	public int getHour() {
		return hourPicker.getValue();
	}
	public NumPicker(Context context) {
		this(context, null);
	}

	public NumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mCalendar=Calendar.getInstance();
		
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.num_picker, this, true);

		// Inflating must come first, or findViewById finds no child and hourPicker stays null.
		hourPicker = (NumberPicker) findViewById(R.id.time_hours);
		hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		updateTime();
	}
	public void setCalendar(Calendar calendar) {

	}
	
	public void setMinValue(int num)
	{
		hourPicker.setMinValue(num);
	}
	public void setMaxValue(int num)
	{
		hourPicker.setMaxValue(num);
	}

	private void updateTime() {

	}

	public String getTime() {
		String time = String.valueOf(hourPicker.getValue());
		return time;
	}

	public int getHourOfDay() {
		// Shifts the shown value by 12 hours when not in 24-hour mode, so a value of 3 gives (3 +
		// 12) % 24 = 15 and 12 gives 0.
		return (is24Hour) ? hourPicker.getValue()
				: (hourPicker.getValue() + 12) % 24;
	}

}
