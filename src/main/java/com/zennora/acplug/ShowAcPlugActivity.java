/*
 * Shows and controls one networked AC socket device, picked by the "devnum" extra, with one or two
 * switchable outlets plus current and power readouts. Requests go out as JSON over MQTT from
 * background threads. Replies come back through the static Handler on the UI thread, where
 * getData2SetView refreshes the cached state and the buttons. A single static Timer acts as a
 * reply timeout: each request starts it, and a reply or error stops it through setTimeOver. The
 * same screen also handles firmware-update prompts and loading the device's timing schedule before
 * opening DefiniteTimeActivity.
 */
package com.zennora.acplug;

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
import android.widget.ImageButton;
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

public class ShowAcPlugActivity extends Activity implements OnClickListener 
{
	/**
	 * Static so the MQTT layer and background threads can post replies here; it is created in
	 * onCreate on the main thread, so handleMessage runs on the UI thread.
	 */
	public static Handler myHandle = null;
	private static ShowAcPlugActivity instance = null;

	public static int Cur_Station = 0;
	/**
	 * Shared reply-timeout timer; null means no request is waiting, and the create-if-null checks
	 * mean a second request while one is pending does not restart the countdown.
	 */
	private static Timer timer = null;

	/**
	 * Looked up from the "devnum" extra in onCreate; its uploadData holds the firmware version
	 * last reported by the device as a decimal string.
	 */
	private DeviceInfo devInfo = null;

	private final int TYPE_SET_OPEN_OR_CLOSE = 10001;
	/**
	 * Message codes passed to publishDev as the reply type, so each reply arrives in MyHandler
	 * under the code of the request that caused it.
	 */
	private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;
	
	/*获取当前插座状态*/
	private final int TYPE_GET_ACSWITCH_TYPE = 10009;
	public static final int ERROR_STATION = 4000;
	
	/*
	"chcount"：插座数量
	"plug0"、"plug1"：插座开关状态，1：开，0：关
	"dl0"：插座电流
	"ws0"：插座功率
	"ver"：版本
	*/
	private String devNum = null;
	private String devModel = null;

	/**
	 * Last state reported by the device; arrays are sized in onCreate, 2 for model "10086" and 1
	 * otherwise, and indexed by outlet number.
	 */
	AcPlugData apData = new AcPlugData();
	class AcPlugData
	{
		public int chcount = 1;
		public int rssi = 0;
		public int[] plug = null;
		public int[] dl = null;
		public int[] ws = null;
	}
	private ImageButton plug0 = null;
	private ImageButton plug1 = null;
	private TextView dlInfo = null;
	private TextView glInfo = null;
	/**
	 * Displayed current in amps and power in watts, derived from the dl readings in
	 * getData2SetView.
	 */
	private float dl = 0.0f;
	private float gl = 0.0f;

	/*以下为定时部分*/
	private final int SET_TIME = 100;

