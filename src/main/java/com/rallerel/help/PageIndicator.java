/*
 * Interface for a page indicator that attaches to a ViewPager, gets its page-change events and
 * lets callers select or refresh the shown page.
 */
package com.rallerel.help;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
