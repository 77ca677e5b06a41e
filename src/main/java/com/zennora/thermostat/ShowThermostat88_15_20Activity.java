/*
 * Shows one thermostat device, chosen by the "devnum" intent extra, and drives it over MyMQTT.
 * onCreate subscribes on a worker thread; MyHandler then fetches the firmware version (cmd 4) or
 * the base data (cmd 17), and setAllInfoData decodes the hex "baseinfo" reply into ctData and the
 * views. User actions publish cmd 33, 34 or 35 from worker threads. Each send starts the static
 * timeout timer if none is running. A reply routed to MyHandler by its request code stops the
 * timer through setTimeOver; if the timer fires first, MyTask posts message 1000 and a timeout
 * message is shown. SET_STATION decides whether the plus/minus buttons and the arc edit the HJ or
 * the BH setpoint.
 */
package com.zennora.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.WeekTimeData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.SeekArc;
import com.rallerel.tools.Tools;
import com.rallerel.tools.MyServices;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowThermostat88_15_20Activity extends Activity implements View.OnClickListener{
	public static final int ERROR_STATION = 4000;
	/**
	 * Created in onCreate on the main thread, so every message posted to it is handled there:
	 * publish and subscribe replies, and MyTask ticks from the timer thread.
	 */
	public static Handler myHandle = null;
	private static ShowThermostat88_15_20Activity instance = null;
	
	public static int Cur_Station = 0;
	/**
	 * Static, so it is shared by every instance of this screen. While it is non-null a request is
	 * waiting for its reply; setTimeClose and onDestroy put it back to null.
	 */
	private static Timer timer = null;
	private ImageButton addBtn,subBtn;
	private Button model0,model1,model2;
	private DeviceInfo devInfo = null;
	private CurThermostatData ctData = null;
	
	/**
	 * These codes go to publishDev as the Handler "what" of the reply, so each reply reaches its
	 * own case in MyHandler. TYPE_SET_INFO is also used as an activity request code.
	 */
	private final int TYPE_GET_BASE_DATA = 10000;//获取信息数据
	private final int TYPE_SET_OPEN_OR_CLOSE = 10001;//设置开关机
	private final int TYPE_SET_HJ_AND_BH_TEMPERATURE = 10002;//设置环境和保护温度
	private final int TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY = 10003;//设置与儿童锁有关的基本数据
	private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;
	private final int TYPE_SET_INFO = 10009;
	private final int TYPE_GET_XH = 10006;
	private final int TYPE_GET_ZHOUCHENG = 10007;
	
	private String devType = null;
	private String devNum = null;
	
	/**
	 * Step limits for the two setpoints. setAllInfoData overwrites thermostat_BH_Max with the
	 * device's max_protection_temp.
	 */
	private int thermostat_HJ_Min = 8, thermostat_HJ_Max = 33,
			    thermostat_BH_Min = 10,thermostat_BH_Max = 55;
	
	/**
	 * Both values start below their minimums and are replaced by device values at the first
	 * base-data reply. setSeekArc clamps only the display, not these fields.
	 */
	private int setCurHJThermostat = 5, setCurBHThermostat = 10;
	
	private int hjwendu = 5;
	
	private ImageButton closeBtn = null;
	private ImageButton childBtn = null;
	private Button setHJBtn = null;
	private Button setBHBtn = null;
	private TextView sdTextView = null;
	private TextView hjWenduTextView = null;
	
	private SeekArc mSeekArc = null;
	
	private boolean isLongTouch = false;
	private boolean isLongChange = false;
	
	/**
	 * Written by setSeekArc: thermostatMin is the lower bound of the scale being shown, and
	 * thermostatMax is its span, not its upper bound.
	 */
	private int thermostatMin = 5,thermostatMax = 28;
	private boolean isMoveChange = false;
	/**
	 * Setpoint value captured at the last setSeekArc call; onStopTrackingTouch compares against it
	 * to decide whether anything changed.
	 */
	private int temp = 0;
	
	private Button modelTypeBtn = null;
	/**
	 * Request code shared by the time and week-schedule screens; onActivityResult ignores results
	 * with this code.
	 */
	private final int TYPE_GET_TIME_SET = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.act_showthermostat);
	    instance = this;
	    myHandle = new MyHandler();
	    // The extra must be present and Tools.getDevByDevNum must find the device, because devInfo
	    // is dereferenced on the next line.
	    devNum = this.getIntent().getExtras().getString("devnum");
	    devInfo = Tools.getDevByDevNum(devNum);
	    devType = devInfo.devType;
	    ctData = new CurThermostatData();
	    initView();
	    Tools.setProgressVisible(this, getString(R.string.bc108));
		// Subscribing runs off the main thread. The 6 s timer started here covers the wait for
		// SUBSCRIBE_SUCCESS or SUBSCRIBE_ERROR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
				ClientDevTimeCount();
			}
		}).start();
    }

    /**
     * Handles press-and-hold on the plus/minus buttons. onLongClick arms the mode, every later
     * non-release touch event steps the active setpoint by one, and the release publishes once if
     * any step happened.
     */
    class ButtonListener implements View.OnTouchListener,View.OnLongClickListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    switch(v.getId()){
			    case R.id.addbtn:
			    	if (isLongTouch) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (isLongChange) {
								setWanTemperatureData();
							}
						} else {
							// Each step stays within the active bounds. For example, HJ at 33 with
							// thermostat_HJ_Max 33 does not move, and isLongChange stays false
							// unless an earlier step set it.
							try {
								if (SET_STATION == 0) {
									if (setCurHJThermostat < thermostat_HJ_Max) {
										setCurHJThermostat = setCurHJThermostat + 1;
										isLongChange = true;
										setSeekArc(setCurHJThermostat,setCurBHThermostat);
									}
								}else {
									if (setCurBHThermostat < thermostat_BH_Max) {
										setCurBHThermostat = setCurBHThermostat + 1;
										isLongChange = true;
										setSeekArc(setCurHJThermostat,setCurBHThermostat);
									}
								}
								// Blocks the thread delivering touch events for 20 ms after each
								// step, which spaces the steps out.
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			    	break;
			    case R.id.subbtn:
			    	if (isLongTouch) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (isLongChange) {
								setWanTemperatureData();
							}
						} else {
							try {
								if (SET_STATION == 0) {
									if (setCurHJThermostat > thermostat_HJ_Min) {
										setCurHJThermostat = setCurHJThermostat - 1;
										isLongChange = true;
										setSeekArc(setCurHJThermostat,setCurBHThermostat);
									}
								}else{
									if (setCurBHThermostat > thermostat_BH_Min) {
										setCurBHThermostat = setCurBHThermostat - 1;
										isLongChange = true;
										setSeekArc(setCurHJThermostat,setCurBHThermostat);
									}
								}
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			    	break;
		    }
			// Returning false leaves the event unconsumed, so the view still raises its long-click
			// and click callbacks.
			return false;
		}
		@Override
		public boolean onLongClick(View view) {
			// Arms hold mode and clears the changed flag, so a hold with no movement publishes
			// nothing on release; onClick clears isLongTouch again.
			isLongTouch = true;
			isLongChange = false;
			return false;
		}
	}
    
    /**
     * Reconfigures the arc for the setpoint chosen by SET_STATION. It sets the unit label, scale
     * and thumb, then installs a fresh listener that writes drags back into that setpoint.
     */
    public void setSeekArc(int curHJWD,int curBHWD) {
    	int curThermostat = 0;
    	switch (SET_STATION) {
		case 0:
			thermostatMin = thermostat_HJ_Min;
			// For HJ the scale is min 8 and span 33 - 8 = 25. A setpoint of 20 then puts the thumb
			// at 20 - 8 = 12.
			thermostatMax = thermostat_HJ_Max - thermostat_HJ_Min;
			curThermostat = curHJWD;
			mSeekArc.setNeedUnit(true, getString(R.string.bc117));
			break;
		case 1:
			thermostatMin = thermostat_BH_Min;
			thermostatMax = thermostat_BH_Max - thermostat_BH_Min;
			curThermostat = curBHWD;
			mSeekArc.setNeedUnit(true, getString(R.string.bc118));
			break;
		}
    	mSeekArc.setMaxAndMin(thermostatMax, thermostatMin);	
		// A value under the bound is shown at the bound. The initial HJ value 5 therefore displays
		// as 8 with the thumb at 0.
		if (curThermostat < thermostatMin) {
			curThermostat = thermostatMin;
		}
		mSeekArc.setThumb(curThermostat - thermostatMin);
		mSeekArc.setCurValues(curThermostat);
		isMoveChange = false;
		temp = curThermostat;
		// Each call replaces the previous listener, so only the latest SET_STATION branch and temp
		// baseline apply.
		mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				// A drag publishes only if the setpoint now differs from the baseline captured in
				// temp. Releasing at the same value sends nothing.
				switch (SET_STATION) {
				case 0:
					if (temp != setCurHJThermostat) {
						isMoveChange = true;
					}
					break;
				case 1:
					if (temp != setCurBHThermostat) {
						isMoveChange = true;
					}
					break;
				}
				if (isMoveChange) {
					setWanTemperatureData();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}
			
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				// Progress 0 maps to the lower bound, for example 8 for HJ. Any other progress
				// value is stored as the setpoint itself and shown as is.
				if (progress == 0) {
					mSeekArc.setCurValues(thermostatMin + progress);
					switch (SET_STATION) {
					case 0:
						setCurHJThermostat = thermostat_HJ_Min;
						break;
					case 1:
						setCurBHThermostat = thermostat_BH_Min;
						break;
					}
				}else {
					mSeekArc.setCurValues(progress);
					switch (SET_STATION) {
					case 0:
						setCurHJThermostat = progress;
						break;
					case 1:
						setCurBHThermostat = progress;
						break;
					}
				}
				
			}
		});
}
    
    /**
     * 0 means the controls edit the HJ setpoint; 1 means they edit the BH setpoint. Other code
     * only ever assigns these two values.
     */
    private int SET_STATION = 0;
    /**
     * Highlights the mode button that matches ctData.model (0, 1 or 2); other model values change
     * no background. Then it passes type on to showModelBtn.
     */
    private void showModelTypeLayout(int type) {
    	modelTypeBtn = (Button)findViewById(R.id.setmodelbtn);
    	switch (ctData.model) {
			case 0:
	    		model0.setBackgroundResource(R.drawable.m_setmodel);
	    		model1.setBackgroundResource(R.drawable.m_unsetmodel);
	    		model2.setBackgroundResource(R.drawable.m_unsetmodel);
				break;
			case 1:
	    		model0.setBackgroundResource(R.drawable.m_unsetmodel);
	    		model1.setBackgroundResource(R.drawable.m_setmodel);
	    		model2.setBackgroundResource(R.drawable.m_unsetmodel);
				break;
			case 2:
	    		model0.setBackgroundResource(R.drawable.m_unsetmodel);
	    		model1.setBackgroundResource(R.drawable.m_unsetmodel);
	    		model2.setBackgroundResource(R.drawable.m_setmodel);
			    break;
    	}
    	showModelBtn(type);
    }
    
    /**
     * Type 0 hides the extra mode button. Types 1 and 2 show it with their own label, and other
     * values show it with whatever text it had.
     */
    private void showModelBtn(final int type) {
    	if (type == 0) {
    		modelTypeBtn.setVisibility(View.GONE);
    	}else {
    		modelTypeBtn.setVisibility(View.VISIBLE);
    	}
    	switch (type) {
		case 1:
			modelTypeBtn.setText(getString(R.string.bc113));
			break;
		case 2:
			modelTypeBtn.setText(getString(R.string.bc114));
			break;
		}
    	modelTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 opens the week schedule and loads it first with cmd 18 when it has not
				// been read yet. Type 2 opens the single time setting.
				if (devInfo.isCanUse) {
					switch (type) {
					case 1:
						Tools.setProgressVisible(instance,getString(R.string.bc115));
						if (!devInfo.deviceData.getWeekTimeSetSuccess()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									JsonStrObj jsonStr = new JsonStrObj();
									jsonStr.setJsonInteger("cmd", 18);
									sendData(jsonStr, TYPE_GET_ZHOUCHENG);
								}
							}).start();
						}else {
							jumpToWeekSetActivity();
						}
						break;
					case 2:
						readTimeSetSuccess();
						break;
					}
				}else {
					Tools.showToast(instance, getString(R.string.bc295),Toast.LENGTH_LONG);
				}
			}
		});
    }
    
    /**
     * Seeds the device's time array once from the last base data (timer hour, minute and element 6
     * of state2's Tools.getD2B array), then opens TimeSetActivity.
     */
    private void readTimeSetSuccess() {
		if (!devInfo.deviceData.getTimeSetSuccess()) {
			devInfo.deviceData.getTimeArr()[0] = ctData.TM_hour;
			devInfo.deviceData.getTimeArr()[1] = ctData.TM_minute;
			devInfo.deviceData.getTimeArr()[2] = Tools.getD2B(ctData.state2)[6];
			devInfo.deviceData.setTimeSetSuccess(true);
		}
		Intent intent = new Intent(this, TimeSetActivity.class);
		intent.putExtra("devnum", devInfo.devNum);
		startActivityForResult(intent,TYPE_GET_TIME_SET);
    }
    
    /**
     * vec holds 18 ints per WeekTimeData entry: 6 slots of hour, minute and temperature. For entry
     * 1, slot 2 the hour is vec[2*3 + 1*18] = vec[24], the minute vec[25] and the temperature
     * vec[26]. vec must hold 18 × entry count values.
     */
    private void readWeekTimeSuccess(int[] vec) {
    	Vector<WeekTimeData> wtDataVec = devInfo.deviceData.getWeekTimeDataVec();
    	int wtLen = wtDataVec.size();
		for (int i = 0; i < wtLen; i++) {
			WeekTimeData data = wtDataVec.get(i);
			int[] hourArr = data.getHourArr();
			int[] minuteArr = data.getMinuteArr();
			int[] temperatureArr = data.getTemperatureArr();
			for (int j = 0; j < 6; j++) {
				hourArr[j] = vec[j * 3 + i * 18];
				minuteArr[j] = vec[j * 3 + 1 + i * 18];
				temperatureArr[j] = vec[j * 3 + 2 + i * 18];
			}
		}
    	devInfo.deviceData.setWeekTimeSetSuccess(true);
    	jumpToWeekSetActivity();
    }
    private void jumpToWeekSetActivity() {
    	Tools.setProgressGone();
    	Intent intent = new Intent(this, WeekTimeSetActivity.class);
		intent.putExtra("devnum", devInfo.devNum);
		startActivityForResult(intent,TYPE_GET_TIME_SET);
    }
    
    /**
     * Does nothing while a timer exists, so a second request in flight does not extend the
     * timeout. The first tick comes after 6000 ms and then every 10 ms until cancelled.
     */
    private void ClientDevTimeCount() {
		if (timer == null) {
			MyTask task= new MyTask();
			timer = new Timer(true);
			timer.schedule(task, 6000, 10);
		}
	}
    /**
     * Same as ClientDevTimeCount but with a 25000 ms first delay, used while the device fetches
     * and applies a firmware image.
     */
    private void UploadDevTimeCount() {
		if (timer == null) {
			MyTask task= new MyTask();
			timer = new Timer(true);
			timer.schedule(task, 25000, 10);
		}
	}
    
    /**
     * Publishes cmd 2 with the image URL. The reply comes back as
     * TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD.
     */
    public void sendURL2DevAndWaitUpload(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 2);
				jsonStr.setJsonString("url", url);
				MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle,TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
				UploadDevTimeCount();
			}
		}).start();
	}
    
    /**
     * Publishes cmd 34 carrying both current setpoints, HJ as set_ambient_temp and BH as
     * set_protection_temp, whichever one was edited.
     */
    private void setWanTemperatureData() {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 34);
				jsonStr.setJsonInteger("value", 123);
				jsonStr.setJsonInteger("set_ambient_temp",setCurHJThermostat);
				jsonStr.setJsonInteger("set_protection_temp",setCurBHThermostat);
				MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_HJ_AND_BH_TEMPERATURE);
				ClientDevTimeCount();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// While the device is marked unusable, only the back button works; every other control
		// shows a toast.
		if (!devInfo.isCanUse) {
			switch(v.getId()){
		        case R.id.commbackbtn:
		        	goBackActivity();
		            break; 
		        default:
		        	Tools.showToast(instance, getString(R.string.bc295),Toast.LENGTH_LONG);
					break;
	        }
			return;
		}
		switch(v.getId()){
	        case R.id.commbackbtn:
	        	goBackActivity();
	            break;
	        case R.id.addbtn:
	        	// The click that ends a long press is skipped: the release already sent it.
	        	if (!isLongTouch) {
					if (SET_STATION == 0) {
						if (setCurHJThermostat < thermostat_HJ_Max) {
							setCurHJThermostat = setCurHJThermostat + 1;
							setWanTemperatureData();
						}else {
							Tools.showToast(instance, getString(R.string.bc307),Toast.LENGTH_SHORT);
						}
					}else {
						if (setCurBHThermostat < thermostat_BH_Max) {
							setCurBHThermostat = setCurBHThermostat + 1;
							setWanTemperatureData();
						}else {
							Tools.showToast(instance, getString(R.string.bc307),Toast.LENGTH_SHORT);
						}
					}
	        	}
	        	isLongTouch = false;
	        	break;
	        case R.id.subbtn:
	        	if (!isLongTouch) {
					if (SET_STATION == 0) {
						if (setCurHJThermostat > thermostat_HJ_Min) {
							setCurHJThermostat = setCurHJThermostat - 1;
							setWanTemperatureData();
						}else {
							Tools.showToast(instance, getString(R.string.bc308),Toast.LENGTH_SHORT);
						}
					}else {
						if (setCurBHThermostat > thermostat_BH_Min) {
							setCurBHThermostat = setCurBHThermostat - 1;
							setWanTemperatureData();
						}else {
							Tools.showToast(instance, getString(R.string.bc308),Toast.LENGTH_SHORT);
						}
					}
	        	}
	        	isLongTouch = false;
	        	break;
	        // First sheet item opens the settings tool with the calibration value and expects a
	        // TYPE_SET_INFO result. Second item checks for newer firmware.
	        case R.id.uploaddevfile:
	        	new MyActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem(getString(R.string.bc304), MyActionSheetDialog.SheetItemColor.Blue,
						new MyActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(ShowThermostat88_15_20Activity.this, ThermostatSetTools.class);
								intent.putExtra("pyliang", ctData.temp_jiaozhun);
								intent.putExtra("devnum", devNum);
								intent.putExtra("devtype", devType);
								startActivityForResult(intent,TYPE_SET_INFO);
							}
						})
				.addSheetItem(getString(R.string.bc119), MyActionSheetDialog.SheetItemColor.Blue,
						new MyActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Compares the first space-separated token of the newest version
								// with the device's firmware date, both through
								// Tools.dataStrToInt. An upload is offered only when the newest is
								// strictly greater.
								if (!Tools.isNull(devInfo.uploadData) && !Tools.isNull(devInfo.devNewestVersion)) {
									int dataNew = Tools.dataStrToInt(devInfo.devNewestVersion.split(" ")[0]);
									if (dataNew > Tools.dataStrToInt(devInfo.uploadData)) {
										Tools.setProgressGone();
										new MyAlertDialog(instance)
										.builder()
										.setTitle(getString(R.string.bc296))
										.setMsg(getString(R.string.bc297))
										.setCancelable(false)
										.setNegativeButton(getString(R.string.bc44),new View.OnClickListener() {
													@Override
													public void onClick(View v) {
												
													}})
										.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Tools.setProgressVisible(instance,getString(R.string.bc123));
												String url = "http://203.0.113.10:8080/axis2/"
														+ devInfo.devModel + ".img";
												sendURL2DevAndWaitUpload(url);
											}}).show();
									}else {
										Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat88_15_20Activity.this);
									}
								}else {
									Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat88_15_20Activity.this);
								}
							}
						}).show();
	        	break;
	        // Sends the opposite of the last reported power state. The icon changes only when a
	        // reply carrying base data arrives.
	        case R.id.closebtn:
	        	if (openOrClose == 0) {
	        		setWancloseOrOpenDevice(1);
				}else {
					setWancloseOrOpenDevice(0);
				}
	        	break;
	        // Switching the edited setpoint redraws the arc and swaps the two button backgrounds.
	        // Tapping the one already selected does nothing.
	        case R.id.sethjthermostat:
	        	if (SET_STATION != 0) {
	        		SET_STATION = 0;
		    		setSeekArc(setCurHJThermostat,setCurBHThermostat);
	    			setHJBtn.setBackgroundResource(R.drawable.touchsetthermostat);
					setBHBtn.setBackgroundResource(R.drawable.unsetthermostat);
				}
	        	break;
	        case R.id.setbhthermostat:
	        	if (SET_STATION != 1) {
	        		SET_STATION = 1;
		    		setSeekArc(setCurHJThermostat,setCurBHThermostat);
					setHJBtn.setBackgroundResource(R.drawable.unsetthermostat);
					setBHBtn.setBackgroundResource(R.drawable.touchsetthermostat);
	        	}
	        	break;
	        // A mode is sent only when it differs from the last reported ctData.model.
	        case R.id.model001:
	        	if (ctData.model != 0) {
	        		setWanBaseDataAboutModel(0);
				}
	        	break;
	        case R.id.model002:
	        	if (ctData.model != 1) {
	        		setWanBaseDataAboutModel(1);
				}
	        	break;
	        case R.id.model003:
	        	if (ctData.model != 2) {
	        		setWanBaseDataAboutModel(2);
				}
	        	break;
	        // Sends 0 when the child lock is reported as 1, and 1 for any other value.
	        case R.id.childbtn:
	        	if (child == 1) {
					setWanBaseDataAboutChildKeyDevice(0);
				}else {
					setWanBaseDataAboutChildKeyDevice(1);
				}
	        	break;
        }
	}
	
	private int openOrClose = 0;
	private int child = 0;
	/**
	 * Plus/minus get both the click listener (single steps) and ButtonListener (hold). The arc is
	 * drawn with placeholder setpoints until base data arrives.
	 */
	private void initView() {
		model0 = (Button)findViewById(R.id.model001);
		model1 = (Button)findViewById(R.id.model002);
		model2 = (Button)findViewById(R.id.model003);
		model0.setOnClickListener(this);
		model1.setOnClickListener(this);
		model2.setOnClickListener(this);
		ButtonListener b = new ButtonListener();
	    addBtn = (ImageButton)findViewById(R.id.addbtn);
	    addBtn.setOnClickListener(this);
	    addBtn.setOnTouchListener(b);
		addBtn.setOnLongClickListener(b);
	    subBtn = (ImageButton)findViewById(R.id.subbtn);
	    subBtn.setOnClickListener(this);
	    subBtn.setOnTouchListener(b);
		subBtn.setOnLongClickListener(b);
	    findViewById(R.id.uploaddevfile).setOnClickListener(this);
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		childBtn = (ImageButton)findViewById(R.id.childbtn);
		childBtn.setOnClickListener(this);
		closeBtn = (ImageButton)findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(this);
		sdTextView = (TextView)findViewById(R.id.autotxt);
		hjWenduTextView = (TextView)findViewById(R.id.tempnum);
		
		mSeekArc = (SeekArc)findViewById(R.id.seekArc);
		setSeekArc(setCurHJThermostat,setCurBHThermostat);
		
		setHJBtn = (Button)findViewById(R.id.sethjthermostat);
		setHJBtn.setOnClickListener(this);
		setBHBtn = (Button)findViewById(R.id.setbhthermostat);
		setBHBtn.setOnClickListener(this);
		// Type 0 keeps the extra mode button hidden until setAllInfoData reports a mode.
		showModelTypeLayout(0);
	}
	
	/**
	 * Requests the firmware version with cmd 4; the reply comes back as TYPE_GET_XH.
	 */
	private void getDevVersionData4FWQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 4);
				sendData(jsonStr, TYPE_GET_XH);
			}
		}).start();
	}
	
	/**
	 * Publishes cmd 33 with 0 or 1; the reply comes back as TYPE_SET_OPEN_OR_CLOSE.
	 */
	private void setWancloseOrOpenDevice(final int data) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 33);
				jsonStr.setJsonInteger("value", data);
				MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_OPEN_OR_CLOSE);
				ClientDevTimeCount();
			}
		}).start();
	}
	/**
	 * Publishes cmd 35 with a full "baseinfo" hex string built from the last base data, with the
	 * child flag replaced by data.
	 */
	private void setWanBaseDataAboutChildKeyDevice(final int data) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 35);
				
				byte[] stateArr = Tools.getD2B(ctData.state2);
				// The lock flag goes into element 2 and the saved time flag into element 6. After
				// the shift below they sit in elements 1 and 5.
				stateArr[2] = (byte) data;
				stateArr[6] = (byte) devInfo.deviceData.getTimeArr()[2];
				// shift the state bits down by one and pack them back into a byte value
				for (int i = 1; i < stateArr.length; i++) {
					if (i != (stateArr.length-1)) {
						stateArr[i] = stateArr[i+1];
					}else {
						stateArr[i] = 0;
					}
				}
				// Packs element k with weight 2^k. With element 0 at 1 and element 1 at 1 and the
				// rest 0, num1 is 1 + 2 = 3.
				int num1 = 0;
				for (int k = 0; k < stateArr.length; k++) {
					num1 = (int) (num1 + Math.pow(2, k) * stateArr[k]);
				}
				// Adds 256 only when the low byte's top bit is set. For example 200 becomes
				// (byte)-56 + 256 = 200, while 300 becomes (byte)44, which is 44.
				if ((byte)num1 < 0) {
					num1 = (byte) num1 + 256;
				}
				ctData.state2 = num1;
				// Seven two-digit hex fields: timer hour, timer minute, state, mode, BH, HJ and
				// max protection temperature. The first six fields sit at the same offsets
				// setAllInfoData reads (0, 2, 4, 6, 8, 10).
				String str = getHexStr(ctData.TM_hour) + getHexStr(ctData.TM_minute) + getHexStr(ctData.state2) +
						getHexStr(ctData.model) ;
				str = str + getHexStr(setCurBHThermostat) + 
						getHexStr(setCurHJThermostat) + getHexStr(ctData.max_protection_temp);
				jsonStr.setJsonString("baseinfo", str);
				MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
				ClientDevTimeCount();
			}
		}).start();
	}
	/**
	 * Same cmd 35 packing as the child-lock call, without touching element 2, and with data in the
	 * mode field. Its reply reuses the child-lock request code.
	 */
	private void setWanBaseDataAboutModel(final int data) {
		Tools.setProgressVisible(this, getString(R.string.bc126));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 35);
				
				byte[] stateArr = Tools.getD2B(ctData.state2);
				stateArr[6] = (byte) devInfo.deviceData.getTimeArr()[2];
				// shift the state bits down by one and pack them back into a byte value
				for (int i = 1; i < stateArr.length; i++) {
					if (i != (stateArr.length-1)) {
						stateArr[i] = stateArr[i+1];
					}else {
						stateArr[i] = 0;
					}
				}
				int num1 = 0;
				for (int k = 0; k < stateArr.length; k++) {
					num1 = (int) (num1 + Math.pow(2, k) * stateArr[k]);
				}
				if ((byte)num1 < 0) {
					num1 = (byte) num1 + 256;
				}
				ctData.state2 = num1;
				String str = getHexStr(ctData.TM_hour) + getHexStr(ctData.TM_minute) + getHexStr(ctData.state2) +
						getHexStr(data) ;
				str = str + getHexStr(setCurBHThermostat) + 
						getHexStr(setCurHJThermostat) + getHexStr(ctData.max_protection_temp);
				jsonStr.setJsonString("baseinfo", str);
				MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
				ClientDevTimeCount();
			}
		}).start();
	}
	 /**
	  * Pads to two lowercase hex digits: 5 gives "05" and 26 gives "1a". Values of 256 or more, or
	  * negative values, give longer strings.
	  */
	 private String getHexStr(int num) {
	    	String str = Integer.toHexString(num);
	    	if (str.length() <= 1) {
				str = 0 + str;
			}
	    	return str;
	}
	 
	/**
	 * Cancels and drops the shared timer, so the next send can start a new one.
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
        if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
    }
	
	/**
	 * Called from worker threads. It publishes and starts the 6 s timeout if none is running.
	 */
	private void sendData(final JsonStrObj jsonStr,final int type) {
		 MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, type);
		 ClientDevTimeCount();
	}
	
	/**
	 * Requests base data with cmd 17; the reply comes back as TYPE_GET_BASE_DATA.
	 */
	private void getBaseData4FWQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 17);
				sendData(jsonStr, TYPE_GET_BASE_DATA);
			}
		}).start();
	}
	
	/**
	 * Decoded base-data values, filled by setAllInfoData from two-hex-digit fields of "baseinfo".
	 * state2 and model are also read back when cmd 35 is built.
	 */
	class CurThermostatData{
		public int state1;
		public int state2;
		public int TM_hour;//伪定时器时间
		public int TM_minute;//伪定时器时间
		public int model;
		public int year;
		public int month;
		public int date;
		public int week;//星期
		public int hour;
		public int mintue;
		public int second;
		public int protection_temp;//过热保护
		public int ambient_temp;//当前环境温度
		public int set_protection_temp;//当前设置保护温度
		public int set_ambient_temp;//当前设置的环境温度
		public int temp_jiaozhun;//温度校准
		public int max_protection_temp;//出厂最大保护温度
		public int air_humidity;//湿度
	}
	
	/**
	 * Dispatches on msg.what. Every reply case calls setTimeOver first, so a late timer tick finds
	 * the timer null and does nothing.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
		    JSONObject jsonObj = null;
			switch(msg.what){
				// Without a known firmware date the version is fetched first, and the TYPE_GET_XH
				// case then moves on to base data.
				case MyMQTT.SUBSCRIBE_SUCCESS:
					if (devInfo.uploadData == null) {
						getDevVersionData4FWQ();
					}else {
						getBaseData4FWQ();
					}
					break;
				// Keeps the server version's first token in FWQ_devVersionNew; a later successful
				// upload records it as the device's firmware date.
				case SoftCallback.GET_LAST_VERSION:
					Tools.myLog("==========="+msg.obj);
					String str = (String)msg.obj;
					if (!Tools.isNull(str)) {
						try {
							JSONObject jsonObj1 = new JSONObject(str);
							FWQ_devVersionNew = jsonObj1.getString("version").split(" ")[0];
							int FWQ_Data = Tools.dataStrToInt(FWQ_devVersionNew);
							final String url = jsonObj1.getString("download");
							if (FWQ_Data > Tools.dataStrToInt(devInfo.uploadData)) {
								Tools.setProgressGone();
								new MyAlertDialog(instance)
								.builder()
								.setTitle(getString(R.string.bc296))
								.setMsg(getString(R.string.bc297))
								.setCancelable(false)
								.setNegativeButton(getString(R.string.bc44),new View.OnClickListener() {
											@Override
											public void onClick(View v) {
										
											}})
								.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Tools.setProgressVisible(instance,getString(R.string.bc123));
										sendURL2DevAndWaitUpload(url);
									}
								}).show();
							}else {
								Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat88_15_20Activity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						Tools.setProgressGoneWithStr(getString(R.string.bc239), instance);
					}
					break;
				case MyServices.RESTART_SUBSCRIBE:
					Tools.showToast(getApplicationContext(), getString(R.string.bc300),Toast.LENGTH_SHORT);
					new Thread(new Runnable() {
						@Override
						public void run() {
							MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
						}
					}).start();
					break;
				// Timer tick. Only the first tick acts, because setTimeClose nulls the timer and
				// later queued ticks see null.
				case 1000:
					if (timer != null) {
						Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowThermostat88_15_20Activity.this);
						MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
						setTimeClose();
					}
					break;
				case MyMQTT.PUBLISH_ERROR:
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc128),ShowThermostat88_15_20Activity.this);
					break;
				case MyMQTT.SUBSCRIBE_ERROR:
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc127),ShowThermostat88_15_20Activity.this);
					break;
				// Unsolicited traffic. A reply containing {"cmd":88} shows a message. Otherwise,
				// text naming this device whose part after "---" is cmd 17 refreshes the screen.
				case MyMQTT.MSG_NOT_SEND:
					String jsonStr = (String)msg.obj;
					if (!Tools.isNull(jsonStr)) {
						if (jsonStr.indexOf("{\"cmd\":88}") != -1) {
							Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat88_15_20Activity.this);
						}else {
							try {
								if (jsonStr.indexOf(devInfo.devNum) != -1) {
									JSONObject jsonObj1 = new JSONObject(jsonStr.split("---")[1]);
									if (jsonObj1.getInt("cmd") == 17) {
										String baseinfoStr = jsonObj1.getString("baseinfo");
										setAllInfoData(baseinfoStr);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case TYPE_GET_XH:
					setTimeOver();
					String jsonStr1 = (String)msg.obj;
					if (Tools.isNull(jsonStr1)) {
						Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat88_15_20Activity.this);
						return;
					}
					if (jsonStr1.indexOf("clientDisconnected") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowThermostat88_15_20Activity.this);
					}else {
						try {
							JSONObject jsonObj1 = new JSONObject(jsonStr1.split("---")[1]);
							devInfo.uploadData = jsonObj1.getString("hardver").split(" ")[0];
							// The upload prompt appears at most once per device, through
							// isShowDevUpload, and only when a newest version other than "0" is
							// known. Every other path, and declining, continues with base data.
							if (!Tools.isNull(devInfo.devNewestVersion) && !devInfo.devNewestVersion.equals("0")) {
								int dataNew = Tools.dataStrToInt(devInfo.devNewestVersion.split(" ")[0]);
								if (!devInfo.isShowDevUpload) {
									devInfo.isShowDevUpload = true;
									if (dataNew > Tools.dataStrToInt(devInfo.uploadData)) {
										Tools.setProgressGone();
										new MyAlertDialog(instance)
										.builder()
										.setTitle(getString(R.string.bc296))
										.setMsg(getString(R.string.bc297))
										.setCancelable(false)
										.setNegativeButton(getString(R.string.bc44),new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														getBaseData4FWQ();
													}})
										.setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Tools.setProgressVisible(instance,getString(R.string.bc123));
												String url = "http://203.0.113.10:8080/axis2/"
														+ devInfo.devModel + ".img";
												sendURL2DevAndWaitUpload(url);
											}}).show();
									}else {
										getBaseData4FWQ();
									}
								}else {
									getBaseData4FWQ();
								}
							}else {
								getBaseData4FWQ();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Reply to cmd 18: "weekinfo" is turned into an int array by Tools.StrFL and
				// copied into the schedule, which then opens.
				case TYPE_GET_ZHOUCHENG:
					setTimeOver();
					String jsonStr2 = (String)msg.obj;
					if (Tools.isNull(jsonStr2)) {
						Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat88_15_20Activity.this);
						return;
					}
					if (jsonStr2.indexOf("clientDisconnected") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat88_15_20Activity.this);
						return;
					}
					try {
						JSONObject jsonObj1 = new JSONObject(jsonStr2.split("---")[1]);
						String arrStr = jsonObj1.getString("weekinfo");
						readWeekTimeSuccess(Tools.StrFL(arrStr));
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat88_15_20Activity.this);
					}
					break;
				// All three set commands share this path. The screen refreshes only if the reply
				// body is cmd 17 with base data.
				case TYPE_SET_OPEN_OR_CLOSE:
				case TYPE_SET_HJ_AND_BH_TEMPERATURE:
				case TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY:
					setTimeOver();
					String sendStr8 = (String)msg.obj;
					if (Tools.isNull(sendStr8)) {
						Tools.setProgressGoneWithStr(getString(R.string.bc131), ShowThermostat88_15_20Activity.this);
						return;
					}
					if (sendStr8.indexOf("clientDisconnected") != -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat88_15_20Activity.this);
						return;
					}
					commonSetInfo(jsonObj, sendStr8,getString(R.string.bc134));
					break;
				case TYPE_GET_BASE_DATA:
					setTimeOver();
					String sendStr = (String)msg.obj;
					if (Tools.isNull(sendStr)) {
						Tools.setProgressGoneWithStr(getString(R.string.bc107), ShowThermostat88_15_20Activity.this);
						return;
					}
					 try {
					     JSONObject jsonObj1 = new JSONObject(sendStr.split("---")[1]);
					       if (jsonObj1.getInt("cmd") == 17) {
					    	   String baseinfoStr = jsonObj1.getString("baseinfo");
					    	   setAllInfoData(baseinfoStr);
					    	   Tools.setProgressGoneWithStr(getString(R.string.bc135), ShowThermostat88_15_20Activity.this);
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				// A reply containing "clientDisconnected" is ignored and the 25 s timer keeps
				// running. Any other reply stops the timer and records the new firmware date.
				case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD:
					String jsonStr7 = (String)msg.obj;
					if (Tools.isNull(jsonStr7)) {
						setTimeOver();
						Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowThermostat88_15_20Activity.this);
						return;
					}
					if (jsonStr7.indexOf("clientDisconnected") == -1) {
						setTimeOver();
						devInfo.uploadData = FWQ_devVersionNew;
						commonSetInfo(jsonObj, jsonStr7,getString(R.string.bc133));
					}
					break;
		     }
	    }
	}
	
	/**
	 * Set by the GET_LAST_VERSION case. Upload success copies it into devInfo.uploadData.
	 */
	private String FWQ_devVersionNew = null;
	/**
	 * Takes the JSON after the first "---" in the reply. Only a cmd 17 body with "baseinfo"
	 * updates ctData and hides the progress with showText. The jsonObj argument is not read.
	 */
	private void commonSetInfo(JSONObject jsonObj,final String jsonStr,final String showText) {
		try {
		    JSONObject jsonObj1 = new JSONObject(jsonStr.split("---")[1]);
		    if (jsonObj1.getInt("cmd") == 17) {
		    	String baseinfoStr = jsonObj1.getString("baseinfo");
		    	setAllInfoData(baseinfoStr);
		    	Tools.setProgressGoneWithStr(showText, ShowThermostat88_15_20Activity.this);
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs at least 36 hex characters, since the last field is at offset 34. Each field is two
	 * hex digits, so "1e" at offset 8 makes set_protection_temp 30.
	 */
	private void setAllInfoData(String baseinfoStr) {
		ctData.TM_hour = getStrToInt(0, baseinfoStr);
		ctData.TM_minute = getStrToInt(2, baseinfoStr);
		ctData.state2 = getStrToInt(4, baseinfoStr);
		
		byte[] stateArr = Tools.getD2B(ctData.state2);
		// Power state is read from element 3 of the state array and the child lock from element 2.
		openOrClose = stateArr[3];
		if (openOrClose == 0) {
			closeBtn.setBackgroundResource(R.drawable.o_close);
		}else {
			closeBtn.setBackgroundResource(R.drawable.o_open);
		}
		child = stateArr[2];
		if (child == 0) {
			childBtn.setBackgroundResource(R.drawable.t_unchild);
		}else {
			childBtn.setBackgroundResource(R.drawable.t_child);
		}
    	ctData.model = getStrToInt(6, baseinfoStr);
		ctData.protection_temp = getStrToInt(12, baseinfoStr);
		ctData.ambient_temp = getStrToInt(14, baseinfoStr);
		ctData.year = getStrToInt(16, baseinfoStr);
		ctData.month = getStrToInt(18, baseinfoStr);
		ctData.date = getStrToInt(20, baseinfoStr);
		ctData.week = getStrToInt(22, baseinfoStr);
		ctData.hour = getStrToInt(24, baseinfoStr);
		ctData.mintue = getStrToInt(26, baseinfoStr);
		ctData.second = getStrToInt(28, baseinfoStr);
		ctData.max_protection_temp = getStrToInt(30, baseinfoStr);
		// The device's reported maximum becomes the BH upper bound for later plus/minus steps.
		thermostat_BH_Max = ctData.max_protection_temp;
		ctData.set_protection_temp = getStrToInt(8, baseinfoStr);
		// Device values replace any local edits, so both setpoints track the last reply.
		setCurBHThermostat = ctData.set_protection_temp;
		ctData.set_ambient_temp = getStrToInt(10, baseinfoStr);
		setCurHJThermostat = ctData.set_ambient_temp;
		Tools.myLog(ctData.protection_temp+"====thermostat_BH_Max====="+thermostat_BH_Max);
		ctData.air_humidity = getStrToInt(32, baseinfoStr);
		sdTextView.setText(getString(R.string.bc137)+ctData.air_humidity+"%");
		ctData.temp_jiaozhun = getStrToInt(34, baseinfoStr);
		
		// The temperature text shows the value at offset 12.
		hjwendu = ctData.protection_temp;
		hjWenduTextView.setText(hjwendu+"℃");
		showModelTypeLayout(ctData.model);
		
		// Redrawing the arc also resets the temp baseline to the freshly reported setpoint.
		setSeekArc(setCurHJThermostat,setCurBHThermostat);
	}
	
	/**
	 * Only RESULT_OK with TYPE_SET_INFO is used. Its "json" extra has the same "prefix---json"
	 * form as MQTT replies, and a cmd 17 body refreshes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	    switch(requestCode) 
	    {
		    case TYPE_SET_INFO:
		    	try {
		    		String jsonStr3 = data.getExtras().getString("json");
				    JSONObject jsonObj = new JSONObject(jsonStr3.split("---")[1]);
				    if (jsonObj.getInt("cmd") == 17) {
				    	String baseinfoStr = jsonObj.getString("baseinfo");
				    	setAllInfoData(baseinfoStr);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	break;
	    }
	}
	
	/**
	 * Stops the shared timer and resets MyMQTT.MSG_TYPE, but only while a timer exists.
	 */
	private void setTimeOver() {
		if (timer != null) {
			MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			setTimeClose();
		}
	}
	
	/**
	 * Finishes only when Tools.mSVProgressHUD is null; otherwise the back request does nothing.
	 */
	private void goBackActivity() {
		if (Tools.mSVProgressHUD == null){
			finish();
		}	
	}
	
	/**
	 * The first press of back or home goes through goBackActivity and is consumed; repeats and
	 * other keys fall through to the default.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			goBackActivity();
			return true;
		} else
			return super.onKeyDown(keyCoder, event);
	}
	
	/**
	 * Reads two hex characters at position. For example getStrToInt(2, "0a1e") parses "1e" and
	 * returns 30.
	 */
	private int getStrToInt(int position,String str) {
	    return Integer.parseInt(str.substring(position, position + 2), 16);
	}
	
	/**
	 * Runs on the Timer thread and posts code 1000 to myHandle, so the timeout is handled on the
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
}
