/*
 * Lets the user pick a time and an on/off switch for one thermostat, then sends them over MQTT and
 * waits for the device's answer. onCreate finds the device from the "devnum" extra and seeds the
 * pickers from getTimeArr(); save writes the choices into that shared array and builds the message
 * on a worker thread. Every send goes through sendData, which arms a 6-second timer first;
 * MyHandler on the main thread accepts a reply only while that timer is set, so the timer field is
 * the pending-request flag shared by the sender, the timeout and the reply path.
 */
package com.zennora.thermostat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.ai.android.picker.TimePicker;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 恒温器定时设置：编辑 deviceData.getTimeArr()（[0] 时、[1] 分、[2] 开关），保存时写入并发给设备。
 * 8820L 发 {"cmd":1,"dsh","dsm","dskg"}；其余型号（88_15_20）发 {"cmd":35,"baseinfo"}，
 * baseinfo 的其余字段取自设备最近的状态（cmd 17），与设备页面组包方式相同。
 */
public class TimeSetActivity extends Activity implements View.OnClickListener {

	/**
	 * These codes go to publishDev and come back as msg.what, telling the handler which request a
	 * reply belongs to.
	 */
	private final int TYPE_SET_TIME = 10020;//设置定时
	private final int TYPE_GET_BASE_DATA = 10021;//先读状态（88_15_20 无最近状态时）
	private final int TIME_OUT_TYPE = 1000;

