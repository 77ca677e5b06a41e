package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a ListAdapter: every row view of the wrapped adapter is put in a SwipeMenuLayout
 * together with a menu built by createMenu. Everything else is delegated.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

	private final Context context;
	private final ListAdapter adapter;

	public SwipeMenuAdapter(Context context, ListAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			if (layout.getMenuView().getPosition() != position) {
				layout.closeMenu(); // an open menu only stays open on its own row
			}
			layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
		} else {
			View content = adapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(context);
			menu.setViewType(adapter.getItemViewType(position));
			createMenu(menu);
			layout = new SwipeMenuLayout(content, new SwipeMenuView(menu, this));
		}
		layout.getMenuView().setPosition(position);
		return layout;
	}

	/** Fills the menu of a new row; the default leaves it empty (no swipe). */
	public void createMenu(SwipeMenu menu) {
	}

	/** Called when item index of a row's menu is clicked. */
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
