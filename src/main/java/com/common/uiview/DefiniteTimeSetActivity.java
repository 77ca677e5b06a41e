/*
 * Adds or edits one timed on/off entry for a device. onCreate reads the list index and device
 * number from the intent; a negative index builds a new entry, and any other index loads an
 * existing entry into the pickers, switches and repeat label. The user picks a repeat pattern from
 * an action sheet, picks the action with two linked switches, and sets the time with a picker, all
 * held in shared fields such as kg, cfType and cfDataInfo. help_btn checks the input and sends the
 * request from a worker thread. MyHandler then writes the result into the entry and closes the
 * screen with RESULT_OK.
 */
package com.common.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

import com.ai.android.picker.NumberPicker;
import com.ai.android.picker.TimePicker;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DefiniteTimeData;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.DingShiCongfuDataInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.AlertDialogListView;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

public class DefiniteTimeSetActivity extends Activity implements OnClickListener {

	private ToggleButton closeSwitch, openSwitch;
	private TextView openTimeSet = null, closeTimeSet = null, cfTextView = null;
	private Handler myHandler;
	/**
	 * Each time is an "HH:mm" label, or null while unset; help_btn uses them only to check input,
	 * and the hour and minute sent come from timePicker.
	 */
	private String openTime = null, closeTime = null;
	private int cfType = 0;// 重复频率 0:无星期,1:每天,2:工作日,3:休息日(周末),4:自定义

	private String cfStr = null;
	private TimePicker timePicker;
	/**
	 * Negative means a new entry; otherwise it is an index into devInfo.defTimeDataVec.
	 */
	private int defTimeListPosition = 0;
	private DefiniteTimeData defTimeData = null;
	private DeviceInfo devInfo = null;
	/**
	 * dataArr holds one 0/1 flag per day index and dataStrArr the matching label; the repeat
	 * sheet, the custom dialog and the save path all read or rewrite these flags.
	 */
	private DingShiCongfuDataInfo cfDataInfo = new DingShiCongfuDataInfo();

	private int kg = 0;// 0 关开关1 开开关

