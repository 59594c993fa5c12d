package com.galmelin.instamessage.free.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.eltevia.image.ImageCache;
import com.eltevia.view.LoadStatus;
import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMPortraitViewTest {
    public static final String FILES = "http://127.0.0.1:18080/files/";
    public static final int PINK = 0xFFEC407A;
    public static final int GREY = 0xFF9E9E9E;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /** The backend holds u2, whose portrait is a pink picture, and u3, whose portrait is missing. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start();
        backend.putFile("/files/u2.png", Files.readAllBytes(Paths.get("src/main/res/drawable/lock_screen_activate_photos_4_girls.png")));
        backend.putProfile(new JSONObject().put("uid", "u2").put("ptrt", FILES + "u2.png"));
        backend.putProfile(new JSONObject().put("uid", "u3").put("ptrt", FILES + "u3.png"));
        return backend;
    }

    public static int centerPixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Runs the main thread until the condition holds, while the background loads go on. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheDownloadedPortraitOrTheAnonymousOne() throws Exception {
        final Map<String, Boolean> results = new HashMap<>();
        IMPortraitView[] views = new IMPortraitView[2];
        for (int i = 0; i < 2; i++) {
            final String uid = "u" + (i + 2);
            views[i] = new IMPortraitView(app);
            views[i].setLoadFinishListener(successed -> results.put(uid, successed));
            views[i].setUserInfo(new UserInfo(uid));
            assertEquals(R.drawable.portraint_loading1, shadowOf(views[i].getDrawable()).getCreatedFromResId());
        }
        waitFor(() -> results.size() == 2);
        assertEquals(1, backend.countRequests("/api/v1/profile?uid=u2"));
        assertEquals(true, results.get("u2"));
        assertEquals(PINK, centerPixel(views[0]));
        assertEquals(false, results.get("u3"));
        assertEquals(GREY, centerPixel(views[1]));
        // The download stays in the disk cache: once out of memory, it shows at once from there.
        ImageCache.clearMemory();
        assertTrue(new IMPortraitView(app).loadUrl(FILES + "u2.png", true, -1, null));
    }

    @Test
    public void aFileThatFailsAtOnceShowsTheFailedImage() {
        IMPortraitView view = new IMPortraitView(app);
        view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view.setFailedImageResId(R.drawable.anoymoususer);
        assertFalse(view.loadFile("/no/such/portrait.png", true, -1, null));
        assertEquals(LoadStatus.FAILED, view.getImageLoadStatus());
        assertEquals(R.drawable.anoymoususer, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
