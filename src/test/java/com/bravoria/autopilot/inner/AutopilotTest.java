/*
 * Talks to AutopilotProvider through ContentResolver.call with method-name strings and string or
 * typed extras. It uses a local backend to serve the topics file and checks topic, variation and
 * checksum lookups, including the empty answers for a missing topic. It also covers analytics log
 * calls and debug settings kept only in debuggable builds. Finally, it checks when
 * AutopilotAssistService starts and stops: on provider calls, config loads, app session broadcasts
 * and a background refusal.
 */
package com.bravoria.autopilot.inner;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.bravoria.autopilot.AutopilotEvents;
import com.bravoria.autopilot.inner.autotest.AutoTestMessengers;
import com.bravoria.autopilot.utils.Logger;
import com.galmelin.instamessage.free.activity.LikeNotMainActivity;
import com.tormerio.commons.config.HSConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AutopilotTest {
    /**
     * t1 has one case with a string and an integer variation. t2 has two cases, but weight 0
     * leaves only the off case pickable.
     */
    private static final String TOPICS = "{\"t1\": {\"cases\": [{\"variations\": {\"color\": \"blue\", \"count\": 3}}]},"
            + " \"t2\": {\"cases\": [{\"weight\": 0, \"variations\": {\"ad\": \"on\"}}, {\"weight\": 1, \"variations\": {\"ad\": \"off\"}}]}}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Arguments are taken as key, value pairs; a trailing key with no value is dropped because the
     * loop needs i + 1 in range.
     */
    private Bundle call(String method, String... keyValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            extras.putString(keyValues[i], keyValues[i + 1]);
        }
        return call(method, extras);
    }

    private Bundle call(String method, Bundle extras) {
        ComponentName provider = new ComponentName(app, AutopilotProvider.class);
        try {
            // The authority is read from the provider's manifest entry, so the test follows
            // whatever authority is declared.
            String authority = app.getPackageManager().getProviderInfo(provider, 0).authority;
            return app.getContentResolver().call(Uri.parse("content://" + authority), method, null, extras);
        } catch (Exception e) {
            // Any lookup or call failure becomes an AssertionError and fails the test.
            throw new AssertionError(e);
        }
    }

    private boolean serviceStarted() {
        // getNextStartedService removes the intent it returns, so two starts need two calls, and a
        // start checked once is not seen again.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent != null && intent.getComponent().getClassName().equals(AutopilotAssistService.class.getName());
    }

    private boolean serviceStopped() {
        // Same queue rule as serviceStarted, for stops.
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent != null && intent.getComponent().getClassName().equals(AutopilotAssistService.class.getName());
    }

    @Test
    public void providerServesTheTopicsFetchedFromTheConfiguredUrl() throws Exception {
        // The finally block stops the server even if polling or the provider throws.
        BackendServer server = BackendServer.start();
        try {
            server.putFile("/autopilot/topics.json", TOPICS);
            call("CALL_FETCH_REMOTE_CONFIG");
            // The fetch is asynchronous, so this polls up to 100 times, 50 ms apart (about five
            // seconds), until t2 appears. A timeout is not reported here; the assertion below then
            // fails.
            for (int i = 0; i < 100 && !call("CALL_GET_ALL_TOPIC_JSON").getString("CALL_GET_ALL_TOPIC_JSON").contains("t2"); i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop();
        }
        // Parsing and reprinting TOPICS removes its spacing, so the comparison does not depend on
        // how the constant is written.
        assertEquals(new JSONObject(TOPICS).toString(), call("CALL_GET_ALL_TOPIC_JSON").getString("CALL_GET_ALL_TOPIC_JSON"));
        assertEquals(new JSONObject(TOPICS).getJSONObject("t1").toString(),
                call("CALL_GET_TOPIC_JSON", "EXTRA_KEY_TOPIC_ID", "t1").getString("CALL_GET_TOPIC_JSON"));
        String variation = "CALL_GET_VARIATION_TO_TEST_NOW";
        assertEquals("blue", call(variation, "EXTRA_KEY_TOPIC_ID", "t1", "EXTRA_KEY_VARIATION_NAME", "color").getSerializable(variation));
        // The expected 3 boxes to Integer, so a variation returned as Long or Double would fail.
        assertEquals(3, call(variation, "EXTRA_KEY_TOPIC_ID", "t1", "EXTRA_KEY_VARIATION_NAME", "count").getSerializable(variation));
        // A case of weight 0 is never tested.
        assertEquals("off", call(variation, "EXTRA_KEY_TOPIC_ID", "t2", "EXTRA_KEY_VARIATION_NAME", "ad").getSerializable(variation));
        assertEquals("48d6215903dff56238e52e8891380c8f", // MD5 of "blue"
                call("CALL_GET_VARIATION_CHECK_SUM", "EXTRA_KEY_TOPIC_ID", "t1", "EXTRA_KEY_VARIATION_NAME", "color").getString("CALL_GET_VARIATION_CHECK_SUM"));
    }

    @Test
    public void missingTopicIsEmptyAndHasNoVariation() {
        // A missing topic answers with an empty object, a null variation and an empty checksum,
        // never null strings.
        assertEquals("{}", call("CALL_GET_TOPIC_JSON", "EXTRA_KEY_TOPIC_ID", "none").getString("CALL_GET_TOPIC_JSON"));
        assertNull(call("CALL_GET_VARIATION_TO_TEST_NOW", "EXTRA_KEY_TOPIC_ID", "none", "EXTRA_KEY_VARIATION_NAME", "color").getSerializable("CALL_GET_VARIATION_TO_TEST_NOW"));
        assertEquals("", call("CALL_GET_VARIATION_CHECK_SUM", "EXTRA_KEY_TOPIC_ID", "none", "EXTRA_KEY_VARIATION_NAME", "color").getString("CALL_GET_VARIATION_CHECK_SUM"));
    }

    @Test
    public void providerLogCallsAreRecordedInTheAnalytics() {
        call("CALL_LOG_MAIN_APP_OPEN");
        call("CALL_LOG_AD_CLICK");
        Bundle iap = new Bundle();
        iap.putDouble("EXTRA_KEY_EVENT_VALUE", 1.99);
        call("CALL_LOG_IAP", iap);
        // The copy keeps the 1.99 value, so the topic event carries a value next to its topic and
        // event names.
        Bundle topicEvent = new Bundle(iap);
        topicEvent.putString("EXTRA_KEY_TOPIC_ID", "t1");
        topicEvent.putString("EXTRA_KEY_EVENT_NAME", "shown");
        call("CALL_LOG_TOPIC_EVENT", topicEvent);
        // containsAll ignores order and any other events logged.
        assertTrue(events().containsAll(List.of("AutoPilot_MainAppOpen", "AutoPilot_AdClick", "AutoPilot_Iap {value=1.99}",
                "AutoPilot_TopicEvent {topic=t1, event=shown, value=1.99}")));
    }

    @Test
    public void clientEventsReachTheAnalyticsThroughTheProvider() {
        // Client calls go through the provider and log in the same format. With no value given,
        // the event has no value key.
        AutopilotEvents.logTopicEvent("topic-1505291075400", "nativeads_lockscreen_show");
        AutopilotEvents.logEvent("lbsview_profile");
        assertTrue(events().containsAll(List.of("AutoPilot_TopicEvent {topic=topic-1505291075400, event=nativeads_lockscreen_show}",
                "AutoPilot_AppEvent {event=lbsview_profile}")));
    }

    @Test
    public void debugConfigSetsTheLoggerAndMessengersAreKeptOnlyInDebugBuilds() {
        // Static state is cleared first so an earlier test cannot make the null check below pass
        // or fail.
        AutoTestMessengers.saveMessenger = null;
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_KEY_ENABLE_LOG", false);
        extras.putParcelable("EXTRA_KEY_SAVE_MESSENGER", new Messenger(new Handler(Looper.getMainLooper())));
        // Logging is switched off, so the info line below must not reach the log.
        call("CALL_SET_DEBUG_CONFIG", extras);
        Logger.info("not shown");
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().noneMatch(item -> item.msg.equals("not shown")));
        assertTrue(Logger.crashInDebug);
        call("CALL_AUTO_TEST_MESSENGER", extras);
        // Without the debuggable flag the messenger is not kept.
        assertNull(AutoTestMessengers.saveMessenger);
        // This changes the shared ApplicationInfo of the running app, which the provider reads on
        // the next call.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        call("CALL_AUTO_TEST_MESSENGER", extras);
        assertNotNull(AutoTestMessengers.saveMessenger);
        // Restores the Logger statics for later tests.
        Logger.logEnabled = true;
        Logger.crashInDebug = false;
    }

    @Test
    public void providerStartsTheServiceAndStopsItWhenTheConfigHasNoSection() {
        // Any provider call starts the assist service.
        call("CALL_GET_ALL_TOPIC_JSON");
        assertTrue(serviceStarted());
        // This config has no autopilot section.
        HSConfig.load(app, "none.ya");
        // Idling delivers what the config load posted; the stop is only recorded after this.
        shadowOf(Looper.getMainLooper()).idle(); // HS_APPLICATION_CREATED
        assertTrue(serviceStopped());
    }

    @Test
    public void sessionBroadcastsOfTheAppStartAndStopTheService() {
        // Running the app's activity through setup, pause and stop sends the session start and end
        // broadcasts.
        Robolectric.buildActivity(LikeNotMainActivity.class).setup().pause().stop();
        // The broadcasts reach the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events().containsAll(List.of("AutoPilot_SessionStart", "AutoPilot_SessionEnd")));
        assertTrue(serviceStarted());
        assertTrue(serviceStopped());
    }

    @Test
    public void receiverIgnoresSessionsWithoutTheSection() {
        HSConfig.load(app, "none.ya");
        // Setting the package limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("hs.app.session.SESSION_START").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events().contains("AutoPilot_SessionStart"));
        assertFalse(serviceStarted());
    }

    @Test
    public void assistServiceStartsAndStopsAndSurvivesARefusal() {
        AutopilotAssistService.start(app);
        assertTrue(serviceStarted());
        AutopilotAssistService.stop(app);
        assertTrue(serviceStopped());
        // The wrapper throws from startService like a background app refused by the system.
        // getApplicationContext returns the wrapper itself, so the refusal still applies if start
        // switches to the application context.
        ContextWrapper background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }

            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }
        };
        // No assertion: the test passes only if start handles the refusal without throwing.
        AutopilotAssistService.start(background);
    }
}
