/*
 * Controls one heating/cooling device over MQTT from a single screen. onCreate looks up the device
 * by the "devnum" extra and subscribes. After SUBSCRIBE_SUCCESS it requests the device state with
 * cmd 0. Every reply reaches MyHandler on the main thread, which parses the JSON after "---" into
 * TempDataCenter and redraws the widgets from it. Each user action publishes a cmd 1 message
 * carrying one setting. Each publish also starts the shared static timer, whose expiry posts
 * message 1000, and a reply cancels it through setTimeOver. Firmware upgrades send cmd 2 with a
 * download URL and wait up to 30 seconds, while the schedule row loads entries through DataManager
 * and then opens DefiniteTimeActivity.
 */
package com.zennora.ahu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.uiview.DefiniteTimeActivity;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DefiniteTimeData;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.SeekArc;
import com.rallerel.tools.SeekArc.OnSeekArcChangeListener;
import com.rallerel.tools.Tools;
import com.rallerel.tools.MyServices;
import com.zf.iosdialog.widget.AlertDialogDefiniteTime;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyActionSheetDialog.OnSheetItemClickListener;
import com.zf.iosdialog.widget.MyActionSheetDialog.SheetItemColor;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyHandler is an inner Handler that keeps a reference to the activity, and this suppresses the
 * lint warning about that for the whole class.
 */
@SuppressLint("HandlerLeak")
public class ShowCenterACActivity extends Activity implements OnClickListener {
	public static final int ERROR_STATION = 4000;
	/**
	 * The reply target passed to every MyMQTT and DataManager call. It is replaced on each
	 * onCreate, so replies always go to the newest instance.
	 */
	public static Handler myHandle = null;
	/**
	 * Used as the Context for dialogs and toasts raised inside anonymous listeners, where "this"
	 * would be the listener.
	 */
	private static ShowCenterACActivity instance = null;
	// 设备基本状态数据
	class TempDataCenter {
		// 设备型号
		public String devtype = null;
		// 设备的版本号
		public int ver = 0;
		// 信号强度
		public int rssi = 0;
		// 电源0关1开
		public int power = 0;
		// 模式 0：制冷模式 1：制热模式
		public int mode = 0;
		// 0 关闭 1: 睡眠模式
		public int sleep = 0;
		/**
		 * Sent to the SetTools screen and copied back from its result; this screen never displays
		 * it.
		 */
		public int abs = 0;
		/**
		 * 0 selects the bc310 text for ballTxtView; any other value selects bc311.
		 */
		public int ball = 0;
		// 温控方式，影响自动风速的显示
		public int tempctrl = 0;
		// 设置温度
		public int settemp = 5;
		// 风速 0 表示自动 1：一档 2：2档 3：3档
		public int speed = 0;
		// 当前温度
		public int currset = 0;
		// 温度调整值
		public int adjust = 0;
		// 最小温度
		public int tempmin = 5;
		// 最大温度
		public int tempmax = 35;
		// 定时用的小时
		public int hour = 0;
		// 定时用的分钟
		public int minute = 0;
	}

	// 温度加减按钮
	private ImageButton addBtn, subBtn;
	// 设备当前温度显示控件
	private TextView tempNumTextView;
	// 制冷模式，制热模式设置按钮
	private ImageButton coldSetBtn, hotSetBtn, sleepSetBtn, fspeedbtn,
			openclosebtn;

