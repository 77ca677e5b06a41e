package com.common.uiview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallerel.datacenter.DeviceDLTJInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.zf.iosdialog.widget.MyAlertDialog;

/**
 * A dialog despite its name: edits each device's power (GL, W) and price per kWh (DF) in
 * GlobalData.ddInfoVec. The positive button writes the values back, saves them with
 * MyDataBase.uploadMyDevDLTJInfo2DB, then runs the caller's listener. DFG is left as it is.
 */
public class ShowSetDeviceDLActivity extends MyAlertDialog {
	private EditText[] powerEdits;
	private EditText[] priceEdits;

	public ShowSetDeviceDLActivity(Context context) {
		super(context);
	}

	@Override
	public ShowSetDeviceDLActivity builder() {
		super.builder();
		setTitle(context.getString(R.string.setdl_title));

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		int size = GlobalData.ddInfoVec.size();
		powerEdits = new EditText[size];
		priceEdits = new EditText[size];
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < size; i++) {
			DeviceDLTJInfo info = GlobalData.ddInfoVec.get(i);
			View row = inflater.inflate(R.layout.item_setdevicedl, list, false);
			((TextView) row.findViewById(R.id.dldevname)).setText(info.DevName);
			powerEdits[i] = (EditText) row.findViewById(R.id.dlpower);
			powerEdits[i].setText(String.valueOf(info.GL));
			priceEdits[i] = (EditText) row.findViewById(R.id.dlprice);
			priceEdits[i].setText(String.valueOf(info.DF));
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		body.addView(scroll);
		return this;
	}

	@Override
	public ShowSetDeviceDLActivity setPositiveButton(String text, final View.OnClickListener listener) {
		super.setPositiveButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	/** Copies the edited values into ddInfoVec and stores them; an empty field keeps the old value. */
	private void save() {
		for (int i = 0; i < powerEdits.length; i++) {
			DeviceDLTJInfo info = GlobalData.ddInfoVec.get(i);
			try {
				info.GL = Integer.parseInt(powerEdits[i].getText().toString());
			} catch (NumberFormatException e) {
				// keep the old power
			}
			try {
				info.DF = Float.parseFloat(priceEdits[i].getText().toString());
			} catch (NumberFormatException e) {
				// keep the old price
			}
		}
		MyDataBase.getInstance(ConfigData.userName).uploadMyDevDLTJInfo2DB(GlobalData.ddInfoVec);
	}
}
