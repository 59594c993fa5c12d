package net.vallara.ads.expressads.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashBubbleTextViewTest {

    @Test
    public void aFlashWithBubblesRunsOnceAfterLayoutAndReportsOneFinish() {
        FlashBubbleTextView button = new FlashBubbleTextView(RuntimeEnvironment.getApplication());
        final int[] finished = {0};
        button.setAnimationStateListener(() -> finished[0]++);
        button.setNeedBubble(true);
        assertEquals(GradientDrawable.class, button.getBackground().getClass().getSuperclass());

        button.startFlash(); // not laid out: nothing to sweep
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, finished[0]);

        button.layout(0, 0, 300, 60);
        button.startFlash();
        button.startFlash(); // ignored while the first run goes on
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, finished[0]);

        button.startFlash(); // a finished run lets the next one start
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, finished[0]);
    }

    @Test
    public void aBubbleRunKeepsTheRoundedBackground() {
        FlashBubbleTextView button = new FlashBubbleTextView(RuntimeEnvironment.getApplication());
        Drawable rounded = button.getBackground();
        button.setNeedBubble(true);
        button.layout(0, 0, 300, 60);
        button.startFlash();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(rounded, button.getBackground());
    }
}
