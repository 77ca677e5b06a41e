/*
 * Lets the user set a temperature calibration offset for a device, plus an on/off "double" flag on
 * model 8808L. It then sends these as a JSON command over MQTT. The offset is shown centred on
 * zero and converted back to the device's range when sent. A static timer and a static Handler
 * share the reply wait. The timer is started before publishing. The first message to reach the
 * handler, either the reply or the timeout, cancels the timer, and any later message then finds it
 * null and is ignored. A reply with content is returned to the caller as the "json" extra.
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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 恒温调节页面设置
 * @name ThermostatSetTools.java
 */
public class ThermostatSetTools extends Activity implements View.OnClickListener{

	private TextView xzNumTextView=null;
	/**
	 * This is the displayed offset: the stored "pyliang" value minus 9 on 8808L, or minus 5
	 * otherwise.
	 */
	private int adjust=0;
	
	private DeviceInfo devInfo=null;
	
	private RelativeLayout doubleLayout=null;
	private ToggleButton doubTogBtn=null;
	/**
	 * Sent only for 8808L, as 1 when the toggle is checked and 0 otherwise.
	 */
	private int doubleNum=0;
	
	/**
	 * Static, and replaced by each onCreate. MyTask and the MQTT reply both post to whichever
	 * handler was created last.
	 */
	public static Handler myHandle=null;
	/**
	 * Static, so every instance shares one timeout. A null value means no reply is pending.
	 */
	private static Timer timer=null;
	public static int Cur_Station=0;
	
