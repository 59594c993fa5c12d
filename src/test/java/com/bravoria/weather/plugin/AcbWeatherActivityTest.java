/*
 * Each test gets its own local backend serving the forecast file and an empty ad inventory. A test
 * opens the weather card activity, waits for its asynchronous load and reads texts from fixed view
 * ids and from the forecast grid's laid-out rows. It checks Fahrenheit and mph in the default
 * locale, Celsius and kph under en-GB, and the hidden wind row after a reload without wind. It
 * also checks the no-weather state when the file is missing, the analytics events for clicks and
 * closing, and that destroying the card empties the ad view.
 */
package com.bravoria.weather.plugin;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;

import net.vallara.ads.AdInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AcbWeatherActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        // Without this, an ad put by an earlier test could show in a test that puts none.
        AdInventory.clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static ActivityController<AcbWeatherActivity> showCard() throws Exception {
        final ActivityController<AcbWeatherActivity> card = Robolectric.buildActivity(AcbWeatherActivity.class).setup();
        // The load is asynchronous, so the card only counts as shown once the weather panel turns
        // visible.
        Forecasts.waitFor(() -> card.get().findViewById(R.id.ll_weather).getVisibility() == View.VISIBLE);
        return card;
    }

    private static String text(AcbWeatherActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The grid's texts of one kind (day, temperature), left to right. */
    private static List<String> grid(AcbWeatherActivity card, int id) {
        // A RecyclerView's children are only the rows laid out, not all adapter items; all five
        // days fit here.
        RecyclerView forecast = card.findViewById(R.id.rv_forecast);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < forecast.getChildCount(); i++) {
            texts.add(((TextView) forecast.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheLoadedWeatherInFahrenheitWithTheAd() throws Exception {
        backend.putFile("/weather/forecast.json", Forecasts.document(0, 72, 8.5));
        AdInventory.put("WeatherCard", new NativeAd("Weather ad", "Body", null, null, "Open"));
        AcbWeatherActivity card = showCard().get();

        assertEquals(View.GONE, card.findViewById(R.id.ll_no_weather).getVisibility());
        assertEquals("Sunny", text(card, R.id.tv_weather_name));
        assertEquals("F", text(card, R.id.tv_F_C));
        // The default locale keeps the service's units unconverted: 72 shows as 72° and 8.5 as
        // 8.5mph.
        assertEquals("72°", text(card, R.id.tv_temperature));
        assertEquals("75°", text(card, R.id.tv_temperature_high));
        assertEquals("58°", text(card, R.id.tv_temperature_low));
        assertEquals("8.5mph", text(card, R.id.tv_wind_speed));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_wind_speed_icon).getVisibility());
        assertEquals("10%", text(card, R.id.tv_rain_rate));
        // The first child of the content layout carries the background chosen by the condition.
        assertEquals(R.drawable.weather_bg_sunny, shadowOf(((ViewGroup) card.findViewById(R.id.rfl_content)).getChildAt(0).getBackground()).getCreatedFromResId());
        // The first day is labelled Today in place of its name.
        assertEquals("[Today, Tue, Wed, Thu, Fri]", grid(card, R.id.tv_my_day).toString());
        assertEquals("[75°/58°, 70°/53°, 65°/48°, 60°/43°, 55°/38°]", grid(card, R.id.tv_my_temperature).toString());
        // The ad container's first child is the ad view, whose first child holds the title.
        ViewGroup ad = (ViewGroup) ((ViewGroup) card.findViewById(R.id.rl_ad_container)).getChildAt(0);
        assertEquals("Weather ad", ((TextView) ad.getChildAt(0)).getText().toString());

        card.findViewById(R.id.tv_temperature).performClick();
        ((RecyclerView) card.findViewById(R.id.rv_forecast)).getChildAt(2).findViewById(R.id.iv_my_weather).performClick();
        card.findViewById(R.id.iv_close).performClick();
        assertTrue(events().containsAll(List.of("WeatherCard_Shown", "WeatherCard_Clicked {Field=Temperature}",
                "WeatherCard_Forecast_Clicked {Position=2, Field=weathericon}", "WeatherCard_Closed {By=closebutton}")));
        // The close button finishes the activity as well as logging the close.
        assertTrue(card.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void showsCelsiusAndKphAndHidesTheWindRowWhenAReloadHasNone() throws Exception {
        backend.putFile("/weather/forecast.json", Forecasts.document(5, 72, 8.5));
        final ActivityController<AcbWeatherActivity> controller = showCard();
        AcbWeatherActivity card = controller.get();
        assertEquals("Cloudy", text(card, R.id.tv_weather_name));
        assertEquals("C", text(card, R.id.tv_F_C));
        assertEquals("22°", text(card, R.id.tv_temperature));
        assertEquals("24°", text(card, R.id.tv_temperature_high));
        assertEquals("14°", text(card, R.id.tv_temperature_low));
        assertEquals("13.7kph", text(card, R.id.tv_wind_speed));
        assertEquals("[Today, Sun, Mon, Tue, Wed]", grid(card, R.id.tv_my_day).toString());
        // The other days convert the same way: 70 and 53 give 21 and 12.
        assertEquals("[24°/14°, 21°/12°, 18°/9°, 16°/6°, 13°/3°]", grid(card, R.id.tv_my_temperature).toString());

        backend.putFile("/weather/forecast.json", Forecasts.document(5, 72, null));
        // newIntent reloads the same activity, so card still points at the screen being checked.
        controller.newIntent(new Intent());
        // With no wind in the reloaded document, both the wind text and its icon are hidden.
        Forecasts.waitFor(() -> controller.get().findViewById(R.id.tv_wind_speed).getVisibility() == View.GONE);
        assertEquals(View.GONE, card.findViewById(R.id.iv_wind_speed_icon).getVisibility());
    }

    @Test
    public void aFailedLoadLeavesTheDayLabelsAndBackCloses() throws Exception {
        // No forecast file is put, so the backend fails the load.
        AcbWeatherActivity card = Robolectric.buildActivity(AcbWeatherActivity.class).setup().get();
        Forecasts.waitFor(() -> ShadowLog.getLogsForTag("HSLog").toString().contains("weather not loaded"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_no_weather).getVisibility());
        // The weather panel is INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ll_weather).getVisibility());
        List<String> days = new ArrayList<>(List.of("Today"));
        // The expected labels come from today's calendar in US short names, so the test passes on
        // any run date.
        Calendar day = Calendar.getInstance();
        for (int i = 1; i < 5; i++) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            days.add(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
        }
        assertEquals(days, grid(card, R.id.tv_my_day));
        // Days with no data have empty temperature texts.
        assertEquals("[, , , , ]", grid(card, R.id.tv_my_temperature).toString());

        card.onBackPressed();
        // The back key is reported as backkey.
        assertTrue(events().contains("WeatherCard_Closed {By=backkey}"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void destroyingTheCardWithoutClosingReleasesTheAd() throws Exception {
        AdInventory.put("WeatherCard", new NativeAd("Weather ad", "Body", null, null, "Open"));
        ActivityController<AcbWeatherActivity> controller = Robolectric.buildActivity(AcbWeatherActivity.class).setup();
        // Idling the main looper lets the ad be bound into its view before the children are
        // counted.
        ShadowLooper.idleMainLooper();
        ViewGroup ad = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.rl_ad_container)).getChildAt(0);
        assertEquals(3, ad.getChildCount());
        controller.pause().stop().destroy();
        // Destroying the card without a close still empties the ad view.
        assertEquals(0, ad.getChildCount());
    }
}
