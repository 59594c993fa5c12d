/*
 * Lays out an HSIMScrollView over tall content and checks that its scroll listener gets the new
 * and previous offsets for both an absolute and a relative scroll.
 */
package com.eltevia.view;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HSIMScrollViewTest {

    @Test
    public void everyScrollIsReportedWithItsOldPosition() {
        HSIMScrollView scrollView = new HSIMScrollView(RuntimeEnvironment.getApplication());
        View content = new View(scrollView.getContext());
        // 1000 px of content in a 200 px viewport allows scrolling to 800, so 300 and 350 are
        // reached without clamping.
        content.setMinimumHeight(1000);
        scrollView.addView(content, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 200);
        // The listener copies its arguments into this array, because the lambda can only write
        // into an effectively final holder.
        final int[] seen = new int[4];
        scrollView.setOnScrollChangedListener((x, y, oldX, oldY) -> {
            seen[0] = x; seen[1] = y; seen[2] = oldX; seen[3] = oldY;
        });

        scrollView.scrollTo(0, 300);
        assertArrayEquals(new int[]{0, 300, 0, 0}, seen);
        scrollView.scrollBy(0, 50);
        assertArrayEquals(new int[]{0, 350, 0, 300}, seen);
    }
}
