/*
 * Edits five device settings (adjust, tempmax, tempmin, tempctrl, abs) that arrive as extras of
 * the launching Intent, through two toggles, plus/minus buttons and one number picker shared by
 * the upper and lower limits. toolsType records which limit the picker is editing. On confirm,
 * changed values are sent as JSON over MQTT on a worker thread while a static Timer counts down.
 * The MQTT reply and the timer's message both reach MyHandler, and only whichever arrives while
 * the timer is still set acts. A non-empty reply returns the edited values as the activity result
 * and closes the screen.
 */
package com.zennora.ahu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ai.android.picker.NumPicker;
import com.ai.android.picker.NumberPicker;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class SetTools extends Activity implements View.OnClickListener {
	public static final int ERROR_STATION = 4000;
	/**
	 * Static so that MyTask and the MQTT publish can reach the current screen's handler; each
	 * onCreate replaces it.
	 */
	public static Handler myHandle = null;
	public static int Cur_Station = 0;
	/**
	 * Non-null means a request is waiting. The reply and timeout paths both test it, so only the
	 * first of them to arrive is handled.
	 */
	private static Timer timer = null;
	
	private NumPicker numPicker;
	private ToggleButton swjcTBtn = null;
	private ToggleButton qffbsTBtn = null;

	private TextView tempXXTextview = null;
	private TextView tempSXTextview = null;
	private TextView xzNumTextView = null;
	private RelativeLayout l4Layout = null;

	private int adjust;
	private int tempmax;
	private int tempmin;
	private int tempctrl;
	private int abs;
	/**
	 * Decides where picker changes go: SX_TEMP writes tempmax, XX_TEMP writes tempmin, and
	 * OTHER_TOOLS ignores them.
	 */
	private int toolsType = 0;

	private final int OTHER_TOOLS = 0;
	private final int SX_TEMP = 1;
	private final int XX_TEMP = 2;

	/**
	 * Request code passed to publishDev, so the reply reaches MyHandler under this what value;
	 * TIME_OUT_TYPE is posted by MyTask.
	 */
	private final int TYPE_SET_INFO = 100;
	private final int TIME_OUT_TYPE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_settools);
		myHandle = new MyHandler();
		// onClick reads these same keys again to detect edits; Bundle.getInt gives 0 for a missing
		// key.
		adjust = this.getIntent().getExtras().getInt("adjust");
		tempmax = this.getIntent().getExtras().getInt("tempmax");
		tempmin = this.getIntent().getExtras().getInt("tempmin");
		tempctrl = this.getIntent().getExtras().getInt("tempctrl");
		abs = this.getIntent().getExtras().getInt("abs");
		l4Layout = (RelativeLayout) findViewById(R.id.l4);
		l4Layout.setVisibility(View.GONE);
		tempSXTextview = (TextView) findViewById(R.id.tempsxtextview);
		// The "N℃" text is parsed back in onClick by dropping the last character, so this format
		// must be kept.
		tempSXTextview.setText(tempmax + "℃");
		tempXXTextview = (TextView) findViewById(R.id.tempxxtextview);
		tempXXTextview.setText(tempmin + "℃");
		xzNumTextView = (TextView) findViewById(R.id.xznum);
		xzNumTextView.setText(adjust + "℃");
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		swjcTBtn = (ToggleButton) findViewById(R.id.swjc);
		if (tempctrl == 1) {
			swjcTBtn.setChecked(true);
		} else {
			swjcTBtn.setChecked(false);
		}
		swjcTBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any toggle change hides the picker and detaches it, so later scrolling can't
				// alter a limit.
				numPicker.setVisibility(View.GONE);
				toolsType = OTHER_TOOLS;
				if (swjcTBtn.isChecked()) {
					tempctrl = 1;
				} else {
					tempctrl = 0;
				}
				Tools.myLog("======tempctrl=====" + tempctrl);
			}
		});
		qffbsTBtn = (ToggleButton) findViewById(R.id.qffbs);
		qffbsTBtn.setChecked(false);
		if (abs == 1) {
			qffbsTBtn.setChecked(true);
		} else {
			qffbsTBtn.setChecked(false);
		}
		qffbsTBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				numPicker.setVisibility(View.GONE);
				toolsType = OTHER_TOOLS;
				if (qffbsTBtn.isChecked()) {
					abs = 1;
				} else {
					abs = 0;
				}
				Tools.myLog("======abs=====" + abs);
			}
		});
		findViewById(R.id.btntrue).setOnClickListener(this);
		findViewById(R.id.l2).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);
		findViewById(R.id.addbtn).setOnClickListener(this);
		findViewById(R.id.subbtn).setOnClickListener(this);
		numPicker = (NumPicker) findViewById(com.ai.android.picker.R.id.timePicker);
		// Starts with the upper-limit range; l2 and l3 set their own range again each time they
		// open the picker.
		numPicker.setMinValue(26);
		numPicker.setMaxValue(35);
		// Copies the picker's value into both the label and the field that toolsType selects.
		numPicker.getHourPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					switch (toolsType) {
					case SX_TEMP:
						tempSXTextview.setText(numPicker.getHour()+"℃");
						tempmax = numPicker.getHour();
						break;
					case XX_TEMP:
						tempXXTextview.setText(numPicker.getHour()+"℃");
						tempmin = numPicker.getHour();
						break;
					default:
						break;
					}
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		String str;
		switch (v.getId()) {
		case R.id.commbackbtn:
			goBackActivity();
			break;
		case R.id.btntrue:
			// Sends only when at least one value differs from its original extra; otherwise just a
			// toast is shown.
			if (adjust == this.getIntent().getExtras().getInt("adjust") && 
				tempmax == this.getIntent().getExtras().getInt("tempmax") && 
				tempmin == this.getIntent().getExtras().getInt("tempmin") &&
				tempctrl == this.getIntent().getExtras().getInt("tempctrl") &&
				abs == this.getIntent().getExtras().getInt("abs")) {
				Tools.showToast(SetTools.this,getString(R.string.bc306), Toast.LENGTH_SHORT);
			} else {
				setWanTemperatureData();
			}
			break;
		case R.id.addbtn:
			toolsType = OTHER_TOOLS;
			numPicker.setVisibility(View.GONE);
			// Keeps adjust within -3..3; at 3, pressing add changes nothing.
			if (adjust < 3) {
				adjust++;
				xzNumTextView.setText(adjust+"℃");
			}
			break;
		case R.id.subbtn:
			toolsType = OTHER_TOOLS;
			numPicker.setVisibility(View.GONE);
			if (adjust > -3) {
				adjust--;
				xzNumTextView.setText(adjust+"℃");
			}
			break;
		case R.id.l2:
			toolsType = SX_TEMP;
			numPicker.setVisibility(View.VISIBLE);
			// The range is set before setValue so the stored value falls inside it.
			numPicker.setMinValue(26);
			numPicker.setMaxValue(35);
			str = tempSXTextview.getText().toString();
			// For "30℃", substring(0, 2) gives "30", which becomes the picker value 30.
			numPicker.setValue(Integer.parseInt(str.substring(0, str.length()-1)));
			break;
		case R.id.l3:
			toolsType = XX_TEMP;
			numPicker.setVisibility(View.VISIBLE);
			// The lower limit's range 5..24 lies wholly below the upper limit's 26..35, so the two
			// limits can't cross.
			numPicker.setMinValue(5);
			numPicker.setMaxValue(24);
			str = tempXXTextview.getText().toString();
			numPicker.setValue(Integer.parseInt(str.substring(0, str.length()-1)));
			break;
		default:
			break;
		}
	}
	

	private void setWanTemperatureData() {
		// The progress indicator is shown on the UI thread before the worker starts.
		Tools.setProgressVisible(SetTools.this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				// cmd 1 together with the five edited values makes up the message body.
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger("adjust", adjust);
				jsonStr.setJsonInteger("tempmax", tempmax);
				jsonStr.setJsonInteger("tempmin", tempmin);
				jsonStr.setJsonInteger("tempctrl", tempctrl);
				jsonStr.setJsonInteger("abs", abs);
				// The timeout starts first, so a quick reply finds it to cancel.
				ClientDevTimeCount();
				// The device is addressed by the devtype and devnum extras; myHandle and
				// TYPE_SET_INFO route the reply to MyHandler.
				MyMQTT.getInstance().publishDev(
						SetTools.this.getIntent().getExtras().getString("devtype"),
						SetTools.this.getIntent().getExtras().getString("devnum"), 
						jsonStr.getJsonStr(), myHandle, TYPE_SET_INFO);
			}
		}).start();
	}
	
	private void ClientDevTimeCount() {
		// While a request is pending, no second timer is created.
		if (timer == null) {
			MyTask myTask = new MyTask();
			timer = new Timer(true);
			// Daemon timer: after 6000 ms it fires every 10 ms until setTimeClose cancels it, so a
			// timeout message keeps coming until handled.
			timer.schedule(myTask, 6000, 10);
		}
	}
	
	/**
	 * The timer is cleared to null after cancel, because a cancelled Timer can't be scheduled
	 * again; the next request builds a new one.
	 */
	private static  void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goBackActivity() {
		// The screen closes only when Tools.mSVProgressHUD is null; otherwise the on-screen back
		// button and the back and home keys do nothing.
		if (Tools.mSVProgressHUD == null) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done;
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			goBackActivity();
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_SET_INFO:
					// Cancelling here makes any timeout message still in the queue find timer null
					// and be ignored.
					if(timer != null){
						MyMQTT.MSG_TYPE= MyMQTT.MSG_NOT_SEND;
						setTimeClose();
					}
					String str = (String) msg.obj;
					// A null or empty reply shows a message and keeps the screen open so the user
					// can try again.
					if (Tools.isNull(str)) {
						Tools.setProgressGoneWithStr(getString(R.string.bc107), SetTools.this);
					} else {
						Tools.setProgressGoneWithStr(getString(R.string.bc134), SetTools.this);
						Intent data = new Intent();
						data.putExtra("adjust", adjust);
						data.putExtra("tempmax", tempmax);
						data.putExtra("tempmin", tempmin);
						data.putExtra("tempctrl", tempctrl);
						data.putExtra("abs", abs);
						SetTools.this.setResult(SetTools.this.RESULT_OK, data);
						finish();
					}
				break;
			case TIME_OUT_TYPE:
				// Runs only while the request is still pending; later timeout messages after the
				// first are ignored.
				if (timer != null) {
					Tools.setProgressGoneWithStr(getString(R.string.bc136), SetTools.this);
					setTimeClose();
				}
				break;
			}
		}
	}
	
	class MyTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the timer's thread, so it posts to myHandle rather than touching views
			// directly.
			Message msg = new Message();
			msg.what = TIME_OUT_TYPE;
			myHandle.sendMessage(msg);
		}
	}

}
