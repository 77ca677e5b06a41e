/*
 * Marks a SwipeMenuLayout as flinged when a fling moves far and slow enough horizontally.
 */
package com.baoyz.swipemenulistview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private SwipeMenuLayout swipeLayout;
    
    SwipeGestureListener(SwipeMenuLayout layout) {
        this.swipeLayout = layout;
    }
    
    @Override
	public final boolean onDown(MotionEvent e) {
		swipeLayout.flinged = false;
		// Returning true lets GestureDetector go on reporting this gesture, including onFling.
		return true;
	}

    @Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Both limits come from the layout, and any leftward (negative) velocity passes the
		// velocity check.
		if(Math.abs(e1.getX() - e2.getX()) > swipeLayout.minDistance && velocityX < swipeLayout.maxVelocity){
			swipeLayout.flinged = true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
