/*
 * Shows the devices of one room, picked by the "roomid" extra as an index into
 * GlobalData.roomInfoVec, in a swipe list whose rows are the room's roomDevNumVec device numbers
 * resolved through Tools.getDevByDevNum. Swiping a row offers delete and rename, both written
 * through MyDataBase and followed by a list refresh. Tapping a row opens a control screen chosen
 * by device type and model. The add button offers further devices and stores the room's numbers as
 * one comma-joined string. Row icons show on/off state parsed from each device's JSON status, and
 * other screens can refresh the list through the static msgHandler.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.datacenter.RoomInfo;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;
import com.zennora.acplug.ShowAcPlugActivity;
import com.zennora.acswitch.ShowAcSwitchActivity;
import com.zennora.ahu.ShowCenterACActivity;
import com.zennora.ledlight.ShowLedLightActivity;
import com.zennora.thermostat.ShowThermostat8808LActivity;
import com.zennora.thermostat.ShowThermostat8820LActivity;
import com.zennora.thermostat.ShowThermostat88_15_20Activity;
import com.zf.iosdialog.widget.AlertDialogDeviceListView;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDevsListViewActivity extends Activity implements OnClickListener{

	private MyRoomDevsListAdapter mAdapter;

	/**
	 * Index into GlobalData.roomInfoVec taken from the "roomid" extra; roomInfo is the entry found
	 * there and backs every row of the list.
	 */
	private int roomPosition = 0;
	private TextView titletxt = null;
	private RoomInfo roomInfo = null;
	private SwipeMenuListView listView = null;
	private ImageView roomBackImg = null;
	
	
	/**
	 * Request codes for the picture flow, matched in onActivityResult: an album pick leads to a
	 * crop, and the crop result leads to saveBmp.
	 */
	private static final int USE_PICTURE_ALBUM = 16;
	private static final int USE_PICTURE_CAMERA = 17;
	private static final int SAVE_PICTURE_CROP = 18;
	
	/**
	 * Request code for the device control screens started from a row tap.
	 */
	private final int USE_ROOM_SMART_DEVS = 2;
	private final int ADD_DEVICE = 100;
	
	private final int PZ = 100000;
	private final int XC = 100001;

	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.devicelistview);
		// The handler is static, so other screens can post DevList_NUM to refresh this list
		// while the activity is alive.
		msgHandler = new MyMsgHandler();
		// getExtras() returns null when the launching intent has no extras, which would throw
		// here, so callers must supply "roomid"; a room index outside roomInfoVec throws on the
		// next line.
		this.roomPosition = getIntent().getExtras().getInt("roomid");
		this.roomInfo = GlobalData.roomInfoVec.get(roomPosition);
		this.titletxt = (TextView)this.findViewById(R.id.titletxt);
		this.titletxt.setText(this.roomInfo.roomName);
		
		this.findViewById(R.id.adddefinitetime).setOnClickListener(this);
		this.findViewById(R.id.commbackbtn).setOnClickListener(this);
		this.findViewById(R.id.help_btn).setOnClickListener(this);
		this.roomBackImg = (ImageView)this.findViewById(R.id.roomback);
		// With no custom bitmap the default picture is set as the background; a custom bitmap is
		// set as the image content instead.
		if(roomInfo.roomBmp == null)
		{
			this.roomBackImg.setBackgroundResource(R.drawable.roomtemp);
		}else
		{
			this.roomBackImg.setImageBitmap(this.roomInfo.roomBmp);
		}
		this.listView = (SwipeMenuListView)this.findViewById(R.id.listView);
		this.mAdapter = new MyRoomDevsListAdapter(this);
		this.listView.setAdapter(this.mAdapter);
		this.mAdapter.notifyDataSetChanged();
		
		// Every row gets the same two swipe items, and the index passed to onMenuItemClick follows
		// the order they are added: 0 is the red delete item, 1 is the orange edit item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu1(menu);
			}
			
			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3A,
						0x30)));
				// 90dp is converted to pixels for the current screen, so at density 2.0 each item
				// is 180 px wide.
				item1.setWidth(dp2px(90));
				item1.setIcon(R.drawable.deletebtn);
				menu.addMenuItem(item1);
				SwipeMenuItem item3 = new SwipeMenuItem(
						getApplicationContext());
				item3.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x9D,
						0x00)));
				item3.setWidth(dp2px(90));
				item3.setIcon(R.drawable.editbtn);
				menu.addMenuItem(item3);
			}

		};
		// set creator
		this.listView.setMenuCreator(creator);
		this.listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					MyAlertDialog mDialog = new MyAlertDialog(RoomDevsListViewActivity.this)
					.builder()
					.setTitle(getString(R.string.bc181))
					.setMsg(getString(R.string.bc182))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					})
					.setPositiveButton(getString(R.string.bc43), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the room and the device number at the swiped row to the
							// database helper; the list is then rebuilt from roomDevNumVec.
							MyDataBase.getInstance(ConfigData.userName).updateMyRoomInfoRoomDevNumsStr2DB(roomInfo, roomInfo.roomDevNumVec.get(position));
							// Setting the adapter again, not only notifying it, makes the list
							// build every row from scratch after the change.
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					});
					mDialog.show();
					break;
				case 1:
					final MyAlertDialog myAlert = new MyAlertDialog(RoomDevsListViewActivity.this);
					myAlert.builder().setEditText()
					.setTitle(getString(R.string.bc184))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					})
					.setPositiveButton(getString(R.string.bc43), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Renames the device found by its number to the text typed in the
							// dialog.
							MyDataBase.getInstance(ConfigData.userName).updateMyDeviceInfo2DB(Tools.getDevByDevNum(roomInfo.roomDevNumVec.get(position)), myAlert.getEditTextStr());
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					}).show();
					// 编辑设备名称
					break;
				}
				// Returning false lets the swipe list close the open menu after the click.
				return false;
			}
		});

		this.listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Device screens open only when MainFragment.isClientFWQ is set; otherwise a toast
				// (bc260) is shown and nothing opens.
				if(MainFragment.isClientFWQ)
				{
					Intent intent = null;
					String tempDevNum = roomInfo.roomDevNumVec.get(position);
					DeviceInfo dInfo = Tools.getDevByDevNum(tempDevNum);
					// A number that names no device is shown as a blank row, which opens nothing.
					if (dInfo == null) {
						return;
					}
					Tools.myLog(dInfo.devNum + "=============" + dInfo.devType);
					// Devices that are not usable show toast bc259 instead of opening a screen.
					if(dInfo.isCanUse)
					{
						if (dInfo.devType.equals("centralair"))
						{
							intent = new Intent(RoomDevsListViewActivity.this,ShowCenterACActivity.class);
						} else if (dInfo.devType.equals("plugbase"))
						{
							intent = new Intent(RoomDevsListViewActivity.this,ShowAcPlugActivity.class);
						}
						else if (dInfo.devType.equals("leddrv"))
						{
							intent = new Intent(RoomDevsListViewActivity.this,ShowLedLightActivity.class);
						}
						else if (dInfo.devType.equals("heatctrl"))
						{
							// Thermostats are told apart by model: 8820L and 8808L have their own
							// screens, and any other model uses the generic thermostat screen.
							if(dInfo.devModel.equals("8820L"))
							{
								intent = new Intent(RoomDevsListViewActivity.this,ShowThermostat8820LActivity.class);
							}
							else if(dInfo.devModel.equals("8808L"))
							{
								intent = new Intent(RoomDevsListViewActivity.this,ShowThermostat8808LActivity.class);
							}else
							{
								intent = new Intent(RoomDevsListViewActivity.this,ShowThermostat88_15_20Activity.class);
							}
							
						}else if(dInfo.devType.equals("touchplug"))
						{
							intent = new Intent(RoomDevsListViewActivity.this,ShowAcSwitchActivity.class);
						}

						// A type that matches none of the branches leaves intent null, so the tap
						// does nothing.
						if(intent != null)
						{
							intent.putExtra("devnum", tempDevNum);
							startActivityForResult(intent,USE_ROOM_SMART_DEVS);
						}
					}else
					{
						Tools.showToast(RoomDevsListViewActivity.this, getString(R.string.bc259), Toast.LENGTH_SHORT);
					}
				}else
				{
					Tools.showToast(RoomDevsListViewActivity.this, getString(R.string.bc260), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void refreshGridView()
	{
		mAdapter.notifyDataSetChanged();
	}
	/**按返回键执行的事件*/
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first key-down is handled, not auto-repeats, and returning true consumes it, so
		// the back key never reaches the default handling.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			commBack();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	private void commBack()
	{
		// The screen closes only while no progress HUD is held in Tools.mSVProgressHUD; while one
		// exists, back presses are ignored.
		if(Tools.mSVProgressHUD == null)
		{
			setResult(RESULT_OK);finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.help_btn:
			break;
		case R.id.commbackbtn:
			commBack();
			break;
		case R.id.adddefinitetime:
			// Compares counts only: with 5 devices in GlobalData.devInfoVec and 5 numbers already
			// in the room, toast bc262 is shown and no dialog opens.
			if(GlobalData.devInfoVec.size() <= 0)
			{
				Tools.showToast(RoomDevsListViewActivity.this, getString(R.string.bc261), Toast.LENGTH_SHORT);
			}else if(GlobalData.devInfoVec.size() == this.roomInfo.roomDevNumVec.size())
			{
				Tools.showToast(RoomDevsListViewActivity.this, getString(R.string.bc262), Toast.LENGTH_SHORT);
			}else
			{
				final AlertDialogDeviceListView adList = new AlertDialogDeviceListView(this);
				// The dialog gets the room's current numbers so it can work out which devices to
				// offer.
				adList.builder(roomInfo.roomDevNumVec)
				.setCancelable(false)
				.setTitle(getString(R.string.bc263))
				.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
					@Override
					public void onClick(View v) {}
				})
				.setPositiveButton(getString(R.string.bc43), new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Selected numbers are appended in the order the dialog returns them, and
						// then the whole room list is saved.
						if(adList.getDevPositionVector().size() > 0)
						{
							for(int i = 0;i< adList.getDevPositionVector().size();i++)
							{
								roomInfo.roomDevNumVec.add(adList.getDevPositionVector().get(i));
							}
							Vector<String> vec = roomInfo.roomDevNumVec;
							String str = "";
							// Joins the numbers with trailing commas and then drops the last one,
							// so ["A","B"] builds "A,B," and "A,B" is saved under the room's key.
							for(int i = 0;i < vec.size();i++)
							{
								str += vec.get(i) + ",";
							}
							MyDataBase.getInstance(ConfigData.userName).updateMyRoomInfo2DB(roomInfo.marjorKey, str.substring(0, str.length() - 1));
							mAdapter.notifyDataSetChanged();
						}
					}
				}).show();
			}
			break;
		}
	}

	/**
	 * Bound to the activity through msgHandler; a DevList_NUM message redraws the rows from the
	 * latest device data.
	 */
	class MyMsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// device data changed, refresh the list
			case MainFragment.DevList_NUM:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Overwritten by each onCreate, so it points at the handler of the most recently created
	 * instance of this screen.
	 */
	public static Handler msgHandler = null;

	/**
	 * Builds rows lazily from roomInfo.roomDevNumVec, so any change to that vector shows up on the
	 * next notifyDataSetChanged.
	 */
	class MyRoomDevsListAdapter extends BaseAdapter
	{
		private Activity act = null;

		public MyRoomDevsListAdapter(Activity context)
		{
			this.act = context;
		}

		@Override
		public int getCount()
		{
			return roomInfo.roomDevNumVec.size();
		}

		@Override
		public DeviceInfo getItem(int position)
		{
			// Resolves the number on each call; a number with no matching device yields null,
			// which getView leaves unfilled.
			return Tools.getDevByDevNum(roomInfo.roomDevNumVec.get(position));
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 3;
		}

		/**
		 * All three types use the same layout; position % 3 only limits reuse, so position 4 (type
		 * 1) reuses only a view from positions 1, 7 and so on.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return position % 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DeviceInfo dev = getItem(position);
			if (convertView == null)
			{
				convertView = View.inflate(this.act.getApplicationContext(),R.layout.item_list_app, null);
			}
			
			if (dev != null)
			{
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				TextView timetxt = (TextView) convertView.findViewById(R.id.timetxt);
				ImageView imgView = (ImageView) convertView.findViewById(R.id.iv_icon);
				ToggleButton toggSwitch = (ToggleButton) convertView.findViewById(R.id.closewatch);
				// A device bitmap, when set, overrides every state icon. Without one, unusable
				// devices get the "_un_not" icons, usable devices without JSON status get the
				// "_un" icons, and otherwise the JSON decides on or off.
				if(dev.deviceBmp == null)
				{
					if(!dev.isCanUse)
					{
						if (dev.devType.equals("plugbase"))
						{
							imgView.setImageResource(R.drawable.img_plug_un_not);
						} else if (dev.devType.equals("heatctrl"))
						{
							imgView.setImageResource(R.drawable.img_temper_un_not);
						} else if (dev.devType.equals("centralair"))
						{
							imgView.setImageResource(R.drawable.img_accenter_un_not);
						} else if (dev.devType.equals("leddrv"))
						{
							imgView.setImageResource(R.drawable.img_light_un_not);
						}else if(dev.devType.equals("touchplug"))
						{
							imgView.setImageResource(R.drawable.img_switch_un_not);
						} else
						{
							imgView.setImageResource(R.drawable.devtemp);
						}
					}else
					{
						if(dev.JsonString == null)
						{
							if (dev.devType.equals("plugbase"))
							{
								imgView.setImageResource(R.drawable.img_plug_un);
							} else if (dev.devType.equals("heatctrl"))
							{
								imgView.setImageResource(R.drawable.img_temper_un);
							} else if (dev.devType.equals("centralair"))
							{
								imgView.setImageResource(R.drawable.img_accenter_un);
							} else if (dev.devType.equals("leddrv"))
							{
								imgView.setImageResource(R.drawable.img_light_un);
							}else if(dev.devType.equals("touchplug"))
							{
								imgView.setImageResource(R.drawable.img_switch_un);
							} else
							{
								imgView.setImageResource(R.drawable.devtemp);
							}
						}else
						{
							JSONObject jsonObj = null;
							// Any missing key throws JSONException, which is only logged and
							// leaves the icon as it was before this row was bound.
							try
							{
								jsonObj = new JSONObject(dev.JsonString);
								if (dev.devType.equals("plugbase"))
								{
									if(jsonObj.getInt("plug0") == 0)
									{
										imgView.setImageResource(R.drawable.img_plug_un);
									}else
									{
										imgView.setImageResource(R.drawable.img_plug);
									}
								} else 
								if (dev.devType.equals("heatctrl"))
								{
									int closeOrOpen = 0;
									// 8820L and 8808L report "power" directly; other models report
									// it inside a cmd 0x11 frame.
									if(dev.devModel.equals("8820L") || dev.devModel.equals("8808L"))
									{
										closeOrOpen =jsonObj.getInt("power");
									}else
									{
										int cmd = jsonObj.getInt("cmd");
										switch(cmd)
										{
										case 0x11:
											String baseinfoStr = jsonObj.getString("baseinfo");
											// Reads the two hex characters at offset 4 of baseinfo
											// and takes element 3 of the array that Tools.getD2B
											// returns for that value. For example, "0011A5…" gives
											// "A5", which is 165. Other cmd values leave
											// closeOrOpen at 0, the off icon.
											closeOrOpen = Tools.getD2B(getStrToInt(4,baseinfoStr))[3];
										break;
										}
									}
									
									
									if(closeOrOpen == 0)
									{
										// power 0 power 1
										imgView.setImageResource(R.drawable.img_temper_un);
									}else
									{
										imgView.setImageResource(R.drawable.img_temper);
									}
									
								} else if (dev.devType.equals("centralair"))
								{
									if(jsonObj.getInt("power") == 0)
									{
										imgView.setImageResource(R.drawable.img_accenter_un);
									}else
									{
										imgView.setImageResource(R.drawable.img_accenter);
									}
									
								} else if (dev.devType.equals("leddrv"))
								{
									// Only model 9998 is checked; other leddrv models keep
									// whatever icon the view already shows.
									if(dev.devModel.equals("9998"))
									{
										boolean isAllZero = true;
										// Reads chcount channels named value0, value1 and so on;
										// any nonzero channel shows the light as on.
										int[] dataArr = new int[jsonObj.getInt("chcount")];
										for(int i = 0;i< dataArr.length;i++)
										{
											dataArr[i] = jsonObj.getInt("value" + i);
										}
										for(int i = 0;i< dataArr.length;i++)
										{
											if(dataArr[i] != 0)
											{
												isAllZero = false;
											}
										}
										if(isAllZero) 
										{
											imgView.setImageResource(R.drawable.img_light_un);
										}else
										{
											imgView.setImageResource(R.drawable.img_light);
										}
									}
									
								} else if(dev.devType.equals("touchplug"))
								{
									// The last character of the model is the switch count, so a
									// model ending in "3" reads plug0 to plug2. A non-digit ending
									// throws NumberFormatException, which this catch does not
									// handle.
									int countSwitch = Integer.parseInt(dev.devModel.substring(dev.devModel.length() - 1));
									int[] dataArr = new int[countSwitch];
									for(int i = 0;i< dataArr.length;i++)
									{
										dataArr[i] = jsonObj.getInt("plug" + i);
									}
									
									boolean isAllZero = true;
									for(int i = 0;i< dataArr.length;i++)
									{
										if(dataArr[i] != 0)
										{
											isAllZero = false;
										}
									}
									if(isAllZero) 
									{
										imgView.setImageResource(R.drawable.img_switch_un);
									}else
									{
										imgView.setImageResource(R.drawable.img_switch);
									}
								}else
								{
									imgView.setImageResource(R.drawable.devtemp);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						
					}
				}else
				{
					imgView.setImageBitmap(dev.deviceBmp);
				}
				tv_name.setText(dev.devName);
				// The layout's time text and toggle are hidden for every device row.
				timetxt.setVisibility(View.GONE);
				toggSwitch.setVisibility(View.GONE);
				
			}
			return convertView;
		}
	}
	
	private int getStrToInt(int postion,String dataStr)
	{
		// Parses two hex characters starting at postion, so position 4 of "0011A5" gives "A5",
		// which is 165; a string shorter than postion + 2 throws.
		return Integer.parseInt(dataStr.substring(postion,postion + 2),16);
	}
	
	private int dp2px(int dp) {  
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  
	            dp, getResources().getDisplayMetrics());  
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks a crop activity for a 1:1 crop scaled to 150x150. With return-data true the bitmap
		// comes back in the result's "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SAVE_PICTURE_CROP);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap photo = extras.getParcelable("data");
			saveBmp(photo);
		}
	}
	
	private void saveBmp(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = null;
		try 
		{
			baos = new ByteArrayOutputStream();  
			// PNG is lossless, so the quality argument 0 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			// The list is redrawn only when compression and encoding finish without an exception.
			refreshGridView();
		}catch(Exception e) 
		{
			e.printStackTrace();
		}finally 
		{
			try
			{
				if(baos != null)
				{
					baos.close();
				}
					
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on. The album pick goes on to the crop, and the crop
		// result goes on to setPicToView; camera and device-screen results need no action here.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case USE_PICTURE_CAMERA:
				break;
			case USE_PICTURE_ALBUM:
				if (data != null)
				{
					this.startPhotoZoom(data.getData());
				}
				break;
			case SAVE_PICTURE_CROP:
				if (data != null)
				{
					this.setPicToView(data);
				}
				break;
			}
		}
	}
}