	// 自动风速显示文本控件
	private TextView autoText, ballTxtView;
	// 显示风速的控件
	private ImageView showSpeed;
	/**
	 * Scratch value computed in onClick just before it is sent; it does not change tdcData by
	 * itself.
	 */
	private int tempT;
	/**
	 * Request types are passed to publishDev and come back as msg.what, which selects the
	 * MyHandler branch for the reply.
	 */
	private final int TYPE_GET_BASE_DATA = 10000;
	private final int TYPE_SET_OPEN_OR_CLOSE = 10001;
	private final int TYPE_SET_TEMP_TEMPERATURE = 10002;
	private final int TYPE_SET_SLEEP = 10006;
	private final int TYPE_SET_COLD_HOT_MODEL = 10007;
	private final int TYPE_SET_SPEED = 10008;
	/**
	 * Used only as the startActivityForResult request code for SetTools, not as an MQTT type.
	 */
	private final int TYPE_SET_INFO = 10009;
	/**
	 * The reply to this type is watched with the 30-second timer instead of the 6-second one.
	 */
	private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;
	private final int TYPE_DEFINITIME = 100010;
	private DeviceInfo devInfo = null;
	private String devType = null, devNum = null;
	private TempDataCenter tdcData = null;
	/**
	 * Static, so it outlives a single activity instance. Null means no request is waiting, and a
	 * non-null value means a timeout is counting.
	 */
	private static Timer timer = null;
	/**
	 * Request code for the schedule screen; onActivityResult has no case for it, so that result is
	 * ignored.
	 */
	private final int SET_TIME = 100;
	private String FWQ_devVersionNew = null;
	private SeekArc mSeekArc = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_showcenterac);
		// instance and myHandle are set before initView and the worker thread, because both read
		// them.
		instance = this;
		myHandle = new MyHandler();
		// Requires a "devnum" extra. The device returned for it is dereferenced at once, so it
		// must exist in Tools' list.
		devNum = getIntent().getExtras().getString("devnum");
		devInfo = Tools.getDevByDevNum(devNum);
		devType = devInfo.devType;
		// Created before initView, because setSeekArc reads tdcData's default range (5 to 35) and
		// settemp 5.
		tdcData = new TempDataCenter();
		initView();
		// The progress indicator stays up until a reply or the timeout hides it.
		Tools.setProgressVisible(this, getString(R.string.bc108));
		// Subscribes off the UI thread. The 6-second timer started here is still running when
		// SUBSCRIBE_SUCCESS triggers the cmd 0 request, so that request shares the same deadline.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyMQTT.getInstance().subscribeDev(devType, devNum, myHandle);
				ClientDevTimeCount();
			}
		}).start();
	}

	/**
	 * Hides the progress indicator and opens the schedule screen. The handler has already stored
	 * the schedule list in devInfo.defTimeDataVec.
	 */
	private void changeDefiniteTimeActivity() {
		Tools.setProgressGone();
		Intent intent = new Intent(this, DefiniteTimeActivity.class);
		intent.putExtra("devnum", devNum);
		startActivityForResult(intent, SET_TIME);
	}

	/**
	 * Publishes cmd 2 with the firmware URL on a worker thread. UploadDevTimeCount starts the
	 * 30-second wait only if no other timeout is already running.
	 */
	private void sendURL2DevAndWaitUpload(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 2);
				jsonStr.setJsonString("url", url);
				MyMQTT.getInstance().publishDev(devInfo.devType, devNum,
						jsonStr.getJsonStr(), myHandle,
						TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
				UploadDevTimeCount();
			}
		}).start();
	}

	/**
	 * Offers the upgrade at most once per DeviceInfo object, because isShowDevUpload is set before
	 * the versions are compared. Both version strings must parse as integers; for example, newest
	 * "12" against device "10" shows the dialog, while "10" against "10" does nothing. The
	 * positive button builds the URL from devInfo.devModel.
	 */
	private void showFirstUploadTips() {
		if (!Tools.isNull(devInfo.devNewestVersion)
				&& !devInfo.isShowDevUpload) {
			devInfo.isShowDevUpload = true;
			if (Integer.parseInt(devInfo.devNewestVersion) > Integer
					.parseInt(devInfo.uploadData)) {
				Tools.setProgressGone();
				new MyAlertDialog(instance)
						.builder()
						.setTitle(getString(R.string.bc296))
						.setMsg(getString(R.string.bc297))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.bc44),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								})
						.setPositiveButton(getString(R.string.bc43),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Tools.setProgressVisible(instance,
												getString(R.string.bc123));
										String url = "http://203.0.113.10:8080/axis2/"
												+ devInfo.devModel + "_X.bin";
										sendURL2DevAndWaitUpload(url);
									}
								}).show();
			}
		}
	}

	/**
	 * Every key is required, because getInt throws JSONException on a missing one. In that case
	 * the fields already assigned keep their new values, the rest keep their old ones, and the
	 * screen is not redrawn.
	 */
	private void getData2Set(JSONObject jsonObj) {
		try {
			// The reported firmware version is kept as a string in devInfo.uploadData, and both
			// upgrade checks compare against it.
			devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
			tdcData.devtype = jsonObj.getString("devtype");
			tdcData.ver = jsonObj.getInt("ver");
			tdcData.rssi = jsonObj.getInt("rssi");
			tdcData.power = jsonObj.getInt("power");
			tdcData.mode = jsonObj.getInt("mode");
			tdcData.sleep = jsonObj.getInt("sleep");
			tdcData.abs = jsonObj.getInt("abs");
			tdcData.tempctrl = jsonObj.getInt("tempctrl");
			tdcData.settemp = jsonObj.getInt("settemp");
			tdcData.speed = jsonObj.getInt("speed");
			tdcData.ball = jsonObj.getInt("ball");
			tdcData.currset = jsonObj.getInt("currset");
			tdcData.adjust = jsonObj.getInt("adjust");
			tdcData.tempmin = jsonObj.getInt("tempmin");
			tdcData.tempmax = jsonObj.getInt("tempmax");
			// Non-positive limits fall back to 5 and 35. settemp is raised to 5, not to tempmin: a
			// reply with tempmin 8 and settemp 3 ends with settemp 5.
			if(tdcData.tempmin<=0)
				tdcData.tempmin=5;
			if(tdcData.tempmax <=0)
				tdcData.tempmax=35;
			if(tdcData.settemp <5)
				tdcData.settemp =5;
			// Only devices whose schedule type is 1 report the countdown "hour" and "min" fields.
			if (devInfo.definiteTimeType == 1) {
				tdcData.hour = jsonObj.getInt("hour");
				tdcData.minute = jsonObj.getInt("min");
			}
			setViewByInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread, so callers invoke it from a worker thread. The timeout only
	 * starts if none is pending.
	 */
	private void sendData(JsonStrObj jsonStr, int type) {
		MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(),
				myHandle, type);
		ClientDevTimeCount();
	}

	// 获取设备状态
	private void getBaseData4FWQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 0);
				sendData(jsonStr, TYPE_GET_BASE_DATA);
			}
		}).start();
	}

	/**
	 * Wires every control to this activity's onClick. The add and subtract buttons also get
	 * ButtonListener for press-and-hold stepping.
	 */
	private void initView() {
		// 初始化界面上各种控件对象
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		mSeekArc = (SeekArc) findViewById(R.id.seekArc);
		// Draws the slider with the default range 5 to 35 until the first state reply replaces it.
		setSeekArc(tdcData.settemp);
		ButtonListener buttonListener = new ButtonListener();
		addBtn = (ImageButton) findViewById(R.id.addbtn);
		addBtn.setOnClickListener(this);
		addBtn.setOnTouchListener(buttonListener);
		addBtn.setOnLongClickListener(buttonListener);
		subBtn = (ImageButton) findViewById(R.id.subbtn);
		subBtn.setOnClickListener(this);
		subBtn.setOnTouchListener(buttonListener);
		subBtn.setOnLongClickListener(buttonListener);
		tempNumTextView = (TextView) findViewById(R.id.tempnum);
		// Placeholder text until setViewByInfo writes the reported current temperature.
		tempNumTextView.setText("26℃");
		relativeLayout = (RelativeLayout) findViewById(R.id.accountset);
		definitimelayout = (RelativeLayout) findViewById(R.id.definitimelayout);
		definitBtn = (Button) findViewById(R.id.definitimetype1);
		setDefiniteBtn = (ImageButton) findViewById(R.id.defbtn);
		setDefiniteTimeLayout = (RelativeLayout) findViewById(R.id.setdeflayout);
		defText = (TextView) findViewById(R.id.deftextview);
		// Type 0 shows the row that fetches a schedule list from the web service. Type 1 shows the
		// on-device countdown controls. Any other value leaves both layouts as the XML defines
		// them.
		switch (devInfo.definiteTimeType) {
		case 0:
			definitimelayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
			relativeLayout.setOnClickListener(this);
			break;
		case 1:
			relativeLayout.setVisibility(View.GONE);
			definitimelayout.setVisibility(View.VISIBLE);
			definitBtn.setOnClickListener(this);
			setDefiniteBtn.setOnClickListener(this);
			setDefiniteTimeLayout.setVisibility(View.GONE);
			break;
		}
		findViewById(R.id.uploaddevfile).setOnClickListener(this);
		coldSetBtn = (ImageButton) findViewById(R.id.model0);
		coldSetBtn.setOnClickListener(this);
		hotSetBtn = (ImageButton) findViewById(R.id.model1);
		hotSetBtn.setOnClickListener(this);
		sleepSetBtn = (ImageButton) findViewById(R.id.model2);
		sleepSetBtn.setOnClickListener(this);
		openclosebtn = (ImageButton) findViewById(R.id.openclosebtn);
		openclosebtn.setOnClickListener(this);
		fspeedbtn = (ImageButton) findViewById(R.id.fspeed);
		fspeedbtn.setOnClickListener(this);
		autoText = (TextView) findViewById(R.id.autotxt);
		autoText.setVisibility(View.GONE);
		showSpeed = (ImageView) findViewById(R.id.showwindspeed);
		ballTxtView = (TextView) findViewById(R.id.abstxt);
		// Placeholder; setViewByInfo replaces it with bc310 or bc311.
		ballTxtView.setText("开");
	}

	/**
	 * thermostatMax receives the span, not the maximum: with tempmin 5 and tempmax 35 the slider
	 * gets (30, 5), and settemp 26 puts the thumb at 21 while it shows 26. A value below tempmin
	 * is raised to it. Each call resets isMoveChange, records the starting value in temp, and
	 * registers a new listener in place of the old one.
	 */
	public void setSeekArc(int settemp) {
		thermostatMin = tdcData.tempmin;
		thermostatMax =  tdcData.tempmax - tdcData.tempmin;
		int curThermostat = settemp;
		mSeekArc.setNeedUnit(true, getString(R.string.bc309));
		mSeekArc.setMaxAndMin(thermostatMax, thermostatMin);
		if(curThermostat < thermostatMin)
			curThermostat = thermostatMin;
		mSeekArc.setThumb(curThermostat - thermostatMin);
		mSeekArc.setCurValues(curThermostat);
		isMoveChange = false;
		temp = curThermostat;
		mSeekArc.setOnSeekArcChangeListener(new OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				// A drag sends the new temperature only if it ends on a value different from the
				// one setSeekArc started with.
				if (temp != tdcData.settemp)
					isMoveChange = true;
				if (isMoveChange) {
					setWanTemperatureData(tdcData.settemp);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				// Progress 0 is shown and stored as tempmin. Any other progress is taken directly
				// as the temperature.
				if (progress == 0) {
					mSeekArc.setCurValues(thermostatMin + progress);
					tdcData.settemp =  tdcData.tempmin;
				} else {
					mSeekArc.setCurValues(progress);
					tdcData.settemp = progress;
				}
			}
		});
	}

	/**
	 * Redraws every control from tdcData. Calling setSeekArc at the end also resets the slider's
	 * drag state to the reported settemp.
	 */
	private void setViewByInfo() {
		coldOrHotModel();
		if (tdcData.sleep == 0) {
			sleepSetBtn.setBackgroundResource(R.drawable.model4_0);
		} else {
			sleepSetBtn.setBackgroundResource(R.drawable.model4_1);
		}
		if (tdcData.power == 0) {
			openclosebtn.setBackgroundResource(R.drawable.o_close);
		} else {
			openclosebtn.setBackgroundResource(R.drawable.o_open);
		}
		tempNumTextView.setText(tdcData.currset + "℃");
		if (tdcData.ball == 0) {
			ballTxtView.setText(getString(R.string.bc310));
		} else {
			ballTxtView.setText(getString(R.string.bc311));
		}
		if (devInfo.definiteTimeType == 1) {
			// Hour and minute both 0 means no countdown is set. Otherwise the remaining time is
			// shown padded, for example 1 and 5 as "01:05h", with a prefix label chosen by the
			// power state.
			if (tdcData.hour == 0 && tdcData.minute == 0) {
				definitBtn.setText(getString(R.string.bc312));
				definitBtn.setBackgroundResource(R.drawable.touchsetthermostat);
				setDefiniteTimeLayout.setVisibility(View.GONE);
			} else {
				definitBtn.setText(getString(R.string.bc313));
				definitBtn.setBackgroundResource(R.drawable.unsetthermostat);
				setDefiniteTimeLayout.setVisibility(View.VISIBLE);
				if(tdcData.power == 0){
					defText.setText(getString(R.string.bc226)+getNewStr(tdcData.hour) + ":" +
							getNewStr(tdcData.minute) + "h");
				}else{
					defText.setText(getString(R.string.bc225)+getNewStr(tdcData.hour) + ":" +
							getNewStr(tdcData.minute) + "h");
				}
			}
		}
		setSeekArc(tdcData.settemp);
		setFSpeed();
	}
	
	/**
	 * Pads 0 to 9 to two digits, for example 7 to "07"; larger values are unchanged.
	 */
	private String getNewStr(int id){
		return ((id < 10) ? "0" + id : String.valueOf(id));
	}

	/**
	 * Mode 0 highlights cooling; any other value highlights heating.
	 */
	private void coldOrHotModel() {
		if (tdcData.mode == 0) {
			coldSetBtn.setBackgroundResource(R.drawable.zlen1);
			hotSetBtn.setBackgroundResource(R.drawable.zre0);
		} else {
			coldSetBtn.setBackgroundResource(R.drawable.zlen0);
			hotSetBtn.setBackgroundResource(R.drawable.zre1);
		}
	}

	/**
	 * Speed 0 is automatic, and the icon then estimates fan speed from the temperature gap. In
	 * cooling mode the gap is currset minus settemp; in heating mode it is the reverse. With
	 * tempctrl 1 a gap below 2, including a negative one, still shows speed1. Otherwise a reached
	 * target shows speed0. For example, cooling with currset 28 and settemp 25 gives a gap of 3
	 * and speed3. Manual speeds 1 to 3 show fixed icons, and other values leave the icon
	 * unchanged.
	 */
	private void setFSpeed() {
		if (tdcData.tempctrl == 1) {
			if (tdcData.speed == 0) {
				autoText.setVisibility(View.VISIBLE);
				if (tdcData.mode == 0) {
					int i = tdcData.currset - tdcData.settemp;
					if (i >= 3) {
						showSpeed.setBackgroundResource(R.drawable.speed3);
					} else if (i == 2) {
						showSpeed.setBackgroundResource(R.drawable.speed2);
					} else if (i < 2) {
						showSpeed.setBackgroundResource(R.drawable.speed1);
					}
				} else {
					int i = tdcData.settemp - tdcData.currset;
					if (i >= 3) {
						showSpeed.setBackgroundResource(R.drawable.speed3);
					} else if (i == 2) {
						showSpeed.setBackgroundResource(R.drawable.speed2);
					} else if (i < 2) {
						showSpeed.setBackgroundResource(R.drawable.speed1);
					}
				}
			} else {
				autoText.setVisibility(View.GONE);
				switch (tdcData.speed) {
				case 1:
					showSpeed.setBackgroundResource(R.drawable.speed1);
					break;
				case 2:
					showSpeed.setBackgroundResource(R.drawable.speed2);
					break;
				case 3:
					showSpeed.setBackgroundResource(R.drawable.speed3);
					break;
				}
			}
		} else {
			if (tdcData.speed == 0) {
				autoText.setVisibility(View.VISIBLE);
				if (tdcData.mode == 0) {
					if (tdcData.currset <= tdcData.settemp) {
						showSpeed.setBackgroundResource(R.drawable.speed0);
					} else {
						int i = tdcData.currset - tdcData.settemp;
						if (i >= 3) {
							showSpeed.setBackgroundResource(R.drawable.speed3);
						} else if (i == 2) {
							showSpeed.setBackgroundResource(R.drawable.speed2);
						} else if (i < 2) {
							showSpeed.setBackgroundResource(R.drawable.speed1);
						}
					}
				} else {
					if (tdcData.settemp <= tdcData.currset) {
						showSpeed.setBackgroundResource(R.drawable.speed0);
					} else {
						int i = tdcData.settemp - tdcData.currset;
						if (i >= 3) {
							showSpeed.setBackgroundResource(R.drawable.speed3);
						} else if (i == 2) {
							showSpeed.setBackgroundResource(R.drawable.speed2);
						} else if (i < 2) {
							showSpeed.setBackgroundResource(R.drawable.speed1);
						}
					}
				}
			} else {
				autoText.setVisibility(View.GONE);
				switch (tdcData.speed) {
				case 1:
					showSpeed.setBackgroundResource(R.drawable.speed1);
					break;
				case 2:
					showSpeed.setBackgroundResource(R.drawable.speed2);
					break;
				case 3:
					showSpeed.setBackgroundResource(R.drawable.speed3);
					break;
				}
			}
		}
	}

	/**
	 * Opens a time picker preset to the current countdown, with a title chosen by the power state.
	 * Confirming sends the picked hour and minute.
	 */
	private void changeToSetDefiniteTime() {
		String titleStr ;
		if(tdcData.power == 0){
			titleStr = getString(R.string.bc226);
		}else{
			titleStr = getString(R.string.bc225);
		}
		final AlertDialogDefiniteTime adList = new AlertDialogDefiniteTime(
				this);
		adList
				.builder(tdcData.hour, tdcData.minute)
				.setCancelable(false)
				.setTitle(titleStr)
				.setNegativeButton(getString(R.string.bc44),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
				.setPositiveButton(getString(R.string.bc43),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								int hour = adList.getHour();
								int minute = adList.getMinute();
								setWanDefiniTimeData(hour, minute);
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		// While the device is marked unusable, only the back button works; every other control
		// just shows a toast.
		if (!devInfo.isCanUse) {
			switch (v.getId()) {
			case R.id.commbackbtn:
				goBackActivity();
				break;
			default:
				Tools.showToast(instance, getString(R.string.bc295),
						Toast.LENGTH_LONG);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.commbackbtn:
				goBackActivity();
				break;
			case R.id.addbtn:
				// The click that ends a long press is skipped: the release already sent it.
				if (!isLongTouch) {
					// Only tdcData.settemp is read here. The local value changes when the device's
					// reply runs through getData2Set. At tempmax, for example 35 of 35, a toast is
					// shown instead.
					if (tdcData.settemp < tdcData.tempmax) {
						tempT = tdcData.settemp;
						tempT++;
						setWanTemperatureData(tempT);
					} else {
						Tools.showToast(instance,
								getString(R.string.bc307), Toast.LENGTH_SHORT);
					}
				}
				// Cleared after every click, so the next short tap after a long press is handled
				// normally.
				isLongTouch = false;
				break;
			case R.id.subbtn:
				if (!isLongTouch) {
					if (tdcData.settemp > tdcData.tempmin) {
						tempT = tdcData.settemp;
						tempT--;
						setWanTemperatureData(tempT);
					} else {
						Tools.showToast(instance,
								getString(R.string.bc308), Toast.LENGTH_SHORT);
					}
				}
				isLongTouch = false;
				break;
			// Action sheet with two entries: the settings screen, which receives the current
			// calibration values, and a firmware check against the stored versions.
			case R.id.uploaddevfile:
				new MyActionSheetDialog(this)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem(getString(R.string.bc304), SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										Intent intent = new Intent(
												ShowCenterACActivity.this,
												SetTools.class);
										intent.putExtra("adjust",
												tdcData.adjust);
										intent.putExtra("tempmax",
												tdcData.tempmax);
										intent.putExtra("tempmin",
												tdcData.tempmin);
										intent.putExtra("tempctrl",
												tdcData.tempctrl);
										intent.putExtra("abs", tdcData.abs);
										intent.putExtra("devnum", devNum);
										intent.putExtra("devtype", devType);
										startActivityForResult(intent,
												TYPE_SET_INFO);
									}
								})
						.addSheetItem(getString(R.string.bc119), SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// If either version string is missing, the sheet reports
										// bc298, the same message as when no newer version exists.
										if (!Tools
												.isNull(devInfo.uploadData)
												&& !Tools
														.isNull(devInfo.devNewestVersion)) {
											if (Integer
													.parseInt(devInfo.devNewestVersion) > Integer
													.parseInt(devInfo.uploadData)) {
												Tools.setProgressGone();
												new MyAlertDialog(
														instance)
														.builder()
														.setTitle(
																getString(R.string.bc296))
														.setMsg(
																getString(R.string.bc297))
														.setCancelable(false)
														.setNegativeButton(
																getString(R.string.bc44),
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																	}
																})
														.setPositiveButton(
																getString(R.string.bc43),
																new OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		Tools.setProgressVisible(
																				instance,
																				getString(R.string.bc123));
																		String url = "http://203.0.113.10:8080/axis2/"
																				+ devInfo.devModel
																				+ "_X.bin";
																		sendURL2DevAndWaitUpload(url);
																	}
																}).show();
											} else {
												Tools.setProgressGoneWithStr(
														getString(R.string.bc298),
														ShowCenterACActivity.this);
											}
										} else {
											Tools.setProgressGoneWithStr(
													getString(R.string.bc298),
													ShowCenterACActivity.this);
										}
									}
								}).show();
				break;
			// Fetches the schedule list from the web service on a worker thread. The answer
			// arrives as SoftCallback.GET_DEFINITE_TIME.
			case R.id.accountset:
				Tools.setProgressVisible(this, getString(R.string.bc299));
				new Thread(new Runnable() {
					@Override
					public void run() {
						DataManager
								.getInstance()
								.getDefiniteTimeByDev4Web(devInfo.devNum,
										myHandle, new SoftCallback());
					}
				}).start();
				break;
			case R.id.model0:
				// Mode is changed locally at once, so later temperature sends carry it. The
				// buttons redraw only when the reply passes through setViewByInfo.
				if (tdcData.mode != 0) {
					tdcData.mode = 0;
					tempT = tdcData.mode;
					setWanToolsSwitchData(tempT, "mode",
							TYPE_SET_COLD_HOT_MODEL);
				}
				break;
			case R.id.model1:
				if (tdcData.mode != 1) {
					tdcData.mode = 1;
					tempT = tdcData.mode;
					setWanToolsSwitchData(tempT, "mode",
							TYPE_SET_COLD_HOT_MODEL);
				}
				break;
			case R.id.model2:
				// Sends the opposite of the current sleep state; tdcData is updated from the
				// reply.
				if (tdcData.sleep == 0) {
					setWanToolsSwitchData(1, "sleep", TYPE_SET_SLEEP);
				} else {
					setWanToolsSwitchData(0, "sleep", TYPE_SET_SLEEP);
				}
				break;
			case R.id.fspeed:
				// Cycles 0, 1, 2, 3 and back to 0; for example, speed 3 sends 0, which is
				// automatic.
				if (tdcData.speed < 3) {
					tempT = tdcData.speed;
					tempT++;
				} else {
					tempT = 0;
				}
				setWanToolsSwitchData(tempT, "speed", TYPE_SET_SPEED);
				break;
			case R.id.openclosebtn:
				if (tdcData.power == 0) {
					setWanToolsSwitchData(1, "power",
							TYPE_SET_OPEN_OR_CLOSE);
				} else {
					setWanToolsSwitchData(0, "power",
							TYPE_SET_OPEN_OR_CLOSE);
				}
				break;
			case R.id.definitimetype1:
				// With no countdown set, the picker opens. Otherwise a confirmation dialog cancels
				// the countdown by sending 0:0.
				if (tdcData.hour == 0 && tdcData.minute == 0) {
					changeToSetDefiniteTime();
				} else {
					new MyAlertDialog(this).builder()
							.setTitle(getString(R.string.bc302))
							.setMsg(getString(R.string.bc303)).setCancelable(false)
							.setNegativeButton(getString(R.string.bc23), new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
								@Override
								public void onClick(View v) {
									setWanDefiniTimeData(0, 0);
								}
							}).show();
				}
				break;
			// Always opens the picker, preset to the running countdown, so it can be edited.
			case R.id.defbtn:
				changeToSetDefiniteTime();
				break;
			}
		}
	}

	/**
	 * Sends cmd 1 with the countdown; hour 0 and min 0 clears it. The reply arrives as
	 * TYPE_DEFINITIME.
	 */
	private void setWanDefiniTimeData(final int hour, final int min) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger("hour", hour);
				jsonStr.setJsonInteger("min", min);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandle, TYPE_DEFINITIME);
				ClientDevTimeCount();
			}
		}).start();
	}

	// 设置温度
	private void setWanTemperatureData(final int temp) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger("model", tdcData.mode);
				jsonStr.setJsonInteger("settemp", temp);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandle,
						TYPE_SET_TEMP_TEMPERATURE);
				ClientDevTimeCount();
			}
		}).start();
	}

	/**
	 * Generic single-setting sender: cmd 1 plus one label/value pair. The type chooses the reply
	 * branch in MyHandler.
	 */
	private void setWanToolsSwitchData(final int id, final String label,
			final int type) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger(label, id);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandle, type);
				ClientDevTimeCount();
			}
		}).start();
	}

	/**
	 * Fires on the timer's thread and only posts message 1000, so the timeout is handled on the
	 * main thread.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1000;
			myHandle.sendMessage(message);
		}
	}
	
	/**
	 * Starts a timeout only when none is pending. A request sent while another waits shares the
	 * first deadline. The first run comes after 6 seconds, then every 10 ms until setTimeClose
	 * cancels it.
	 */
	private void ClientDevTimeCount() {
		if (timer == null) {
			MyTask task = new MyTask();
			timer = new Timer(true);
			// 6秒后超时
			timer.schedule(task, 6 * 1000, 10);
		}
	}

	/**
	 * Same as ClientDevTimeCount but with a 30-second delay, for the firmware download.
	 */
	private void UploadDevTimeCount() {
		if (timer == null) {
			MyTask task = new MyTask();
			timer = new Timer(true);
			// 30秒后超时
			timer.schedule(task, 30 * 1000, 10);
		}
	}

	/**
	 * Acts only while a timeout is pending: it sets MyMQTT.MSG_TYPE to MSG_NOT_SEND, then stops
	 * the timer.
	 */
	private void setTimeOver() {
		if (timer != null) {
			MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			setTimeClose();
		}
	}

	/**
	 * Static because timer is static. cancel stops further runs, and purge drops the cancelled
	 * task from the queue.
	 */
	private static void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings screen result is handled, and its Intent must carry all five extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TYPE_SET_INFO:
				tdcData.adjust = data.getExtras().getInt("adjust");
				tdcData.tempmax = data.getExtras().getInt("tempmax");
				tdcData.tempmin = data.getExtras().getInt("tempmin");
				// Rescales the slider to the new span and minimum, using the same (max minus min,
				// min) form as setSeekArc.
				mSeekArc.setMaxAndMin(tdcData.tempmax - tdcData.tempmin, tdcData.tempmin);
				if (tdcData.settemp < tdcData.tempmin)
					mSeekArc.setCurValues(tdcData.tempmin - 5);
				else if (tdcData.settemp > tdcData.tempmax)
					mSeekArc.setCurValues(tdcData.tempmax - 5);
				tdcData.tempctrl = data.getExtras().getInt("tempctrl");
				tdcData.abs = data.getExtras().getInt("abs");
				// tempctrl changes the automatic fan icon rules, so the icon is recomputed at
				// once.
				setFSpeed();
				break;
			}
		}
	}

	/**
	 * Leaves only while Tools.mSVProgressHUD is null, so back does nothing while that progress
	 * object exists.
	 */
	private void goBackActivity() {
		if (Tools.mSVProgressHUD == null) {
			finish();
		}
	}

	/**
	 * 实现back按键效果
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean isOK = false;
		if ((keyCoder == KeyEvent.KEYCODE_BACK)
				|| (keyCoder == KeyEvent.KEYCODE_HOME)) {
			// Only the first key-down of a press is handled here; auto-repeat events go to the
			// default handling.
			if (event.getRepeatCount() == 0) {
				goBackActivity();
				isOK = true;
			} else
				isOK = super.onKeyDown(keyCoder, event);
		} else
			isOK = super.onKeyDown(keyCoder, event);
		return isOK;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is static, so it is stopped here to keep it from posting timeouts after the
		// screen is gone.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Created in onCreate on the main thread, so every branch runs there and can touch views
	 * directly. It dispatches subscription events, MQTT replies, timeouts and DataManager
	 * callbacks by msg.what.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String data = null;
			JSONObject jsonObj;
			switch (msg.what) {
			case MyMQTT.SUBSCRIBE_SUCCESS:
				// The subscription is ready, so the device state can now be requested.
				getBaseData4FWQ();
				break;
			// Shows a toast, then subscribes again on a worker thread.
			case MyServices.RESTART_SUBSCRIBE:
				Tools.showToast(getApplicationContext(),
						getString(R.string.bc300), Toast.LENGTH_SHORT);
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyMQTT.getInstance().subscribeDev(devInfo.devType,
								devNum, myHandle);
					}
				}).start();
				break;
			// 定时器超时
			case 1000:
				// Messages queued by the 10 ms repeats after the timer was closed find it null
				// here, so the error toast appears only once.
				if (timer != null) {
					// 超时则提示错误
					Tools.setProgressGoneWithStr(getString(R.string.bc136),
							ShowCenterACActivity.this);
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
				}
				break;
			case MyMQTT.SUBSCRIBE_ERROR:
				// Stops any pending timeout before reporting the subscription failure.
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc127),
						ShowCenterACActivity.this);
				break;
			case MyMQTT.MSG_NOT_SEND:
				// Unsolicited traffic from the subscription. Text containing {"cmd":88} shows
				// bc130; anything else is treated as a state push.
				data = (String) msg.obj;
				if (!Tools.isNull(data)) {
					if (data.indexOf("{\"cmd\":88}") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc130),
								ShowCenterACActivity.this);
					} else {
						try {
							Tools.myLog(data);
							// Only messages that mention this device's number are parsed. The JSON
							// is the text after the first "---", up to any second one.
							if (data.indexOf(devInfo.devNum) != -1) {
								jsonObj = new JSONObject((data.split("---"))[1]);
								getData2Set(jsonObj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
				
			// 收到设备状态后刷新界面
			case TYPE_GET_BASE_DATA:
			case TYPE_SET_OPEN_OR_CLOSE:
			case TYPE_SET_TEMP_TEMPERATURE:
			case TYPE_SET_SLEEP:
			case TYPE_SET_COLD_HOT_MODEL:
			case TYPE_SET_SPEED:
			case TYPE_DEFINITIME:
				// Replies to this screen's own requests: the timeout is cancelled first, so an
				// empty or unparsable reply still ends the wait, with bc107. A good reply
				// refreshes the screen and shows bc135, and only the base-data reply also offers
				// the first upgrade.
				setTimeOver();
				data = (String) msg.obj;
				if (Tools.isNull(data)) {
					Tools.setProgressGoneWithStr(getString(R.string.bc107),
							ShowCenterACActivity.this);
					break;
				}
				try {
					jsonObj = new JSONObject((data.split("---"))[1]);
					getData2Set(jsonObj);
					Tools.setProgressGoneWithStr(getString(R.string.bc135),
							ShowCenterACActivity.this);
					if (msg.what == TYPE_GET_BASE_DATA) {
						showFirstUploadTips();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.setProgressGoneWithStr(getString(R.string.bc107),
							ShowCenterACActivity.this);
				}
				break;
			// Replies while a firmware download is pending. An empty reply stops waiting and shows
			// bc132.
			case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD:
				data = (String) msg.obj;
				if (Tools.isNull(data)) {
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc132),
							ShowCenterACActivity.this);
					break;
				}
				try {
					jsonObj = new JSONObject((data.split("---"))[1]);
					// A disconnect notice or the echo of the cmd 2 request leaves the 30-second
					// timer running. Any other reply counts as done, and its "ver" becomes the
					// stored device version.
					if (data.indexOf("clientDisconnected") != -1
							|| jsonObj.getInt("cmd") == 2) {
						// 收到升级命令，表明等待下载
						// 不做任何操作
					} else {
						setTimeOver();
						devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
						Tools.setProgressGoneWithStr(
								getString(R.string.bc301),
								ShowCenterACActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// An empty answer shows bc129. "-1" opens the schedule screen without touching the
			// stored list. A JSON array replaces the list entirely and then opens the screen; if
			// parsing throws, the screen is not opened.
			case SoftCallback.GET_DEFINITE_TIME:
				data = (String) msg.obj;
				if (Tools.isNull(data)) {
					Tools.setProgressGoneWithStr(
							getString(R.string.bc129),
							ShowCenterACActivity.this);
				} else {
					if (data.equals("-1")) {
						changeDefiniteTimeActivity();
					} else {
						try {
							JSONArray jsArr = new JSONArray(data);
							devInfo.defTimeDataVec.removeAllElements();
							for (int i = 0; i < jsArr.length(); i++) {
								jsonObj = jsArr.getJSONObject(i);
								DefiniteTimeData defTimeData = new DefiniteTimeData();
								defTimeData.id = jsonObj.getInt("id");
								defTimeData.devNum = devInfo.devNum;
								defTimeData.dsh = jsonObj.getInt("dsh");
								defTimeData.dsm = jsonObj.getInt("dsm");
								// An empty "dsweek" is stored as null. The key itself must exist,
								// because getString throws without it.
								if (!Tools.isNull(jsonObj.getString("dsweek"))) {
									defTimeData.dsweek = jsonObj
											.getString("dsweek");
								} else {
									defTimeData.dsweek = null;
								}
								defTimeData.dskg = jsonObj.getInt("dskg");
								defTimeData.enable = jsonObj.getInt("enable");
								devInfo.defTimeDataVec.add(defTimeData);
							}
							changeDefiniteTimeActivity();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Compares the server's integer "version" with the stored device version. Only a
			// larger value offers the upgrade, and that path uses the "download" URL from the
			// reply instead of building one.
			case SoftCallback.GET_LAST_VERSION:
				Tools.myLog("===========" + msg.obj);
				data = (String) msg.obj;
				if (Tools.isNull(data)) {
					Tools.setProgressGoneWithStr(
							getString(R.string.bc239),
							ShowCenterACActivity.instance);
				} else {
					try {
						jsonObj = new JSONObject(data);
						FWQ_devVersionNew = jsonObj.getString("version");
						int FWQ_Data = Integer.parseInt(FWQ_devVersionNew);
						final String url = jsonObj.getString("download");
						if (FWQ_Data > Integer.parseInt(devInfo.uploadData)) {
							Tools.setProgressGone();
							new MyAlertDialog(instance).builder()
									.setTitle(getString(R.string.bc296))
									.setMsg(getString(R.string.bc297))
									.setCancelable(false)
									.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
										@Override
										public void onClick(View v) {
											Tools.setProgressVisible(instance, getString(R.string.bc123));
											sendURL2DevAndWaitUpload(url);
										}
									}).show();
						} else {
							Tools.setProgressGoneWithStr(getString(R.string.bc298),
									ShowCenterACActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	private RelativeLayout relativeLayout, definitimelayout, setDefiniteTimeLayout;
	private Button definitBtn;
	private ImageButton setDefiniteBtn;
	private TextView defText;
	// 这个变量表示是否是长按着
	private boolean isLongTouch = false;
	// 是否长按而且改变了
	private boolean isLongChange = false;
	// 最小温度
	private int thermostatMin = 5;
	// 温度范围
	private int thermostatMax = 28;
	// 是否滑动改变了
	private boolean isMoveChange = false;
	/**
	 * The slider value recorded by the last setSeekArc call; the end of a drag compares against
	 * it.
	 */
	private int temp = 0;

	/**
	 * Press-and-hold stepping. onLongClick sets isLongTouch. After that, every touch event except
	 * ACTION_UP moves settemp by one within tempmin and tempmax, redraws the slider and pauses 20
	 * ms. ACTION_UP sends the final value once if anything changed. For example, holding at 24
	 * through three move events sends 27 on release.
	 */
	class ButtonListener implements OnTouchListener,OnLongClickListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.subbtn:
				if (isLongTouch) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (isLongChange)
							setWanTemperatureData(tdcData.settemp);
					} else {
						try {
							if (tdcData.settemp > tdcData.tempmin) {
								tdcData.settemp--;
								isLongChange = true;
								setSeekArc(tdcData.settemp);
							} else {
								Tools.showToast(instance,
										getString(R.string.bc308), Toast.LENGTH_SHORT);
							}
							// Sleeps on the UI thread, which slows how fast held touches step the
							// temperature.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.addbtn:
				if (isLongTouch) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (isLongChange)
							setWanTemperatureData(tdcData.settemp);
					} else {
						try {
							if (tdcData.settemp < tdcData.tempmax) {
								tdcData.settemp++;
								isLongChange = true;
								setSeekArc(tdcData.settemp);
							} else {
								Tools.showToast(instance,
										getString(R.string.bc307), Toast.LENGTH_SHORT);
							}
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			// Returning false lets the long-click and click detection still run. The click that
			// follows a long press is the one onClick skips through isLongTouch.
			return false;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// 是否长按
			isLongTouch = true;
			// Reset so that a long press released without movement sends nothing.
			isLongChange = false;
			// Not consuming the long click lets a click event still follow the release. onClick
			// uses that click to clear isLongTouch.
			return false;
		}
		
	}

}