	private final int TYPE_SET_INFO=100;
	private final int TIME_OUT_TYPE=1000;
	public final static int ERROR_STATION=4000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.act_thermostatsettools);
	    
	    this.devInfo=Tools.getDevByDevNum(this.getIntent().getExtras().getString("devnum"));
	    myHandle=new MyHandler();
	    if(this.devInfo.devModel.equals("8808L")){//8808L
	    	// For example, a "pyliang" of 7 shows -2 on 8808L and 2 on other models.
	    	this.adjust=this.getIntent().getExtras().getInt("pyliang")-9;
	    }
	    else{
	    	this.adjust=this.getIntent().getExtras().getInt("pyliang")-5;
	    }
	    
	    this.xzNumTextView=(TextView)this.findViewById(R.id.xznum);
	    this.xzNumTextView.setText(this.adjust+"℃");
	   
	    this.findViewById(R.id.commbackbtn).setOnClickListener(this);
	    this.findViewById(R.id.btntrue).setOnClickListener(this);
	    this.findViewById(R.id.addbtn).setOnClickListener(this);
	    this.findViewById(R.id.subbtn).setOnClickListener(this);
	    
	    if(this.devInfo.devModel.equals("8808L")){
	    	this.doubleLayout=(RelativeLayout)this.findViewById(R.id.l2);
		    this.doubleLayout.setVisibility(View.VISIBLE);
		    
		    this.doubTogBtn=(ToggleButton)this.findViewById(R.id.swjc);
		    
		    this.doubleNum=this.getIntent().getExtras().getInt("double");
		    if(this.doubleNum==1){
		    	this.doubTogBtn.setChecked(true);
		    }else{
		    	this.doubTogBtn.setChecked(false);
		    }
		    this.doubTogBtn.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(doubTogBtn.isChecked()){
						doubleNum=1;
					}else{
						doubleNum=0;
					}
				}
			});
	    }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.commbackbtn://返回键
		        this.goBackActivity(); 
			    break;
			
		   case R.id.btntrue: //执行设置
		        this.setWanTemperatureData();
			    break;
			
		   case R.id.addbtn:
			      // The upper limit is 5 for every model.
			      if(this.adjust<5){
			    	  this.adjust++;
			    	  this.xzNumTextView.setText(String.valueOf(this.adjust)+"℃");
			      }
			      break;
			
		   case R.id.subbtn:
			    // The lower limits match the offsets, so the value sent is never below 0: -9+9 = 0
			    // and -5+5 = 0. The largest values sent are 14 and 10.
			    if(this.devInfo.devModel.equals("8808L")){//8808L
			    	if(this.adjust>-9){
				    	this.adjust--;
				        this.xzNumTextView.setText(String.valueOf(this.adjust)+"℃");
				    }
			    }
			    else{
			    	if(this.adjust>-5){
				    	this.adjust--;
				        this.xzNumTextView.setText(String.valueOf(this.adjust)+"℃");
				    }
			    }
			    break;
		    default: break;
		}
	}
	
	//发送温度校正数据
	private void setWanTemperatureData(){

	   Tools.setProgressVisible(this,this.getString(R.string.bc126));
	   // Publishing runs off the main thread; the reply comes back through myHandle.
	   new Thread(new Runnable() {					
			@Override
			public void run() {
				JsonStrObj jsonStr=new JsonStrObj();
				// Each model gets its own command. 8820L sends cmd 1 with "adjust" = offset+5,
				// 8808L sends cmd 1 with "adjust" = offset+9, and any other model sends cmd 38
				// with "calibrated" = offset+5.
				if(devInfo.devModel.equals("8820L")){//8820L
				    jsonStr.setJsonInteger("cmd", 1);
					jsonStr.setJsonInteger("adjust", adjust+5);
				}
				else if(devInfo.devModel.equals("8808L")){//8808L
					jsonStr.setJsonInteger("cmd", 1);
					jsonStr.setJsonInteger("adjust", adjust+9);
				}
				else{
					jsonStr.setJsonInteger("cmd", 38);
					jsonStr.setJsonInteger("calibrated", adjust+5);
				}
				
				if(devInfo.devModel.equals("8808L")){//8808L
					jsonStr.setJsonInteger("double", doubleNum);
				}
				
				// The timeout starts before publishing, so a quick reply finds it to cancel.
				ClientDevTimeCount();
				MyMQTT.getInstance().publishDev(getIntent().getExtras().getString("devtype"), 
						getIntent().getExtras().getString("devnum"), 
						jsonStr.getJsonStr(), 
						myHandle, 
						TYPE_SET_INFO);
				
			}
	   }).start();
	
	}
	
	/**
	 * Starts the timeout only if none is running. It first fires after 6000 ms and then every 10
	 * ms until it is cancelled.
	 */
	private void ClientDevTimeCount(){
		if(timer==null){
			MyTask task=new MyTask();
			timer = new Timer(true);
			timer.schedule(task, 6000, 10);
		}
	}
	/**
	 * Setting timer to null is the signal the handler checks to ignore any later timeout or reply.
	 */
	private static void setTimeClose(){
	    if(timer!=null){
	       timer.cancel();
	       timer.purge();
	       timer=null;
	    }
    }
	
	/**
	 * The activity closes only when Tools.mSVProgressHUD is null.
	 */
	private void goBackActivity(){
		if (Tools.mSVProgressHUD == null) {
			this.finish();
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		switch (keyCoder) {
		    case KeyEvent.KEYCODE_BACK:
		    case KeyEvent.KEYCODE_HOME:
		             if (event.getRepeatCount() == 0) {
		            	  this.goBackActivity();
				          return true;
		             }
		    default: return super.onKeyDown(keyCoder, event);
		}
	}
	
    /**
     * Created in onCreate, so it runs on the main thread and can update views and finish the
     * activity.
     */
    class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				 case TIME_OUT_TYPE: //超时
					 // Only the first timeout message acts. Ticks queued every 10 ms before the
					 // timer was cancelled find timer null and do nothing.
					 if(timer!=null){
							Tools.setProgressGoneWithStr(getString(R.string.bc136),ThermostatSetTools.this);
							setTimeClose();
						}
				     break;
				 case TYPE_SET_INFO: { 
						                 // A reply that arrives after the timeout skips this block
						                 // but is still shown and handled below.
						                 if(timer!=null){
							                MyMQTT.MSG_TYPE=MyMQTT.MSG_NOT_SEND;
							                setTimeClose();
						                 } 
						
						                 String jsonStr=(String)msg.obj;
						
						                 // An empty reply shows a failure message and keeps the
						                 // screen open. Otherwise the JSON is returned to the
						                 // caller.
						                 if(Tools.isNull(jsonStr)){
							                Tools.setProgressGoneWithStr(getString(R.string.bc107),ThermostatSetTools.this);
						                 }else{
							                Tools.setProgressGoneWithStr(getString(R.string.bc134),ThermostatSetTools.this);
							                Intent intent=new Intent();
							                intent.putExtra("json", jsonStr);
							                setResult(RESULT_OK,intent);
							                ThermostatSetTools.this.finish();
						                 }					
				                     }
			                         break;
				 default: break;
		 }
	  }
   }

  class MyTask extends TimerTask{

	    @Override
	    public void run() {
		    // Posted to the static handler, so the timeout is handled on the main thread.
		    Message message = new Message(); 
	        message.what = TIME_OUT_TYPE;
	        myHandle.sendMessage(message);
	    }
  }

}
