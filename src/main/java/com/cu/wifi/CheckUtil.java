package com.cu.wifi;

import android.widget.EditText;

/** Input checks of the Wi-Fi setup screens. */
public class CheckUtil {

	private CheckUtil() {
	}

	/** True when the field holds no text or only whitespace. */
	public static boolean isEditTextBlank(EditText editText) {
		CharSequence text = editText.getText();
		return text == null || text.toString().trim().length() == 0;
	}
}
