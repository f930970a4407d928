/*
 * Contract for a page indicator: it gets page-change callbacks, binds to a pager, optionally at a
 * starting page, and refreshes on demand.
 */
package com.dorterix.utils;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
