/*
 * Runs the app as a manual harness rather than a check. It first resolves the intent and its
 * extras, then loads the data into the backend, signs in and sets a location. Only then is the
 * activity built, so its first requests and lookups find all of these. The main looper is idled
 * for about two seconds before the view tree is printed and drawn to a PNG.
 */
package com.galmelin.instamessage.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;
import signin.SignIn;

/**
 * The app's start under Robolectric (not a test): the host creates the application through the
 * manifest and starts the launcher, or the screen named by -Dscreen with the string or boolean
 * extras of -Dextras="key=value,...". It prints the screen's visible texts and view ids and writes
 * target/screen.png. The loopback backend holds the sample profiles of stubs/backend/data/profiles/
 * and serves the other sample files there under their paths. The sign-in stand-in signs in the
 * sample user named by -Dsignin (q1 when none is named), and the host's last known location is set,
 * as a device's would be. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent;
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A leading dot is taken as relative to the app package, so .activity.CreditsActivity
            // becomes com.galmelin.instamessage.free.activity.CreditsActivity. A name that matches
            // no class throws ClassNotFoundException.
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen.startsWith(".")
                    ? "com.galmelin.instamessage.free" + screen : screen));
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops entries with no '=' or an empty key, including the single empty entry
            // left when there are no extras. Only the first '=' splits, so a=b=c gives key a and
            // value b=c.
            if (eq > 0) {
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                // Only the exact lowercase words become booleans; True or 1 stay string extras.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        BackendServer backend = BackendServer.start();
        // Starting from the empty path makes each file's path its place under the data folder. For
        // example, data/images/a.png is served as /images/a.png.
        serve(backend, new File("stubs/backend/data"), "");
        SignIn.signIn(System.getProperty("signin", "q1"));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The class comes from the intent's component, so the launcher and a named screen take the
        // same path. setup runs the activity through to resumed and visible.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        // Twenty rounds of 100 ms give background loads time to post their results to the main
        // thread.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        backend.stop();
    }

    private static void serve(BackendServer backend, File dir, String path) throws IOException, JSONException {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, so a missing
        // data folder serves nothing and raises no error.
        if (files == null) {
            return;
        }
        // Sorting by path makes the order of puts the same on every run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                serve(backend, file, path + "/" + file.getName());
            } else if (path.equals("/profiles")) {
                backend.putProfile(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } else {
                backend.putFile(path + "/" + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Resource ids carry a nonzero package byte in their top 8 bits, while ids from
        // View.generateViewId stay below that range. So only resource-style ids are looked up by
        // name.
        String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? safeName(view) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither an id nor text is left out of the output, but its children are still
        // visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
