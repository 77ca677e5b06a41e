package com.baoyz.swipemenulistview;

/** Fills the menu of one list row; called once for every new row view. */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
