/*
 * Hosts the app's three-tab main screen and starts the MQTT connection as soon as it is created.
 * onCreate builds a handler, calls clientFWQ to create the MQTT client, then fills the
 * FragmentTabHost from three index-aligned arrays of fragments, icons and labels. MyMQTT reports
 * back through MyHandler. A success message starts and binds the background service and, once per
 * process, asks every usable device for its state. An error message clears MQTT and calls
 * clientFWQ again, so errors drive the retry count. isClientFWQ, count and isBind are shared
 * between these paths, and onDestroy resets them and tears the connection down.
 */
package com.common.uiview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.fragment.DeviceListFragment;
import com.rallerel.fragment.MySelfFragment;
import com.rallerel.fragment.TrialFragment;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyAlertDialog;

/**
 * 主Fragment页面
 * 
 */
public class MainFragment extends FragmentActivity{
	
	private LayoutInflater layoutInflater;

	/**
	 * Static, so it outlives this activity. It is set true only on FWQ_SUCCESS, and cleared on
	 * FWQ_ERROR or in onDestroy when a service was bound. While it is true and count is under 10,
	 * clientFWQ makes no new connection.
	 */
	public static boolean isClientFWQ = false;  //客服端还是服务端
	/**
	 * Receives MQTT results from MyMQTT and also runs the delayed retries, so clearing it in
	 * onDestroy drops both.
	 */
	private Handler myHandler;
	public static final int LOAD_DATA_STATE = 19;//用户信息修改了
	public static final int RESET_DATA_BASE = 20;//重新加载数据库
	public static final int DevList_NUM= 989898;
	/**
	 * Message code handed to publishDev with each startup device-state request.
	 */
	public static final int TYPE_GET_BASE_DATA= 8853;
	private FragmentTabHost mTabHost;
	//定义数组来存放Fragment界面
	private Class<?>[] framArr = {TrialFragment.class,DeviceListFragment.class,MySelfFragment.class};

	//定义数组来存放按钮图片
	private int[] imgArr = {R.drawable.tiral,R.drawable.device,R.drawable.help};

	//Tab选项卡的文字
	private int[] txtArr = {R.string.tab1,R.string.tab2,R.string.tab3};
	/**
	 * Set to this in initCommon and used as the Context for toasts, dialogs and exitApp.
	 */
	private MainFragment instance = null;
	public static final int  PZ = 100000;
	public static final int  XC = 100001; //摄像头
	public static final int  USE_PICTURE_ALBUM = 16; //选取本地相册
	public static final int  USE_PICTURE_CAMERA = 17; //调用相机
	public static final int  SAVE_PICTURE_CROP = 18; //保存裁剪图片
	/**
	 * Connection attempts made so far; clientFWQ increments it, and it returns to 0 on success,
	 * after the tenth failure, or in onDestroy when a service was bound.
	 */
	private int count = 0;
	/**
	 * Holds bindService's result, so onDestroy unbinds and stops the service only if binding
	 * succeeded.
	 */
	private boolean isBind = false;
	public static final int  ADD_DEVICES = 0; //添加设备
	public static final int  USE_SMART_DEVS = 1; //选择智能设备
	public static final int  USE_ROOM_SMART_DEVS = 2; //选择房间场景的智能设备
	public static final int  ADD_ROOMS = 3; //添加房间
	
	public static boolean isLongClick = false; //是否长按（主要防止长按的时候底部导航栏会响应触碰事件）
	/**
	 * Both callbacks are empty, so the binding ties the service to this activity without using its
	 * binder.
	 */
	ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{	

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
		setContentView(R.layout.act_main);
		initCommon();
		initView();

	}
	
	private void initCommon(){
		// Created before clientFWQ runs, because clientFWQ passes it to mqttCreat and posts
		// retries on it.
		myHandler = new MyHandler();
		instance = this;		
		clientFWQ(); //创建客户端或者服务器
	}
	
