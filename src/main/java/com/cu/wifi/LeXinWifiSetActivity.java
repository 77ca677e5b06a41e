/*
 * Runs the add-device screen: the user picks a router SSID from the latest Wi-Fi scan and types
 * its password, and the screen then pushes those credentials to a device and binds that device to
 * the user. A config tap runs an EsptouchTask on an AsyncTask. Its success message makes MyHandler
 * start a UDP listener thread, a thread that repeatedly calls the UDP smart-config sender, and a
 * one-minute timeout timer. The first non-empty UDP reply is parsed as JSON and bound through
 * DataManager, whose answer also comes back to MyHandler before the result is returned to the
 * caller. The flags isStart, isThreadDisable and isPZ, and the static timer, are shared between
 * the main thread and these workers.
 */
package com.cu.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.rallerel.callback.SoftCallback;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.Tools;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.OneShotException;
import com.winnermicro.smartconfig.SmartConfigFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户添加设备时配置的WIFI界面
 */
public class LeXinWifiSetActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {

	private EditText et_wifi_config_password;
	private Spinner sp_wifi_config_router_list = null;
	private String mWifiPassword;
	private Handler myHandler = null;
	private SharedPreferences sharedPre = null;
	private WifiManager wifiManager;
	/**
	 * When checked, its state is written to preferences immediately, and the SSID and password are
	 * saved on the next config attempt.
	 */
	private CheckBox isReCheckBox = null; // 记住SSID
	private String myAddDevType = null; // 用户决定添加设备的类型
	private String myModel = null; // 用户决定添加设备的具体型号
	private ImageView devTypeImg = null; // 用户决定设备显示的图
	/**
	 * Non-null while an ESPTouch attempt is running; attemptLogin starts nothing new until
	 * onPostExecute, onCancelled or stopConfig clears it.
	 */
	private UserAddDeviceTask mAuthTask = null;
	/**
	 * Static reference used by MyHandler and the tasks for strings, toasts and the progress
	 * dialog; onCreate overwrites it each time.
	 */
	private static LeXinWifiSetActivity instance = null;
	private String oldSSID = null; // 上一次保存的SSID
	private String oldPassword = null; // 上一次保存的SSID的密码
	/**
	 * True from a config tap until a failure, timeout or binding answer; onKeyDown uses it to
	 * cancel the run instead of leaving the screen.
	 */
	private boolean isPZ = false;
	/**
	 * Static so the static setTimeClose can cancel it; a non-null value also tells MyHandler that
	 * a timeout is still relevant.
	 */
	private static Timer timer = null; // 超时定时器
	private String lexinDevNum; // 获得的devNum
	private String lexinDevKind;// 获得的devKind
	private String lexinDevType;// 获得的devType

	// 乐信方法
	public final static int TYPE_NO_PASSWD = 0x11;
	public final static int TYPE_WEP = 0x12;
	public final static int TYPE_WPA = 0x13;

	/**
	 * Message codes handled by MyHandler; the first three are sent by the ESPTouch task and the
	 * UDP listener, and TIME_OUT_TYPE by MyTask.
	 */
	protected final int ONE_SHOT_CONFIG_START_GET_LEXIN_DATA = 101;
	private final int ONE_SHOT_CONFIG_SUCCESS = 102;
	private final int ONE_SHOT_CONFIG_START_GET_LEXIN_DATA_FAIED = 103;
	private final int TIME_OUT_TYPE = 100;
	/**
	 * 60 * 1000 = 60000 ms, so the timeout fires one minute after the UDP phase starts.
	 */
	private final int TIME_OUT_NUM = 60 * 1000;

	private Thread tReceived;
	/**
	 * Set only while the UDP phase runs; UDPReqThread keeps sending while it is true, and a second
	 * start request is refused.
	 */
	private volatile boolean isStart = false;
	/**
	 * Stop signal for UdpHelper's receive loop, which rechecks it at least every 5 s because of
	 * the socket timeout.
	 */
	private volatile Boolean isThreadDisable = false;// 指示监听线程是否终止
	private ISmartConfig smartConfig = null;

	/**
	 * Main-thread handler used to run confPost from the worker threads.
	 */
	private Handler handler = new Handler();

