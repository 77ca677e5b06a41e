/*
 * Links a SwipeMenuAdapter to its SwipeMenuListView, passing menu building to the list's
 * menuCreator and item clicks to its click listener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.widget.ListAdapter;

final class ListMenuAdapter extends SwipeMenuAdapter {

    private SwipeMenuListView listView;
    
    ListMenuAdapter(SwipeMenuListView listView, Context context, ListAdapter adapter) {
        super(context, adapter);
        this.listView = listView;
    }
    
	@Override
	public final void createMenu(SwipeMenu menu) {
		if(listView.menuCreator != null) {
			listView.menuCreator.create(menu);
		}
	}

	@Override
	public final void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		// With no listener the flag stays false, so the menu closes; a listener returning true
		// keeps it open.
		boolean flag = false;
		if(listView.onMenuItemClickListener != null) {
			flag = listView.onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
		}
		if (listView.swipeLayout != null && !flag) {
			listView.swipeLayout.smoothCloseMenu();
		}
	}
	
    
}
