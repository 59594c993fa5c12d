/*
 * Sends each weather notification action to NotificationBroadcastReceiver and checks the analytics
 * events it logs and any activity it starts. Only the clicked action opens a screen.
 */
package com.bravoria.weather.plugin;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    /**
     * The intent names both the receiver class and the app package, so only that receiver gets it.
     * Idling the main looper delivers it before the caller asserts.
     */
    private static void send(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).setAction(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClickIsTrackedAndOpensTheCard() {
        send("weather_notification_clicked");
        // Takes the first activity started since the test began, which must be the weather card.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcbWeatherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("WeatherNotification_Clicked"), events());
    }

    @Test
    public void showAndCancelAreReportedAndOtherActionsIgnored() {
        send("weather_notification_showed");
        send("weather_notification_cancelled");
        send("weather_notification_other");
        assertEquals(Arrays.asList("WeatherNotification_Showed", "WeatherNotification_Cancelled"), events());
        // Null means that neither the shown, the cancelled nor the unknown action started an
        // activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