	/**
	 * Posted by MyTask when no reply arrived in time.
	 */
	private final int TIME_OUT_TYPE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_showacplug);

		instance = this;
		myHandle = new MyHandler();
		// Assumes the starting Intent carries a "devnum" extra; the array sizes below must match
		// the outlet count that initView and getData2SetView expect for the model.
		devNum = this.getIntent().getExtras().getString("devnum");
		devInfo = Tools.getDevByDevNum(devNum);

		devModel = devInfo.devModel;

		if (devModel.equals("10086"))
		{
			apData.plug=new int[2];
			apData.dl=new int[2];
			apData.ws=new int[2];
		}
		else
		{
			apData.plug = new int[1];
			apData.dl=new int[1];
			apData.ws=new int[1];
		}
		this.initView();

		// The progress box stays up until the subscribe result or its status query reply dismisses
		// it, or until the timeout does.
		Tools.setProgressVisible(this, getString(R.string.bc108));	
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// Subscribing first makes SUBSCRIBE_SUCCESS come back to the handler, which then
				// sends the status query.
				MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
				ClientDevTimeCount();
			}
		}).start();
	}

	/**
	 * Starts the 6 s timeout used for subscribe, switch and status requests; a timer already
	 * running is left as it is.
	 */
	private void ClientDevTimeCount()
	{
		if(timer == null)
		{
			MyTask task = new MyTask();
			timer = new Timer(true);  
			// After the delay the task fires every 10 ms, but only the first TIME_OUT_TYPE finds
			// timer non-null, because handling it nulls the timer.
			timer.schedule(task, 6000, 10); //延时6000ms后执行，10ms执行一次 
		}
	}

	/**
	 * Same as ClientDevTimeCount but waits 30 s, leaving the device time to fetch and apply a
	 * firmware file.
	 */
	private void UploadDevTimeCount()
	{
		if(timer == null)
		{
			MyTask task = new MyTask();
			timer = new Timer(true);  
			timer.schedule(task, 30000, 10); //延时30s后执行，10ms执行一次 
		}
	}

	class MyTask extends TimerTask  
	{  
		public void run() 
		{  
			Message message = new Message();  
			message.what = TIME_OUT_TYPE;  
			myHandle.sendMessage(message);  
		} 
	}

	/**
	 * Two-outlet models show the plug9997 group with separate plug0 and plug1 buttons; other
	 * models reuse the single plug9999 button as plug0, so later code can always use plug0.
	 */
	private void initView() 
	{
		findViewById(R.id.uploaddevfile).setOnClickListener(this);
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.accountset).setOnClickListener(this);

		if (devModel.equals("10086"))
		{
			findViewById(R.id.plug9997).setVisibility(View.VISIBLE);
			plug0 = (ImageButton)findViewById(R.id.plug0);
			plug1 = (ImageButton)findViewById(R.id.plug1);
			plug0.setOnClickListener(this);
			plug1.setOnClickListener(this);
		}
		else
		{
			plug0 = (ImageButton)findViewById(R.id.plug9999);
			plug0.setVisibility(View.VISIBLE);
			plug0.setOnClickListener(this);
		}

		//电流、功率信息
		dlInfo = (TextView)findViewById(R.id.plugdl);
		dlInfo.setText(getString(R.string.bc293) + dl + "A");
		glInfo = (TextView)findViewById(R.id.pluggl);	
		glInfo.setText(getString(R.string.bc294) + gl + "W");
	}

	private String FWQ_devVersionNew = null;

	/**
	 * Sends command 2 with the file URL and starts the 30 s timeout; the reply is handled under
	 * TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD.
	 */
	private void sendURL2DevAndWaitUpload(final String url)
	{

		new Thread(new Runnable() 
		{
			public void run() 
			{
				JsonStrObj jsonStr = new JsonStrObj();			  
				jsonStr.setJsonInteger("cmd", 2);
				jsonStr.setJsonString("url", url);

				MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
				UploadDevTimeCount();
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		// While the device is marked unusable, only the back button works and every other click
		// just shows a toast.
		if(devInfo.isCanUse == false)
		{  
			switch (v.getId())
			{
			case R.id.commbackbtn:
				goBackActivity();
				break;
			default:
				Tools.showToast(instance, getString(R.string.bc295), Toast.LENGTH_LONG);
				break;
			}
		}
		else
		{
			switch (v.getId())
			{
			case R.id.commbackbtn:
				goBackActivity();
				break;
			case R.id.uploaddevfile:
				new MyActionSheetDialog(ShowAcPlugActivity.this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem(getString(R.string.bc119), SheetItemColor.Blue,
						new OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which) 
					{
						// Both versions must be known before comparing; they are parsed as plain
						// integers, so for example "12" against "9" means an update is offered.
						if (Tools.isNull(devInfo.uploadData) == false && Tools.isNull(devInfo.devNewestVersion) == false)
						{
							if(Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData))
							{
								Tools.setProgressGone();
								new MyAlertDialog(ShowAcPlugActivity.instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297))
								.setCancelable(false).setNegativeButton(getString(R.string.bc44), new OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{ 
									}
								})
								.setPositiveButton(getString(R.string.bc43), new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Tools.setProgressVisible(instance, getString(R.string.bc123));
										String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
										sendURL2DevAndWaitUpload(url);
									}
								}).show();
							}
							else
							{
								Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcPlugActivity.this);
							}
						}
						else
						{
							Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcPlugActivity.this);
						}
					}
				}).show();
				break;
			// Each toggle sends the opposite of the last reported state, for example 0 leads to a
			// request with flag 1; the cached state changes only when the device's reply is
			// applied.
			case R.id.plug9999:
				Tools.myLog(apData.plug[0]+"======R.id.plug9999=======");

				if (apData.plug[0]==0)
				{
					setWanToolsSwitchData(1, "plug0", TYPE_SET_OPEN_OR_CLOSE);
				}
				else
				{
					setWanToolsSwitchData(0, "plug0", TYPE_SET_OPEN_OR_CLOSE);
				}
				break;
			case R.id.plug0:
				Tools.myLog(apData.plug[0]+"======R.id.plug9997=======");

				if (apData.plug[0]==0)
				{
					setWanToolsSwitchData(1, "plug0", TYPE_SET_OPEN_OR_CLOSE);
				}
				else
				{
					setWanToolsSwitchData(0,"plug0",TYPE_SET_OPEN_OR_CLOSE);
				}
				break;
			case R.id.plug1:
				// Index 1 exists only for two-outlet models, which are the only ones that show
				// this button.
				if (apData.plug[1]==0)
				{
					setWanToolsSwitchData(1,"plug1",TYPE_SET_OPEN_OR_CLOSE);
				}
				else
				{
					setWanToolsSwitchData(0,"plug1",TYPE_SET_OPEN_OR_CLOSE);
				}
				break;
			// Loads the timing schedule on a background thread; the result comes back as
			// GET_DEFINITE_TIME.
			case R.id.accountset:
				Tools.setProgressVisible(this, getString(R.string.bc299));
				new Thread(new Runnable() 
				{
					public void run() 
					{
						DataManager.getInstance().getDefiniteTimeByDev4Web(devInfo.devNum, myHandle, new SoftCallback());
					}
				}).start();
				break;
			default:
				break;
			}
		}
	}

	/* 
	 *1打开  0关闭
	 * */
	private void setWanToolsSwitchData(final int flag,final String plugNum,final int type)
	{
		// Builds {"cmd":1, plugNum: flag}, for example {"cmd":1,"plug1":0} to switch the second
		// outlet off, and sends it with the given reply type and a 6 s timeout.
		Tools.setProgressVisible(this, getString(R.string.bc126));		 
		new Thread(new Runnable() 
		{
			public void run() 
			{
				JsonStrObj jsonStr = new JsonStrObj();			  
				jsonStr.setJsonInteger("cmd", 1);

				jsonStr.setJsonInteger(plugNum, flag);

				Tools.myLog(apData.plug[0]+"======R.id.plug9997=======" + jsonStr.getJsonStr());

				MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, type);
				ClientDevTimeCount();
			}
		}).start();
	}

	/**
	 * Reports zero items, so a list using this adapter shows no rows.
	 */
	class MyRoomGridAdapterNew extends BaseAdapter 
	{
		@Override
		public int getCount()
		{
			return 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getLayoutInflater().inflate(R.layout.pluggriditem, null);
		}
	}

	/**
	 * Static because the timer is static; cancel stops later runs and purge drops the cancelled
	 * task from the timer's queue.
	 */
	private static void setTimeClose()
	{
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The timer is static and outlives the activity, so it is stopped here so it cannot post
		// timeouts after the screen is gone.
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/************************************************************************
	 * 
	 * 函数功能:发送数据
	 *
	 ***********************************************************************/
	private void sendData(final JsonStrObj jsonStr, final int type) 
	{
		// Called from a background thread; the reply arrives in MyHandler under the given type.
		MyMQTT.getInstance().publishDev(devInfo.devType, devNum, jsonStr.getJsonStr(), myHandle, type);
		ClientDevTimeCount();
	}

	/**
	 * Every reply case clears the timeout first where it applies, then checks for an empty payload
	 * and for "clientDisconnected" before parsing JSON from the text after "---".
	 */
	class MyHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg)
		{
			String jsonStr = null;
			Tools.myLog("=====msg.whatmsg.whatmsg.what======" + msg.what);

			switch (msg.what)
			{
			// Once subscribed, command 0 asks the device for its current state, which is answered
			// as TYPE_GET_ACSWITCH_TYPE.
			case MyMQTT.SUBSCRIBE_SUCCESS:
				Tools.myLog("<<<<====订阅成功====>>>>");
				new Thread(new Runnable() 
				{
					public void run()
					{	
						/*使用查询设备当前状态*/
						JsonStrObj jsonStr = new JsonStrObj();			  
						jsonStr.setJsonInteger("cmd", 0);
						sendData(jsonStr, TYPE_GET_ACSWITCH_TYPE);
					}
				}).start();
				break;
			case TYPE_SET_OPEN_OR_CLOSE:
				setTimeOver();
				jsonStr = (String)msg.obj;
				if (Tools.isNull(jsonStr))
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc131), ShowAcPlugActivity.this);
					return;
				}
				if (jsonStr.indexOf("clientDisconnected") != -1)
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcPlugActivity.this);					
					return;
				}
				try 
				{
					// The payload carries a prefix and the device JSON separated by "---"; index 1
					// is the JSON part.
					JSONObject jb = new JSONObject(jsonStr.split("---")[1]);
					getData2SetView(jb);
					Tools.setProgressGoneWithStr(instance.getString(R.string.bc134), ShowAcPlugActivity.this);

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case TYPE_GET_ACSWITCH_TYPE:
				setTimeOver();
				jsonStr = (String)msg.obj;
				if (Tools.isNull(jsonStr))
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowAcPlugActivity.this);
					return;
				}
				if (jsonStr.indexOf("clientDisconnected") != -1)
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcPlugActivity.this);
					return;
				}
				try 
				{
					JSONObject jb = new JSONObject(jsonStr.split("---")[1]);
					getData2SetView(jb);
					Tools.setProgressGoneWithStr(instance.getString(R.string.bc135), ShowAcPlugActivity.this);
					// Only the first status reply may offer an update, after uploadData has just
					// been refreshed from "ver".
					showFirstUploadTips();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD:
				jsonStr = (String)msg.obj;
				Tools.myLog("=======TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD========" + jsonStr);
				if(Tools.isNull(jsonStr))
				{
					setTimeOver();
					Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowAcPlugActivity.this);
					return;
				}
				try 
				{
					JSONObject jb = new JSONObject(jsonStr.split("---")[1]);
					// A reply with cmd 2 is treated as the echo of our own request and leaves the
					// 30 s timer running; only a status reply with "ver" ends the wait and records
					// the new firmware version.
					if (jsonStr.indexOf("clientDisconnected") != -1)
					{
						break;
					}
					else if(jb.getInt("cmd") == 2)
					{
						break;
					}
					else
					{
						setTimeOver();
						devInfo.uploadData = String.valueOf(jb.getInt("ver"));
						Tools.setProgressGoneWithStr(getString(R.string.bc301), ShowAcPlugActivity.this);
					}
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case MyMQTT.SUBSCRIBE_ERROR:
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc127), ShowAcPlugActivity.this);
				break;
			case MyMQTT.PUBLISH_ERROR:
				setTimeOver();
				Tools.setProgressGoneWithStr(getString(R.string.bc128), ShowAcPlugActivity.this);
				break;
			// Unsolicited messages: a {"cmd":88} payload shows the disconnected message, and other
			// payloads update the view only if they mention this device's number.
			case MyMQTT.MSG_NOT_SEND:
				jsonStr = (String)msg.obj;
				if (Tools.isNull(jsonStr))
				{
					return;
				}
				if (jsonStr.indexOf("{\"cmd\":88}") != -1)
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowAcPlugActivity.this);
					return;
				}
				try 
				{
					if (jsonStr.indexOf(devInfo.devNum) != -1)
					{
						JSONObject jb = new JSONObject(jsonStr.split("---")[1]);	
						getData2SetView(jb);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case SoftCallback.GET_LAST_VERSION:
			{
				Tools.myLog("===========" + msg.obj);
				String jsonStr1 = (String)msg.obj;
				if (Tools.isNull(jsonStr1))
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc239), instance);

					return;
				}
				try 
				{
					JSONObject jb = new JSONObject(jsonStr1);
					FWQ_devVersionNew = jb.getString("version");
					int FWQ_Data = Integer.parseInt(FWQ_devVersionNew);
					final String url = jb.getString("download");
					// The server version and the device's reported version are compared as
					// integers, and the download URL from the server reply is what the device is
					// told to fetch.
					if(FWQ_Data > Integer.parseInt(devInfo.uploadData))
					{
						Tools.setProgressGone();
						new MyAlertDialog(ShowAcPlugActivity.instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297))
						.setCancelable(false).setNegativeButton(getString(R.string.bc44), new OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
							}
						})
						.setPositiveButton(getString(R.string.bc43), new OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								Tools.setProgressVisible(instance, getString(R.string.bc123));
								sendURL2DevAndWaitUpload(url);
							}
						}).show();
					}
					else
					{
						Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowAcPlugActivity.this);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			break;
				
			case SoftCallback.GET_DEFINITE_TIME:
				jsonStr = (String)msg.obj;
				if (Tools.isNull(jsonStr))
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowAcPlugActivity.this);
					return;
				}
				// "-1" from the server opens the schedule screen without rebuilding the list, so
				// the entries already held in defTimeDataVec are kept.
				if(jsonStr.equals("-1"))
				{
					changeDefiniteTimeActivity();
					return;
				}
				try 
				{
					JSONArray jsArr = new JSONArray(jsonStr);
					// The list is cleared before refilling, so it ends up holding exactly the
					// server's entries in order.
					devInfo.defTimeDataVec.removeAllElements();
					for(int i=0; i<jsArr.length() ; i++)
					{
						JSONObject jb = jsArr.getJSONObject(i);
						DefiniteTimeData data = new DefiniteTimeData();
						data.id = jb.getInt("id");
						data.devNum = devInfo.devNum;
						data.dsh = jb.getInt("dsh");
						data.dsm = jb.getInt("dsm");
						// An empty dsweek is stored as null rather than as an empty string.
						if(!Tools.isNull(jb.getString("dsweek")))
						{
							data.dsweek = jb.getString("dsweek");	
						}
						else
						{
							data.dsweek = null;
						}
						data.dskg = jb.getInt("dskg");
						Tools.myLog("================>>>>>" + data.dsweek);
						data.enable = jb.getInt("enable");
						devInfo.defTimeDataVec.add(data);
					}
					changeDefiniteTimeActivity();
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;	
			// Ignored if a reply already stopped the timer; otherwise it reports the timeout,
			// resets MSG_TYPE and stops the timer.
			case TIME_OUT_TYPE:
				if(timer != null)
				{
					Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowAcPlugActivity.this);
					MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
					setTimeClose();
				}
				break;

			// Resubscribes after the service signals it, with no timeout, so a status query
			// follows only through SUBSCRIBE_SUCCESS.
			case MyServices.RESTART_SUBSCRIBE:
				Tools.showToast(getApplicationContext(), getString(R.string.bc300), Toast.LENGTH_SHORT);
				new Thread(new Runnable() 
				{
					public void run() 
					{
						MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * SET_TIME is the request code; onActivityResult does nothing with the result beyond the
	 * superclass call.
	 */
	private void changeDefiniteTimeActivity()
	{
		//进入定时列表界面
		Tools.setProgressGone();
		Intent intent = new Intent(ShowAcPlugActivity.this, DefiniteTimeActivity.class);
		intent.putExtra("devnum", devNum);
		startActivityForResult(intent, SET_TIME);
	}
	/**
	 * Every field is read with getInt, so a missing key throws JSONException and skips everything
	 * after it, including the view update; "ver" is read first.
	 */
	private void getData2SetView(JSONObject jb)
	{
		try
		{
			devInfo.uploadData = String.valueOf(jb.getInt("ver"));	

			apData.chcount = jb.getInt("chcount");

			if (devModel.equals("10086"))
			{
				// If the device reports fewer channels than the model's array holds, for example
				// chcount 1 on a two-outlet model, both buttons take the "plug0" value.
				if (apData.chcount<apData.plug.length)
				{
					for (int i=0;i<apData.plug.length;i++)
					{
						apData.plug[i]=jb.getInt("plug0");
					}
				}
				else
				{
					for (int i=0;i<apData.plug.length;i++)
					{
						apData.plug[i]=jb.getInt("plug"+i);
					}
				}
				apData.dl[0]=jb.getInt("dl0");
				apData.ws[0]=jb.getInt("ws0");

				if (apData.plug[0]==0)
				{
					plug0.setBackgroundResource(R.drawable.plug_offing);
				}
				else
				{
					plug0.setBackgroundResource(R.drawable.plug_oning);
				}

				if (apData.plug[1]==0)
				{
					plug1.setBackgroundResource(R.drawable.plug_offing);
				}
				else
				{
					plug1.setBackgroundResource(R.drawable.plug_oning);
				}

				// Current is the sum of dl values divided by 220, and power is 1.38 times that
				// sum; for example dl0 = 440 with dl[1] at 0 gives 2.0 A and about 607.2 W.
				dl=(apData.dl[0]+apData.dl[1])/220f;

				gl=1.38f*(apData.dl[0]+apData.dl[1]);

				dlInfo.setText(getString(R.string.bc293) + dl + "A");
				glInfo.setText(getString(R.string.bc294) + gl + "W");
			}
			else
			{
				Tools.myLog("==============1111");

				apData.plug[0]=jb.getInt("plug0");
				apData.dl[0]=jb.getInt("dl0");
				apData.ws[0]=jb.getInt("ws0");

				if (apData.plug[0]==0)
				{
					plug0.setBackgroundResource(R.drawable.plug_offing);
				}
				else
				{
					plug0.setBackgroundResource(R.drawable.plug_oning);
				}

				// Single outlet: dl0 = 110 gives 0.5 A and about 151.8 W.
				dl=apData.dl[0]/220f;

				gl=1.38f*apData.dl[0];

				dlInfo.setText(getString(R.string.bc293) + dl + "A");
				glInfo.setText(getString(R.string.bc294) + gl + "W");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shown at most once per DeviceInfo, since isShowDevUpload is set before the comparison even
	 * when no update is offered.
	 */
	private void showFirstUploadTips()
	{
		if (Tools.isNull(devInfo.devNewestVersion) == false && devInfo.isShowDevUpload == false)
		{
			devInfo.isShowDevUpload = true;
			if(Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData))
			{
				Tools.setProgressGone();
				new MyAlertDialog(ShowAcPlugActivity.instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297))
				.setCancelable(false).setNegativeButton(getString(R.string.bc44), new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{ 
					}
				})
				.setPositiveButton(getString(R.string.bc43), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Tools.setProgressVisible(instance, getString(R.string.bc123));
						String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
						sendURL2DevAndWaitUpload(url);
					}
				}).show();
			}
		}
	}	
	/**
	 * Used by reply handlers to end the wait; resetting MSG_TYPE happens only when a timer was
	 * actually running.
	 */
	private void setTimeOver()
	{
		if(timer != null)
		{
			MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			setTimeClose();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 进度框显示时不返回 */
	private void goBackActivity()
	{
		// Back is refused while a progress box is showing, so a pending request cannot be
		// abandoned mid-reply.
		if(Tools.mSVProgressHUD == null)
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) 
	{
		// Back and Home presses are consumed here, and only the first press of a repeat triggers
		// goBackActivity.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0)
		{
			goBackActivity();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
}
