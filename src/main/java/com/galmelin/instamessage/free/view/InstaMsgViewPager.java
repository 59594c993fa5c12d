package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class InstaMsgViewPager extends ViewPager {
	
	/**
	 * Stays null if the reflective swap in initScroller fails.
	 */
	private VariableSpeedScroller scroller = null;

	/**
	 * Constructor
	 * @param context
	 */
	public InstaMsgViewPager(Context context){
		super(context);
		this.initScroller();
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public InstaMsgViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
		this.initScroller();
	}
	
	/**
	 * Override the Scroller instance with our own class so we can change the
	 * duration
	 */
	private void initScroller(){
		// Any reflection failure is ignored and ViewPager keeps its own scroller.
		try{
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			// Reusing ViewPager's static interpolator keeps the easing the same, so only the
			// duration differs.
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			
			this.scroller = new VariableSpeedScroller(this.getContext(), (Interpolator)interpolatorField.get(null));
			scrollerField.set(this, this.scroller);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Set the factor by which the duration will change
	 * @param scrollFactor
	 */
	public void setScrollDurationFactor(double scrollFactor){
		// Requires initScroller to have succeeded, since this.scroller is null otherwise.
		this.scroller.setScrollDurationFactor(scrollFactor);
	}
	

}
