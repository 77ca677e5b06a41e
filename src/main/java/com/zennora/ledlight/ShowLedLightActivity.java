/*
 * Drives a screen that sets the per-channel brightness of a networked LED device over MQTT, and
 * offers firmware-update and schedule screens. onCreate subscribes to the device on a worker
 * thread. The subscription result, publish replies and timer ticks come back as messages to
 * MyHandler, which parses them and updates the sliders and the switch button. Each command is
 * published from a worker thread and arms the shared static timer. That timer reports a timeout
 * unless a reply arrives first and setTimeOver cancels it. setBaseData is where a device reply
 * becomes slider positions and the all-off state used by the switch button.
 */
package com.zennora.ledlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.common.uiview.DefiniteTimeActivity;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DefiniteTimeData;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;
import com.rallerel.tools.MyServices;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyActionSheetDialog.OnSheetItemClickListener;
import com.zf.iosdialog.widget.MyActionSheetDialog.SheetItemColor;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLedLightActivity extends Activity implements
		OnClickListener , OnSeekBarChangeListener {

	public static final int ERROR_STATION = 4000;
	public static Handler myHandle = null;
	public static Handler myHandleTextView = null;
	private static ShowLedLightActivity instance = null;
	public static int Cur_Station = 0;
	/**
	 * Static, so one pending timeout is shared by every instance; null means no command is waiting
	 * for a reply, and the guards in ClientDevTimeCount and UploadDevTimeCount rely on that.
	 */
	private static Timer timer = null;
	
	private DeviceInfo devInfo = null;
	private final int TYPE_SET_LED_LIGHT = 10001;
	private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;
	private final int TYPE_GET_WIFILED_TYPE = 10009;
	
	private String devNum = null;
	private String devType = null;
	/**
	 * Holds the last channel values read from the device; its value array is sized only in the
	 * model branch of onCreate, and its length decides how many channels are read and sent.
	 */
	private WifiLedData wifiLedData = null;

	/**
	 * Parallel to layoutArr: index i is channel i, so a slider's position in this array becomes
	 * the suffix of the "value" key in the command.
	 */
	private int[] idArr = {R.id.timeline0,R.id.timeline1,R.id.timeline2,R.id.timeline3,R.id.timeline4,R.id.timeline5};
	private int[] layoutArr = {R.id.sl0,R.id.sl1,R.id.sl2,R.id.sl3,R.id.sl4,R.id.sl5};
	private SeekBar[] seekbar = null;
	private int SEEKBAR_MAX = 100 ;
	
	private final int COLOR_CHANGE = 1001;
	private ImageButton closeBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_showledlight);
		myHandleTextView = new MyHandlerTextView();
		instance = this;
		myHandle = new MyHandler();
		devNum = getIntent().getExtras().getString("devnum");
		devInfo = Tools.getDevByDevNum(devNum);
		devType = devInfo.devType;
		wifiLedData = new WifiLedData();
	
		
		// Only for this model are the first two slider rows shown, and the value and seekbar
		// arrays get two entries; the later loops run over value.length.
		if (devInfo.devModel.equals("9998")) {
			wifiLedData.value = new int[2];
			seekbar = new SeekBar[2];
			for (int i = 0; i < 2; i++) {
				LinearLayout sl = (LinearLayout) findViewById(layoutArr[i]);
				sl.setVisibility(View.VISIBLE);
				wifiLedData.value[i] = 0;
				seekbar[i] = (SeekBar) findViewById(idArr[i]);
				seekbar[i].setMax(SEEKBAR_MAX);
				seekbar[i].setProgress(wifiLedData.value[i]);
				seekbar[i].setOnSeekBarChangeListener(this);
			}
		}
		initView();
		Tools.setProgressVisible(this, getString(R.string.bc108));

		// Subscribing runs off the main thread; success arrives as SUBSCRIBE_SUCCESS, which then
		// asks the device for its state, and the timer started here turns a missing answer into
		// the timeout message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyMQTT.getInstance().subscribeDev(devType, devNum, myHandle);
				ClientDevTimeCount();
			}
		}).start();
	}
	
	@Override  
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {  
    }  
	
    @Override  
    public void onStartTrackingTouch(SeekBar seekBar) {  
    }  
    /**
     * Sends only when the finger lifts, so dragging does not publish a command for every progress
     * step; the slider's index in idArr becomes the channel number.
     */
    @Override  
    public void onStopTrackingTouch(SeekBar seekBar) {  
    	for(int i = 0;i < idArr.length;i ++){
    		if(idArr[i] == seekBar.getId()){
    			setWanWifiLedData(seekBar.getProgress(), i,TYPE_SET_LED_LIGHT);
    			break;
    		}
    	}
    }     
	
	/**
	 * Arms a timeout 6 s after a command unless one is already pending; the 10 ms period repeats
	 * the tick until setTimeClose runs, and the timer null check in the TIME_OUT_TYPE case turns
	 * that into a single report.
	 */
	private void ClientDevTimeCount() {
		if (timer == null) {
			MyTask task = new MyTask();
			timer = new Timer(true);
			timer.schedule(task, 6000, 10);
		}
	}

	/**
	 * Same as ClientDevTimeCount but with a 30 s delay, used after the firmware URL is sent.
	 */
	private void UploadDevTimeCount() {
		if (timer == null) {
			MyTask task = new MyTask();
			timer = new Timer(true);
			timer.schedule(task, 30000, 10);
		}
	}

	private void initView() {
		findViewById(R.id.uploaddevfile).setOnClickListener(this);
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.accountset).setOnClickListener(this);
		
		closeBtn = (ImageButton)findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(this);

	}


	/**
	 * Wifi_LED 设置单个通道亮度
	 * 
	 * @param id
	 *            滑动条进度
	 * @param position
	 *            通道序号
	 * @param type
	 *            消息类型
	 */
	private void setWanWifiLedData(final int id,final int position, final int type) {
        new Thread(new Runnable() {
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 11);
				// Slider progress (0 to 100) is scaled into device units with two factors split at
				// 20: progress 20 sends 4000, progress 21 sends 21*225 = 4725, and progress 100
				// sends 22500. setBaseData undoes this with its 4000 threshold, so each progress
				// value comes back unchanged.
				if(id <= 20){
					jsonStr.setJsonInteger("value" + position, id * 200);
				}else {
					jsonStr.setJsonInteger("value" + position, id * 225);
				}
				MyMQTT.getInstance().publishDev(devInfo.devType, devNum,
				jsonStr.getJsonStr(), myHandle, type);
				ClientDevTimeCount();
			}
		}).start();
	}
	
	/**
	 * Wifi_LED 所有通道设为同一值（开关）
	 * 
	 * @param type 消息类型
	 * @param data 通道值
	 */
	private void setWanWifiLedCloseOrOpenData(final int type, final int data) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 11);
				// Writes the same value into every channel key, value0 up to the last index of
				// wifiLedData.value, in a single cmd 11 message.
				for(int i = 0;i < wifiLedData.value.length;i ++){
					jsonStr.setJsonInteger("value" + i, data);
				}
				MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, type);
				ClientDevTimeCount();
			}
		}).start();
	}
	
	/**
	 * 发送URL自升级
	 * 
	 * @param url
	 *            固件下载地址
	 */
	private void sendURL2DevAndWaitUpload(final String url) {
		new Thread(new Runnable() {
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				// cmd 2 carries the firmware URL; the handler ignores the reply that echoes cmd 2,
				// and the longer 30 s timeout covers the device while it updates.
				jsonStr.setJsonInteger("cmd", 2);
				jsonStr.setJsonString("url", url);
				MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
				UploadDevTimeCount();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// While the device is marked unusable, only the back button works; every other button just
		// shows a toast.
		if (devInfo.isCanUse != true) {
			switch (v.getId()) {
			case R.id.commbackbtn:
				goBackActivity();
				break;
			default:
				Tools.showToast(ShowLedLightActivity.instance, getString(R.string.bc295), Toast.LENGTH_LONG);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.commbackbtn:
				goBackActivity();
				break;
			case R.id.uploaddevfile:
				new MyActionSheetDialog(this).builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem(getString(R.string.bc119), SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The update is offered only when both version strings are
									// present and the newest one is numerically greater than the
									// version the device last reported in its ver field; otherwise
									// a no-update message is shown.
									if (Tools.isNull(devInfo.uploadData) == false && Tools.isNull(devInfo.devNewestVersion) == false) {
										if (Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData)) {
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
																	Tools.setProgressVisible(instance, getString(R.string.bc123));
																	// The firmware file name is built from the device
																	// model.
																	String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
																	sendURL2DevAndWaitUpload(url);
																}
															}).show();
										} else {
											Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowLedLightActivity.this);
										}
									} else {
										Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowLedLightActivity.this);
									}
								}
							}).show();
				break;
			case R.id.accountset:
				Tools.setProgressVisible(this, getString(R.string.bc299));
				// The schedule list is fetched on a worker thread and delivered to MyHandler as
				// GET_DEFINITE_TIME.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().getDefiniteTimeByDev4Web(devInfo.devNum, myHandle, new SoftCallback());
					}
				}).start();
				
				break;
				
			case R.id.closebtn:
				// curAllZero is the state setBaseData last read: if every channel was 0, this
				// sends 1 to all channels, otherwise it sends 0 to all, so the button toggles.
				if(curAllZero){
					setWanWifiLedCloseOrOpenData(TYPE_SET_LED_LIGHT,1);
				}else{
					setWanWifiLedCloseOrOpenData(TYPE_SET_LED_LIGHT,0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancels and drops the shared timer; setting it to null lets the next command arm a new one.
	 */
	private static void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no timeout tick is posted after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	

	/**
	 * Only posts TIME_OUT_TYPE; the handler decides whether that still matters.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = TIME_OUT_TYPE;
			myHandle.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObj = null;
			switch (msg.what) {
			case MyMQTT.SUBSCRIBE_ERROR:
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc127), ShowLedLightActivity.this);
				break;
			case MyMQTT.MSG_NOT_SEND:
				String jsonStr = (String) msg.obj;
				if (!Tools.isNull(jsonStr)) {
					// An unsolicited message containing cmd 88 is treated as the device going
					// offline; anything else is parsed as a state update.
					if (jsonStr.indexOf("{\"cmd\":88}") != -1) {
						// 设备掉线
						Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowLedLightActivity.this);
					} else {
						setBaseData(jsonObj,jsonStr);
					}
				}
				break;
			case MyMQTT.PUBLISH_ERROR:
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc128), ShowLedLightActivity.this);
				break;
			case SoftCallback.GET_DEFINITE_TIME:
				String jsonstr = (String) msg.obj;
				if (!Tools.isNull(jsonstr)) {
					// The value -1 opens the schedule screen without touching the stored list;
					// otherwise the list is rebuilt from the array, and a parse error leaves it
					// partly filled and shows an error message.
					if(jsonstr.equals("-1")){
						changeDefiniteTimeActivity();
					}else{
						try {
							JSONArray jsArr = new JSONArray(jsonstr);
							// Cleared first so entries from an earlier fetch do not remain beside
							// the new ones.
							devInfo.defTimeDataVec.removeAllElements();
							for (int i=0;i<jsArr.length();i++){
								jsonObj = jsArr.getJSONObject(i);
								DefiniteTimeData definiteTimeData = new DefiniteTimeData();
								definiteTimeData.id = jsonObj.getInt("id");
								definiteTimeData.devNum = devInfo.devNum;
								definiteTimeData.dsh = jsonObj.getInt("dsh");
								definiteTimeData.dsm = jsonObj.getInt("dsm");
								// An empty dsweek is stored as null.
								if (!Tools.isNull(jsonObj.getString("dsweek"))) {
									definiteTimeData.dsweek = jsonObj.getString("dsweek");
								}else{
									definiteTimeData.dsweek = null;
								}
								definiteTimeData.dskg = jsonObj.getInt("dskg");
								Tools.myLog("================>>>>>"+definiteTimeData.dsweek);
								definiteTimeData.enable = jsonObj.getInt("enable");
								devInfo.defTimeDataVec.add(definiteTimeData);
							}
							changeDefiniteTimeActivity();
						} catch (JSONException e) {
							e.printStackTrace();
							Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowLedLightActivity.this);
						}
					}
				}else{
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowLedLightActivity.this);
				}
				break;
			case TIME_OUT_TYPE:
				// Ticks queued before cancellation find timer null and are dropped, so the timeout
				// is shown once.
				if (timer != null) {
					Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowLedLightActivity.this);
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
				}
				break;
			case MyMQTT.SUBSCRIBE_SUCCESS:
				Tools.myLog("<<<<====订阅成功====>>>>");
				getBaseData4FWQ();
				break;
			// A brightness reply cancels the timeout first; a reply containing clientDisconnected
			// means the device is offline, otherwise the sliders are refreshed from it.
			case TYPE_SET_LED_LIGHT:
				setTimeOver();
				String string = (String) msg.obj;
				if (Tools.isNull(string)) {
					Tools.setProgressGoneWithStr(getString(R.string.bc131), ShowLedLightActivity.this);
				}else{
					if (string.indexOf("clientDisconnected") != -1) {
						// 设备掉线
						Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowLedLightActivity.this);
					} else {
						setBaseData(jsonObj,string);
						Tools.setProgressGoneWithStr(instance.getString(R.string.bc135), ShowLedLightActivity.this);
					}
				}
				break;
			case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD:
				String jsonstr5 = (String) msg.obj;
				Tools.myLog("=======TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD========" + jsonstr5);
				if (Tools.isNull(jsonstr5)) {
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowLedLightActivity.this);
				} else {
					JSONObject jsonObj5 = null;
					try {
						// The JSON payload is the part after the first --- separator. Only a reply
						// whose cmd is not 2, so not the echo of the upgrade command, ends the
						// wait and records the new ver. A malformed payload is logged and the 30 s
						// timeout stays armed.
						jsonObj5 = new JSONObject(jsonstr5.split("---")[1]);
						if (jsonstr5.indexOf("clientDisconnected") == -1 && jsonObj5.getInt("cmd") != 2) {
							setTimeOver();
							devInfo.uploadData = String.valueOf(jsonObj5.getInt("ver"));
							Tools.setProgressGoneWithStr(getString(R.string.bc301), ShowLedLightActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Answer to the cmd 0 request made after subscribing; after a successful parse it may
			// also show the one-time update prompt.
			case TYPE_GET_WIFILED_TYPE:
				setTimeOver();
				String jsonStr10009 = (String) msg.obj;
				if(Tools.isNull(jsonStr10009)){
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowLedLightActivity.this);
				}else{
					if (jsonStr10009.indexOf("clientDisconnected") != -1) {
						// 设备掉线
						Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowLedLightActivity.this);
					} else {
						setBaseData(jsonObj,jsonStr10009);
						Tools.setProgressGoneWithStr(instance.getString(R.string.bc135), ShowLedLightActivity.this);
						showFirstUploadTips();
					}
				}
				break;
				
			// Server version info carries version and download; the update is offered when the
			// server version is greater than the device's reported version, and confirming sends
			// the server's download URL.
			case SoftCallback.GET_LAST_VERSION:
				Tools.myLog("==========="+msg.obj);
				String jsonStr14 = (String) msg.obj;
				if(Tools.isNull(jsonStr14)){
					Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowLedLightActivity.instance);
				}else{
					JSONObject jsonObj14 = null;
					try {
						jsonObj14 = new JSONObject(jsonStr14);
						FWQ_devVersionNew = jsonObj14.getString("version");
						int FWQ_Data = Integer.parseInt(FWQ_devVersionNew);
						final String url = jsonObj14.getString("download");
						if(FWQ_Data > Integer.parseInt(devInfo.uploadData)){
							Tools.setProgressGone();
							new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296))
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
											Tools.setProgressVisible(instance, getString(R.string.bc123));
											sendURL2DevAndWaitUpload(url);
										}
									}).show();
						}else{
							Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowLedLightActivity.this);//无升级版本
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowLedLightActivity.instance);
					}
				}
				break;
				
			// On this message, a short toast is shown and the device subscription is repeated on a
			// worker thread.
			case MyServices.RESTART_SUBSCRIBE:
				Tools.showToast(getApplicationContext(), getString(R.string.bc300), Toast.LENGTH_SHORT);
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
					}
				}).start();
				break;
			}
		}
	}


	@SuppressLint("HandlerLeak")
	class MyHandlerTextView extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only logs arg1; no view is changed.
			case COLOR_CHANGE:
				Log.i("============", "================"+msg.arg1);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	class WifiLedData {
		public int rssi = 0;
		public int chcount = 0;
		public int lightMin = 0;
		public int lightMax = 0;
		public int[] value = null;
	}
	
	/**
	 * 跳转定时Activity
	 */
	private void changeDefiniteTimeActivity() {
		Tools.setProgressGone();
		Intent intent = new Intent(ShowLedLightActivity.this, DefiniteTimeActivity.class);
		intent.putExtra("devnum", devNum);
		// Started with request code SET_TIME; onActivityResult does nothing beyond the default.
		startActivityForResult(intent, SET_TIME);
	}
	
	/**
	 * 发送数据到设备并开始超时计时
	 * 
	 * @param jsonStr
	 *            发送内容
	 * @param type
	 *            消息类型
	 */
	private void sendData(final JsonStrObj jsonStr, final int type) {
		// Runs on the caller's thread, so callers invoke it from a worker thread, as
		// getBaseData4FWQ does.
		MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, type);
		ClientDevTimeCount();
	}
	
	
	private String FWQ_devVersionNew = null;
	/**
	 * Starts true, so before any device state is read the switch button sends 1 to all channels.
	 */
	private boolean curAllZero = true;
	/**获取设备基础数据*/
	private void getBaseData4FWQ(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				// cmd 0 asks the device for its state; the reply comes back as
				// TYPE_GET_WIFILED_TYPE.
				jsonStr.setJsonInteger("cmd", 0);
				sendData(jsonStr, TYPE_GET_WIFILED_TYPE);
			}
		}).start();
	}
	private void showFirstUploadTips(){
		// Prompts at most once per DeviceInfo: isShowDevUpload is set before comparing, so later
		// state replies skip this even if the user declined.
		if(!Tools.isNull(devInfo.devNewestVersion) && !devInfo.isShowDevUpload){
			devInfo.isShowDevUpload = true;
			if (Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData)) {
				Tools.setProgressGone();
				new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296))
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
								Tools.setProgressVisible(instance, getString(R.string.bc123));
								String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
								sendURL2DevAndWaitUpload(url);
							}
						}).show();
			}
		}
	}
	
	/**解析设备基础数据并刷新界面*/
	private void setBaseData(JSONObject jsonObj,String jsonStr){
		try {
			// Messages that do not contain this device's number are ignored, so updates for other
			// devices leave the sliders alone.
			if (jsonStr.indexOf(devInfo.devNum) != -1) {
				jsonObj = new JSONObject(jsonStr.split("---")[1]);
				
				Tools.myLog("===="+"jsonObj"+"===="+jsonObj.toString());
				
				devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
				wifiLedData.rssi = jsonObj.getInt("rssi");//rssi 信号强度
				wifiLedData.chcount = jsonObj.getInt("chcount");//chcount 通道数
				
				
				// When the device reports fewer channels than the screen has, the extra sliders
				// copy the last reported channel: with chcount 1 and two sliders, both take
				// value0. Otherwise only the first value.length channels are read.
				if(wifiLedData.chcount < wifiLedData.value.length){
					for(int i = 0;i < wifiLedData.value.length;i ++){
						if(i < wifiLedData.chcount){
							wifiLedData.value[i] = jsonObj.getInt("value"+i);
						}else {
							wifiLedData.value[i] = jsonObj.getInt("value"+(wifiLedData.chcount-1));
						}
					}
				}else {
					// 设备通道多于界面通道时只取前面的通道
					for(int i = 0;i < wifiLedData.value.length;i ++){
						wifiLedData.value[i] = jsonObj.getInt("value"+i);
					}
				}
				
				boolean isAllZero = true;
				for(int i = 0;i < wifiLedData.value.length;i ++){
					if(wifiLedData.value[i] != 0){
						isAllZero = false;
					}
					// Inverse of the scaling in setWanWifiLedData: 4000 gives progress 20, 4725
					// gives 21 and 22500 gives 100.
					if(wifiLedData.value[i] <= 4000){
						seekbar[i].setProgress(wifiLedData.value[i]/200);
					}else{
						seekbar[i].setProgress(wifiLedData.value[i]/225);
					}
				}
				
				// Stored for the switch button, which flips between all-on and all-off based on
				// it.
				curAllZero = isAllZero;
				if(isAllZero){
					closeBtn.setBackgroundResource(R.drawable.o_close);
				}else{
					closeBtn.setBackgroundResource(R.drawable.o_open);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when a reply arrives; resets MyMQTT.MSG_TYPE and cancels the timeout only if one is
	 * pending.
	 */
	private void setTimeOver(){
		if (timer != null) {
			MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			setTimeClose();
		}
	}

	private final int SET_TIME = 100;
	private final int TIME_OUT_TYPE = 1000;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 完成返回
	 */
	private void goBackActivity() {
		// Leaves only when Tools.mSVProgressHUD is null; otherwise the back request is ignored.
		if (Tools.mSVProgressHUD == null) {
			finish();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean cutomerKeyDown;
		// Back and home are handled on the first press only, with the same check as the back
		// button; held-key repeats and other keys go to the default handling.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && (event.getRepeatCount() == 0)) {
			goBackActivity();
			cutomerKeyDown = true;
		} else {
			cutomerKeyDown = super.onKeyDown(keyCoder, event);
		}
		return cutomerKeyDown;
	}
}
