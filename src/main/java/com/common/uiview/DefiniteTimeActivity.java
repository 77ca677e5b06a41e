/*
 * Shows one device's list of timed switch schedules and lets the user delete one by swiping, turn
 * one on or off with its toggle, or open DefiniteTimeSetActivity to edit or add one. Every row is
 * drawn straight from dInfo.defTimeDataVec. Delete and toggle requests run on worker threads and
 * report back through MyHandler, which changes that vector and redraws the list. Before each
 * request the target row is saved in deletePostition or openDefPostition, so the handler knows
 * which entry the result applies to.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DefiniteTimeData;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyAlertDialog;

public class DefiniteTimeActivity extends Activity implements OnClickListener {

	private AppAdapter mAdapter;
	private DeviceInfo dInfo = null;
	private String devNum = null;
	private Handler myHandler;
	private SwipeMenuListView listView = null;
	/**
	 * Holds -1 when no delete is pending. The delete worker sets it to the swiped row, and a
	 * successful SET_DEFINITE_TIME result removes that entry and resets it to -1.
	 */
	private int deletePostition = -1;
	/**
	 * Sent as defType in place of a row index when adding. Being negative, it can never equal a
	 * list position.
	 */
	private int ADD = -100;
	/**
	 * Single request code for both add and edit; onActivityResult refreshes only for this code
	 * when the result is RESULT_OK.
	 */
	private final int GET_DATA = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.definitetime);
		myHandler = new MyHandler();
		// The adapter reads dInfo.defTimeDataVec directly, so dInfo has to be looked up here,
		// before the list is bound below.
		devNum = getIntent().getExtras().getString("devnum");
		dInfo = Tools.getDevByDevNum(devNum);

		findViewById(R.id.commbackbtn).setOnClickListener(this);
		findViewById(R.id.adddefinitetime).setOnClickListener(this);

		listView = (SwipeMenuListView) findViewById(R.id.listView);
		mAdapter = new AppAdapter();
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				createMenu1(menu);
			}

			// Builds a single item, so its index is 0, which is the case the menu click listener
			// handles. The creator ignores the menu's view type, so all three row types get the
			// same delete item.
			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18,
						0x5E)));
				item1.setWidth(dp2px(90));
				item1.setIcon(R.drawable.deletebtn);
				menu.addMenuItem(item1);
			}
		};

		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					new MyAlertDialog(DefiniteTimeActivity.this)
							.builder()
							.setTitle(getString(R.string.bc212))
							.setMsg(getString(R.string.bc213))
							.setCancelable(false)
							.setNegativeButton(getString(R.string.bc44),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									})
							.setPositiveButton(getString(R.string.bc43),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Tools.setProgressVisible(
													DefiniteTimeActivity.this,
													getString(R.string.bc214));
											new Thread(new Runnable() {
												@Override
												public void run() {
													// Saved in a field rather than used only locally,
													// because MyHandler needs it later to remove the
													// deleted entry from the vector.
													deletePostition = position;
													DefiniteTimeData defTimeData = dInfo.defTimeDataVec
															.get(deletePostition);
													// Passed as the operation type for this delete; the
													// toggle path below calls an overload without this
													// argument.
													int operType = 2;
													DataManager
															.getInstance()
															.setDefiniteTimeByDev4Web(
																	defTimeData.devNum,
																	operType,
																	defTimeData.dsweek,
																	defTimeData.dsh,
																	defTimeData.dsm,
																	defTimeData.dskg,
																	defTimeData.id,
																	defTimeData.enable,
																	myHandler,
																	new SoftCallback());
												}
											}).start();
										}
									}).show();
					break;
				default:
					break;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DefiniteTimeActivity.this,
						DefiniteTimeSetActivity.class);
				// An existing row is edited by sending its position as defType, while the add
				// button sends ADD instead.
				intent.putExtra("defType", position);
				intent.putExtra("devnum", devNum);
				DefiniteTimeActivity.this.startActivityForResult(intent,
						GET_DATA);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commbackbtn:
			finish();
			break;
		case R.id.adddefinitetime:
			Intent intent = new Intent(this, DefiniteTimeSetActivity.class);
			intent.putExtra("defType", ADD);
			intent.putExtra("devnum", devNum);
			startActivityForResult(intent, GET_DATA);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_DATA:
				// Rebinding and notifying redraws every row from dInfo.defTimeDataVec.
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dInfo.defTimeDataVec.size();
		}

		@Override
		public DefiniteTimeData getItem(int position) {
			return dInfo.defTimeDataVec.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// menu type count
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// current menu type
			return position % 3;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.deftime_list_app, null);
				// The constructor stores itself as the view's tag, so the new object is not kept
				// here; the next line fetches it for new and recycled views alike.
				new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.iv_icon.setImageDrawable(convertView.getResources()
					.getDrawable(R.drawable.watch));
			int KG = dInfo.defTimeDataVec.get(position).dskg;
			String weekStr = dInfo.defTimeDataVec.get(position).dsweek;
			String timeStr = getNewStr(dInfo.defTimeDataVec.get(position).dsh) + ":"
					+ getNewStr(dInfo.defTimeDataVec.get(position).dsm);
			// weekStr holds one digit per selected day, and each digit is used as an index into
			// seven slots. For example "135" gives the pattern 0101010. A digit above 6 or a
			// non-digit character would throw. Repeated digits just mark the same slot again, and
			// digit order does not matter.
			if (!Tools.isNull(weekStr)) {
				int[] arr = new int[7];
				for (int i = 0; i < weekStr.length(); i++) {
					arr[Integer.parseInt(weekStr.substring(i, i + 1))] = 1;
				}
				String tempStr = "";
				for (int i = 0; i < arr.length; i++) {
					tempStr += arr[i];
				}
				// Three fixed patterns each get a single label of their own; any other pattern
				// falls through to a list of day names.
				if (tempStr.equals("1111111")) {
					holder.tv_name.setText(getString(R.string.bc215));
				} else if (tempStr.equals("0111110")) {
					holder.tv_name.setText(getString(R.string.bc216));
				} else if (tempStr.equals("1000001")) {
					holder.tv_name.setText(getString(R.string.bc217));
				} else {
					String[] dataStrArr = new String[] {
							getString(R.string.bc218),
							getString(R.string.bc219),
							getString(R.string.bc220),
							getString(R.string.bc221),
							getString(R.string.bc222),
							getString(R.string.bc223),
							getString(R.string.bc224), };
					tempStr = "";
					// For 0101010 this collects names 1, 3 and 5, each followed by a comma.
					for (int i = 0; i < arr.length; i++) {
						if (arr[i] == 1) {
							tempStr += dataStrArr[i] + ",";
						}
					}
					// Drops the trailing comma. The string is not empty here, because each
					// character of a non-empty weekStr marks a slot.
					holder.tv_name.setText(tempStr.substring(0,
							tempStr.length() - 1));
				}
			} else {
				holder.tv_name.setText(getString(R.string.bc245));
			}

			// dskg chooses the prefix label, 0 versus any other value, for the zero-padded time,
			// e.g. dsh 7 and dsm 5 give "07:05".
			if (KG == 0) {
				holder.timetxt.setText(getString(R.string.bc225) + timeStr);
			} else {
				holder.timetxt.setText(getString(R.string.bc226) + timeStr);
			}
			// a recycled view still carries the listener of its previous row
			holder.closeTogg.setOnCheckedChangeListener(null);
			// The listener was detached just above, so setting the state from the stored enable
			// value does not start a network request while binding.
			if (dInfo.defTimeDataVec.get(position).enable == 0) {
				holder.closeTogg.setChecked(false);
			} else {
				holder.closeTogg.setChecked(true);
			}
			holder.closeTogg
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Saves the row and the requested state in fields shared with
							// MyHandler. On success the handler writes setDefOpen into that row's
							// enable.
							openDefPostition = position;
							setDefOpen = isChecked ? 1 : 0;
							if (setDefOpen == 0) {
								Tools.setProgressVisible(
										DefiniteTimeActivity.this,
										getString(R.string.bc227));
							} else {
								Tools.setProgressVisible(
										DefiniteTimeActivity.this,
										getString(R.string.bc228));
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Reads the shared field, not the captured position, so a
									// newer toggle before this thread runs changes which row is
									// sent.
									DefiniteTimeData defTimeData = dInfo.defTimeDataVec
											.get(openDefPostition);
									DataManager
											.getInstance()
											.setDefiniteTimeByDev4Web(
													defTimeData.devNum,
													defTimeData.dsweek,
													defTimeData.dsh,
													defTimeData.dsm,
													defTimeData.dskg,
													defTimeData.id,
													setDefOpen,
													myHandler,
													new SoftCallback());
								}
							}).start();
						}
					});
			return convertView;
		}

		class ViewHolder {

			ImageView iv_icon;
			TextView tv_name, timetxt;
			ToggleButton closeTogg = null;

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				timetxt = (TextView) view.findViewById(R.id.timetxt);
				closeTogg = (ToggleButton) view.findViewById(R.id.closewatch);

				view.setTag(this);
			}
		}
	}

	/**
	 * Zero-pads values below 10, e.g. 7 gives "07" and 12 gives "12".
	 */
	public String getNewStr(int num) {
		if (num < 10) {
			return "0" + num;
		}
		return String.valueOf(num);
	}

	/**
	 * Scales by the screen density and truncates, e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Same rebind-and-notify step as onActivityResult, so every row is redrawn from the current
	 * vector.
	 */
	private void myListNotify(){
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Created in onCreate with no looper argument, so it is tied to the main thread. handleMessage
	 * therefore runs where views and the progress display can be changed.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int type = -100;
			switch (msg.what) {
			case SoftCallback.SET_DEFINITE_TIME:
				if (msg.obj != null) {
					// The result arrives as a numeric string, and any value of 0 or more counts as
					// success. A non-numeric string would throw NumberFormatException.
					type = Integer.parseInt((String) msg.obj);
					if (type > -1) {
						// Removes an entry only when a delete is pending; otherwise a success just
						// redraws the list.
						if (deletePostition != -1) {
							dInfo.defTimeDataVec.remove(deletePostition);
							deletePostition = -1;
						}
						myListNotify();
						Tools.setProgressGoneWithStr(
								getString(R.string.bc230),
								DefiniteTimeActivity.this);
					} else {
						myListNotify();
						Tools.setProgressGoneWithStr(
								getString(R.string.bc229),
								DefiniteTimeActivity.this);
					}

				} else {
					// A null result only hides the progress with its own message; the vector and
					// the list are left as they were.
					Tools.setProgressGoneWithStr(getString(R.string.bc231),
							DefiniteTimeActivity.this);
				}
				break;
			case SoftCallback.GET_DEFINITE_ENABLE:
				if (msg.obj != null) {
					type = Integer.parseInt((String) msg.obj);
					Tools.myLog("======DefiniteTimeSetActivity   type======"
							+ type);
					if (type > -1) {
						// Copies the requested state into the stored row so that the redraw shows
						// it.
						if (openDefPostition != -1) {
							dInfo.defTimeDataVec.get(openDefPostition).enable = setDefOpen;
						}
						myListNotify();
						Tools.setProgressGoneWithStr(getString(R.string.bc134),
								DefiniteTimeActivity.this);
					} else {
						// The row's enable was not changed, so redrawing puts the toggle back to
						// its stored state.
						myListNotify();
						Tools.setProgressGoneWithStr(
								getString(R.string.bc232),
								DefiniteTimeActivity.this);
					}

				} else {
					Tools.setProgressGoneWithStr(getString(R.string.bc233),
							DefiniteTimeActivity.this);
				}
				break;
			}
		}
	}

	/**
	 * Shared between the toggle listeners and MyHandler, with -1 meaning no toggle has been sent
	 * yet. Each new toggle overwrites both fields.
	 */
	private int openDefPostition = -1;
	private int setDefOpen = 0;

}
