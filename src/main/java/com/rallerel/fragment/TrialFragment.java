/*
 * Shows one grid cell per room from GlobalData.roomInfoVec and a row of five mode buttons. A tap
 * on a mode button walks every known device and publishes a JSON command for each through MyMQTT
 * on a new thread. The value sent comes from that device's modelArr entry for the tapped mode.
 * Child activity results come back to onActivityResult, which registers added devices in
 * MyDataBase, redraws the grid, or drives the photo chain of pick or capture, then crop, then
 * save. A room long press records the room in the adapter's touchID, which the crop result later
 * uses to pick the room that gets the bitmap. State is shared through the GlobalData vectors and
 * the MainFragment.isLongClick flag.
 */
package com.rallerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.uiview.AddDeviceListViewActivity;
import com.common.uiview.AddRoomActivity;
import com.common.uiview.MainFragment;
import com.common.uiview.ModelActivity;
import com.common.uiview.RoomDevsListViewActivity;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.datacenter.RoomInfo;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.MyServices;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener{

	/**
	 * Shared instance handed out by getInstance; nothing in this class resets it.
	 */
	public static TrialFragment instance = null;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static TrialFragment getInstance() {
		if (instance == null)
			instance = new TrialFragment();

		return instance;
	}

	/**
	 * Static so other classes can post DevList_NUM to ask for a grid redraw. Each onCreateView
	 * replaces it, so it always belongs to the most recently created view.
	 */
	public static Handler msgHandler;

	private View view = null;

	/**
	 * Receives publish results, pushed device data as TYPE_GET_BASE_DATA, and the PZ and XC photo
	 * requests posted by the adapter.
	 */
	private Handler myHandler;

	private ImageButton model0, model1, model2, model3, model4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout's root parameters are not resolved against container, and
		// the view is not attached here.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.act_trial_main, null);
		// Both handlers are created on the thread running onCreateView, so their handleMessage
		// runs there and can touch views.
		myHandler = new MyHandler();
		msgHandler = new MyMsgHandler();
		// One file path serves as the camera output (USE_PICTURE_CAMERA) and then as the crop input.
		// setPicToView deletes it after each crop result.
		tempFile = new File(Tools.MyBasePath + "temp.png");
		// Must run after view is inflated, because it looks up every widget inside it.
		initTrialView();
		return view;
	}

	private void initTrialView() {
		model0 = (ImageButton) view.findViewById(R.id.model0);
		model1 = (ImageButton) view.findViewById(R.id.model1);
		model2 = (ImageButton) view.findViewById(R.id.model2);
		model3 = (ImageButton) view.findViewById(R.id.model3);
		model4 = (ImageButton) view.findViewById(R.id.model4);

		// Each mode button gets both listeners: a tap sends the mode to all devices, and a long
		// press opens ModelActivity for that mode.
		model0.setOnClickListener(this);
		model0.setOnLongClickListener(this);
		model1.setOnClickListener(this);
		model1.setOnLongClickListener(this);
		model2.setOnClickListener(this);
		model2.setOnLongClickListener(this);
		model3.setOnClickListener(this);
		model3.setOnLongClickListener(this);
		model4.setOnClickListener(this);
		model4.setOnLongClickListener(this);
		view.findViewById(R.id.triallayoutadd).setOnClickListener(this);

		// The adapter holds the same Vector object as GlobalData.roomInfoVec, so rooms added or
		// removed there appear after notifyDataSetChanged without building a new adapter.
		deviceGridView = new MyRoomGridAdapterNew(GlobalData.roomInfoVec);
		gridView = (GridView) view.findViewById(R.id.deviceGridView);
		gridView.setAdapter(deviceGridView);
		deviceGridView.notifyDataSetChanged();
	}

	private MyRoomGridAdapterNew deviceGridView = null;
	private GridView gridView = null;

	/**
	 * Created in onCreateView. It is read by the camera and crop steps and deleted by
	 * setPicToView.
	 */
	private File tempFile = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, including a cancelled crop, so tempFile is
		// only deleted after a successful crop.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MainFragment.ADD_DEVICES:
				// ADD_DEVICES returns from AddDeviceListViewActivity. position and typeID select the
				// entry in GlobalData.devsTypeInfoVec whose definiteTimeType is used below.
				int position = data.getExtras().getInt("position");
				int typeID = data.getExtras().getInt("typeID");
				String devType = data.getExtras().getString("DevKind");
				String devNum = data.getExtras().getString("DevNum");
				String devModel = data.getExtras().getString("DevType");
				DeviceInfo dev = null;
				boolean isRepeat = false;
				// Looks for an existing device with the same devNum and keeps the first match.
				// With an empty vector the search is skipped and the device counts as new.
				if (GlobalData.devInfoVec.size() > 0) {
					for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
						if (GlobalData.devInfoVec.get(i).devNum.equals(devNum)) {
							isRepeat = true;
							dev = GlobalData.devInfoVec.get(i);
							break;
						}
					}
				} else isRepeat = false;

				// A new device is written to the database with a fixed initial string and the
				// definiteTimeType of the chosen model. myHandler is passed so the database layer
				// can report back to it.
				if (!isRepeat) {
					MyDataBase
					.getInstance(ConfigData.userName)
					.addMyDeviceInfo2DB(
							new SoftCallback(),devNum, devType, devNum, devModel,
							null, "1,0,1,0,0", myHandler,GlobalData.devsTypeInfoVec.get(typeID).devModListVec.get(position).definiteTimeType);
				} else {
					// A known device takes the model's definiteTimeType. It then either gets a
					// toast if it is already usable, or is re-enabled and gets a different toast.
					dev.definiteTimeType = GlobalData.devsTypeInfoVec.get(typeID).devModListVec.get(position).definiteTimeType;
					if(dev.isCanUse){
						Tools.showToast(getActivity(), getActivity().getString(R.string.bc170), Toast.LENGTH_SHORT);
					}else{
						dev.isCanUse = true;
						Tools.showToast(getActivity(), getString(R.string.bc270), Toast.LENGTH_SHORT);
					}
				}
				break;
			// USE_ROOM_SMART_DEVS (room device list) and ADD_ROOMS (add room) both come back here, and only the
			// grid needs redrawing.
			case MainFragment.USE_SMART_DEVS:
			// USE_SMART_DEVS also only triggers a redraw.
			case MainFragment.USE_ROOM_SMART_DEVS:
			case MainFragment.ADD_ROOMS:
				refreshGridView();
				break;
			case MainFragment.USE_PICTURE_ALBUM:
				// A null result Intent means no image Uri was returned, so nothing is cropped.
				if (data != null) {
					Uri imageUri = data.getData();
					startPhotoZoom(imageUri);
				}
				break;
			case MainFragment.USE_PICTURE_CAMERA:
				// The capture was told to write to tempFile through EXTRA_OUTPUT, so the photo is
				// read from that file and not from data.
				Uri imageUri = Uri.fromFile(tempFile);
				startPhotoZoom(imageUri);
				break;
			case SAVE_PICTURE_CROP:
				// The crop was asked to return the bitmap inline, so data carries it in its
				// extras.
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	// request code of the crop activity
	public static final int SAVE_PICTURE_CROP = 18;

	/**
	 * Passed as the type argument of publishDev for every command this fragment sends.
	 */
	private final int TYPE_SET_OPEN_OR_CLOSE = 10001;

	/**
	 * Index 0 to 4 of the last long-pressed mode button; it also selects the title from strArr.
	 */
	private int model_type = 0;
	
	/**
	 * One title string per mode button, in the same order as model0 to model4.
	 */
	private int[] strArr = new int[]{R.string.bc285,R.string.bc286,R.string.bc287,R.string.bc288,R.string.bc289};

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(getActivity(), ModelActivity.class);
		switch (v.getId()) {
		case R.id.model0:
			model_type = 0;
			break;
		case R.id.model1:
			model_type = 1;
			break;
		case R.id.model2:
			model_type = 2;
			break;
		case R.id.model3:
			model_type = 3;
			break;
		case R.id.model4:
			model_type = 4;
			break;
		}
		// ModelActivity gets both the mode index and its resolved title text.
		intent.putExtra("modeltype", model_type);
		intent.putExtra("strarr", getString(strArr[model_type]));
		startActivity(intent);
		// The long press is consumed, so no mode command is sent when the finger lifts.
		return true;
	}

	// sets the same value on "label0" .. "label(count-1)"
	private void setWanToolsSwitchData(final int id, final String label, final int count,
			final int type, final String devType, final String devNum) {
		// Each call starts its own thread so the publish never runs on the UI thread. For example,
		// id 1, label "plug" and count 3 build cmd 1 with plug0, plug1 and plug2 all set to 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				for (int i = 0; i < count; i++) {
					jsonStr.setJsonInteger(label + i, id);
				}
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, type);
			}
		}).start();
	}

	/**
	 * Single-key variant: cmd 1 plus one key, as used for central air "power" and single-plug
	 * "plug0".
	 */
	private void setWanToolsSwitchData(final int id, final String label,
			final int type, final String devType, final String devNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger(label, id);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, type);
			}
		}).start();
	}

	/**
	 * Two-key variant: cmd 1 with label and label1 both set to the same id, as used for the
	 * dual-plug plugbase model.
	 */
	private void setWanToolsSwitchData(final int id, final String label, final String label1,
			final int type, final String devType, final String devNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger(label, id);
				jsonStr.setJsonInteger(label1, id);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, type);
			}
		}).start();
	}

	/**
	 * LED command: cmd 11, with both channel keys set to the same value.
	 */
	private void setWanWifiLedData(final int id, final String label, final String label2,
			final int type, final String devType, final String devNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 11);
				jsonStr.setJsonInteger(label, id);
				jsonStr.setJsonInteger(label2, id);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, type);
			}
		}).start();
	}

	/**
	 * Heat controller command for models other than 8820L and 8808L: cmd 33 with the mode value
	 * under "value".
	 */
	private void setWancloseOrOpenDevice(final int data, final String devType, final String devNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 33);
				jsonStr.setJsonInteger("value", data);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, TYPE_SET_OPEN_OR_CLOSE);
			}
		}).start();
	}

	/**
	 * Heat controller command for models 8820L and 8808L: cmd 1 with the mode value under "power".
	 */
	private void setWancloseOrOpenDeviceNew(final int data, final String devType, final String devNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonStrObj jsonStr = new JsonStrObj();
				jsonStr.setJsonInteger("cmd", 1);
				jsonStr.setJsonInteger("power", data);
				MyMQTT.getInstance().publishDev(devType, devNum,
						jsonStr.getJsonStr(), myHandler, TYPE_SET_OPEN_OR_CLOSE);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.model0:
		case R.id.model1:
		case R.id.model2:
		case R.id.model3:
		case R.id.model4:
			// Every device in devInfoVec gets a command, regardless of room. Each device's own
			// modelArr entry at the button's index is the value sent.
			for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
				DeviceInfo dInfo = GlobalData.devInfoVec.get(i);
				int type = 0;
				switch (v.getId()) {
				case R.id.model0:
					type = 0;
					break;
				case R.id.model1:
					type = 1;
					break;
				case R.id.model2:
					type = 2;
					break;
				case R.id.model3:
					type = 3;
					break;
				case R.id.model4:
					type = 4;
					break;
				}
				// Command shape depends on devType, and for some types on devModel. A devType not
				// listed here sends nothing.
				if (dInfo.devType.equals("centralair")) {
					setWanToolsSwitchData(dInfo.modelArr[type], "power",
							TYPE_SET_OPEN_OR_CLOSE, dInfo.devType, dInfo.devNum);
				} else if (dInfo.devType.equals("plugbase")) {
					if (dInfo.devModel.equals("10086")) {
						setWanToolsSwitchData(dInfo.modelArr[type], "plug0",
								"plug1", TYPE_SET_OPEN_OR_CLOSE, dInfo.devType,
								dInfo.devNum);
					} else {
						setWanToolsSwitchData(dInfo.modelArr[type], "plug0",
								TYPE_SET_OPEN_OR_CLOSE, dInfo.devType, dInfo.devNum);
					}
				} else if (dInfo.devType.equals("leddrv")) {
					setWanWifiLedData(dInfo.modelArr[type], "value0", "value1",
							TYPE_SET_OPEN_OR_CLOSE, dInfo.devType, dInfo.devNum);
				} else if (dInfo.devType.equals("heatctrl")) {
					if (dInfo.devModel.equals("8820L")
							|| dInfo.devModel.equals("8808L")) {
						setWancloseOrOpenDeviceNew(dInfo.modelArr[type],
								dInfo.devType, dInfo.devNum);
					} else {
						setWancloseOrOpenDevice(dInfo.modelArr[type], dInfo.devType,
								dInfo.devNum);
					}
				} else if (dInfo.devType.equals("touchplug")) {
					// The gang count is the last character of devModel read as a number. For
					// example, a model ending in "3" gives count 3, so keys plug0 to plug2 are
					// sent; a non-digit last character throws NumberFormatException.
					int count = Integer.parseInt(dInfo.devModel.substring(
							dInfo.devModel.length() - 1, dInfo.devModel.length()));
					setWanToolsSwitchData(dInfo.modelArr[type], "plug", count,
							TYPE_SET_OPEN_OR_CLOSE, dInfo.devType, dInfo.devNum);
				}
				// Runs on the UI thread right after each device's command thread is started, not
				// after that thread has published.
				MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
			}
			break;
		// Neither sheet can be dismissed by touching outside it, because both cancel options are
		// off.
		case R.id.triallayoutadd:
			// Offers "add room" (ADD_ROOMS) or "add device" (ADD_DEVICES). Adding a device only
			// opens when getCurrentNetType returns 1; otherwise a toast is shown.
			new MyActionSheetDialog(getActivity())
			.builder()
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem(getString(R.string.bc268),
					MyActionSheetDialog.SheetItemColor.Blue,
					new MyActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(
									getActivity(),
									AddRoomActivity.class);
							startActivityForResult(intent,
									MainFragment.ADD_ROOMS);
						}
					})
					.addSheetItem(getString(R.string.bc0),
							MyActionSheetDialog.SheetItemColor.Blue,
							new MyActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									if (Tools
											.getCurrentNetType(getActivity()) == 1) {
										Intent intent = new Intent(
												getActivity(),
												AddDeviceListViewActivity.class);
										startActivityForResult(
												intent,
												MainFragment.ADD_DEVICES);
									} else {
										Tools.showToast(
												getActivity(),
												getString(R.string.bc269),
												Toast.LENGTH_SHORT);
									}
								}
							}).show();

			break;
		}
	}

	/**
	 * Parses the two characters at position and position + 1 as a hex byte. For example, "1F" at
	 * that spot gives 31; a string shorter than position + 2 throws.
	 */
	private int getStrToInt(int position, String str) {
		return Integer.parseInt(str.substring(position, position + 2), 16);
	}

	/**
	 * Only redraws. The adapter reads GlobalData.roomInfoVec directly, so there is nothing to
	 * reload.
	 */
	public void refreshGridView() {
		deviceGridView.notifyDataSetChanged();
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 150 by 150. With return-data
	 * set to true, the bitmap comes back under the "data" extra that setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SAVE_PICTURE_CROP);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// Without extras there is no bitmap, and tempFile is kept.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The target room is the one last long-pressed in the grid, because touchID was set at
			// that moment.
			GlobalData.roomInfoVec.get(deviceGridView.getLongTouchID()).roomBmp = photo;
			saveBmp(photo);
			tempFile.delete();
		}
	}

	/**
	 * Compresses the bitmap to PNG and stores it as Base64 on the room in memory and in the
	 * database, keyed by marjorKey. It then redraws the grid. PNG is lossless, so the quality
	 * argument of 0 does not lower the image quality.
	 */
	private void saveBmp(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			byte[] bt = baos.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text, and that exact string is
			// what gets stored.
			GlobalData.roomInfoVec.get(deviceGridView.getLongTouchID()).BmpBase64 = Base64
					.encodeToString(bt, Base64.DEFAULT);
			MyDataBase.getInstance(ConfigData.userName)
					.updateMyRoomInfoRoomBmpStr2DB(
							GlobalData.roomInfoVec.get(deviceGridView
									.getLongTouchID()).marjorKey,
							GlobalData.roomInfoVec.get(deviceGridView
									.getLongTouchID()).BmpBase64);
			refreshGridView();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Handles only DevList_NUM, by redrawing the grid; other message codes are ignored.
	 */
	class MyMsgHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MainFragment.DevList_NUM:
				deviceGridView.notifyDataSetChanged();
				break;
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// These MQTT and service status codes are swallowed so they do not reach the default
			// branch.
			case MyMQTT.SUBSCRIBE_ERROR:
			case MyMQTT.SUBSCRIBE_SUCCESS:
			case MyMQTT.FWQ_SUCCESS:
			case MyMQTT.FWQ_ERROR:
			case MyServices.RESTART_SUBSCRIBE:
				break;
			case MainFragment.TYPE_GET_BASE_DATA:
				String str = (String) msg.obj;
				// The split only runs when Tools.isNull returns true for the payload. The payload
				// has the form "topic---json": the device number is the text after the last "/" in
				// the topic. For example, "a/b/D7---{...}" yields device D7 and stores "{...}" as
				// its JsonString.
				if (Tools.isNull(str)) {
					String dataDevNum = str.split("---")[0]
							.substring(str.split("---")[0].lastIndexOf("/") + 1);
					DeviceInfo devInfo = Tools.getDevByDevNum(dataDevNum);
					// Data for a device number not in devInfoVec is dropped.
					if (devInfo != null) {
						devInfo.JsonString = str.split("---")[1];
						deviceGridView.notifyDataSetChanged();
					}
				}
				break;
			// The camera writes to tempFile, and USE_PICTURE_CAMERA then crops from that file.
			case MainFragment.PZ:
				// take a picture with the camera
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intent, MainFragment.USE_PICTURE_CAMERA);
				break;
			case MainFragment.XC:
				// The system picker returns the chosen image's Uri, which onActivityResult sends
				// to cropping.
				Intent intent0 = new Intent(Intent.ACTION_PICK, null);
				intent0.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// USE_PICTURE_ALBUM returns the picked image's Uri in the result data.
				startActivityForResult(intent0, MainFragment.USE_PICTURE_ALBUM);
				break;
			default:
				// Any other code with a non-null obj redraws the grid and sends the topic
				// "pub/type/num" to MyServices.myHandler. That topic is built from the last device
				// in devInfoVec, so the vector must not be empty here.
				if (msg.obj!=null) {
					refreshGridView();
					Message dataMsg = new Message();
					dataMsg.what = 80808;
					
					DeviceInfo devInfo = GlobalData.devInfoVec.get(GlobalData.devInfoVec.size()-1);
					dataMsg.obj = "pub/"+devInfo.devType+"/"+devInfo.devNum;
					MyServices.myHandler.sendMessage(dataMsg);
				}
				break;
			}
		}
	}

	/**
	 * Builds one grid cell per room. Each cell shows up to four device status icons, the room
	 * picture and the room name, plus a long-press menu to rename, change the picture or delete
	 * the room.
	 */
	class MyRoomGridAdapterNew extends BaseAdapter {
		private Vector<RoomInfo> roomInfoVec = null;

		public MyRoomGridAdapterNew(Vector<RoomInfo> vec) {
			roomInfoVec = vec;
		}

		@Override
		public int getCount() {
			return roomInfoVec.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the RoomInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Opens the room's device list with the room index as "roomid". The result comes back as
		 * USE_ROOM_SMART_DEVS and triggers a redraw.
		 */
		public void changeActivity(int position) {
			Intent intent = new Intent(getActivity(),
					RoomDevsListViewActivity.class);
			intent.putExtra("roomid", position);
			startActivityForResult(intent, MainFragment.USE_ROOM_SMART_DEVS);
		}

		/**
		 * Sends the photo request through myHandler, so the picker or camera is started from
		 * MyHandler and its result returns to this fragment.
		 */
		private void changeBmpMsg(int id) {
			Message msg = new Message();
			msg.what = id;
			myHandler.sendMessage(msg);
		}

		/**
		 * Position of the room last long-pressed; setPicToView and saveBmp use it to find their
		 * target room.
		 */
		private int touchID = 0;
		public int getLongTouchID(){return touchID;}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is never reused.
			final View view = getActivity().getLayoutInflater().inflate(
					R.layout.griditem, null);
			final RoomInfo roomInfo = GlobalData.roomInfoVec.get(position);
			// Only the first four device numbers of a room get icons. Slots beyond the room's
			// device count are hidden, and a room with no devices keeps devtypelayout in its
			// layout default state.
			if (roomInfo.roomDevNumVec.size() > 0) {
				view.findViewById(R.id.devtypelayout).setVisibility(
						View.VISIBLE);
				ImageView[] img0Arr = {
						(ImageView) view.findViewById(R.id.devtype0),
						(ImageView) view.findViewById(R.id.devtype1),
						(ImageView) view.findViewById(R.id.devtype2),
						(ImageView) view.findViewById(R.id.devtype3) };
				for (int i = 0; i < 4; i++) {
					if (i < roomInfo.roomDevNumVec.size()) {
						// The result is used without a null check, so every number in
						// roomDevNumVec must exist in devInfoVec.
						DeviceInfo devInfo = Tools
								.getDevByDevNum(roomInfo.roomDevNumVec.get(i));
						// Icon choice follows a fixed order: unusable devices get the "_un_not"
						// set, and usable devices with no data yet get the "_un" set. Devices
						// whose data contains {"cmd":88} also get "_un"; otherwise the icon
						// reflects the on or off state parsed from the JSON.
						if (!devInfo.isCanUse) {
							if (devInfo.devType.equals("plugbase"))
								img0Arr[i]
										.setImageResource(R.drawable.img_plug_un_not);
							else if (devInfo.devType.equals("heatctrl"))
								img0Arr[i]
										.setImageResource(R.drawable.img_temper_un_not);
							else if (devInfo.devType.equals("centralair"))
								img0Arr[i]
										.setImageResource(R.drawable.img_accenter_un_not);
							else if (devInfo.devType.equals("leddrv"))
								img0Arr[i]
										.setImageResource(R.drawable.img_light_un_not);
							else if (devInfo.devType.equals("touchplug"))
								img0Arr[i]
										.setImageResource(R.drawable.img_switch_un_not);
							else
								img0Arr[i]
										.setImageResource(R.drawable.devtemp);
						} else {
							if (devInfo.JsonString == null) {
								if (devInfo.devType.equals("plugbase"))
									img0Arr[i]
											.setImageResource(R.drawable.img_plug_un);
								else if (devInfo.devType.equals("heatctrl"))
									img0Arr[i]
											.setImageResource(R.drawable.img_temper_un);
								else if (devInfo.devType.equals("centralair"))
									img0Arr[i]
											.setImageResource(R.drawable.img_accenter_un);
								else if (devInfo.devType.equals("leddrv"))
									img0Arr[i]
											.setImageResource(R.drawable.img_light_un);
								else if (devInfo.devType.equals("touchplug"))
									img0Arr[i]
											.setImageResource(R.drawable.img_switch_un);
								else
									img0Arr[i]
											.setImageResource(R.drawable.devtemp);
							} else {
								try {
									// The string is parsed first, so invalid JSON jumps to the
									// catch and leaves the slot with the layout's default image.
									JSONObject jsonObj = new JSONObject(
											devInfo.JsonString);
									// This is a plain substring test on the raw text, matching
									// only that exact spelling with no spaces.
									if (devInfo.JsonString.indexOf("{\"cmd\":88}") != -1) {
										if (devInfo.devType.equals("plugbase"))
											img0Arr[i]
													.setImageResource(R.drawable.img_plug_un);
										else if (devInfo.devType
												.equals("heatctrl"))
											img0Arr[i]
													.setImageResource(R.drawable.img_temper_un);
										else if (devInfo.devType
												.equals("centralair"))
											img0Arr[i]
													.setImageResource(R.drawable.img_accenter_un);
										else if (devInfo.devType
												.equals("leddrv"))
											img0Arr[i]
													.setImageResource(R.drawable.img_light_un);
										else if (devInfo.devType
												.equals("touchplug"))
											img0Arr[i]
													.setImageResource(R.drawable.img_switch_un);
										else
											img0Arr[i]
													.setImageResource(R.drawable.devtemp);
									} else {
										if (devInfo.devType.equals("plugbase")) {
											if (jsonObj.getInt("plug0") == 0)
												img0Arr[i]
														.setImageResource(R.drawable.img_plug_un);
											else
												img0Arr[i]
														.setImageResource(R.drawable.img_plug);
										} else if (devInfo.devType
												.equals("heatctrl")) {
											int openFlag = 0;
											// Models 8820L and 8808L report on or off directly in
											// "power". Other heat controllers only set openFlag
											// from a cmd 17 message: element 3 of Tools.getD2B
											// applied to the hex byte at characters 4 and 5 of
											// "baseinfo". Any other cmd leaves openFlag at 0 and
											// shows the off icon.
											if (devInfo.devModel.equals("8820L")
													|| devInfo.devModel
															.equals("8808L")) {
												openFlag = jsonObj
														.getInt("power");
											} else {
												int cmd = jsonObj.getInt("cmd");
												if (cmd == 17) {
													String baseinfoStr = jsonObj
															.getString("baseinfo");
													openFlag = Tools.getD2B(getStrToInt(
															4, baseinfoStr))[3];
												}
											}
											if (openFlag == 0) {
												img0Arr[i]
														.setImageResource(R.drawable.img_temper_un);
											} else {
												img0Arr[i]
														.setImageResource(R.drawable.img_temper);
											}
										} else if (devInfo.devType
												.equals("centralair")) {
											if (jsonObj.getInt("power") == 0)
												img0Arr[i]
														.setImageResource(R.drawable.img_accenter_un);
											else
												img0Arr[i]
														.setImageResource(R.drawable.img_accenter);
										} else if (devInfo.devType
												.equals("leddrv")) {
											// Only model 9998 sets an icon here; other leddrv
											// models keep the layout default.
											if (devInfo.devModel.equals("9998")) {
												int chcount = jsonObj
														.getInt("chcount");
												boolean isOff = true;
												// The light counts as off only if every value0 to
												// value(chcount - 1) is 0; a chcount of 0 shows it
												// as off.
												for (int j = 0; j < chcount; j++) {
													if (jsonObj
															.getInt("value"
																	+ j) != 0)
														isOff = false;
												}
												if (isOff)
													img0Arr[i]
															.setImageResource(R.drawable.img_light_un);
												else
													img0Arr[i]
															.setImageResource(R.drawable.img_light);
											}
										} else if (devInfo.devType
												.equals("touchplug")) {
											// Same gang-count rule as in onClick: the last
											// character of devModel sets how many plugN keys are
											// read, and any nonzero plug shows the on icon.
											int[] dataArr = new int[Integer
													.parseInt(devInfo.devModel
															.substring(devInfo.devModel
																	.length() - 1))];
											for (int j = 0; j < dataArr.length; j++) {
												dataArr[j] = jsonObj
														.getInt("plug" + j);
											}
											boolean isOff = true;
											for (int j = 0; j < dataArr.length; j++) {
												if (dataArr[j] != 0)
													isOff = false;
											}
											if (isOff)
												img0Arr[i]
														.setImageResource(R.drawable.img_switch_un);
											else
												img0Arr[i]
														.setImageResource(R.drawable.img_switch);
										} else
											img0Arr[i]
													.setImageResource(R.drawable.devtemp);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} else
						img0Arr[i].setVisibility(View.GONE);
				}
			}
			final ImageView img = (ImageView) view
					.findViewById(R.id.imageView);
			// Without a custom bitmap, roomtemp is set as the background and not as the image.
			if (roomInfo.roomBmp != null) {
				img.setImageBitmap(roomInfo.roomBmp);
			} else {
				img.setBackgroundResource(R.drawable.roomtemp);
			}
			String roomName = roomInfo.roomName;
			// The click reads MainFragment.isLongClick. The long-press handler sets it, and the
			// dialog actions below clear it.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The one click that ends a long press is skipped; the next one opens the room.
					if (!MainFragment.isLongClick)
						changeActivity(position);
					else
						MainFragment.isLongClick = false;
				}
			});
			// Records the room in touchID before any menu opens, so a later crop result knows
			// which room to update. Returning false leaves the long press unconsumed, so a click
			// still follows on release; the flag makes that click be skipped.
			img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					MainFragment.isLongClick = true;
					touchID = position;
					new MyActionSheetDialog(getActivity())
							.builder()
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.addSheetItem(
									getActivity()
											.getString(R.string.bc183),
									MyActionSheetDialog.SheetItemColor.Blue,
									new MyActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// Second-level sheet with three choices: rename, pick
											// from the gallery (XC) or take a photo (PZ).
											new MyActionSheetDialog(
													getActivity())
													.builder()
													.setCancelable(false)
													.setCanceledOnTouchOutside(
															false)
													.addSheetItem(
															getString(R.string.bc290),
															MyActionSheetDialog.SheetItemColor.Blue,
															new MyActionSheetDialog.OnSheetItemClickListener() {
																@Override
																public void onClick(
																		int which) {
																	// change name
																	final MyAlertDialog myAlert = new MyAlertDialog(
																			getActivity());
																	// Cancel only clears the long-press flag. OK saves
																	// the typed text as given, including an empty
																	// string.
																	myAlert.builder()
																			.setEditText()
																			.setTitle(
																					getString(R.string.bc290))
																			.setCancelable(
																					false)
																			.setNegativeButton(
																					getActivity()
																							.getString(
																									R.string.bc44),
																					new View.OnClickListener() {
																						@Override
																						public void onClick(
																								View v) {
																							MainFragment.isLongClick = false;
																						}
																					})
																			.setPositiveButton(
																					getActivity()
																							.getString(
																									R.string.bc43),
																					new View.OnClickListener() {
																						@Override
																						public void onClick(
																								View v) {
																							MainFragment.isLongClick = false;
																							// The new name goes into memory and into the
																							// database under the room's marjorKey, then the grid
																							// is redrawn.
																							roomInfo.roomName = myAlert
																									.getEditTextStr();
																							MyDataBase
																									.getInstance(
																											ConfigData.userName)
																									.updateMyRoomInfoRoomName2DB(
																											roomInfo.marjorKey,
																											myAlert.getEditTextStr());
																							notifyDataSetChanged();
																						}
																					})
																			.show();
																}
															})
													.addSheetItem(
															getActivity().getString(
																	R.string.bc186),
															MyActionSheetDialog.SheetItemColor.Blue,
															new MyActionSheetDialog.OnSheetItemClickListener() {
																@Override
																public void onClick(int which) {
																	MainFragment.isLongClick = false;
																	// pick picture from gallery
																	changeBmpMsg(MainFragment.XC);
																}
															})
													.addSheetItem(
															getActivity().getString(
																	R.string.bc187),
															MyActionSheetDialog.SheetItemColor.Blue,
															new MyActionSheetDialog.OnSheetItemClickListener() {

																@Override
																public void onClick(int which) {
																	MainFragment.isLongClick = false;
																	// capture picture
																	changeBmpMsg(MainFragment.PZ);
																}
															})
													.show();
										}
									})
							.addSheetItem(
									getString(R.string.bc291),
									MyActionSheetDialog.SheetItemColor.Blue,
									new MyActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// Confirmation dialog. Only the positive button
											// removes anything.
											MainFragment.isLongClick = false;
											// delete room
											new MyAlertDialog(getActivity())
													.builder()
													.setTitle(
															getString(R.string.bc291))
													.setMsg(getString(R.string.bc292))
													.setCancelable(false)
													.setNegativeButton(
															getString(R.string.bc44),
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	MainFragment.isLongClick = false;
																}
															})
													.setPositiveButton(
															getString(R.string.bc43),
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	MainFragment.isLongClick = false;
																	// Deletes the database row by marjorKey, then
																	// removes the in-memory entry at the position
																	// captured when this cell was built, and redraws.
																	MyDataBase
																			.getInstance(
																					ConfigData.userName)
																			.deleteMyRoomInfo2DB(
																					roomInfo.marjorKey);
																	GlobalData.roomInfoVec
																			.remove(position);
																	notifyDataSetChanged();
																}
															}).show();
										}
									})
							.show();
					return false;
				}
			});
			TextView textView = (TextView) view
					.findViewById(R.id.imgname);
			textView.setText(roomName);
			return view;
		}
	}
}
