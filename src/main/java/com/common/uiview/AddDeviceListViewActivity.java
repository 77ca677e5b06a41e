package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of adding a device: lists the device types of GlobalData.devsTypeInfoVec. A tapped
 * type opens AddDeviceSonGridViewActivity with its index as "typeID"; that screen's result
 * (DevKind, DevNum, DevType, position, typeID) is handed back to the caller unchanged.
 */
public class AddDeviceListViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_adddevicelist);

		findViewById(R.id.commbackbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < GlobalData.devsTypeInfoVec.size(); i++) {
			titles.add(GlobalData.devsTypeInfoVec.get(i).listTitleStr);
		}
		ListView listView = (ListView) findViewById(R.id.devtypelistview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddDeviceListViewActivity.this, AddDeviceSonGridViewActivity.class);
				intent.putExtra("typeID", position);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled model screen leaves this list open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