	private Handler myHandle = null;
	private Timer timer = null;
	private DeviceInfo devInfo = null;
	private TimePicker timePicker = null;
	private ToggleButton kgBtn = null;
	/**
	 * Kept in fields because the worker threads and getSetStr read them after onClick has
	 * returned.
	 */
	private int hour, minute, kg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.timeset);
		myHandle = new MyHandler();
		devInfo = Tools.getDevByDevNum(getIntent().getExtras().getString("devnum"));

		int[] timeArr = devInfo.deviceData.getTimeArr();
		timePicker = (TimePicker) findViewById(com.ai.android.picker.R.id.timePicker);
		timePicker.getHourPicker().setValue(timeArr[0]);
		timePicker.getMinPicker().setValue(timeArr[1]);
		kgBtn = (ToggleButton) findViewById(R.id.timesetkg);
		kgBtn.setChecked(timeArr[2] != 0);

		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.help_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commbackbtn:
				goBackActivity();
				break;
			case R.id.help_btn:
				hour = timePicker.getHour();
				minute = timePicker.getMinute();
				kg = kgBtn.isChecked() ? 1 : 0;
				int[] timeArr = devInfo.deviceData.getTimeArr();
				timeArr[0] = hour;
				timeArr[1] = minute;
				timeArr[2] = kg;
				// The array is updated and the success flag set before anything is sent, so both
				// hold the new values whatever the device answers.
				devInfo.deviceData.setTimeSetSuccess(true);
				Tools.setProgressVisible(this, getString(R.string.bc126));
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (devInfo.devModel.equals("8820L")) {
							JsonStrObj jsonStr = new JsonStrObj();
							jsonStr.setJsonInteger("cmd", 1);
							jsonStr.setJsonInteger("dsh", hour);
							jsonStr.setJsonInteger("dsm", minute);
							jsonStr.setJsonInteger("dskg", kg);
							sendData(jsonStr.getJsonStr(), TYPE_SET_TIME);
						} else {
							// Reuses the last status reply cached on the device; when there is
							// none, cmd 17 asks for status first and the handler sends cmd 35 once
							// that reply arrives.
							String baseinfo = getBaseinfo(devInfo.JsonString);
							if (baseinfo != null) {
								sendData(getSetStr(baseinfo), TYPE_SET_TIME);
							} else {
								JsonStrObj jsonStr = new JsonStrObj();
								jsonStr.setJsonInteger("cmd", 17);
								sendData(jsonStr.getJsonStr(), TYPE_GET_BASE_DATA);
							}
						}
					}
				}).start();
				break;
		}
	}

	/** 状态 JSON 为 cmd 17 时返回其 baseinfo，否则 null */
	private String getBaseinfo(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.getInt("cmd") == 17) {
				String str = jsonObj.getString("baseinfo");
				// 32 hex characters are needed because getSetStr reads pairs up to offset 30..31;
				// shorter strings, another cmd or unparsable JSON all give null.
				if (str.length() >= 32) {
					return str;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** 同 88_15_20 页面的 cmd 35：时、分、重排后的状态字节、模式、保护温度、环境温度、最大保护温度 */
	private String getSetStr(String baseinfoStr) {
		int state2 = getStrToInt(4, baseinfoStr);
		int model = getStrToInt(6, baseinfoStr);
		int setProtection = getStrToInt(8, baseinfoStr);
		int setAmbient = getStrToInt(10, baseinfoStr);
		int maxProtection = getStrToInt(30, baseinfoStr);

		// Example: state2 0x0B with kg 1 gives [1,1,0,1,0,0,1,0] once index 6 is set; the shift
		// below drops bit 1 and moves bits 2..7 down, giving [1,0,1,0,0,1,0,0] = 37, sent as "25",
		// so kg lands at bit 5.
		byte[] stateArr = Tools.getD2B(state2);
		stateArr[6] = (byte) kg;
		// Runs upward in place, each index reading the one above before that one is overwritten;
		// the top bit is then cleared.
		for (int i = 1; i < stateArr.length; i++) {
			if (i != (stateArr.length - 1)) {
				stateArr[i] = stateArr[i + 1];
			} else {
				stateArr[i] = 0;
			}
		}
		int num1 = 0;
		for (int k = 0; k < stateArr.length; k++) {
			num1 = (int) (num1 + Math.pow(2, k) * stateArr[k]);
		}
		if ((byte) num1 < 0) {
			num1 = (byte) num1 + 256;
		}
		String str = getHexStr(hour) + getHexStr(minute) + getHexStr(num1) + getHexStr(model)
				+ getHexStr(setProtection) + getHexStr(setAmbient) + getHexStr(maxProtection);
		JsonStrObj jsonStr = new JsonStrObj();
		jsonStr.setJsonInteger("cmd", 35);
		jsonStr.setJsonString("baseinfo", str);
		return jsonStr.getJsonStr();
	}

	private String getHexStr(int num) {
		String str = Integer.toHexString(num);
		// Pads one digit to two: 5 gives "05", 37 gives "25"; values must be 0..255 to keep the
		// two-character width the device string uses.
		if (str.length() <= 1) {
			str = 0 + str;
		}
		return str;
	}

	private int getStrToInt(int position, String str) {
		// Reads the two hex characters at position: "1A" gives 26; a string too short or not hex
		// throws.
		return Integer.parseInt(str.substring(position, position + 2), 16);
	}

	private void sendData(String json, int type) {
		ClientDevTimeCount();//先计时：无计时时处理器丢弃回复
		MyMQTT.getInstance().publishDev(devInfo.devType, devInfo.devNum, json, myHandle, type);
	}

	private void ClientDevTimeCount() {
		// While a timer is armed no second one starts, so the 6-second limit counts from the first
		// send of a request.
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = TIME_OUT_TYPE;
					// Posted to the handler so the timeout is handled on the main thread, not on
					// the timer's own thread.
					myHandle.sendMessage(message);
				}
			}, 6000);
		}
	}

	private void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			// A null timer means no request is pending; late replies and timeouts check it.
			timer = null;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_OUT_TYPE:
					// If a reply already cleared timer, this late timeout is ignored.
					if (timer != null) {
						MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
						setTimeClose();
						Tools.setProgressGoneWithStr(getString(R.string.bc136), TimeSetActivity.this);
					}
					break;
				case MyMQTT.PUBLISH_ERROR:
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
					Tools.setProgressGoneWithStr(getString(R.string.bc128), TimeSetActivity.this);
					break;
				case TYPE_GET_BASE_DATA:
				case TYPE_SET_TIME:
					String str = (String) msg.obj;
					if (timer == null || Tools.isNull(str) || str.indexOf(devInfo.devNum) == -1) {
						return;//超时后或其他设备的消息
					}
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					// This request's timer is cancelled first, so for cmd 17 the follow-up cmd 35
					// send arms a fresh 6-second limit.
					setTimeClose();
					if (str.indexOf("clientDisconnected") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc130), TimeSetActivity.this);
						return;
					}
					if (msg.what == TYPE_GET_BASE_DATA) {
						final String baseinfo = getBaseinfo(str.substring(str.indexOf("---") + 3));
						if (baseinfo == null) {
							Tools.setProgressGoneWithStr(getString(R.string.bc131), TimeSetActivity.this);
							return;
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								sendData(getSetStr(baseinfo), TYPE_SET_TIME);
							}
						}).start();
						return;
					}
					Tools.setProgressGoneWithStr(getString(R.string.bc134), TimeSetActivity.this);
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}

	private void goBackActivity() {
		// While the progress dialog shows, back does nothing, so the user waits for the reply,
		// timeout or error.
		if (Tools.mSVProgressHUD == null) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			goBackActivity();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending timer so no timeout message arrives after the screen is gone.
		setTimeClose();
	}
}
