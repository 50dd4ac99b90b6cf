/*
 * Wraps ViewPager with a switch for paging by finger. When the switch is off, both touch hooks
 * return false before the superclass sees the event, so drags neither move the pager nor get
 * captured by it. setCanScroll takes effect from the next touch event.
 */
package com.peltenor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. Taps on pages and setCurrentItem still work.
 */
public class controlableViewPager extends ViewPager {

	private boolean mCanScroll = true;

	public controlableViewPager(Context context) {
		super(context);
	}

	public controlableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCanScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the touches to the pages, so their clicks still fire.
		return mCanScroll && super.onInterceptTouchEvent(ev);
	}
}
