package com.rallerel.longer.spinermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down popup holding a ListView; a row click closes the popup and passes the row position
 * to the item listener.
 */
public class SpinerPopWindow extends PopupWindow {

	private final ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemListener != null) {
					mItemListener.onItemClick(position);
				}
			}
		});
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for outside touches to dismiss the popup on older platforms.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setAdatper(AbstractSpinerAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemListener = listener;
	}
}
