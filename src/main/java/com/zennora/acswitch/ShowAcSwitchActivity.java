/*
 * Shows the on/off state of each socket of one plug device in a grid and controls it over MQTT.
 * onCreate reads the device number from the intent, sizes the socket array from the model's last
 * digit, starts a 6-second wait and subscribes. Once the subscription succeeds it sends cmd 0 to
 * query the state. Socket taps send cmd 1 and the upgrade flow sends cmd 2 with a firmware URL.
 * Every reply, error and timeout lands in MyHandler on the main thread, which parses the JSON
 * after "---" into apData and refreshes the grid. The one static timer means only one wait is
 * active at a time; replies or errors cancel it through setTimeOver.
 */
package com.zennora.acswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

/**
 * 獲取並控制空調插座插座狀態
 */
public class ShowAcSwitchActivity extends Activity implements OnClickListener{

	/**
	 * Set in onCreate; listeners and dialogs use it as their Context because they run inside
	 * anonymous classes.
	 */
	private static ShowAcSwitchActivity instance = null;
	
	
	/**
	 * These request codes go to publishDev along with myHandle and come back as msg.what, so
	 * MyHandler can tell which command a reply belongs to.
	 */
	private final int TYPE_SET_OPEN_OR_CLOSE = 10001;//插座開關-控制指令，透過APP來發送
	private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;//发送URL给设备，于是设备从服务器上获取个升级固件更新
	private final int TYPE_GET_ACSWITCH_TYPE = 10009;//空調(插座)--插座狀態獲取
	public static final int ERROR_STATION = 4000;
	public static int Cur_Station = 0;
	
	private DeviceInfo devInfo = null;
	private AcPlugData apData = null;//萬能空調控制器插座型別
	private String devNum = null;
	private String devModel = null;
	/**
	 * Number of sockets, taken from the last character of the model, e.g. a model ending in "4"
	 * gives 4.
	 */
	private int countSwitch = 0;