	private int operation = -1;// 0 add 1 update

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.definitetimeset);
		myHandler = new MyHandler();

		defTimeListPosition = getIntent().getExtras().getInt("defType");
		devInfo = Tools.getDevByDevNum(getIntent().getExtras().getString("devnum"));

		// The extras must hold "defType" and "devnum", and the device must exist, or these lines
		// throw.
		if (defTimeListPosition < 0) {
			defTimeData = new DefiniteTimeData();
			defTimeData.devNum = devInfo.devNum;
			operation = 0;
		} else {
			// Later edits go to the object returned here, so a saved update is not added to the
			// list again.
			defTimeData = devInfo.defTimeDataVec.get(defTimeListPosition);
			String weekStr = defTimeData.dsweek;
			if (!Tools.isNull(weekStr)) {
				for (int i = 0; i < weekStr.length(); i++) {
					// Each character of dsweek is one day index, e.g. "135" sets dataArr[1], [3]
					// and [5] to 1 and the label reads "Mon,Wed,Fri". A non-digit character, or a
					// digit past the array end, throws here.
					int day = Integer.parseInt(weekStr.substring(i, i + 1));
					cfDataInfo.dataArr[day] = 1;
					cfStr = (cfStr == null ? "" : cfStr + ",") + cfDataInfo.dataStrArr[day];
				}
				cfType = 4;
			} else {
				cfStr = getString(R.string.bc234);
				cfType = 0;
			}
			operation = 1;
		}
		kg = defTimeData.dskg;
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.help_btn).setOnClickListener(this);

		findViewById(R.id.l1).setOnClickListener(this);
		findViewById(R.id.l2).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);

		openSwitch = (ToggleButton) findViewById(R.id.openswitch);
		closeSwitch = (ToggleButton) findViewById(R.id.closeswitch);

		// Exactly one switch starts checked: close for dskg 0, open otherwise, in step with kg.
		if (defTimeData.dskg == 0) {
			openSwitch.setChecked(false);
			closeSwitch.setChecked(true);
		} else {
			openSwitch.setChecked(true);
			closeSwitch.setChecked(false);
		}

		openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each listener sets the other switch to the opposite state, so the pair acts like
				// one choice; checking open gives kg 1 and checking close gives kg 0.
				openSwitch.setChecked(isChecked);
				closeSwitch.setChecked(!isChecked);
				kg = isChecked ? 1 : 0;
				timePicker.setVisibility(View.VISIBLE);
			}
		});// 设置单选事件
		closeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				closeSwitch.setChecked(isChecked);
				openSwitch.setChecked(!isChecked);
				kg = isChecked ? 0 : 1;
				timePicker.setVisibility(View.VISIBLE);
			}
		});// 设置单选事件

		openTimeSet = (TextView) findViewById(R.id.time1);
		closeTimeSet = (TextView) findViewById(R.id.time2);
		cfTextView = (TextView) findViewById(R.id.time3);

		cfTextView.setText(cfStr);

		timePicker = (TimePicker) findViewById(com.ai.android.picker.R.id.timePicker);
		timePicker.setVisibility(View.VISIBLE);

		timePicker.getHourPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The picker is updated before changeTextView, because that method reads getHour
				// and getMinute back.
				timePicker.setCalendar(Calendar.HOUR, newVal);
				changeTextView();
			}
		});

		timePicker.getMinPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				timePicker.setCalendar(Calendar.MINUTE, newVal);
				changeTextView();
			}
		});

		// Only an edit fills in a label; for a new entry both times stay null until a picker value
		// changes.
		if (operation == 1) {
			timePicker.getHourPicker().setValue(defTimeData.dsh);
			timePicker.getMinPicker().setValue(defTimeData.dsm);
			if (defTimeData.dskg == 0) {
				closeTimeSet.setText(getNewStr(defTimeData.dsh) + ":" + getNewStr(defTimeData.dsm));
				closeTime = getNewStr(defTimeData.dsh) + ":" + getNewStr(defTimeData.dsm);
			} else {
				openTimeSet.setText(getNewStr(defTimeData.dsh) + ":" + getNewStr(defTimeData.dsm));
				openTime = getNewStr(defTimeData.dsh) + ":" + getNewStr(defTimeData.dsm);
			}
		}
	}

	/**
	 * Pads to two digits for time labels, for example 5 gives "05" and 12 gives "12"; a negative
	 * number also gets a leading "0".
	 */
	public String getNewStr(int num) {
		final StringBuilder builder = new StringBuilder();
		if (num < 10) {
			builder.append("0");
		}
		builder.append(String.valueOf(num));
		return builder.toString();
	}

	/**
	 * The picked time goes only to the label of the chosen action, so switching kg and then moving
	 * the picker fills in the other time.
	 */
	public void changeTextView() {
		if (kg == 1) {
			openTime = getNewStr(timePicker.getHour()) + ":" + getNewStr(timePicker.getMinute());
			openTimeSet.setText(openTime);
		} else {
			closeTime = getNewStr(timePicker.getHour()) + ":" + getNewStr(timePicker.getMinute());
			closeTimeSet.setText(closeTime);
		}
	}

	private void commback() {
		// The confirm dialog appears only while Tools.mSVProgressHUD is null; otherwise the back
		// button does nothing.
		if (Tools.mSVProgressHUD == null) {
			// The negative button has an empty handler and the screen stays open; only the
			// positive button calls finish.
			new MyAlertDialog(DefiniteTimeSetActivity.this).builder().setTitle(getString(R.string.bc246)).setMsg(getString(R.string.bc247)).setCancelable(false)
					.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l1:
			new MyActionSheetDialog(DefiniteTimeSetActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem(getString(R.string.bc234), MyActionSheetDialog.SheetItemColor.Blue, new MyActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					cfStr = getString(R.string.bc234);
					// This item leaves dataArr as it is; the save path ignores the flags when
					// cfType is 0.
					cfType = 0;
					cfTextView.setText(cfStr);
				}
			}).addSheetItem(getString(R.string.bc215), MyActionSheetDialog.SheetItemColor.Blue, new MyActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					cfStr = getString(R.string.bc215);
					cfType = 1;
					cfTextView.setText(cfStr);

					// Every day flag is set, matching the "1111111" case of the custom dialog.
					for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
						cfDataInfo.dataArr[i] = 1;
					}
				}
			}).addSheetItem(getString(R.string.bc216), MyActionSheetDialog.SheetItemColor.Blue, new MyActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					cfStr = getString(R.string.bc216);
					cfType = 2;
					cfTextView.setText(cfStr);

					for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
						// The first and last indexes are cleared and the rest set, the same
						// pattern as "0111110" below.
						if (i == 0 || i == cfDataInfo.dataArr.length - 1) {
							cfDataInfo.dataArr[i] = 0;
						} else {
							cfDataInfo.dataArr[i] = 1;
						}
					}
				}
			}).addSheetItem(getString(R.string.bc217), MyActionSheetDialog.SheetItemColor.Blue, new MyActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					cfStr = getString(R.string.bc217);
					cfType = 3;
					cfTextView.setText(cfStr);

					for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
						// The reverse of the previous item: only the first and last indexes are
						// set, as in "1000001".
						if (i == 0 || i == cfDataInfo.dataArr.length - 1) {
							cfDataInfo.dataArr[i] = 1;
						} else {
							cfDataInfo.dataArr[i] = 0;
						}
					}
				}
			}).addSheetItem(getString(R.string.bc254), MyActionSheetDialog.SheetItemColor.Blue, new MyActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					final AlertDialogListView adList = new AlertDialogListView(DefiniteTimeSetActivity.this);
					adList.builder(cfDataInfo).setCancelable(false).setTitle(getString(R.string.bc255)).setNegativeButton(getString(R.string.bc44), new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty custom choice is ignored: flags, label and cfType stay as
							// they were.
							boolean isAllZero = true;
							for (int i = 0; i < adList.getTempDataArr().length; i++) {
								if (adList.getTempDataArr()[i] == 1) {
									isAllZero = false;
									break;
								}
							}
							if (isAllZero) {
								return;
							}
							cfDataInfo.dataArr = adList.getTempDataArr();

							// The flags are joined into digits so that a custom choice equal to a
							// preset takes that preset's label and cfType; for example, ticking
							// every day gives "1111111" and cfType 1.
							String str = "";
							for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
								str += cfDataInfo.dataArr[i];
							}
							if (str.equals("1111111")) {
								cfStr = getString(R.string.bc215);
								cfType = 1;
								cfTextView.setText(cfStr);
								return;
							}
							if (str.equals("0111110")) {
								cfStr = getString(R.string.bc216);
								cfType = 2;
								cfTextView.setText(cfStr);
								return;
							}
							if (str.equals("1000001")) {
								cfStr = getString(R.string.bc217);
								cfType = 3;
								cfTextView.setText(cfStr);
								return;
							}
							// Any other choice lists the ticked day labels, so flags 0101000 give
							// the labels of indexes 1 and 3 joined by a comma. The last comma is
							// cut off, and the all-zero check above means str is never empty here.
							str = "";
							for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
								if (cfDataInfo.dataArr[i] == 1) {
									str += (cfDataInfo.dataStrArr[i] + ",");
								}
							}
							cfStr = str.substring(0, str.length() - 1);
							cfType = 4;
							cfTextView.setText(cfStr);

							cfDataInfo.strArr[4] = cfStr;
						}
					}).show();
				}
			}).show();
			break;
		// These two cases clear a stored time back to the default label.
		case R.id.btnclearopen:
			openTime = null;
			openTimeSet.setText(getString(R.string.bc235));
			break;
		case R.id.btnclearclose:
			closeTime = null;
			closeTimeSet.setText(getString(R.string.bc235));
			break;
		case R.id.commbackbtn:
			commback();
			break;
		case R.id.help_btn:
			// Saving needs at least one time, and the checked action must have its own time; the
			// first failed check shows a toast and stops.
			if (null == openTime && null == closeTime) {
				Tools.showToast(DefiniteTimeSetActivity.this, getString(R.string.bc251), Toast.LENGTH_SHORT);
				return;
			}
			if (null == openTime && openSwitch.isChecked() == true) {
				Tools.showToast(DefiniteTimeSetActivity.this, getString(R.string.bc252), Toast.LENGTH_SHORT);
				return;
			}
			if (null == closeTime && closeSwitch.isChecked() == true) {
				Tools.showToast(DefiniteTimeSetActivity.this, getString(R.string.bc253), Toast.LENGTH_SHORT);
				return;
			}

			// The progress display stays up until MyHandler handles the reply, and while it is
			// shown commback does nothing.
			Tools.setProgressVisible(DefiniteTimeSetActivity.this, getString(R.string.bc201));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// For cfType 0 the week string is null; otherwise it lists the set indexes in
					// order, so flags 0101010 give "135".
					String weekStr = "";
					if (cfType == 0) {
						weekStr = null;
					} else {
						for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
							if (cfDataInfo.dataArr[i] != 0) {
								weekStr += i;
							}
						}
					}
					// The request is made off the main thread and takes myHandler with it;
					// operation chooses add (0) or update (1), and the stored id and enable flag
					// are passed through.
					DataManager.getInstance().setDefiniteTimeByDev4Web(defTimeData.devNum, operation, weekStr, timePicker.getHour(), timePicker.getMinute(), kg, defTimeData.id, defTimeData.enable, myHandler, new SoftCallback());
				}
			}).start();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Back and Home are caught with no repeat, so leaving always goes through the confirm
		// dialog.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
			commback();
			return true;
		} else {
			return super.onKeyDown(keyCoder, event);
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can change views and
	 * finish the activity.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SoftCallback.SET_DEFINITE_TIME:
				if (msg.obj != null) {
					// The reply is the entry id as text; a negative value is a failure, and a null
					// obj shows a separate message.
					int type = Integer.parseInt((String) msg.obj);
					if (type > -1) {
						Tools.setProgressGoneWithStr(getString(R.string.bc249), DefiniteTimeSetActivity.this);

						String str = "";
						// The week string is rebuilt as on the save path, so the stored dsweek
						// matches what was sent.
						if (cfType == 0) {
							defTimeData.dsweek = null;
						} else {
							for (int i = 0; i < cfDataInfo.dataArr.length; i++) {
								if (cfDataInfo.dataArr[i] != 0) {
									str += i;
								}
							}
							defTimeData.dsweek = str;
						}
						defTimeData.dsh = timePicker.getHour();
						defTimeData.dsm = timePicker.getMinute();
						defTimeData.id = type;
						defTimeData.dskg = kg;

						// Only a new entry is appended; an edited entry is the list object itself
						// and is already changed.
						if (defTimeListPosition < 0) {
							devInfo.defTimeDataVec.add(defTimeData);
						}

						setResult(RESULT_OK);
						finish();
					} else {
						Tools.setProgressGoneWithStr(getString(R.string.bc248), DefiniteTimeSetActivity.this);
					}
				} else {
					Tools.setProgressGoneWithStr(getString(R.string.bc250), DefiniteTimeSetActivity.this);
				}
				break;
			}
		}
	}
}
