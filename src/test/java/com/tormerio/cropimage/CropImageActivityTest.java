package com.tormerio.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.galmelin.instamessage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    private Activity start(Intent intent) {
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    private Intent cropIntent(File output) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image_uri", Uri.fromFile(source)).putExtra("output_path", output.getPath())
                .putExtra("output_x", 120).putExtra("output_y", 90).putExtra("scale", true);
    }

    @Test
    public void confirmWritesTheCropScaledToTheOutputSize() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crops/out.jpg");
        Activity activity = start(cropIntent(output));
        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(output.toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        assertEquals(90, options.outHeight);
    }

    @Test
    public void cancelReturnsCanceledAndWritesNothing() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.jpg");
        Activity activity = start(cropIntent(output));
        activity.findViewById(R.id.crop_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(output.exists());
    }

    @Test
    public void missingExtrasShowFailedAndFinish() throws Exception {
        Activity bare = start(new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class));
        assertTrue(bare.isFinishing());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());

        // Scaling without both sizes is refused too.
        Intent noSize = cropIntent(new File("unused.jpg")).putExtra("output_y", 0);
        assertTrue(start(noSize).isFinishing());
    }
}