	private GridView gridView = null;//空調插座按鈕
	private MyRoomGridAdapterNew deviceGridView = null;
	/**
	 * Static, so it is shared by every instance of this screen; null means no wait is pending, and
	 * both start methods do nothing while it is non-null, so a second command keeps the first
	 * deadline.
	 */
	private static Timer timer = null;//只有設定時間時才能夠啟用時間,當發送指令後才能啟用clientDevTimeCount，當有返回MQTT有返回值時，就setTimeClose關閉
	private final int SET_TIME = 100;//定時設定界面的請求碼
	private final int TIME_OUT_TYPE = 1000;//計時器超時消息類型
	/**
	 * Replaced on each onCreate; MQTT callbacks and the timer post here so UI work runs on the
	 * main thread.
	 */
	public static Handler myHandle = null;
	private String FWQ_devVersionNew = null;//當前從伺服器獲取的最新版本
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//無標題欄
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_showacswitch);

		apData = new AcPlugData();
		instance = this;
		myHandle = new MyHandler();
		
		// The intent must carry a "devnum" extra, and devInfo is dereferenced right away.
		devNum = getIntent().getExtras().getString("devnum");
		devInfo = Tools.getDevByDevNum(devNum);
		devModel = devInfo.devModel;
		
		// A model whose last character is not a digit makes parseInt throw NumberFormatException
		// here.
		countSwitch = Integer.parseInt(devModel.substring(devModel.length()-1));
		// The grid's getCount reads this array, so it must exist before initView attaches the
		// adapter.
		apData.plug = new int[countSwitch];
		
		initView();//實現控件
		Tools.setProgressVisible(this, getString(R.string.bc108));
		// Subscribing is network work, so it runs off the main thread; its result comes back as
		// SUBSCRIBE_SUCCESS or SUBSCRIBE_ERROR in MyHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The timeout starts first, so a quick reply finds it to cancel.
				ClientDevTimeCount();
				MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
			}
		}).start();
	}
	//啟動等待設備返回的超時計時(6秒)
	private void ClientDevTimeCount(){
		
		if(timer==null){
			MyTask task = new MyTask();
			timer = new Timer(true);  
			// The first run comes after 6000 ms, then one every 10 ms until cancelled; the handler
			// cancels on the first TIME_OUT_TYPE it sees while timer is set, and later queued ones
			// find timer null and do nothing.
			timer.schedule(task, 6 * 1000, 10);
		}
	}
	//啟動等待設備升級的超時計時(25秒)
	private void UploadDevTimeCount(){
		
		if(timer==null){
			MyTask task = new MyTask();
			timer = new Timer(true);  
			// Same repeating pattern as ClientDevTimeCount but with a 25-second first delay,
			// leaving the device time to download and install.
			timer.schedule(task, 25 * 1000, 10);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView(){

		findViewById(R.id.uploaddevfile).setOnClickListener(this);//硬體升級設定
		findViewById(R.id.commbackbtn).setOnClickListener(this);//返回
		findViewById(R.id.accountset).setOnClickListener(this);//時間設定

		deviceGridView = new MyRoomGridAdapterNew();
		gridView = (GridView)findViewById(R.id.deviceGridView);
		gridView.setAdapter(deviceGridView);
		deviceGridView.notifyDataSetChanged();
	}
	
	//发送URL给设备，设备根据链接获取固件信息
	private void sendURL2DevAndWaitUpload(final String url){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				JsonStrObj jsonStr = new JsonStrObj();
				// cmd 2 asks the device to fetch firmware from the given url.
				jsonStr.setJsonInteger("cmd", 2);
				jsonStr.setJsonString("url", url);
				
				MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
				UploadDevTimeCount();
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {

		// While the device cannot be used, only the back button works; every other control just
		// shows a toast.
		if(!devInfo.isCanUse){
			switch(v.getId()){
			case R.id.commbackbtn:
				goBackActivity();
				break;
			default:
				Tools.showToast(instance, getString(R.string.bc295), Toast.LENGTH_LONG);
				break;
			}
			return;
		}
		
		switch(v.getId()){
		case R.id.commbackbtn:
			goBackActivity();
			break;
		case R.id.uploaddevfile:
			
			new MyActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
			.addSheetItem(getString(R.string.bc119), SheetItemColor.Blue, new OnSheetItemClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(int which) {
					
					// Both versions must be non-empty numeric strings; e.g. newest "12" against
					// installed "10" opens the upgrade dialog, while equal, lower or missing
					// values close the progress with a message.
					if(!Tools.isNull(devInfo.uploadData) && !Tools.isNull(devInfo.devNewestVersion)){
						
						if(Integer.parseInt(devInfo.devNewestVersion)>Integer.parseInt(devInfo.uploadData)){
	
							Tools.setProgressGone();
							new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296))
							.setMsg(getString(R.string.bc297))
							.setCancelable(false)
							.setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {}
							})
							.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									
									Tools.setProgressVisible(instance, getString(R.string.bc123));
									// The firmware file name is the device model plus "_X.bin".
									String url = "http://203.0.113.10:8080/axis2/"+devInfo.devModel+"_X.bin";
									sendURL2DevAndWaitUpload(url);
								}
							}).show();
						}
						else{
							Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcSwitchActivity.this);
						}
					}
					else{
						Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcSwitchActivity.this);
					}
					
				}
			})
			.show();
			break;
		case R.id.accountset:
			
			Tools.setProgressVisible(this, getString(R.string.bc299));
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// The schedule list is fetched from the web; its reply arrives as
					// SoftCallback.GET_DEFINITE_TIME.
					DataManager.getInstance().getDefiniteTimeByDev4Web(devInfo.devNum,myHandle,new SoftCallback());
				}
			}).start();
			
			break;
		default:
			break;
		}
	}
	//停止設定
	private static void setTimeClose() {  
		
		// Nulling after cancel lets the next start method create a fresh Timer, since a cancelled
		// Timer cannot be scheduled again.
		if(timer!=null){
			timer.cancel();  
			timer.purge();
            timer = null;  
        } 
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending wait so no timeout message is posted after the screen closes.
		if(timer!=null){
			timer.cancel();  
			timer.purge();
            timer = null;  
        }  
	}
	/*-----------------Info設定-----------------*/
	//空調狀態
	class AcPlugData{
		public int chcount = 1;
		public int rssi = 0;
		public int[] plug = null;
	}
	
	
	//MQTT判断设备是否在线---------------------------------------
	class MyTask extends TimerTask {  
        @Override  
        public void run() {  
        	  
            // Only posts a message; the handler decides on the main thread whether the wait is
            // still pending.
            Message message = new Message();  
            message.what = TIME_OUT_TYPE;
            myHandle.sendMessage(message);
        }  
    }
	
	
	/*-----------------空調詳情界面按鈕ADAPTER-----------------*/
	class MyRoomGridAdapterNew extends BaseAdapter {
		
		public MyRoomGridAdapterNew() {}
		
		@Override
		public int getCount() {
			// One grid cell per socket, so the count is fixed by the model digit read in onCreate.
			return apData.plug.length;
		}
		public void refrush(){
			
			this.notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			View view = getLayoutInflater().inflate(R.layout.pluggriditem, null);
			ImageView img = (ImageView)view.findViewById(R.id.imageView);
			// 0 shows the off image; any other value shows the on image.
			if(apData.plug[position]==0){
				img.setBackgroundResource(R.drawable.touchswitch_offing);
			}
			else{
				img.setBackgroundResource(R.drawable.touchswitch_oning);
			}
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Tools.setProgressVisible(instance, getString(R.string.bc126));
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							JsonStrObj jsonStr = new JsonStrObj();
							//cmd為1時控制插座開關，開為1，關為0
							jsonStr.setJsonInteger("cmd", 1);
							// Sends the opposite of the shown state, e.g. cell 2 showing off sends
							// {"cmd":1,"plug2":1}; apData is left alone until the device reply is
							// parsed.
							if(apData.plug[position]==0){//當前為關，則發送開
								jsonStr.setJsonInteger("plug"+position, 1);
							}
							else{
								jsonStr.setJsonInteger("plug"+position, 0);
							}
							
							MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_OPEN_OR_CLOSE);
							// Starts the 6-second wait, unless one is already running.
							ClientDevTimeCount();
						}
					}).start();
				}
			});

			return view;
		}
	}
	
	//帶時間控制
	private void changeDefiniteTimeActivity(){
		
		Tools.setProgressGone();
		Intent intent = new Intent(this, DefiniteTimeActivity.class);
		// The schedule screen needs the device number to find the device and its defTimeDataVec.
		intent.putExtra("devnum", devNum);//把设备号带过去
		startActivityForResult(intent, SET_TIME);
	}
	//MQTT接收到返回值，進行解析
	private void getData2SetView(JSONObject jsonObj){
		
		try {
			// The reply must carry ver, plug0 to plugN-1 and rssi; a missing key throws
			// JSONException, which leaves any sockets already assigned changed and skips the grid
			// refresh.
			devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
			for(int i=0;i<apData.plug.length;i++){
				apData.plug[i] = jsonObj.getInt("plug"+i);
			}
			apData.rssi = jsonObj.getInt("rssi");
			
			deviceGridView.refrush();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
		//如果是第一次进入该界面，并且存在服务器版本号大于设备号，则提示更新
	private void showFirstUploadTips(){
				
		// isShowDevUpload is set before the version check, so the prompt is considered at most
		// once per DeviceInfo even when no upgrade is needed.
		if(Tools.isNull(devInfo.devNewestVersion) || devInfo.isShowDevUpload){//服务器版本号为null或者已显示，则返回
			return;
		}
		
		devInfo.isShowDevUpload = true;//当前处于显示升级提示中
	
		// uploadData must already be set; the only caller runs right after getData2SetView has
		// stored "ver".
		if(Integer.parseInt(devInfo.devNewestVersion)>Integer.parseInt(devInfo.uploadData)){
				
			Tools.setProgressGone();
			new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296))
			.setMsg(getString(R.string.bc297))
			.setCancelable(false)
			.setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {}
			})
			.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
							
					Tools.setProgressVisible(instance, getString(R.string.bc123));
					String url = "http://203.0.113.10:8080/axis2/"+devInfo.devModel+"_X.bin";
					sendURL2DevAndWaitUpload(url);
				}
			}).show();
		}
	}
	//超时关闭监听和更新
	private void setTimeOver(){
		
		// Resets MyMQTT.MSG_TYPE and cancels the wait, but only while a wait is pending.
		if(timer!=null){
			MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			setTimeClose();
		}
	}

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case MyMQTT.SUBSCRIBE_ERROR:
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc127), ShowAcSwitchActivity.this);
				break;
			case MyMQTT.MSG_NOT_SEND://收到MQTT推送的消息
				String msgContent = (String) msg.obj;
				if(Tools.isNull(msgContent)){
					break;
				}
				// A pushed payload containing {"cmd":88} only closes the progress with a message
				// and does not change the grid.
				if(msgContent.indexOf("{\"cmd\":88}") != -1){
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcSwitchActivity.this);
					break;
				}
				try {
					// Payloads look like "<prefix>---<json>"; only those naming this device are
					// parsed, and the text after the first "---" must be JSON.
					if(msgContent.indexOf(devInfo.devNum) != -1){//只處理本設備的消息
						JSONObject jsonObj = new JSONObject(msgContent.split("---")[1]);
						getData2SetView(jsonObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The 6-second wait from onCreate is usually still running, so sendData's start call
			// does nothing and that one deadline covers both the subscribe and the cmd 0 query.
			case MyMQTT.SUBSCRIBE_SUCCESS:
				new Thread(new Runnable() {

					@Override
					public void run() {

						JsonStrObj jsonStr = new JsonStrObj();
						jsonStr.setJsonInteger("cmd", 0);
						
						sendData(jsonStr, TYPE_GET_ACSWITCH_TYPE);
					}

				}).start();
				break;
			case SoftCallback.GET_DEFINITE_TIME:
				String defTimeStr = (String) msg.obj;
				if(Tools.isNull(defTimeStr)){
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowAcSwitchActivity.this);
					return;
				}
				// "-1" opens the schedule screen without touching the stored list; any other array
				// replaces defTimeDataVec completely before the screen opens.
				if(defTimeStr.equals("-1")){
					changeDefiniteTimeActivity();
					return;
				}
				try {
					JSONArray jsArr = new JSONArray(defTimeStr);
					devInfo.defTimeDataVec.removeAllElements();
					for(int i =0;i<jsArr.length();i++){
						
						JSONObject jsonObj = jsArr.getJSONObject(i);
						DefiniteTimeData defTimeData = new DefiniteTimeData();
						defTimeData.id = jsonObj.getInt("id");
						defTimeData.devNum = devInfo.devNum;
						defTimeData.dsh = jsonObj.getInt("dsh");
						defTimeData.dsm = jsonObj.getInt("dsm");
						// An empty dsweek is stored as null.
						if(!Tools.isNull(jsonObj.getString("dsweek"))){
							defTimeData.dsweek = jsonObj.getString("dsweek");
						}
						else{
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
				break;
			case MyMQTT.PUBLISH_ERROR:
				setTimeOver();//當收到返回值就關閉所有計時並且進行後續的控制
				Tools.setProgressGoneWithStr(getString(R.string.bc128), ShowAcSwitchActivity.this);
				break;
			case TIME_OUT_TYPE://計時器超時，未收到設備返回
				// Acts only if no reply has cancelled the wait yet, so repeated timer ticks show
				// the message once.
				if(timer!=null){
					
					Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowAcSwitchActivity.this);
					setTimeClose();
				}
				break;
			// After a reconnect the subscription is renewed and a new 6-second wait starts.
			case MyMQTT.FWQ_SUCCESS://重新連接
				Tools.showToast(instance, (String)msg.obj, Toast.LENGTH_SHORT);
				Tools.setProgressVisible(instance, getString(R.string.bc108));
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
						ClientDevTimeCount();
					}
				}).start();
				break;
			// A failed reconnect tears down the MQTT client and closes the screen.
			case MyMQTT.FWQ_ERROR://退出activity重新连接不成功
				Tools.showToast(instance, getString(R.string.bc161), Toast.LENGTH_SHORT);
				MyMQTT.getInstance().removeMQTT();
				instance.finish();
				break;
			case SoftCallback.GET_LAST_VERSION://获取固件版本号
				String str = (String)msg.obj;
				if(Tools.isNull(str)){
					Tools.setProgressGoneWithStr(getString(R.string.bc239), instance);
					return;
				}
				try {
					
					JSONObject jsonObj = new JSONObject(str);
					FWQ_devVersionNew = jsonObj.getString("version");
					
					int FWQ_Data = Integer.parseInt(FWQ_devVersionNew);
					
					final String url = jsonObj.getString("download");
					
					// Unlike the upgrade button, the URL here comes from the server's "download"
					// field; "version" and the device's uploadData must both parse as integers.
					if(FWQ_Data>Integer.parseInt(devInfo.uploadData)){
						
						Tools.setProgressGone();
						new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296))
						.setMsg(getString(R.string.bc297))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
								
							@Override
							public void onClick(View v) {}
						})
						.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
								
							@Override
							public void onClick(View v) {
									
								Tools.setProgressVisible(instance, getString(R.string.bc123));
								sendURL2DevAndWaitUpload(url);
							}
						}).show();
					}
					else{
						Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcSwitchActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Resubscribes without starting a wait, so only a failure or push message follows.
			case MyServices.RESTART_SUBSCRIBE://讲这个设备的订阅取消订阅重新再订阅
				
				Tools.showToast(getApplicationContext(), getString(R.string.bc300), Toast.LENGTH_SHORT);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
						
					}
				}).start();
				break;
			case TYPE_SET_OPEN_OR_CLOSE://等待返回
				
				// The wait is cancelled before the checks, so a null or disconnected reply ends
				// the wait too.
				setTimeOver();
				String jsonObjStr = (String) msg.obj;
				if(Tools.isNull(jsonObjStr)){
					Tools.setProgressGoneWithStr(getString(R.string.bc131), ShowAcSwitchActivity.this);
					break;
				}
				if(jsonObjStr.indexOf("clientDisconnected") != -1){
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcSwitchActivity.this);
					break;
				}
				try {
					JSONObject jsonObj = new JSONObject(jsonObjStr.split("---")[1]);
					getData2SetView(jsonObj);
					Tools.setProgressGoneWithStr(instance.getString(R.string.bc134), ShowAcSwitchActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD://发送url给设备要求升级
				
				String jsonObjStr_upload = (String) msg.obj;
				if(Tools.isNull(jsonObjStr_upload)){
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowAcSwitchActivity.this);
					break;
				}
				try {
					JSONObject jsonObj_upload = new JSONObject(jsonObjStr_upload.split("---")[1]);
					// The device's echo of cmd 2 is ignored and the 25-second wait continues; any
					// other reply without "clientDisconnected" counts as finished and stores its
					// "ver" as the installed version.
					if(jsonObjStr_upload.indexOf("clientDisconnected") == -1 && jsonObj_upload.getInt("cmd") != 2){
						setTimeOver();//当返回值是升级内容
						devInfo.uploadData = String.valueOf(jsonObj_upload.getInt("ver"));//安装完成，重新设置设备版本
						Tools.setProgressGoneWithStr(getString(R.string.bc301), ShowAcSwitchActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TYPE_GET_ACSWITCH_TYPE://发送获取开关状态(点击更新后，并不会改变状态)
				
				// The reply to the cmd 0 query sent after subscribing; after it updates the grid,
				// the first-visit upgrade prompt is checked, since uploadData has just been set.
				setTimeOver();
				String jsonObjStr_cmd0 = (String) msg.obj;
				if(Tools.isNull(jsonObjStr_cmd0)){
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowAcSwitchActivity.this);
					break;
				}
				if(jsonObjStr_cmd0.indexOf("{\"cmd\":88}") != -1){
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcSwitchActivity.this);
					break;
				}
				try {
					JSONObject jsonObj_cmd0 = new JSONObject(jsonObjStr_cmd0.split("---")[1]);
					getData2SetView(jsonObj_cmd0);
					Tools.setProgressGoneWithStr(instance.getString(R.string.bc135), ShowAcSwitchActivity.this);
					showFirstUploadTips();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Runs on the caller's thread, here a background thread started in MyHandler; the reply type
	 * comes back as msg.what.
	 */
	private void sendData(final JsonStrObj jsonStr,final int type){
		
		MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, type);
		ClientDevTimeCount();
	}
	private void goBackActivity(){

		// The screen is only finished when no progress indicator object exists, so back does
		// nothing while one is shown.
		if(Tools.mSVProgressHUD != null){
		}
		else{
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {

		// Only the first press is handled here; held-key repeats fall through to the default
		// handling.
		if((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0){
			goBackActivity();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
}
