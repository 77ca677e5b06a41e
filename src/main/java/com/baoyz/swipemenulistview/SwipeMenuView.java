package com.baoyz.swipemenulistview;

import java.util.List;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Horizontal row of a menu's items, one ImageView per item (item width, item background,
 * centred icon). A click on item i is passed to the adapter as onItemClick(this, menu, i).
 */
public class SwipeMenuView extends LinearLayout {

	private final SwipeMenu menu;
	private final SwipeMenuAdapter adapter;
	private final int menuWidth;
	private int position;

	public SwipeMenuView(SwipeMenu menu, SwipeMenuAdapter adapter) {
		super(menu.getContext());
		this.menu = menu;
		this.adapter = adapter;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		int width = 0;
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			ImageView view = new ImageView(getContext());
			view.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != 0) {
				view.setImageResource(item.getIcon());
			}
			view.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SwipeMenuView.this.adapter.onItemClick(SwipeMenuView.this, SwipeMenuView.this.menu, index);
				}
			});
			addView(view, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			width += item.getWidth();
		}
		menuWidth = width;
	}

	public SwipeMenu getMenu() {
		return menu;
	}

	/** Sum of the item widths in px. */
	public int getMenuWidth() {
		return menuWidth;
	}

	/** Adapter position of the row this menu currently belongs to. */
	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}
}
