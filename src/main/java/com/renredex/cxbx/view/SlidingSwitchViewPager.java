/*
 * ViewPager whose swiping can be turned off at runtime. While slideable is false, both touch
 * handlers return false without running the ViewPager logic, so drags neither get intercepted nor
 * change pages.
 */
package com.renredex.cxbx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingSwitchViewPager extends ViewPager {

	// 是否可滑动
	private boolean slideable = true;
	
	public SlidingSwitchViewPager(Context context) {
		super(context);
	}

	public SlidingSwitchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the touch pass on to the child views.
		return slideable ? super.onInterceptTouchEvent(ev) : slideable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideable ? super.onTouchEvent(ev) : slideable;
	}

	public boolean isScrollble(){
		return slideable;
	}
	
	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

}
