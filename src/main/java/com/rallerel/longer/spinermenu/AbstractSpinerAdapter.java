package com.rallerel.longer.spinermenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the drop-down chooser: one plain TextView row per item showing item.toString().
 * Subclasses only fix the item type.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** Receives the clicked row's position (list index). */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context mContext;
	private final List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the rows. selIndex is accepted for the callers but rows are not highlighted. */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects.clear();
		if (objects != null) {
			mObjects.addAll(objects);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row;
		if (convertView instanceof TextView) {
			row = (TextView) convertView;
		} else {
			row = new TextView(mContext);
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setTextColor(Color.BLACK);
		}
		T item = mObjects.get(position);
		row.setText(item == null ? "" : item.toString());
		return row;
	}
}
