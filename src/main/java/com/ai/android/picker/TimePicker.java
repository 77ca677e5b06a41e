package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * NumPicker with a second picker: an hour picker (0-23) and a minute picker (0-59) side by side,
 * built in code and starting at the current time. getHour()/getMinute() read the pickers;
 * setCalendar() only updates the internal Calendar, as in NumPicker.
 */
public class TimePicker extends FrameLayout {

	private NumberPicker hourPicker;
	private NumberPicker minPicker;
	private Calendar mCalendar;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar = Calendar.getInstance();

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		hourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));

		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		colon.setPadding(pad, 0, pad, 0);

		minPicker = new NumberPicker(context);
		minPicker.setMinValue(0);
		minPicker.setMaxValue(59);
		minPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		minPicker.setValue(mCalendar.get(Calendar.MINUTE));

		row.addView(hourPicker);
		row.addView(colon);
		row.addView(minPicker);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	public NumberPicker getHourPicker() {
		return hourPicker;
	}

	public NumberPicker getMinPicker() {
		return minPicker;
	}

	/** Field is a Calendar constant such as Calendar.HOUR or Calendar.MINUTE; pickers are not touched. */
	public void setCalendar(int calendarField, int value) {
		mCalendar.set(calendarField, value);
	}

	/** 0-23. */
	public int getHour() {
		return hourPicker.getValue();
	}

	/** 0-59. */
	public int getMinute() {
		return minPicker.getValue();
	}

	/** The hour picker always runs 0-23, so this equals getHour(). */
	public int getHourOfDay() {
		return hourPicker.getValue();
	}
}
