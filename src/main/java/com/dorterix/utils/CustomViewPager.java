/*
 * A ViewPager whose swiping can be switched off: while disable is true, both touch handlers return
 * false, so the pager neither intercepts nor handles touches and its pages stay put.
 */
package com.dorterix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager{

    /**
     * Starts false, so swiping works until disableScroll(true) is called.
     */
    private Boolean disable = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return disable ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return disable ? false : super.onTouchEvent(event);
    }

    // Use disableScroll to toggle on or off scrolling
    public void disableScroll(Boolean disable){
        // Passing null makes the touch handlers throw when they unbox the flag.
        this.disable = disable;
    }
}
