/*
 * Extends the base alert dialog with a scrolling column of check boxes, one per entry of the
 * info's dataArr, ticked where the entry is 1. builder(info) must run before getTempDataArr,
 * because it creates the checkBoxes array that the getter reads.
 */
package com.zf.iosdialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rallerel.datacenter.DingShiCongfuDataInfo;

/**
 * 定时自定义重复：七天各一个勾选框，确定时用 getTempDataArr() 取勾选结果。
 */
public class AlertDialogListView extends MyAlertDialog {
	private CheckBox[] checkBoxes;

	public AlertDialogListView(Context context) {
		super(context);
	}

	public AlertDialogListView builder(DingShiCongfuDataInfo info) {
		// The base builder runs first so that body and dialog exist before the list is added to
		// body.
		builder();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		// The array is sized by dataArr, so dataStrArr must be at least as long or the label
		// lookup throws.
		checkBoxes = new CheckBox[info.dataArr.length];
		for (int i = 0; i < checkBoxes.length; i++) {
			CheckBox cb = new CheckBox(context);
			cb.setText(info.dataStrArr[i]);
			cb.setTextColor(Color.BLACK);
			cb.setChecked(info.dataArr[i] == 1);
			list.addView(cb);
			checkBoxes[i] = cb;
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		body.addView(scroll);
		return this;
	}

	/** 当前勾选（1 选中 / 0 未选），每次返回新数组 */
	public int[] getTempDataArr() {
		int[] arr = new int[checkBoxes.length];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = checkBoxes[i].isChecked() ? 1 : 0;
		}
		return arr;
	}
}
