/*
 * Loads an in-memory PNG into an ImageView through the app's Glide. It checks which tag the
 * request is stored under and that a resized result lands in the cache folder. The load finishes
 * asynchronously, so the test polls the main looper until a drawable appears.
 */
package com.eltevia.common.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGlideModuleTest {

    @Test
    public void glideOfTheAppKeepsRequestsUnderTheTagIdAndCachesInItsFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The source is a blank 40x40 bitmap compressed to PNG bytes. override(20, 20) forces a
        // resize, and RESULT caching writes that resized result to disk.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageView view = new ImageView(app);
        Glide.with(app).load(png.toByteArray()).diskCacheStrategy(DiskCacheStrategy.RESULT).override(20, 20).into(view);

        // The manifest's module moved Glide's request off the view's plain tag.
        assertNotNull(view.getTag(R.string.glide_tag_id));
        assertNull(view.getTag());

        File cacheDir = new File(app.getCacheDir(), "glide");
        // Up to 200 rounds of 20 ms, idling the main looper each time so the decoded image is
        // delivered to the view.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
        // The resized result was written to the module's folder, beside the cache's journal.
        assertTrue(cacheDir.list().length > 1);
    }
}
