package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** The ordered items of one row's menu; an item's index is its order of addMenuItem. */
public class SwipeMenu {

	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private int viewType;

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	/** View type of the wrapped adapter for the row this menu was created for. */
	public int getViewType() {
		return viewType;
	}

	void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