	/**
	 * 创建客户端或者服务器
	 * */ 
	private void clientFWQ(){
		// Tries up to ten connections. Call n sets count to n: the first call connects at once,
		// and calls two to ten connect one second later, posted so the main thread never sleeps.
		// The eleventh call finds count at 10, resets it, removes MQTT and asks the user to quit
		// or refresh.
		if(count<10){
			// When a connection already exists and count is under 10, the call does nothing.
			if(!isClientFWQ){
				count++;
				if(count>=2){
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MyMQTT.getInstance().mqttCreat(myHandler);
						}
					}, 1000);
					return;
				}
				MyMQTT.getInstance().mqttCreat(myHandler); //创建MQTT
			}
		}else{
			// Reset before the dialog so that Refresh starts a fresh cycle of up to ten attempts.
			count = 0;
			MyMQTT.getInstance().removeMQTT();
			Tools.showToast(instance, getString(R.string.bc161), Toast.LENGTH_SHORT);
			new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc162))
				.setMsg(getString(R.string.bc163))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.bc162), new View.OnClickListener() {  //退出
					@Override
					public void onClick(View v) {
						// Ends the whole process, not only this activity.
						System.exit(0);
					}
				}).setPositiveButton(getString(R.string.bc164), new View.OnClickListener() {  //刷新
					@Override
					public void onClick(View v) {
						clientFWQ();
					}
				}).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
       super.onActivityResult(requestCode, resultCode, data);		
	}
	
	
	/**
	 * 发数据
	 */
	private void sendData(JsonStrObj jsonStr,int MESSAGE_DATA,String devType,String devNum)
	{
		// Publishes the JSON text to the device addressed by devType and devNum, passing myHandler
		// and the MESSAGE_DATA code along for the result.
		MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandler, MESSAGE_DATA);
	}
	
	private void initView()
	{
		//实例化布局对象
		layoutInflater = LayoutInflater.from(this);

		//实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);  

		// setup must precede addTab; each tab's fragment is placed in the realtabcontent container
		// through the support fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		//得到fragment的个数
		int count = framArr.length;

		for(int i = 0; i < count; i++){	
			//为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(txtArr[i])).setIndicator(getTabItemView(i));
			//将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, framArr[i], null);
			//设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
	}
	
	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){

		// Inflated with no parent because the tab host attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(imgArr[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(getString(txtArr[index]));

		return view;
	}
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first event of a held key is handled; repeats fall through to the default
		// handling.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			// While a progress overlay is showing, the key is still consumed but nothing happens,
			// so back cannot leave during a wait; otherwise the key is handed to Tools.exitApp.
			if (Tools.mSVProgressHUD == null) {
				
				 Tools.exitApp(instance);
				 
			}
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	    // Unbind before stopService, because a started service that is still bound is not
	    // destroyed by stopService alone.
	    if(isBind){
	    	isClientFWQ = false;
	    	count = 0;
	    	this.unbindService(conn);
	    	this.stopService(GlobalData.mServiceIntent);	    
		    isBind = false;
	    }  
	    // MQTT is removed even when no service was bound, and a pending retry is dropped.
	    myHandler.removeCallbacksAndMessages(null);
	    MyMQTT.getInstance().removeMQTT(); //移除MQTT
	}

	class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Success resets the retry count, so a later error again gets ten attempts.
				case MyMQTT.FWQ_SUCCESS: //创建客户端或者服务器成功

					Tools.showToast(instance, (String)msg.obj,Toast.LENGTH_SHORT);
					isClientFWQ = true;
					count = 0;
					
					//----------启动服务------
					GlobalData.mServiceIntent = new Intent();  
			    	GlobalData.mServiceIntent.setAction("com.rallerel.tools.MyServices");  
			    	GlobalData.mServiceIntent.setPackage(getPackageName());
				    startService(GlobalData.mServiceIntent);			    
				    isBind = bindService(GlobalData.mServiceIntent,conn, Context.BIND_AUTO_CREATE); //绑定服务	
				    
				    // The flag is static, so the startup state requests go out once per process,
				    // not on every reconnect.
				    if(!ConfigData.isFirstGetAllDevDataOver){
				    	ConfigData.isFirstGetAllDevDataOver = true;
				    	for(int i = 0;i<GlobalData.devInfoVec.size();i++){
							final DeviceInfo devInfo = GlobalData.devInfoVec.get(i);
							// Each usable device gets its own thread, so the publishes do not run
							// on the main thread; devInfo is final so the runnable can capture it.
							if(devInfo.isCanUse) //有使用权限才需要发
							{
								new Thread(new Runnable(){

									@Override
									public void run() {
										JsonStrObj jsonStr = new JsonStrObj();
										// Model 8820 or 8815 gets cmd 17 and any other model gets
										// cmd 0; for example, a device with model 8815 sends cmd
										// 17.
										if(devInfo.devModel.equals("8820")||devInfo.devModel.equals("8815")){ //8820和8815摄像头
											jsonStr.setJsonInteger("cmd",17);//获取摄像头的设备状态
										}else{
											jsonStr.setJsonInteger("cmd",0); //获取所有设备的状态
										}
										sendData(jsonStr,TYPE_GET_BASE_DATA,devInfo.devType,devInfo.devNum); //请求设备状态										
									}									
								}).start();
								
							}						
						}
				    }
					break;
					
				case MyMQTT.FWQ_ERROR: //创建客户端或者服务器失败
					
					Tools.showToast(instance, (String)msg.obj,Toast.LENGTH_SHORT);
					isClientFWQ = false;
					// The failed client is cleared before clientFWQ tries again; that call either
					// schedules the next attempt or, after ten, shows the quit/refresh dialog.
					MyMQTT.getInstance().removeMQTT();
					clientFWQ();
					break;
				
				default:
					break;
					
					
					
			}
			
		}
		
	}
	
	
	
}
