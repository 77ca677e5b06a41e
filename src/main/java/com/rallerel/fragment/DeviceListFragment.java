/*
 * Shows the shared device list GlobalData.devInfoVec as a swipeable list, picks each row's icon
 * from the device's type, availability and last JSON status string, and opens a per-type control
 * screen when a row is tapped. Swiping a row offers delete, which sends an unbind request on a
 * worker thread whose reply comes back to myHandler, and rename, which writes to the database and
 * redraws. The add button opens room or device screens, and their results come back through
 * onActivityResult, which adds or re-enables devices and refreshes the list. myHandler takes
 * worker replies and per-device status strings, while the static msgHandler lets other classes ask
 * for a redraw; both use listView and mAdapter, so onCreateView must have run first.
 */
package com.rallerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.common.uiview.AddDeviceListViewActivity;
import com.common.uiview.AddRoomActivity;
import com.common.uiview.MainFragment;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.MyServices;
import com.rallerel.tools.Tools;
import com.rallerel.tools.MyMQTT;
import com.zennora.acplug.ShowAcPlugActivity;
import com.zennora.acswitch.ShowAcSwitchActivity;
import com.zennora.ahu.ShowCenterACActivity;
import com.zennora.ledlight.ShowLedLightActivity;
import com.zennora.thermostat.ShowThermostat8808LActivity;
import com.zennora.thermostat.ShowThermostat8820LActivity;
import com.zennora.thermostat.ShowThermostat88_15_20Activity;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set only by getInstance, created on the first call and never cleared here, so every later
	 * call returns the same fragment object.
	 */
	public static DeviceListFragment instance = null;
	public static Handler msgHandler;
	
	private View view = null;
	private Handler myHandler;
	private SwipeMenuListView listView = null;
	private MyDeviceListAdapter mAdapter;
	
	public static DeviceListFragment getInstance() {
		if (instance == null) {
			instance = new DeviceListFragment();
		}
		return instance;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it is not attached to container here; the
		// framework attaches the returned view.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.act_devicelistview_main, null);
		// The no-argument Handler binds to the looper of the thread running onCreateView, so the
		// unbind worker thread and the database callbacks can post results that run on that
		// thread.
		myHandler = new MyHandler();
		// Static so other classes can post DevList_NUM to redraw rows; it is replaced each time the
		// view is created.
		msgHandler = new MyMsgHandler();
		myDeviceListActivityViewInit();
		return view;
	}
	
	
	
	/**
	 * Wires the add button, the adapter, the two swipe actions and the row tap handler; it must
	 * run after view is inflated because every lookup goes through view.
	 */
	private void myDeviceListActivityViewInit(){
		view.findViewById(R.id.devicelayoutadd).setOnClickListener(this);
		listView = (SwipeMenuListView) view.findViewById(R.id.listView);
		
		mAdapter = new MyDeviceListAdapter(getActivity());
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				createMenu1(menu);
			}
			
			
			// The order of addMenuItem calls fixes the index seen in onMenuItemClick: the red
			// delete item is index 0 and the orange edit item is index 1.
			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
                item1.setBackground(new ColorDrawable(Color.rgb(255, 58, 48)));
                // 90 dp is turned into pixels for the current screen, e.g. 180 px at density 2.0.
                item1.setWidth(dp2px(90));
                item1.setIcon(R.drawable.deletebtn);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(getActivity());
                item2.setBackground(new ColorDrawable(Color.rgb(255, 157, 0)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.drawable.editbtn);
                menu.addMenuItem(item2);
           
			}
			
		};
		
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					//删除
					mAdapter.notifyDataSetChanged();
					// The negative button does nothing, and only the positive button starts the
					// unbind request.
					new MyAlertDialog(getActivity()).builder().setTitle(getActivity().getString(R.string.bc181)).setMsg(getActivity().getString(R.string.bc182)).setCancelable(false).
		    		setNegativeButton(getActivity().getString(R.string.bc44), new View.OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				
		    			}
		    		}).setPositiveButton(getActivity().getString(R.string.bc43), new View.OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				// The progress indicator stays up until MyHandler handles the
		    				// UNBINDING_DEVICE_NUMBER reply and hides it with a result message.
		    				Tools.setProgressVisible(getActivity(), getString(R.string.bc267));
		    				
		    				new Thread(new Runnable() {
								
								@Override
								public void run() {
									// Runs off the UI thread. The row position captured at swipe
									// time is passed with the request, and MyHandler later deletes
									// the row whose index arrives in msg.arg1.
									DataManager.getInstance().UnBindingDevIDWithUser4Web(String.valueOf(ConfigData.USERID), GlobalData.devInfoVec.get(position).devNum, 
											GlobalData.devInfoVec.get(position).devType, myHandler, new SoftCallback(), position);
								}
							}).start();
		    				
		    			}
		    		}).show();
					break;
				case 1:
					//编辑
					final MyAlertDialog myAlert = new MyAlertDialog(getActivity());
					myAlert.builder().setEditText().setTitle(getString(R.string.bc184)).setCancelable(false).
		    		setNegativeButton(getActivity().getString(R.string.bc44), new View.OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				
		    			}
		    		}).setPositiveButton(getActivity().getString(R.string.bc43), new View.OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				// The new name from the dialog's text field is written for the device
		    				// at the swiped position, then listRefresh redraws the rows from
		    				// GlobalData.
		    				MyDataBase.getInstance(ConfigData.userName).updateMyDeviceInfo2DB(GlobalData.devInfoVec.get(position), myAlert.getEditTextStr());
		    				listRefresh();
		    			}
		    		}).show();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Rows open only while MainFragment.isClientFWQ is true; otherwise a bc260 toast
				// is shown, and a device with isCanUse false gets a bc259 toast.
				if(MainFragment.isClientFWQ){
				DeviceInfo dInfo = GlobalData.devInfoVec.get(position);
				if(dInfo.isCanUse){
					Intent intent = null;
					// The screen is chosen by devType, and for heatctrl also by devModel: 8820L
					// and 8808L have their own screens and any other model uses the shared
					// thermostat screen. An unknown devType leaves intent null, so the tap does
					// nothing.
					if (dInfo.devType.equals("centralair")) {
						intent = new Intent(getActivity(),ShowCenterACActivity.class);
					}else if(dInfo.devType.equals("plugbase")){
						intent = new Intent(getActivity(),ShowAcPlugActivity.class);
					}else if (dInfo.devType.equals("leddrv")) {
						intent = new Intent(getActivity(),ShowLedLightActivity.class);
					}else if (dInfo.devType.equals("heatctrl")) {
						if(dInfo.devModel.equals("8820L")){
							intent = new Intent(getActivity(),ShowThermostat8820LActivity.class);
						}else if(dInfo.devModel.equals("8808L")){
							intent = new Intent(getActivity(),ShowThermostat8808LActivity.class);
						}else{
							intent = new Intent(getActivity(),ShowThermostat88_15_20Activity.class);
						}
					}else if (dInfo.devType.equals("touchplug")) {
						intent = new Intent(getActivity(),ShowAcSwitchActivity.class);
					}
					if(intent!=null){
						// The chosen screen receives the device number under the key "devnum".
						intent.putExtra("devnum", dInfo.devNum);
						// USE_SMART_DEVS makes onActivityResult refresh the list on return;
						// ADD_DEVICES adds a device and ADD_ROOMS a room.
						startActivityForResult(intent, MainFragment.USE_SMART_DEVS);
					}
				}else{
					Tools.showToast(getActivity(), getString(R.string.bc259), Toast.LENGTH_SHORT);
				}
				}else{
					Tools.showToast(getActivity(), getString(R.string.bc260), Toast.LENGTH_SHORT);
				}
			}
		});
		
		
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicelayoutadd:
			// The action sheet cannot be dismissed by touching outside; the first item adds a room
			// and the second adds a device.
			new MyActionSheetDialog(getActivity()).builder().setCancelable(false).setCanceledOnTouchOutside(false).
			addSheetItem(getString(R.string.bc268), MyActionSheetDialog.SheetItemColor.Blue, 
					new MyActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(getActivity(),AddRoomActivity.class);
							startActivityForResult(intent, MainFragment.ADD_ROOMS);
						}
			}).addSheetItem(getString(R.string.bc0), MyActionSheetDialog.SheetItemColor.Blue,
					new MyActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Adding a device is allowed only when Tools.getCurrentNetType returns
							// 1; any other value shows a bc269 toast and opens nothing.
							if (Tools.getCurrentNetType(getActivity())==1) {
								Intent intent = new Intent(getActivity(),AddDeviceListViewActivity.class);
								startActivityForResult(intent, MainFragment.ADD_DEVICES);
							}else {
								Tools.showToast(getActivity(),getString(R.string.bc269),Toast.LENGTH_SHORT);
							}
						}
			}).show();
			break;

		default:
			break;
		}
		
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled add or control screen changes
		// nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MainFragment.ADD_DEVICES:
				// On ADD_DEVICES the result Intent must carry extras; typeID and position select
				// the model entry in GlobalData.devsTypeInfoVec used below.
				int position = data.getExtras().getInt("position");
				int typeID = data.getExtras().getInt("typeID");
				String devType = data.getExtras().getString("DevKind");
				String devNum = data.getExtras().getString("DevNum");
				String devModel = data.getExtras().getString("DevType");
				boolean isRepeat = false;
				DeviceInfo dev = null;
				// A linear search by devNum decides whether the returned device is already in the
				// shared list, and dev keeps the first match.
				if (GlobalData.devInfoVec.size() > 0) {
					for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
						if (GlobalData.devInfoVec.get(i).devNum.equals(devNum)) {
							isRepeat = true;
							dev = GlobalData.devInfoVec.get(i);
							break;
						}
					}
				}else {
					isRepeat = false;
				}
				
				if (!isRepeat) {
					// A new device is stored with its devNum also used as its name and with the
					// model's definiteTimeType. myHandler receives the completion, and its default
					// case then refreshes and publishes for the last list entry.
					MyDataBase.getInstance(ConfigData.userName).addMyDeviceInfo2DB(new SoftCallback(), devNum, devType, devNum, devModel, null, "1,0,1,0,0", myHandler,
							GlobalData.devsTypeInfoVec.get(typeID).devModListVec.get(position).definiteTimeType);
				}else {
					// A device already in the list only gets its definiteTimeType updated. If it
					// is usable a bc170 toast is shown; otherwise it is marked usable, redrawn and
					// a bc270 toast is shown.
					dev.definiteTimeType = GlobalData.devsTypeInfoVec.get(typeID).devModListVec.get(position).definiteTimeType;
					
					if (dev.isCanUse) {
						Tools.showToast(this.getActivity(), this.getActivity().getString(R.string.bc170), Toast.LENGTH_SHORT);
					}else {
						dev.isCanUse = true;
						mAdapter.notifyDataSetChanged();
						Tools.showToast(this.getActivity(), this.getString(R.string.bc270), Toast.LENGTH_SHORT);
					}
				}
				break;
			// These three request codes fall through to the same refresh.
			case MainFragment.USE_SMART_DEVS:
			case MainFragment.USE_ROOM_SMART_DEVS:
			case MainFragment.ADD_ROOMS:
				listRefresh();
				break;

			default:
				break;
			}
		}
	}
	
	
	//屏幕适配
	private int dp2px(int dp) {
		// Converts dp to pixels with the display density and truncates, e.g. 90 dp at density 1.5
		// gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Setting the same adapter again makes listView rebuild every row from GlobalData.devInfoVec,
	 * not only the visible ones.
	 */
	public void listRefresh(){
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Reads two characters starting at position as a hex byte, e.g. position 4 in "0A1B2C" takes
	 * "2C" and returns 44.
	 */
	private int getStrToInt(int position, String str){
		return Integer.parseInt(str.substring(position, position+2), 16);
	}
	
	/**
	 * Called after a successful unbind reply: removes the database record by the device's
	 * marjorKey, passing the row index along, then redraws and hides the progress indicator with a
	 * bc188 message.
	 */
	private void deleteFromDB(int position){
		MyDataBase.getInstance(ConfigData.userName).deleteMyDeviceInfo2DB(GlobalData.devInfoVec.get(position).marjorKey, position);
		listRefresh();
		Tools.setProgressGoneWithStr(getString(R.string.bc188), getActivity());
	}
	
	
	
	/**
	 * Listview显示适配器
	 * 
	 */
	class MyDeviceListAdapter extends BaseAdapter {
		private Activity act = null;

		/**
		 * The adapter keeps no copy of the data; count and items are read live from
		 * GlobalData.devInfoVec, so any change to that list shows on the next
		 * notifyDataSetChanged.
		 */
		public MyDeviceListAdapter(Activity context) {
			act = context;
		}

		@Override
		public int getCount() {
			return GlobalData.devInfoVec.size();
		}

		@Override
		public DeviceInfo getItem(int position) {
			return GlobalData.devInfoVec.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public int getViewTypeCount() {
			// Three view types are declared and assigned by position modulo 3 (row 4 gets type 1),
			// but every type inflates the same item_list_app layout.
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			return position%3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DeviceInfo dev = getItem(position);
			
			// A recycled row keeps its old icon until one of the branches below sets a new one.
			if (convertView == null) {
				convertView = View.inflate(act.getApplicationContext(), R.layout.item_list_app, null);
			}
			if (dev != null) {
				
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				final TextView timetxt = (TextView) convertView.findViewById(R.id.timetxt);
				ImageView imgView = (ImageView) convertView.findViewById(R.id.iv_icon);
				ToggleButton togBtn  = (ToggleButton) convertView.findViewById(R.id.closewatch);
				togBtn.setVisibility(View.GONE);
				
				// Icon precedence: a stored bitmap wins, then the unavailable icon for isCanUse
				// false, then the off icon when no status JSON exists, then the off icon when the
				// status contains the literal {"cmd":88}, and only then an on/off icon from the
				// status fields.
				if(dev.deviceBmp==null){
					if (!dev.isCanUse) {
						if(dev.devType.equals("plugbase")){
							imgView.setImageResource(R.drawable.img_plug_un_not);
						}else if(dev.devType.equals("heatctrl")){
							imgView.setImageResource(R.drawable.img_temper_un_not);
						}else if(dev.devType.equals("centralair")){
							imgView.setImageResource(R.drawable.img_accenter_un_not);
						}else if(dev.devType.equals("leddrv")){
							imgView.setImageResource(R.drawable.img_light_un_not);
						}else if(dev.devType.equals("touchplug")){
							imgView.setImageResource(R.drawable.img_switch_un_not);
						}else {
							imgView.setImageResource(R.drawable.devtemp);
						}
					}else {
						if (dev.JsonString == null) {
							Tools.myLog("==========1========");
							if(dev.devType.equals("plugbase")){
								imgView.setImageResource(R.drawable.img_plug_un);
							}else if(dev.devType.equals("heatctrl")){
								imgView.setImageResource(R.drawable.img_temper_un);
							}else if(dev.devType.equals("centralair")){
								imgView.setImageResource(R.drawable.img_accenter_un);
							}else if(dev.devType.equals("leddrv")){
								imgView.setImageResource(R.drawable.img_light_un);
							}else if(dev.devType.equals("touchplug")){
								imgView.setImageResource(R.drawable.img_switch_un);
							}else {
								imgView.setImageResource(R.drawable.devtemp);
							}
						}else {
							try {
								Tools.myLog("==========2========" + dev.JsonString);
								int cmd=0;
								// The status is parsed before any check, so a string that is not
								// valid JSON throws JSONException, which is caught below with no
								// icon set for this row.
								JSONObject jsonObj=new JSONObject(dev.JsonString);
								if(dev.JsonString.indexOf("{\"cmd\":88}")!=-1){
									if(dev.devType.equals("plugbase")){
										imgView.setImageResource(R.drawable.img_plug_un);
									}else if(dev.devType.equals("heatctrl")){
										imgView.setImageResource(R.drawable.img_temper_un);
									}else if(dev.devType.equals("centralair")){
										imgView.setImageResource(R.drawable.img_accenter_un);
									}else if(dev.devType.equals("leddrv")){
										imgView.setImageResource(R.drawable.img_light_un);
									}else if(dev.devType.equals("touchplug")){
										imgView.setImageResource(R.drawable.img_switch_un);
									}else {
										imgView.setImageResource(R.drawable.devtemp);
									}
								}else{
									if(dev.devType.equals("plugbase")){
										// plugbase shows the on icon whenever plug0 is nonzero.
										int plugStatus = 0;
										if(!dev.JsonString.equals("")){
											plugStatus = jsonObj.getInt("plug0");
										}
										if(plugStatus==0){
											imgView.setImageResource(R.drawable.img_plug_un);
										}else {
											imgView.setImageResource(R.drawable.img_plug);
										}
									}else if(dev.devType.equals("heatctrl")){
										int power = 0;
										// Models 8820L and 8808L read power directly. Other models
										// read cmd, and only when it is 0x11 take the hex byte at
										// characters 4-5 of baseinfo and use index 3 of the array
										// Tools.getD2B returns; any other cmd leaves power 0 and
										// the off icon.
										if(dev.devModel.equals("8820L")||dev.devModel.equals("8808L")){
											power = jsonObj.getInt("power");
										}else {
											cmd = jsonObj.getInt("cmd");
											if(cmd==0x11){
												String baseinfoStr = jsonObj.getString("baseinfo");
												power = Tools.getD2B(getStrToInt(4, baseinfoStr))[3];
											}
										}
										if(power==0){
											imgView.setImageResource(R.drawable.img_temper_un);
										}else {
											imgView.setImageResource(R.drawable.img_temper);
										}
									}else if(dev.devType.equals("centralair")){
										int power = jsonObj.getInt("power");
										if(power==0){
											imgView.setImageResource(R.drawable.img_accenter_un);
										}else {
											imgView.setImageResource(R.drawable.img_accenter);
										}
									}else {
										int counts = 0;
										int[] dataArr = null;
										if(dev.devType.equals("leddrv")){
											// For leddrv only model 9998 sets an icon; any other
											// leddrv model leaves the row's previous icon in
											// place.
											if(dev.devModel.equals("9998")){
												counts = jsonObj.getInt("chcount");
												dataArr = new int[counts];
												for (int i = 0; i < dataArr.length; i++) {
													dataArr[i] = jsonObj.getInt("value"+i);
												}
												// The light counts as on if any channel is nonzero,
												// e.g. chcount 2 with value0 0 and value1 5 gives
												// img_light.
												boolean isAllZeroFlag = true;
												for (int i = 0; i < dataArr.length; i++) {
													if (dataArr[i] != 0) {
														isAllZeroFlag = false;
													}
												}
												
												if (isAllZeroFlag) {
													imgView.setImageResource(R.drawable.img_light_un);
												}else {
													imgView.setImageResource(R.drawable.img_light);
												}
											}
											
										}else if(dev.devType.equals("touchplug")){
											// The switch count is the last character of devModel,
											// e.g. a model ending in 3 reads plug0, plug1 and
											// plug2; any nonzero value shows the on icon.
											int countSwitch = Integer.parseInt(dev.devModel.substring(dev.devModel.length()-1));
											dataArr = new int[countSwitch];
											for (int i = 0; i < dataArr.length; i++) {
												dataArr[i] = jsonObj.getInt("plug"+i);
											}
											boolean isAllZeroFlag = true;
											for (int i = 0; i < dataArr.length; i++) {
												if (dataArr[i] != 0) {
													isAllZeroFlag = false;
												}
											}
											
											if (isAllZeroFlag) {
												imgView.setImageResource(R.drawable.img_switch_un);
											}else {
												imgView.setImageResource(R.drawable.img_switch);
											}
										}else {
											imgView.setImageResource(R.drawable.devtemp);
										}
										
										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					imgView.setImageBitmap(dev.deviceBmp);
				}
				// The name is read from the shared list at the same position as dev.
				tv_name.setText(GlobalData.devInfoVec.get(position).devName);
				timetxt.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * 接收子线程发过来的msg并更新UI
	 * 
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			DeviceInfo devInfo;
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
				
				// What codes 1, 2 and 3 only redraw the list.
				listRefresh();
				break;
			// These connection and subscription results are accepted and ignored here.
			case MyMQTT.FWQ_ERROR:
				break;
			case MyServices.RESTART_SUBSCRIBE:
				break;
			case MyMQTT.FWQ_SUCCESS:
				break;
			case MyMQTT.SUBSCRIBE_ERROR:

				break;
			case MyMQTT.SUBSCRIBE_SUCCESS:

				break;
			case SoftCallback.UNBINDING_DEVICE_NUMBER: //解绑
				String str = (String) msg.obj;
				// A null or empty reply hides the progress indicator with bc165, -2 hides it with
				// bc168, and any other integer deletes the row at msg.arg1. A non-numeric reply
				// makes parseInt throw NumberFormatException.
				if (Tools.isNull(str)) {
					Tools.setProgressGoneWithStr(getActivity().getString(R.string.bc165), getActivity());
				}else {
					int type = Integer.parseInt(str);
					switch (type) {
					case -2:
						Tools.setProgressGoneWithStr(getActivity().getString(R.string.bc168), getActivity());
						break;
					default:
						deleteFromDB(msg.arg1);
						break;
					}
				}
				break;
				
			case MainFragment.TYPE_GET_BASE_DATA:
				String str1 = (String)msg.obj;
				if(!Tools.isNull(str1)){
					// The text before "---" ends in the device number after its last "/", and the
					// text after it is the JSON status, e.g. "a/b/123---{...}" gives device 123.
					// An unknown device is skipped without a redraw.
					String dataDevNum = str1.split("---")[0].substring(str1.split("---")[0].lastIndexOf("/")+1);
					devInfo = Tools.getDevByDevNum(dataDevNum);
					if(devInfo!=null){
						devInfo.JsonString = str1.split("---")[1];
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				// Any other what with a non-null obj, such as the completion of
				// addMyDeviceInfo2DB, redraws and sends MyServices.myHandler a message with what
				// 80808 and the string "pub/<devType>/<devNum>" built from the last entry of
				// GlobalData.devInfoVec.
				if(msg.obj!=null){
					listRefresh();
					Message dataMsg = new Message();
					dataMsg.what = 80808;
					devInfo = GlobalData.devInfoVec.get(GlobalData.devInfoVec.size()-1);
					dataMsg.obj = "pub/" + devInfo.devType + "/" + devInfo.devNum;
					MyServices.myHandler.sendMessage(dataMsg);
				}
				break;
			}

		}
	}
	
	/**
	 * Handler behind the static msgHandler; only MainFragment.DevList_NUM has an effect, redrawing
	 * rows without resetting the adapter, and every other what is ignored.
	 */
	class MyMsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainFragment.DevList_NUM:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}
