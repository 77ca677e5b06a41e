/*
 * Shows a table of usage hours, energy and cost fetched from a server for one of three periods:
 * days, weeks of the current month, or months of the current year. It covers either all devices
 * together or one chosen device. A segmented control picks the period and a drop-down picks the
 * device; both call getDeviceWorkTimesData, which clears earlier replies and starts getFWQData on
 * a background thread. Each reply comes back to MyHandler, which in all-devices mode requests the
 * next device in turn, then calls getDataOver. initDataList turns the collected replies into
 * comma-joined rows for FavAdapter and a total-hours line. The fields deviceDataType, getDataType,
 * countGetData and dataJsonVec carry this state between those calls.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.spinermenu.AbstractSpinerAdapter;
import com.rallerel.longer.spinermenu.AbstractSpinerAdapter.IOnItemSelectListener;
import com.rallerel.longer.spinermenu.CustemObject;
import com.rallerel.longer.spinermenu.CustemSpinerAdapter;
import com.rallerel.longer.spinermenu.SpinerPopWindow;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.SegmentedRadioGroup;
import com.rallerel.tools.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDataFromFWQActivity extends Activity implements OnClickListener,

OnCheckedChangeListener,IOnItemSelectListener{
	
	private SegmentedRadioGroup  segmentText;
	private Handler myHandler;
	
	/**
	 * Table rows, one per entry of the server's returnedValue array, each as
	 * label,hours,energy,cost joined by commas; rebuilt on every initDataList call.
	 */
	private String[] textStr = null;
	
	/**
	 * Power used only by the month and year views; there energy is hours times this value with no
	 * division by 1000, so 2 hours give 6.
	 */
	private final int GL = 3;  //默认功率
	
	/**
	 * Unit price for the month and year views, also written as both price values for each device
	 * in onCreate; 6 energy units cost 3.0.
	 */
	private final float DJ = (float)0.5;  //默认单价
	
	private ListView listView = null;
	
	private FavAdapter adapter = null;
	
	private TextView tv_value = null;
	
	
	private AbstractSpinerAdapter mAdapter;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Entry 0 is the all-devices label and entry k is device k-1, so a picked position maps
	 * straight onto getDataType.
	 */
	private List<CustemObject> nameList = new ArrayList<CustemObject>(); //显示设备列表
	
	/**
	 * The same Vector object as GlobalData.devInfoVec, so both names see the same contents.
	 */
	private Vector<DeviceInfo> myDeWInfo = null;
	
	private TextView hourTextView = null;
	
	/**
	 * Index of the next device in the all-devices fetch chain; getDataOver puts it back to 0.
	 */
	private int countGetData = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		// 应用运行时，保持屏幕高亮，不锁屏    
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		
		setContentView(R.layout.act_batteryleft);	
		
		myHandler = new MyHandler();
		
		
		myDeWInfo = GlobalData.devInfoVec;
		
		segmentText = (SegmentedRadioGroup)findViewById(R.id.segment_text);
		segmentText.setOnCheckedChangeListener(this);
	
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.dlset).setOnClickListener(this);
		tv_value = (TextView)findViewById(R.id.tv_value);
		tv_value.setOnClickListener(this);
		
		hourTextView = (TextView)findViewById(R.id.middletools);
		
		// One slot more than there are devices, so index 0 can hold the all-devices label.
		String[] name = new String[myDeWInfo.size() + 1];
		for(int i = 0; i < name.length; i++){
			if(i == 0){
				name[i] = getString(R.string.bc97);
			}else{
				name[i] = myDeWInfo.get(i - 1).devName;
			}
		}
		
		for (int i = 0; i < name.length; i++) {
			CustemObject object = new CustemObject();
			object.data = name[i];
			nameList.add(object);
		}
		
		mAdapter = new CustemSpinerAdapter(this);
		mAdapter.refreshData(nameList, 0);
		
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		
		MyDataBase.getInstance(ConfigData.userName).getMyDeviceDLTJInfo2DB();
		
		// Stores one record per device in the user's database, with the fixed value "3000", the
		// default price twice, the text "obj" and the device's position.
		for(int i = 0; i < GlobalData.devInfoVec.size(); i++){
			DeviceInfo dwi = GlobalData.devInfoVec.get(i);
			MyDataBase.getInstance(ConfigData.userName).addMyDeviceDLTJInfo2DB(dwi.devName, dwi.devNum, 
					"3000", DJ + "", DJ + "", "obj", i);
		}
		
		Tools.myLog("======len======" + GlobalData.ddInfoVec.size());
		
		// With no devices no fetch starts and a notice is shown instead.
		if(myDeWInfo.size() > 0){
			getDeviceWorkTimesData();
		}else{
			Tools.showToast(this, getString(R.string.bc325), Toast.LENGTH_SHORT);
		}
	}
	
	//多少天闰年
	private int getDayInLeapYear(int year){
		// Gives February's length: 29 when the year divides by 400, or by 4 but not by 100;
		// otherwise 28.
		int dayInLeapYear = 28;
		if((year % 400 == 0) || ((year % 100 != 0) && (year % 4 == 0))){
			dayInLeapYear = 29;
		}
		
		return dayInLeapYear;
	}
	
	//多少天大小月
	private final int[] monthD = { 1, 3, 5, 7, 8, 10, 12 }; //大月
	private final int[] monthX = { 4, 6, 9, 11};      //小月
	private int getDayInMonth(int month){
		// Gives 31 or 30 from the two tables above and 0 for February or any number outside 1 to
		// 12, so callers must handle February on their own.
		int dayInMonth = 0;
		for(int i = 0; i < monthD.length; i++){
			if(month == monthD[i]){
				dayInMonth = 31;
				break;
			}
		}
		if(dayInMonth == 0){
			for(int i = 0; i < monthX.length; i++){
				if(month == monthX[i]){
					dayInMonth = 30;
					break;
				}
			}
		}
		return dayInMonth;
	}
	
	//时间加多少天
	@SuppressWarnings("deprecation")
	private String getDateStrNew(int id){
		// Builds a month/day label for this week's Monday plus id days: today's day of month minus
		// getDayID's offset plus id. On a Wednesday the 10th with id 0 that is 10 - 2 + 0 = 8.
		Date d=new Date();
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd-E");
		String str = sDateFormat.format(d);
		
		String[] strArr = str.split("-");
		
		Tools.myLog(strArr[3]);
		return Integer.parseInt(strArr[1]) + getString(R.string.bc91)  
				+ (Integer.parseInt(strArr[2]) + id - getDayID(strArr[3])) + getString(R.string.bc98);
	}
	
	private int getDayID(String dayStr){
		int dayId = 0;
		
		// Turns today's Calendar weekday, Sunday 1 to Saturday 7, into an offset from Monday:
		// Monday 0 through Sunday 6.
		String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));  
		if("1".equals(mWay)){     
		        dayId = 6;  
		}else if("2".equals(mWay)){  
			dayId = 0;  
		}else if("3".equals(mWay)){  
			dayId = 1;  
		}else if("4".equals(mWay)){  
			dayId = 2;  
		}else if("5".equals(mWay)){  
			dayId = 3;  
		}else if("6".equals(mWay)){  
			dayId = 4;  
		}else if("7".equals(mWay)){  
			dayId = 5;  
		} 
		
		return dayId;
	}
	
	
	//判断星期几（星期一为1，星期天为7）
	private int getWeekDay(String yearMonthDay){
		int weekDay = 0;
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		
		// If the text fails to parse, the Calendar keeps the current time, so the result is
		// today's weekday.
		try {
			c.setTime(sDateFormat.parse(yearMonthDay));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Converts Calendar's Sunday-first numbering to Monday 1 through Sunday 7; a Saturday (7)
		// gives 6.
		switch(c.get(Calendar.DAY_OF_WEEK)){
		case 1:  //Sunday
			weekDay = 7;
			break;
		case 2:
			weekDay = 1;
			break;
		case 3:
			weekDay = 2;
			break;
		case 4:
			weekDay = 3;
			break;
		case 5:
			weekDay = 4;
			break;
		case 6:
			weekDay = 5;
			break;
		case 7:
			weekDay = 6;
			break;
		default:
			weekDay = 1;
			break;
		}
		return weekDay;
	}
	
	/**
	 * initDataList sets this before each monthDayStr call, and monthDayStr reads it to choose how
	 * the range ends.
	 */
	private boolean isLast = false;
	/**
	 * Server replies in the order they arrived; in all-devices mode index j holds device j's data.
	 */
	private Vector<JSONObject> dataJsonVec = new Vector<JSONObject>();

	//计算耗电量
	private float getQ(int minute,int gl){
		// Energy is power divided by 1000 times hours: 90 minutes at 2000 gives 1.5 × 2.0 = 3.0.
		float h = (float)minute/(float)60.0;
		float q =((float)gl/(float)1000.0) * h;
		return q;
	}
	//表格初始化
	private int deviceDataType = 0;
	/**
	 * deviceDataType is the period chosen on the segmented control, 0, 1 or 2; getFWQData sends it
	 * to the server as one more.
	 */
	@SuppressWarnings("deprecation")
	private void initDataList() {
		DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数  
	    Date d=new Date();
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(d);
		
		float zHour = 0.0f;    //总小时数
		
		int size = dataJsonVec.size();
		
		try {
			// The row count comes from the first reply, and every other reply is read at the same
			// indexes, so each must have at least this many rows.
			int len = dataJsonVec.get(0).getJSONArray("returnedValue").length();   //后台传过来的数组数量
			textStr = new String[len];
			switch(deviceDataType){
			case 0:
				for(int i = 0; i < len; i++){
					float hour = 0.0f;
					float Q = 0.0f;
					float money = 0.0f;
					// All-devices mode sums minutes over the replies and prices each device's
					// share with the GL and DF held in GlobalData.ddInfoVec at the same index.
					if(getDataType == 0){
						for(int j = 0; j < size; j++){
							JSONArray jsonArr = dataJsonVec.get(j).getJSONArray("returnedValue");
							hour += (float)jsonArr.getJSONObject(i).getInt("minutes");
							Tools.myLog("==========" + jsonArr.getJSONObject(i).getInt("minutes"));
							float devQ = getQ(jsonArr.getJSONObject(i).getInt("minutes"), GlobalData.ddInfoVec.get(j).GL);
							Q += devQ;
							money += GlobalData.ddInfoVec.get(j).DF * devQ;
						}
						hour = hour / (float)60.0;
						zHour += hour;
						
						textStr[i] = dataJsonVec.get(0).getJSONArray("returnedValue").getJSONObject(i).getString("weekday") 
								+ "," + df.format(hour) + "," + df.format(Q) + "," + df.format(money);
					}else{
						// Single-device mode reads only reply 0: 120 minutes at GL 1500 give 2.0 h
						// and 3.0 energy, and with DF 0.5 a cost of 1.5.
						hour = (hour + dataJsonVec.get(0).getJSONArray("returnedValue").getJSONObject(i).getInt("minutes")) / (float)60;
						Q = hour * (GlobalData.ddInfoVec.get(getDataType - 1).GL / 1000.0f);
						money = Q * GlobalData.ddInfoVec.get(getDataType - 1).DF;
						
						zHour += hour;
						
						textStr[i] = dataJsonVec.get(0).getJSONArray("returnedValue").getJSONObject(i).getString("weekday") 
								+ "," + df.format(hour) + "," + df.format(Q) + "," + df.format(money);
					}
				}
				break;
			case 1:   //以月显示：按星期显示
				// Rows are the weeks of the current month, counted from its first day.
				date = date.substring(0, date.length() - 2) + "01";
				int month = Integer.parseInt(date.split("-")[1]);   //current month
				int year = Integer.parseInt(date.split("-")[0]);   //current year
				
				// Weekday of the 1st, from Monday 1 to Sunday 7.
				int weekDay = getWeekDay(date);
				
				String save = date;
				for(int i = 0; i < len; i++){
					float hour = 0.0f;
					for(int j = 0; j < size; j++){
						JSONArray jsonArr = dataJsonVec.get(j).getJSONArray("returnedValue");
						hour += (float)jsonArr.getJSONObject(i).getInt("minutes");
					}
					hour = hour / (float)60;
					float Q = hour * GL;
					float money = Q * DJ;
					String dateStr = null;
					zHour += hour;
					
					// The first week runs from the 1st through the first Sunday, 8 - weekDay days,
					// and save becomes the next Monday, day 9 - weekDay. That day is at most 8, so
					// one leading zero suffices. If the 1st is a Wednesday the label is 1~5 and
					// save is day 06.
					if(i == 0){
						isLast = false;
						 dateStr = monthDayStr(save, 8 - weekDay);
						 save = date.substring(0, date.length() - 2) + "0" + (8 - weekDay + 1) + "";
					}else if(i == len - 1){   //last data
						isLast = true;
						int dayNum = 1;
						
						if(month == 2){
							dayNum = getDayInLeapYear(year);   
						}else{
							dayNum = getDayInMonth(month);    
						}
						
						dateStr = monthDayStr(save, dayNum);
					}else{
						isLast = false;
						// Middle rows span 7 days; num is the following Monday, so a month
						// starting on Wednesday gives 6~12 for i = 1 and num = 6 + 7 = 13.
						dateStr = monthDayStr(save, 7);
						int num = (8 - weekDay + 1) + (i * 7); 
						if(num < 10){
							save = date.substring(0, date.length() - 2) + "0" + num;
						}else{
							save = date.substring(0, date.length() - 2) + num;
						}
						
						
						
					}
					String dataStr = dateStr + "," + df.format(hour) + "," + df.format(Q) + "," + df.format(money);
					textStr[i] = dataStr;
				}
				break;
			case 2:   //以年显示：其它按后台存的数据显示
				// Rows are the months of the current year; row i is labelled month i + 1.
				date = date.substring(0, date.length() - 2);
				int y = Integer.parseInt(date.split("-")[0]);   //current year
				
				for(int i = 0; i < len; i++){
					float hour = 0.0f;
					for(int j = 0; j < size; j++){
						JSONArray jsonArr = dataJsonVec.get(j).getJSONArray("returnedValue");
						hour += (float)jsonArr.getJSONObject(i).getInt("minutes");
					}
					hour = hour / (float)60;
					float Q = hour * GL;
					float money = Q * DJ;
					
					zHour += hour;
					
					String dateStr = y + getString(R.string.bc92) + (i + 1) + getString(R.string.bc91);
					String dataStr = dateStr + "," + df.format(hour) + "," + df.format(Q) + "," + df.format(money);
					textStr[i] = dataStr;
				}
				break;
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply short of rows leaves the list and total as they were.
			return;
		}
		
        if (textStr != null && textStr.length > 0) {
        	// The list and adapter are built on the first successful call; later calls only swap
        	// in the new rows.
        	if(listView == null){
        		listView = (ListView) findViewById(R.id.listview);
	    		adapter = new FavAdapter(ShowDataFromFWQActivity.this, textStr);
	            listView.setAdapter(adapter);
       		}else{
       			adapter.updateListView(textStr);
       		}
            adapter.notifyDataSetChanged();
        }
        
        // Shows the sum of hours over all rows.
        hourTextView.setText(getString(R.string.bc106) + df.format(zHour) + "h");
        
	}
	
	//表格适配器
	class FavAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * Each string is one row in the form label,hours,energy,cost.
         */
        private String[] data = null;
        

        class ViewHolder {
            Button delete;
            TextView tvTitle;
            EditText num0;
          
        }

        public FavAdapter(Context _context, String[] str) {
            mContext = _context;
            data = str;
          
        }

        public void updateListView(String[] str) {
            data = str;
            notifyDataSetChanged();
        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int postion) {
            return data[postion];
        }

        public long getItemId(int id) {
            return id;
        }

        public View getView(int position, View contentview, ViewGroup parent) {
            // Inflates a new row view on each call and fills it from the matching row string.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_show_kwh, null);
            TextView text0 = (TextView)v.findViewById(R.id.text0);
            TextView text1 = (TextView)v.findViewById(R.id.text1);
            TextView text2 = (TextView)v.findViewById(R.id.text2);
            TextView text3 = (TextView)v.findViewById(R.id.text3);
            Resources res = getResources();
            
            // Even rows get one background and odd rows the other, so the rows alternate.
            if(position % 2 == 0){
            	text0.setBackgroundDrawable(res.getDrawable(R.drawable.textbackbai));
            	text1.setBackgroundDrawable(res.getDrawable(R.drawable.textbackbai));
            	text2.setBackgroundDrawable(res.getDrawable(R.drawable.textbackbai));
            	text3.setBackgroundDrawable(res.getDrawable(R.drawable.textbackbai));
            }else{
            	text0.setBackgroundDrawable(res.getDrawable(R.drawable.textbackhui));
            	text1.setBackgroundDrawable(res.getDrawable(R.drawable.textbackhui));
            	text2.setBackgroundDrawable(res.getDrawable(R.drawable.textbackhui));
            	text3.setBackgroundDrawable(res.getDrawable(R.drawable.textbackhui));
            }

            String str0 = data[position];

            // Labels must hold no commas, since the four columns come from splitting the row on
            // them.
            String[] strArr = str0.split(",");
            
            text0.setText(strArr[0]);
            text1.setText(strArr[1]);
            text2.setText(strArr[2]);
            text3.setText(strArr[3]);
            
            return v;
        }
        

	}
	
	//以月显示：按星期显示
	private String monthDayStr(String str , int dayNum){
		// str is yyyy-MM-dd. When isLast is set, the range ends at dayNum itself; otherwise it
		// ends at start + dayNum - 1. So day 6 with 7 days gives 6~12, while a last row from day
		// 27 with dayNum 30 gives 27~30.
		String[] strArr = str.split("-");
		
		return isLast 
			? Integer.parseInt(strArr[1]) + getString(R.string.bc91) + Integer.parseInt(strArr[2]) + getString(R.string.bc98) + "~" +  dayNum + getString(R.string.bc98): 
				Integer.parseInt(strArr[1]) + getString(R.string.bc91) + Integer.parseInt(strArr[2]) + getString(R.string.bc98) + "~" 
														 + (Integer.parseInt(strArr[2]) + dayNum - 1) + getString(R.string.bc98);
		
	}
	
	//接收服务器返回的使用数据
	@SuppressWarnings("unchecked")
	class MyHandler extends Handler {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			// The reply arrives as a JSON string; an empty reply or a parse error stops the chain
			// without calling getDataOver and shows that no data came.
			case SoftCallback.GET_DEVICE_USE_TIME:	
				// In all-devices mode each reply sends the request for the next device, so only
				// one request is out at a time and the replies keep device order.
				String returnedStr = (String)msg.obj;
				if(Tools.isNull(returnedStr)){
					Tools.setProgressGoneWithStr(getString(R.string.bc107), ShowDataFromFWQActivity.this);
					return;
				}
				try {
					JSONObject returnedObj = new JSONObject(returnedStr);
					dataJsonVec.add(returnedObj);
					if(getDataType == 0){
						countGetData++;
						if(countGetData < myDeWInfo.size()){
							getFWQData(myDeWInfo.get(countGetData).devNum, deviceDataType);
						}else{
							getDataOver();
						}
					}else{
						getDataOver();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.setProgressGoneWithStr(getString(R.string.bc107), ShowDataFromFWQActivity.this);
				}
				break;

			}
		}

	}
	
	//获取完数据
	private void getDataOver(){
		// Resetting the counter lets the next all-devices fetch start again from device 0.
		countGetData = 0;
		Tools.setProgressGone();
		initDataList();
	}
	
	//从服务器中获取使用情况
	private void getFWQData(final String macStr, final int dataType) {
		// The network call runs off the main thread; myHandler is passed along so the reply can
		// come back to it.
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
				
			   Date d=new Date();
			   String date = sDateFormat.format(d);  //当前日期  date  
			   
				   // The period goes out as deviceDataType + 1, that is 1, 2 or 3, along with
				   // today's date.
				   DataManager.getInstance().getTimeByDev4Web(macStr, 
						   String.valueOf(dataType + 1), date, myHandler, new SoftCallback());
			
	   }}).start();;

	}
	
	//获取设备的服务器数据
	private int getDataType = 0;
	/**
	 * Shows progress, clears earlier replies and starts a fetch. With getDataType 0 it begins the
	 * chain at device 0; with getDataType k it asks only for device k-1.
	 */
	private void getDeviceWorkTimesData(){
		Tools.setProgressVisible(this, getString(R.string.bc108));
		if(getDataType == 0){    //all device data
			if(countGetData < myDeWInfo.size()){
				dataJsonVec.removeAllElements();   //清空vec
				countGetData = 0;
				getFWQData(myDeWInfo.get(countGetData).devNum, deviceDataType);
			}
		}else{
			if(countGetData < myDeWInfo.size()){
				dataJsonVec.removeAllElements();   //清空vec
				getFWQData(myDeWInfo.get(getDataType - 1).devNum, deviceDataType);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each of the three segments sets the period to 0, 1 or 2 and fetches again for the
		// current device choice.
		if(group == segmentText){
			 if(checkedId == R.id.button_one){
				 deviceDataType = 0;
				 getDeviceWorkTimesData();
			 }else if(checkedId == R.id.button_two){
				 deviceDataType = 1;
				 getDeviceWorkTimesData();
			 }else if(checkedId == R.id.button_three){
				 deviceDataType = 2;
				 getDeviceWorkTimesData();
			 }
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.commbackbtn:
				changeActivity();
				break;
			case R.id.dlset:
				
				// Opens a dialog built by ShowSetDeviceDLActivity; its cancel button does nothing.
				new ShowSetDeviceDLActivity(this)
				.builder()
				.setCancelable(false)
				.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setPositiveButton(getString(R.string.bc43), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Recomputes from the replies already fetched, without a new request; with
						// none fetched yet there is nothing to recompute.
						if (!dataJsonVec.isEmpty()) {
							initDataList();
						}
					}
				}).show();
				break;
			case R.id.tv_value: {
				showSpinWindow();
				break;
			}
				
		}

	}
	
	private void setHero(int pos) {
		// Position 0 selects all devices and position k selects device k-1; picking the current
		// entry again only updates the label.
		if (pos >= 0 && pos <= nameList.size()) {
			CustemObject value = nameList.get(pos);
			tv_value.setText(value.toString());
			
			if(pos != getDataType){
				getDataType = pos;   //change the device
				getDeviceWorkTimesData();
			}
			
		}
	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// The drop-down is made as wide as the label it hangs from.
		mSpinerPopWindow.setWidth(tv_value.getWidth());
		mSpinerPopWindow.showAsDropDown(tv_value);
	}
	@Override
	public void onItemClick(int pos) {
		setHero(pos);
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		switch (keyCoder) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			// Only the first event of a key press acts and is consumed; repeats go to the default
			// handling.
			if (event.getRepeatCount() == 0) {
				changeActivity();
				return true;
			}
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	private void changeActivity() {
		// The screen closes only while Tools.mSVProgressHUD is null; otherwise the press is
		// consumed and the screen stays open.
		if(Tools.mSVProgressHUD == null){
			finish();
		}
	}
}
