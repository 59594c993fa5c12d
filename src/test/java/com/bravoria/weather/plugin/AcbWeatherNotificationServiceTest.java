/*
 * Drives AcbWeatherNotificationService with start commands whose actions are ACTION plus a suffix.
 * The test waits for the notification it posts under id 125 and reads its title, text, channel and
 * pending-intent actions. The hour is faked by swapping the default time zone, and @After restores
 * it. An early hour shows today's forecast, and a late hour shows tomorrow's, in Celsius under
 * en-GB.
 */
package com.bravoria.weather.plugin;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AcbWeatherNotificationServiceTest {
    private static final String ACTION = "com.bravoria.weather.services.PollingService.";
    /**
     * The zone in force when the test object is built, restored after each test because setHour
     * changes the default for the whole JVM.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        TimeZone.setDefault(timeZone);
    }

    /** Puts the clock's hour at the given one by choosing the time zone. */
    private static void setHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is the hour difference in milliseconds: at 14:00 UTC, asking for 10 gives -4
        // × 3,600,000 = -14,400,000. Minutes are left as they are.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "Test"));
    }

    private static Notification query(ServiceController<AcbWeatherNotificationService> service) throws Exception {
        // Flags 0 and start id 1; the cancel command below uses start id 2.
        service.withIntent(new Intent(ACTION + "QUERY_WEATHER")).startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The query fetches the forecast asynchronously, so this waits until the notification is
        // posted.
        Forecasts.waitFor(() -> shadowOf(manager).getNotification(125) != null);
        return shadowOf(manager).getNotification(125);
    }

    @Test
    public void queryPostsTodaysWeatherAndCancelRemovesIt() throws Exception {
        // At 10 o'clock the notification describes today.
        setHour(10);
        backend.putFile("/weather/forecast.json", Forecasts.document(0, 72, 8.5));
        ServiceController<AcbWeatherNotificationService> service = Robolectric.buildService(AcbWeatherNotificationService.class).create();
        Notification notification = query(service);
        assertEquals("Today: Sunny", notification.extras.getString(Notification.EXTRA_TITLE));
        // The default locale shows today's 75 and 58 in °F with the rain chance.
        assertEquals("75°/58°F, rain 10%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(WeatherResources.CHANNEL_ID, notification.getChannelId());
        assertEquals("weather_notification_clicked", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertEquals("weather_notification_cancelled", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        assertTrue(events().contains("WeatherNotification_Query"));
        assertTrue(events().contains("WeatherNotification_Showed"));

        // CANCEL removes the same notification id.
        service.withIntent(new Intent(ACTION + "CANCEL")).startCommand(0, 2);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(125));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void fromSixInTheEveningItShowsTomorrowInCelsius() throws Exception {
        // At 20 o'clock the notification moves on to tomorrow.
        setHour(20);
        backend.putFile("/weather/forecast.json", Forecasts.document(5, 72, 8.5));
        Notification notification = query(Robolectric.buildService(AcbWeatherNotificationService.class).create());
        assertEquals("Tomorrow: Rainy", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tomorrow's 70 and 53 °F give 38 × 5 / 9 = 21.1, so 21, and 21 × 5 / 9 = 11.7, so 12.
        assertEquals("21°/12°C, rain 20%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
