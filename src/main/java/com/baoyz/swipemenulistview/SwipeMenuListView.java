package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows reveal a menu when swiped left. setAdapter wraps the caller's adapter in a
 * ListMenuAdapter; dispatchTouchEvent decides per gesture between a horizontal row swipe (the
 * list gets a cancel and the row follows the finger) and normal list handling (taps, scrolling).
 */
public class SwipeMenuListView extends ListView {

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int STATE_NONE = 0;
	private static final int STATE_SWIPE = 1;
	private static final int STATE_SCROLL = 2;

	// Read by ListMenuAdapter.
	SwipeMenuCreator menuCreator;
	OnMenuItemClickListener onMenuItemClickListener;
	/** The row whose menu was opened last (may have been closed since), or null. */
	SwipeMenuLayout swipeLayout;

	private final int touchSlop;
	private int touchState;
	private float downX;
	private float downY;
	private SwipeMenuLayout touchLayout;
	private boolean swallowTap;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ListMenuAdapter(this, getContext(), adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	/** Called by a row that opens its menu: any other open row closes. */
	void onMenuOpened(SwipeMenuLayout layout) {
		if (swipeLayout != null && swipeLayout != layout && swipeLayout.isOpen()) {
			swipeLayout.smoothCloseMenu();
		}
		swipeLayout = layout;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchState = STATE_NONE;
			touchLayout = layoutAt(downX, downY);
			// With a menu open, a touch anywhere but on that menu closes it and is no tap.
			swallowTap = false;
			if (swipeLayout != null && swipeLayout.isOpen()) {
				if (swipeLayout != touchLayout) {
					swipeLayout.smoothCloseMenu();
					swallowTap = true;
				} else if (!swipeLayout.isInMenu(downX)) {
					swallowTap = true;
				}
			}
			if (touchLayout != null) {
				touchLayout.onSwipe(ev, false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchLayout == null) {
				break;
			}
			if (touchState == STATE_SWIPE) {
				touchLayout.onSwipe(ev, true);
				return true;
			}
			touchLayout.onSwipe(ev, false);
			if (touchState == STATE_NONE) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
					touchState = STATE_SCROLL;
				} else if (Math.abs(dx) > touchSlop && touchLayout.hasMenu()
						&& (dx < 0 || touchLayout.isOpen())) {
					touchState = STATE_SWIPE;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					cancelList(ev);
					touchLayout.onSwipe(ev, true);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = touchState;
			if (touchLayout != null) {
				touchLayout.onSwipe(ev, state == STATE_SWIPE);
			}
			touchLayout = null;
			touchState = STATE_NONE;
			if (state == STATE_SWIPE) {
				return true;
			}
			// The tap that only closed a menu is no item click; a scroll is left to the list.
			if (swallowTap && state != STATE_SCROLL && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (swipeLayout != null) {
					swipeLayout.smoothCloseMenu();
				}
				cancelList(ev);
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Sends a cancel to the list and its children, so no click or long press follows. */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private SwipeMenuLayout layoutAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}
}
