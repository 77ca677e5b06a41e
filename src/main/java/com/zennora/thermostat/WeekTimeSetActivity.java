/*
 * Shows the seven weekdays of one thermostat, opens an editor for the tapped day and, on save,
 * sends the whole week over MQTT and waits for the device to answer. A 6-second timer armed before
 * publishing marks a request as pending, and MyHandler on the main thread takes a reply only while
 * that timer is set; the back button is refused while the shared progress dialog shows.
 */
package com.zennora.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.WeekTimeData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 恒温器周程：列出 deviceData.getWeekTimeDataVec() 的七天，点击进入 ShowWeekTimeDetialActivity 编辑当天，
 * 保存时把整周按设备返回的格式（逗号分隔的数字）发给设备：8820L/8808L 为 {"cmd":3,"value"}，
 * 其余型号（88_15_20）为 {"cmd":18,"weekinfo"}。
 */
public class WeekTimeSetActivity extends Activity implements View.OnClickListener {

	private final int TYPE_SET_WEEK = 10022;//设置周程
	private final int TIME_OUT_TYPE = 1000;

	private Handler myHandle = null;
	private Timer timer = null;
	private DeviceInfo devInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.weektimeset);
		myHandle = new MyHandler();
		devInfo = Tools.getDevByDevNum(getIntent().getExtras().getString("devnum"));

		String[] days = new String[7];
		for (int i = 0; i < days.length; i++) {
			// Index 0 is Mon; the tapped list position is passed on as the "day" extra.
			days[i] = Tools.getXQStr(i);
		}
		ListView listView = (ListView) findViewById(R.id.weektimelist);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WeekTimeSetActivity.this, ShowWeekTimeDetialActivity.class);
				intent.putExtra("devnum", devInfo.devNum);
				intent.putExtra("day", position);
				startActivity(intent);
			}
		});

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
				Tools.setProgressVisible(this, getString(R.string.bc126));
				new Thread(new Runnable() {
					@Override
					public void run() {
						JsonStrObj jsonStr = new JsonStrObj();
						// 8820L and 8808L get the 13-numbers-per-day layout, every other model the
						// 18-number one.
						if (devInfo.devModel.equals("8820L") || devInfo.devModel.equals("8808L")) {
							jsonStr.setJsonInteger("cmd", 3);
							jsonStr.setJsonString("value", getWeekStr(true));
						} else {
							jsonStr.setJsonInteger("cmd", 18);
							jsonStr.setJsonString("weekinfo", getWeekStr(false));
						}
						ClientDevTimeCount();//先计时：无计时时处理器丢弃回复
						MyMQTT.getInstance().publishDev(devInfo.devType, devInfo.devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_WEEK);
					}
				}).start();
				break;
		}
	}

	/**
	 * 与设备页面读取顺序相反：8820L/8808L 每天 13 个数 t0,h1,m1,t1,...,h4,m4,t4；
	 * 88_15_20 每天 18 个数 h0,m0,t0,...,h5,m5,t5。
	 */
	private String getWeekStr(boolean is13) {
		StringBuilder sb = new StringBuilder();
		Vector<WeekTimeData> wtDataVec = devInfo.deviceData.getWeekTimeDataVec();
		for (int i = 0; i < wtDataVec.size(); i++) {
			WeekTimeData data = wtDataVec.get(i);
			int[] hourArr = data.getHourArr();
			int[] minuteArr = data.getMinuteArr();
			int[] temperatureArr = data.getTemperatureArr();
			if (is13) {
				// For example a day beginning "20,6,30,22" is t0 20, then hour 6, minute 30,
				// temperature 22.
				sb.append(",").append(temperatureArr[0]);
				// With hourArr of length 6 this covers h = 1..4, so a day is t0 plus four hour,
				// minute, temperature triples: 13 numbers, with slot 5 not sent.
				for (int h = 1; h < hourArr.length - 1; h++) {
					sb.append(",").append(hourArr[h]).append(",").append(minuteArr[h]).append(",").append(temperatureArr[h]);
				}
			} else {
				// Always six triples per day, so each array needs at least six entries; seven days
				// give 126 numbers.
				for (int j = 0; j < 6; j++) {
					sb.append(",").append(hourArr[j]).append(",").append(minuteArr[j]).append(",").append(temperatureArr[j]);
				}
			}
		}
		// Each number was written with a leading comma and only the first is cut here; an empty
		// week leaves nothing to cut and throws StringIndexOutOfBoundsException.
		return sb.substring(1);
	}

	private void ClientDevTimeCount() {
		// Only one timer at a time; the 6-second limit counts from the first send.
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = TIME_OUT_TYPE;
					// Posted to the handler so the timeout is dealt with on the main thread, not
					// the timer thread.
					myHandle.sendMessage(message);
				}
			}, 6000);
		}
	}

	private void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			// A null timer is the nothing-pending flag the handler reads.
			timer = null;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_OUT_TYPE:
					// A timeout firing after a reply already cleared timer is ignored.
					if (timer != null) {
						MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
						setTimeClose();
						Tools.setProgressGoneWithStr(getString(R.string.bc136), WeekTimeSetActivity.this);
					}
					break;
				case MyMQTT.PUBLISH_ERROR:
					// Publish failures close the dialog whether or not a timer is set.
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
					Tools.setProgressGoneWithStr(getString(R.string.bc128), WeekTimeSetActivity.this);
					break;
				case TYPE_SET_WEEK:
					String str = (String) msg.obj;
					// Besides an armed timer, the reply text must mention this device's devNum;
					// anything else is ignored and the timer keeps running.
					if (timer == null || Tools.isNull(str) || str.indexOf(devInfo.devNum) == -1) {
						return;//超时后或其他设备的消息
					}
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
					// A reply mentioning clientDisconnected gets its own message instead of the
					// success path.
					if (str.indexOf("clientDisconnected") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc130), WeekTimeSetActivity.this);
						return;
					}
					Tools.setProgressGoneWithStr(getString(R.string.bc134), WeekTimeSetActivity.this);
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}

	private void goBackActivity() {
		// Back does nothing while the progress dialog is shown.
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
		// Stops a pending timer so no timeout reaches a finished screen.
		setTimeClose();
	}
}