	private UdpHelper udphelper = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_wifi_config);
		sharedPre = getSharedPreferences(
				"Longer_Wifi_Shared", Context.MODE_PRIVATE);

		 SmartConfigFactory factory = new SmartConfigFactory();
		 smartConfig = factory.createSmartConfig(ConfigType.UDP, this);
		// Requires the starting intent to carry extras; a missing bundle throws, and a missing
		// devmodel makes the equals chain below throw.
		myAddDevType = getIntent().getExtras().getString("devtype");
		myModel = getIntent().getExtras().getString("devmodel");
		devTypeImg = (ImageView) findViewById(R.id.adddevice);
		// Only these five models change the picture; any other model keeps the layout's default
		// image.
		if (myModel.equals("plugbase")) {
			devTypeImg.setImageResource(R.drawable.img_plug);
		} else if (myModel.equals("heatctrl")) {
			devTypeImg.setImageResource(R.drawable.img_temper);
		} else if (myModel.equals("centralair")) {
			devTypeImg.setImageResource(R.drawable.img_accenter);
		} else if (myModel.equals("leddrv")) {
			devTypeImg.setImageResource(R.drawable.img_light);
		} else if (myModel.equals("touchplug")) {
			devTypeImg.setImageResource(R.drawable.img_switch);
		}

		myHandler = new MyHandler();
		instance = this;
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.onshotconfigbtn).setOnClickListener(this);
		initView();
	}

	
	/**
	 * Main-thread dispatcher that drives each phase. Each failure branch hides the progress dialog
	 * with a message and clears isPZ, so the back key leaves the screen again.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT_TYPE:
				// MyTask repeats every 100 ms after the first minute, but setTimeClose nulls the
				// timer on the first fire, so later queued ticks are ignored here.
				if (timer != null) {

					Tools.setProgressGoneWithStr(
							instance.getString(R.string.bc11), instance);
					stopConfig();
					setTimeClose();
					isPZ = false;
				}
				break;

			case ONE_SHOT_CONFIG_START_GET_LEXIN_DATA: {
				String macip = (String) msg.obj;
				// The payload is "bssid;ip" from the ESPTouch result; it is only checked for being
				// non-empty here.
				if (!Tools.isNull(macip)) {
					if (!isStart) {
						isStart = true;
						isThreadDisable = false;
						WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						// 建立一个监听线程，实现对UDP数据包的捕捉
						udphelper = new UdpHelper(manager);
						tReceived = new Thread(udphelper);
						tReceived.start();
						// Listener first, then the sender thread, then the timer; the listener
						// must be bound before the device can reply.
						new Thread(new UDPReqThread()).start();
						MyTask mTask = new MyTask();
						timer = new Timer(true);
						timer.schedule(mTask, TIME_OUT_NUM, 100);

					} else {
						stopConfig();
					}
				} else {
					Tools.setProgressGoneWithStr(
							instance.getString(R.string.bc12), instance);
					isPZ = false;
				}
			}
				break;
			case ONE_SHOT_CONFIG_SUCCESS: {
				String macip2 = (String) msg.obj;
				if (!Tools.isNull(macip2)) {
					Tools.myLog("=====devMac======="+macip2);
					try {
						// The reply must be JSON with devno, devkind and devtype; a missing key
						// throws JSONException and lands in the failure branch below.
						JSONObject jsonObj  = new JSONObject(macip2);
						 lexinDevNum = jsonObj.getString("devno");
						 lexinDevKind = jsonObj.getString("devkind");
						 lexinDevType = jsonObj.getString("devtype");
						 Tools.myLog("=====devMac======="+myAddDevType);
						 // Binding proceeds only when the device reports the type chosen earlier,
						 // e.g. asked for "plugbase" but got "leddrv" shows the mismatch message.
						 if(myAddDevType.equals(lexinDevType)){
							 // 绑定
								new Thread(new Runnable() {
									public void run() {
										// Runs off the main thread; DataManager answers on
										// myHandler with SoftCallback.BINDING_DEVICE_NUMBER,
										// handled below.
										DataManager.getInstance()
												.BindingDevIDWithUser4Web(
														String.valueOf(ConfigData.USERID),lexinDevNum,lexinDevKind,lexinDevType,
														myHandler,
														new SoftCallback());
									}
								}).start();
						 }else{
							 Tools.setProgressGoneWithStr(
										instance.getString(R.string.bc193), instance);
							 isPZ = false;
						 }
						 
	
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.setProgressGoneWithStr(
								instance.getString(R.string.bc12), instance);
						isPZ = false;
					}
					
				} else {
					Tools.setProgressGoneWithStr(
							instance.getString(R.string.bc12), instance);
					isPZ = false;
				}
			}
				break;
			case ONE_SHOT_CONFIG_START_GET_LEXIN_DATA_FAIED: {
				Tools.setProgressGoneWithStr(instance.getString(R.string.bc12),
						instance);
				isPZ = false;
			}
				break;
			case SoftCallback.BINDING_DEVICE_NUMBER:
				// ONESHOT的无线绑定消息
				String anResult = (String) msg.obj;
				isPZ = false;
				// An empty or null answer counts as binding failure; any other text is treated as
				// success.
				if (Tools.isNull(anResult)) {
					// 绑定失败
					Tools.setProgressGoneWithStr(
							instance.getString(R.string.bc9), instance);
				} else {
					// 绑定成功,跳转设备列表
					bindDeviceSuccess(instance.getString(R.string.bc10),lexinDevNum,lexinDevKind,lexinDevType);
				}
				break;
			default:
				break;
			}
		}
	}


	/** 创建WIFI参数 */
	public WifiConfiguration createWifiInfo(String SSID, String password,
			int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// WifiConfiguration expects a plain SSID wrapped in double quotes, so Home becomes "Home".
		config.SSID = "\"" + SSID + "\"";
		if (type == TYPE_NO_PASSWD) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == TYPE_WEP) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;

		} else if (type == TYPE_WPA) {

			config.preSharedKey = "\"" + password + "\"";

			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);

			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/**
	 * Also called from onResume, so on first launch it runs twice and each return to the screen
	 * rebuilds the list from the current scan results.
	 */
	private void initView() {
		et_wifi_config_password = (EditText) findViewById(R.id.et_wifi_config_password);

		et_wifi_config_password.setFocusable(true);
		sp_wifi_config_router_list = (Spinner) findViewById(R.id.sp_wifi_config_router_list);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		if (ssid == null) {
			ssid = "";
		} else {
			// getSSID wraps the name in quotes, e.g. "Home" with quotes becomes Home, so it can be
			// compared with scan entries.
			ssid = ssid.replace("\"", "");
		}

		final List<Wifi> routerWifi = new ArrayList<Wifi>();
		Wifi currentWifi = null;
		List<ScanResult> list = wifiManager.getScanResults();
		if (list != null) {
			for (ScanResult sr : list) {
				String srSsid = sr.SSID.replace("\"", "");
				Wifi wifi = new Wifi(sr.BSSID, srSsid);
				// Entries matching the connected SSID are kept out of the list, and each match
				// overwrites currentWifi, so only the last matching BSSID is kept.
				if (srSsid.equals(ssid)) {
					currentWifi = new Wifi(sr.BSSID, srSsid);
				} else {
					routerWifi.add(wifi);
				}
			}
			if (currentWifi != null) {
				// Putting the connected network at index 0 makes it the spinner's default
				// selection.
				routerWifi.add(0, currentWifi);
			}
		}
		ArrayAdapter<Wifi> radapter = new ArrayAdapter<Wifi>(this,
				R.layout.item_sp_wifi_list_item, routerWifi);
		sp_wifi_config_router_list.setAdapter(radapter);
		isReCheckBox = (CheckBox) findViewById(R.id.remember_password);
		if (sharedPre.getBoolean("Wifi_IsChecked", false)) {
			isReCheckBox.setChecked(true);
			oldSSID = sharedPre.getString("WIFI_SSID", "");
			oldPassword = sharedPre
					.getString("WIFI_PASSWORD", "");
			Object selectedWifi = sp_wifi_config_router_list.getSelectedItem();
			Tools.myLog(oldSSID
					+ "=========" + 
					String.valueOf(selectedWifi));
			// The saved password is filled in only when the saved SSID equals the string form of
			// the default selection; otherwise a hint toast is shown.
			if (selectedWifi != null && oldSSID.equals(selectedWifi.toString())) {
				et_wifi_config_password.setText(oldPassword);
			} else {
				Tools.showToast(instance, getString(R.string.bc4), Toast.LENGTH_SHORT);
			}
		}

		isReCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isReCheckBox.isChecked()) {
							sharedPre
									.edit()
									.putBoolean(
											"Wifi_IsChecked",
											true).commit();
						} else {
							sharedPre
									.edit()
									.putBoolean(
											"Wifi_IsChecked",
											false).commit();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commbackbtn: // 返回按钮
			finish();
			break;

		case R.id.onshotconfigbtn: // 一键配置入网的方式

			attemptLogin();

			break;
		default:
			break;
		}

	}

	public void attemptLogin() {
		if (sp_wifi_config_router_list.getSelectedItem() == null) {
			Tools.showToast(this, getString(R.string.bc5), Toast.LENGTH_SHORT);
		} else if (CheckUtil.isEditTextBlank(et_wifi_config_password)) {
			Tools.showToast(this, getString(R.string.bc6), Toast.LENGTH_SHORT);
		} else {
			// A running ESPTouch task blocks a second start; the tap is silently ignored.
			if (mAuthTask == null) {
				SharedPreferences.Editor editor = sharedPre.edit();
				if (isReCheckBox.isChecked()) {
					editor.putString("WIFI_SSID",
							sp_wifi_config_router_list.getSelectedItem()
									.toString());
					editor.putString("WIFI_PASSWORD",
							et_wifi_config_password.getText().toString());
				}
				// Committed even when nothing was put, so an unchecked box leaves the earlier
				// saved values unchanged.
				editor.commit();
				Tools.setProgressVisible(this,
						getString(R.string.bc7));
				isPZ = true;
				// Captured here because doInBackground reads it from the worker thread.
				mWifiPassword = et_wifi_config_password.getText().toString();
				startDeviceConfig();
			}
		}
	}

	/** ESPTouch first; on success it sends ONE_SHOT_CONFIG_START_GET_LEXIN_DATA (UDP listener + OneShot). */
	protected void startDeviceConfig() {
		mAuthTask = new UserAddDeviceTask("", "");
		mAuthTask.execute((Void) null);
	}

	public class UserAddDeviceTask extends AsyncTask<Void, Void, Boolean> {
		private IEsptouchTask mEsptouchTask;
		private final Object mLock = new Object();

		/**
		 * Both arguments are ignored; the task reads the spinner, WifiManager and mWifiPassword
		 * directly.
		 */
		UserAddDeviceTask(String awifipswd, String auniid) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Tools.myLog("==========1==========");
			// Builds the task under mLock so that onCancelled, which locks the same object, sees
			// either no task or a complete one before interrupting it.
			synchronized (mLock) {
				String apSsid = sp_wifi_config_router_list.getSelectedItem()
						.toString();
				// The BSSID comes from the current connection, not from the selected spinner
				// entry.
				String apBssid = wifiManager.getConnectionInfo().getBSSID();
				String apPassword = mWifiPassword;
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						false,LeXinWifiSetActivity.this);
			}
			boolean ret = false;
			if (mEsptouchTask != null) {
				IEsptouchResult result = mEsptouchTask.executeForResult();
				// A cancelled result sends no message, so the progress dialog stays until
				// onCancelled, the back key or onDestroy.
				if (!result.isCancelled()) {
					if (result.isSuc()) {
						String info = result.getBssid() + ";"
								+ result.getInetAddress().toString().substring(1);
						setMsg(ONE_SHOT_CONFIG_START_GET_LEXIN_DATA, info);
					} else {
						setMsg(ONE_SHOT_CONFIG_START_GET_LEXIN_DATA_FAIED,
								instance.getString(R.string.bc12));
					}
				}
			}
			// ret is never set, so this always returns false; onPostExecute only clears mAuthTask.
			return ret;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			mAuthTask = null;
		}

		@Override
		protected void onCancelled() {
			synchronized (mLock) {
				if (mEsptouchTask != null) {
					mEsptouchTask.interrupt();
				}
				mAuthTask = null;
				Tools.setProgressGone();
				isPZ = false;
			}
		}

	}

	/**
	 * Can be called from any thread, since sendMessage queues the message for the main-thread
	 * MyHandler.
	 */
	public void setMsg(int type, String obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}

	/**
	 * 非一键添加选择类型，一键绑定设备成功方法
	 */
	private void bindDeviceSuccess(String errorStr,String lexinDevNum,String lexinDevKind,String lexinDevType) {
		Tools.setProgressGoneWithStr(errorStr, instance);
		// All three device fields must be non-empty; otherwise only the message is shown and the
		// screen stays open.
		if (!Tools.isNull(lexinDevNum) && !Tools.isNull(lexinDevKind) && !Tools.isNull(lexinDevType)) {
			// The caller's list position is echoed back so the caller can tell which entry the new
			// device belongs to.
			int position = getIntent().getExtras().getInt("position");
			Intent intent = new Intent();
			intent.putExtra("DevNum", lexinDevNum);
			intent.putExtra("DevKind", lexinDevKind);
			intent.putExtra("DevType", lexinDevType);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	/**
	 * 乐信方法 设置定时器参数
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = TIME_OUT_TYPE;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * 乐信方法 2、停止定时器参数
	 */
	private static void setTimeClose() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Ends the UDP phase: the listener loop exits on its next check, the sender loop ends, and
	 * mAuthTask is cleared without cancelling the AsyncTask.
	 */
	private void stopConfig() {
		isThreadDisable = true;
		isStart = false;
		if (mAuthTask != null) {
			mAuthTask = null;
		}
		smartConfig.stopConfig();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopConfig();
		setTimeClose();
	}
	
	private int errorId = 0;

	/**
	 * Sends the password through the UDP smart-config object every 10 ms until isStart clears or
	 * startConfig returns false; confPost always runs afterwards on the main thread.
	 */
	class UDPReqThread implements Runnable {

		@Override
		public void run() {
			errorId = 0;
			try {
				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (manager.isWifiEnabled()) {
					while (isStart) {
						if (!smartConfig.startConfig(et_wifi_config_password.getText().toString())) {
							break;
						}
						Thread.sleep(10);
					}

				}
			} catch (OneShotException oe) {
				// 一键配置异常
				oe.printStackTrace();
				// Keeps the library's error code for confPost, which shows a toast only when the
				// code equals ONE_SHOT_CONFIG_START_GET_LEXIN_DATA_FAIED.
				errorId = oe.getErrorID();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.post(confPost);
			}
		}
	}

	/**
	 * Runs on the main thread and resets the UDP-phase flags and the sender, so calling it after
	 * stopConfig has no further effect.
	 */
	private Runnable confPost = new Runnable() {
		public void run() {
			isStart = false;
			isThreadDisable = true;
			smartConfig.stopConfig();
			if (errorId == ONE_SHOT_CONFIG_START_GET_LEXIN_DATA_FAIED) {
				Toast.makeText(getApplicationContext(), getString(R.string.bc13), Toast.LENGTH_SHORT).show();
			}
		}
	};

	class UdpHelper implements Runnable {

		private WifiManager.MulticastLock lock;

		public UdpHelper(final WifiManager manager) {
			// Multicast lock so the device can receive broadcast replies while listening; it is
			// taken around each receive.
			this.lock = manager.createMulticastLock("UDPwifi");
		}

		public void StartListen() {
			// UDP服务器监听的端口
			Integer port = 65534;
			// 接收的字节大小，客户端发送的数据常量
			final int datasize = 1024;
			byte[] message = new byte[datasize];
			try {

				// 建立Socket连接
				DatagramSocket datagramSocket = new DatagramSocket(null);
				// Reuse must be set before bind, which is why the socket is created unbound and
				// bound afterwards; otherwise a later run could fail to rebind port 65534.
				datagramSocket.setReuseAddress(true);
				datagramSocket
						.bind(new InetSocketAddress(port));
				// A 5000 ms timeout keeps receive from blocking forever, so the loop can notice
				// isThreadDisable.
				datagramSocket.setSoTimeout(5000);
				DatagramPacket datagramPacket = new DatagramPacket(message,
						message.length);
				try {
					while (!isThreadDisable) {
						Tools.myLog("<<<<=========macAndIP============>>>>");
						lock.acquire();
						try {
							// 准备接受数据
							datagramSocket.receive(datagramPacket);
							String RecMsg = new String(datagramPacket.getData(),
									0, datagramPacket.getLength(), "UTF-8");
							Tools.myLog("=========macAndIP======RecMsg======"+RecMsg);
							// The first non-empty datagram ends the phase: stopConfig sets
							// isThreadDisable, so the loop exits after this pass and the reply
							// goes to MyHandler as JSON.
							if(RecMsg !=null && !RecMsg.equals("")){
								stopConfig();
								setTimeClose();
								setMsg(ONE_SHOT_CONFIG_SUCCESS, RecMsg);
								
							}

							Thread.sleep(1);
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						lock.release();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				datagramSocket.close();
			} catch (SocketException e) {
				e.printStackTrace();

			} finally {
				// confPost is posted only when the listener ended without a stop request, e.g.
				// when the port could not be bound.
				if (!isThreadDisable) {
					handler.post(confPost);
				}
			}
		}

		private void setMsg(int type, String macip) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = macip;
			myHandler.sendMessage(msg);
		}

		@Override
		public void run() {
			StartListen();
		}
	}

	/*
	 * 考虑软件设计，如果按下手机返回键，防止客户因误操作已经按下“添加设备”了
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean flag = false;
		// Acts once per key press (repeat count 0) for back and home; other keys use the default
		// handling.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			// During a run the key cancels the configuration and keeps the screen open; otherwise
			// it stops any leftover work and closes the screen.
			if (isPZ) {
				Tools.setProgressGoneWithStr(getString(R.string.bc266), instance);

				if (mAuthTask != null) {
					if (mAuthTask.mEsptouchTask != null) {
					Tools.myLog("========================2");
						mAuthTask.mEsptouchTask.interrupt();
					}

				}
				stopConfig();
				setTimeClose();

				isPZ = false;
			} else {
				stopConfig();
				setTimeClose();
				finish();
			}
			
			flag = true;
		} else {
			flag = super.onKeyDown(keyCoder, event);
		}
		return flag;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
