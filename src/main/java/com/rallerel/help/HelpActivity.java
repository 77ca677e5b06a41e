package com.rallerel.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rallerel.longer.wifidevs.en.R;

/**
 * Help screen: a back button and a scrolling text on how to use the app.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_help);

		findViewById(R.id.commbackbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
