/*
 * Lets the user switch one entry of each device's modelArr on or off and save the choice. The
 * caller passes that entry's index as "modeltype" and a name in "strarr", which is shown in the
 * title. onCreate copies each device's value at that index into tempVec, whose positions match
 * GlobalData.devInfoVec, and the list's toggles edit only tempVec. The help button writes tempVec
 * back into the devices, rebuilds their backStr, saves to the database and returns RESULT_OK. Back
 * instead asks for confirmation and finishes without saving.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Vector;

public class ModelActivity extends Activity implements View.OnClickListener{

	private SwipeMenuListView listView = null;
	private MyDeviceListAdapter mAdapter;
	/**
	 * Index into each device's modelArr; it must be within the bounds of every device's array.
	 */
	private int modelType = 0;

    /**
     * Working copy holding one value per device in devInfoVec order; 1 shows the toggle as on, and
     * any other value shows it as off.
     */
    private Vector<Integer> tempVec = new Vector<Integer>();
    private TextView titleTxtView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
		setContentView(R.layout.act_modelset_view);

		// The starting intent must carry extras; getInt returns 0 when "modeltype" is absent.
		modelType = getIntent().getExtras().getInt("modeltype");
		
		myDeviceListActivityViewInit();
		// Rows read tempVec by position, so it needs one entry for every device before the list
		// draws them.
		for(int i=0;i<GlobalData.devInfoVec.size();i++){
        	tempVec.add(GlobalData.devInfoVec.get(i).modelArr[modelType]);
        }
		titleTxtView = (TextView) findViewById(R.id.titletxt);
		// The title is the caller's name followed by a fixed string resource.
		titleTxtView.setText(getIntent().getExtras().getString("strarr")+getString(R.string.bc256));
		
	}
	
	private void myDeviceListActivityViewInit()
	{
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		mAdapter = new MyDeviceListAdapter(this);
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.help_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commbackbtn:
			commBack();
			break;
		case R.id.help_btn: 
			 // Assumes devInfoVec still holds the same devices in the same order as when tempVec
			 // was filled.
			 for(int i=0;i<tempVec.size();i++){
				 GlobalData.devInfoVec.get(i).modelArr[modelType] = tempVec.get(i);
				 String str  = "";
				 // backStr joins every modelArr value with a trailing comma, so values 1, 0, 1
				 // give "1,0,1,".
				 for(int j = 0;j<GlobalData.devInfoVec.get(i).modelArr.length;j++){
					 str  = str+GlobalData.devInfoVec.get(i).modelArr[j]+",";
				 }
				 GlobalData.devInfoVec.get(i).backStr = str;
			 }
			 // All devices are changed in memory first, then a single database update saves them.
			 MyDataBase.getInstance(ConfigData.userName).updateMyDeviceInfo2DB();
			 setResult(RESULT_OK);
			 finish();//关闭这个界面
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			commBack();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}

	private void commBack(){
		// While a progress overlay is showing, back does nothing. Otherwise the positive button
		// finishes without saving, and the negative listener does nothing.
		if (Tools.mSVProgressHUD == null) {
			
			 new MyAlertDialog(this).builder().setTitle(getString(R.string.bc257))
				.setMsg(getString(R.string.bc258))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						finish();
					}
				}).show();
		}
	}
	
	class MyDeviceListAdapter extends BaseAdapter
	{
		private Activity act = null;

		public MyDeviceListAdapter(Activity context)
		{
			act = context;
		}

		public int getCount()
		{
			return GlobalData.devInfoVec.size();
		}

		public DeviceInfo getItem(int position)
		{
			return GlobalData.devInfoVec.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are pooled under three view types by position % 3, but all of them use the same
		 * item layout, so getView only rebinds.
		 */
		public int getViewTypeCount(){
			return 3;
		}

		public int getItemViewType(int postion){
			return postion%3;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final DeviceInfo dev = getItem(position);

			if (convertView == null)
			{
				convertView = View.inflate(act.getApplicationContext(), R.layout.item_list_app, null);
			}

			if (dev != null)
			{
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				TextView timetxt = (TextView) convertView.findViewById(R.id.timetxt);
				// The row's arrow button and time text are hidden, leaving only the icon, name and
				// toggle.
				convertView.findViewById(R.id.jtbtn).setVisibility(View.GONE);
				ImageView imgView = (ImageView) convertView.findViewById(R.id.iv_icon);
				final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.closewatch);
				/**
				 * 开合
				 */
				// 复用的视图上仍挂着上一个位置的监听器，先移除以免改写其临时值
				togBtn.setOnCheckedChangeListener(null);
                // setChecked runs while no listener is attached, so showing the stored value does
                // not write back into tempVec.
                if(tempVec.get(position) == 1){
                	togBtn.setChecked(true);
                }else{
                	togBtn.setChecked(false);
                }
				  
				  
				  
				/***临时存值**/
				  
				  
				  
			     togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
				  @Override
				  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					  // position is captured at each bind, so every listener writes only to its
					  // own row's slot.
					  if(togBtn.isChecked()){
						  tempVec.set(position,1);
						  
					  }else{
						  tempVec.set(position,0);
					  }
							
				   }
			  });  
				/**
				 * 设备标识
				 */
				if(dev.deviceBmp == null){
					 if (dev.devType.equals("plugbase")) //插座 
						 imgView.setImageResource(R.drawable.img_plug);
					 else if(dev.devType.equals("heatctrl"))  //温控设备
						 imgView.setImageResource(R.drawable.img_temper);
					 else if(dev.devType.equals("centralair")) //中央空调
						 imgView.setImageResource(R.drawable.img_accenter);
					 else if(dev.devType.equals("leddrv"))  //灯
						 imgView.setImageResource(R.drawable.img_light);
					 else if(dev.devType.equals("touchplug")) //无线开关 
						 imgView.setImageResource(R.drawable.img_switch);
					 else
						 imgView.setImageResource(R.drawable.devtemp);
				}else{
					imgView.setImageBitmap(dev.deviceBmp);
				}
			    /**
			     * 设备名称
			     */
			    tv_name.setText(GlobalData.devInfoVec.get(position).devName);
			    timetxt.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

	class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

								

				default:
				break;
			}

		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
       super.onActivityResult(requestCode, resultCode, data);
	}
}
