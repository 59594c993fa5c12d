/*
 * Checks that HackyViewPager absorbs the pointer error a stock ViewPager raises when a move event
 * no longer carries the pointer that went down. A Robolectric shadow of MotionEvent rethrows
 * Robolectric's IllegalStateException for a bad pointer index as IllegalArgumentException, so both
 * pagers see the device's exception type. Each pager first gets a down event through pressed, so
 * it tracks pointer 0. strayMove then sends a move whose only pointer has id 1. The plain pager
 * must throw, and HackyViewPager must return false.
 */
package com.galmelin.instamessage.free.photo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HackyViewPagerTest.DeviceMotionEvent.class)
public class HackyViewPagerTest {

    /** A device's MotionEvent: a bad pointer index is an IllegalArgumentException there. */
    @Implements(MotionEvent.class)
    public static class DeviceMotionEvent extends ShadowMotionEvent {
        /**
         * Only this native axis lookup is replaced. Every other MotionEvent behaviour stays
         * Robolectric's own.
         */
        @Implementation
        protected static float nativeGetAxisValue(long ptr, int axis, int pointerIndex, int historyPos) {
            try {
                return ShadowMotionEvent.nativeGetAxisValue(ptr, axis, pointerIndex, historyPos);
            } catch (IllegalStateException e) {
                // Keeps the message but swaps the type, so the assertThrows in the test matches
                // what a device reports.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /** A move that no longer carries the pointer that went down (pointer id 1 instead of 0). */
    private static MotionEvent strayMove() {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 1;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Uses the long obtain form so the pointer id can be chosen: one pointer, precisions of 1,
        // and zeros for meta state, buttons, device, edge flags, source and flags. With id 1 as
        // the only pointer, looking up the down pointer's id finds no index.
        return MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static ViewPager pressed(ViewPager pager) {
        // The down at (10, 10) uses the default pointer id 0, which the pager records as its
        // active pointer. Without it, the later move would have no earlier pointer to look up.
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return pager;
    }

    @Test
    public void swallowsThePagersPointerErrorAndDoesNotIntercept() {
        ViewPager plain = pressed(new ViewPager(RuntimeEnvironment.getApplication()));
        // The stock pager shows the stray move really does trigger the error under the shadow, so
        // the HackyViewPager assertion cannot pass vacuously.
        assertThrows(IllegalArgumentException.class, () -> plain.onInterceptTouchEvent(strayMove()));

        ViewPager pager = pressed(new HackyViewPager(RuntimeEnvironment.getApplication()));
        // A false result means the pager neither crashed nor claimed the gesture.
        assertFalse(pager.onInterceptTouchEvent(strayMove()));
    }
}
