/*
 * Robolectric tests for LikeNotBounceScrollView, which lets its content be pulled past the scroll
 * end and springs it back, and which calls a listener when over-scrolled at the top. layOut()
 * builds a 100 × 400 view around a child at least 1000 px tall and then measures and lays it out.
 * It also calls onFinishInflate by hand, since the view is made in code rather than inflated.
 * LikeNotState.isLocked is a static switch that changes the view's behaviour, so unlock() turns it
 * off after each test.
 */
package com.galmelin.instamessage.free.likenot;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikeNotBounceScrollViewTest {

    private final LikeNotBounceScrollView scrollView = new LikeNotBounceScrollView(RuntimeEnvironment.getApplication());
    private final FrameLayout content = new FrameLayout(RuntimeEnvironment.getApplication());

    @After
    public void unlock() {
        LikeNotState.isLocked = false;
    }

    private void layOut() {
        content.setMinimumHeight(1000);
        scrollView.addView(content, new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.WRAP_CONTENT));
        // A view built in code never gets the inflate callback, so the setup it runs is triggered
        // here.
        scrollView.onFinishInflate();
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 400);
    }

    private void touch(int action, float y) {
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    @Test
    public void anUpwardPullAtTheBottomMovesTheContentAQuarterAndSpringsBack() {
        layOut();
        scrollView.setIsControlByScrollView(true);
        // 1000 px of content in a 400 px window scrolls at most 600 px, so this is the bottom.
        scrollView.scrollTo(0, 600);

        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 280); // starts the drag
        touch(MotionEvent.ACTION_MOVE, 240); // 40 px up
        // The drag begins at 280, so the move to 240 counts 40 px; a quarter of that is 10, so the
        // content's top moves to -10.
        assertEquals(-10, content.getTop());
        touch(MotionEvent.ACTION_UP, 240);
        // Releasing springs the content back to its laid-out top of 0.
        assertEquals(0, content.getTop());
    }

    @Test
    public void theTopCallbackFiresOnceUntilResetAndEveryTimeWhileLocked() {
        layOut();
        final int[] calls = {0};
        scrollView.setBounceScrollViewListener(() -> calls[0]++);

        // A clamped scrollY of 0 signals an over-scroll at the top; the second identical call must
        // not fire the callback again.
        scrollView.onOverScrolled(0, 0, false, true);
        scrollView.onOverScrolled(0, 0, false, true);
        assertEquals(1, calls[0]);
        // Clearing the triggered flag and locking the state makes every over-scroll call back, so
        // two more calls bring the count to 3.
        scrollView.setIsOnHeadOverScrollHasBeenTriggered(false);
        LikeNotState.isLocked = true;
        scrollView.onOverScrolled(0, 0, false, true);
        scrollView.onOverScrolled(0, 0, false, true);
        assertEquals(3, calls[0]);
    }
}
