/*
 * Shows a TimePicker and a TextView; changeTextView writes the picker's hour of day and minute
 * into a Calendar and displays the resulting date and time.
 */
package com.ai.android.picker.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ai.android.picker.R;
import com.ai.android.picker.TimePicker;

import java.util.Calendar;

public class LightThemeActivity extends Activity {

	TimePicker timePicker;
	TextView timeView;
	Calendar mCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timeView = (TextView) findViewById(R.id.time_view);
		// Holds the moment of creation, so the date and seconds shown later come from here, not
		// from the picker.
		mCalendar = Calendar.getInstance();
	}

	/**
	 * Needs onCreate to have run, since it uses all three fields.
	 */
	public void changeTextView() {
		mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
		mCalendar.set(Calendar.MINUTE, timePicker.getMinute());
		timeView.setText(mCalendar.getTime().toString());
		Log.i("==========", timePicker.getHour() + "=============="
				+ timePicker.getMinute());
	}
}
