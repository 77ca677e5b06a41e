package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A plain number picker: a "+" button, the current value and a "-" button stacked vertically.
 * Stepping past either end wraps around to the other end, and every step made by the user calls the
 * OnValueChangeListener after the new value is in place. setValue() does not call the listener.
 */
public class NumberPicker extends LinearLayout {

	/** Called when the user steps the value. */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/** Turns a value into the text that is shown. */
	public interface Formatter {
		String format(int value);
	}

	/** Pads to two digits: 5 gives "05", 12 stays "12". */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final TextView mValueView;
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	private Formatter mFormatter;
	private OnValueChangeListener mListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		Button up = new Button(context);
		up.setText("+");
		up.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				step(1);
			}
		});

		mValueView = new TextView(context);
		mValueView.setGravity(Gravity.CENTER);
		mValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		mValueView.setPadding(pad, pad, pad, pad);

		Button down = new Button(context);
		down.setText("-");
		down.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				step(-1);
			}
		});

		addView(up, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(down, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		updateText();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateText();
	}

	/** Clamped into [min, max]; does not call the listener. */
	public void setValue(int value) {
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		updateText();
	}

	public int getValue() {
		return mValue;
	}

	/** Raises the maximum too if it would fall below the new minimum. */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		setValue(mValue);
	}

	/** Lowers the minimum too if it would rise above the new maximum. */
	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		setValue(mValue);
	}

	private void step(int delta) {
		int oldVal = mValue;
		int newVal = oldVal + delta;
		if (newVal > mMaxValue) {
			newVal = mMinValue;
		} else if (newVal < mMinValue) {
			newVal = mMaxValue;
		}
		if (newVal == oldVal) {
			return;
		}
		mValue = newVal;
		updateText();
		if (mListener != null) {
			mListener.onValueChange(this, oldVal, newVal);
		}
	}

	private void updateText() {
		mValueView.setText(mFormatter != null ? mFormatter.format(mValue) : String.valueOf(mValue));
	}
}
