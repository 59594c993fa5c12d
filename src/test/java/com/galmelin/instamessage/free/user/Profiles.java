/*
 * Test helpers. store sets up a logged-in user by writing its uid and its profile record, as JSON,
 * into shared preferences. waitFor polls until asynchronous work posted back to the main thread
 * has run. Tests call store before starting a screen, so the screen finds the record when it is
 * created.
 */
package com.galmelin.instamessage.free.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.data.LoginManager;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

/** Test help: a logged-in user's profile on the device, and waiting for the backend. */
public class Profiles {
    /** Logs the user in and stores its record, given as key, value, key, value... */
    public static void store(String uid, String... keyValues) throws Exception {
        // Expects an even number of arguments, since each key is paired with the next element. For
        // example, store("u1") writes the empty object "{}".
        JSONObject record = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            record.put(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously, so the uid and record are in place before the next screen
        // reads them.
        IMApplication.getPreferences().edit().putString(LoginManager.PREF_UID, uid).commit();
        // The record is stored under "user/" plus the uid in the "data_store" preferences file.
        IMApplication.getContext().getSharedPreferences("data_store", Context.MODE_PRIVATE).edit()
                .putString("user/" + uid, record.toString()).commit();
    }

    /** Runs the main thread's tasks until the condition holds, or for about five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 250 rounds, so callers assert the condition themselves
        // afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
