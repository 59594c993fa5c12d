/*
 * A ViewPager whose page-change scroll can be slowed or sped up. Each constructor uses reflection
 * to swap ViewPager's private scroller for a DurationScroller, and setScrollDurationFactor passes
 * the factor on to it.
 */
package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class HSViewPager extends ViewPager {
    private DurationScroller scroller = null;

    public HSViewPager(Context context) {
        super(context);
        installScroller();
    }

    public HSViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        installScroller();
    }

    // Replaces the private scroller of ViewPager so the scroll duration can be changed.
    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // ViewPager's own static interpolator is reused (read with get(null)), so only the
            // duration differs from the stock animation.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            // If the reflection fails, the exception is swallowed and the stock scroller stays in
            // place.
            scrollerField.set(this, this.scroller);
        } catch (Exception e) {
        }
    }

    public void setScrollDurationFactor(double factor) {
        this.scroller.setDurationFactor(factor);
    }
}
