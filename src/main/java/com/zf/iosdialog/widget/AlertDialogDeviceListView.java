/*
 * Dialog body with one check box per known device not already in the room; the ticked ones are
 * read back as device numbers.
 */
package com.zf.iosdialog.widget;

import java.util.Vector;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;

/**
 * 向房间添加设备：列出不在房间里的设备供多选，确定时用 getDevPositionVector() 取选中设备的编号。
 */
public class AlertDialogDeviceListView extends MyAlertDialog {
	/**
	 * Parallel to checkBoxes: index i holds the devNum of check box i.
	 */
	private Vector<String> devNums = new Vector<String>();
	private Vector<CheckBox> checkBoxes = new Vector<CheckBox>();

	public AlertDialogDeviceListView(Context context) {
		super(context);
	}

	public AlertDialogDeviceListView builder(Vector<String> roomDevNums) {
		builder();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (DeviceInfo dev : GlobalData.devInfoVec) {
			// Devices already listed in roomDevNums get no box.
			if (roomDevNums.contains(dev.devNum)) {
				continue;
			}
			CheckBox cb = new CheckBox(context);
			// Falls back to devNum when the device has no name.
			cb.setText(dev.devName != null ? dev.devName : dev.devNum);
			cb.setTextColor(Color.BLACK);
			list.addView(cb);
			checkBoxes.add(cb);
			devNums.add(dev.devNum);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		body.addView(scroll);
		return this;
	}

	/** 选中设备的 devNum，没有选中时为空 Vector */
	public Vector<String> getDevPositionVector() {
		Vector<String> result = new Vector<String>();
		// Walks both vectors in step, so the result keeps the order of GlobalData.devInfoVec.
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				result.add(devNums.get(i));
			}
		}
		return result;
	}
}
