/*
 * A ViewPager whose touch interception catches an IllegalArgumentException from the base class,
 * prints it, and returns false so the event is not intercepted.
 */
package com.galmelin.instamessage.free.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

}
