/*
 * Dialog body with hour and minute pickers, seeded from the values given to builder(hour, minute).
 */
package com.zf.iosdialog.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.android.picker.TimePicker;

/**
 * 倒计时设置：时、分选择器，确定时用 getHour()/getMinute() 取选择的值。
 */
public class AlertDialogDefiniteTime extends MyAlertDialog {
	private TimePicker timePicker;

	public AlertDialogDefiniteTime(Context context) {
		super(context);
	}

	public AlertDialogDefiniteTime builder(int hour, int minute) {
		// The base dialog is built first, then the picker goes into its body; getHour and
		// getMinute need this builder called first, or timePicker is still null.
		builder();
		timePicker = new TimePicker(context);
		timePicker.getHourPicker().setValue(hour);
		timePicker.getMinPicker().setValue(minute);
		body.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public int getHour() {
		return timePicker.getHour();
	}

	public int getMinute() {
		return timePicker.getMinute();
	}
}
