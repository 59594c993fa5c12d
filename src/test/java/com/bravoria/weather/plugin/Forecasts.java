/*
 * Builds five-day forecast JSON text for tests, and polls the Robolectric main looper until an
 * asynchronous condition turns true. document is plain string assembly with no shared state.
 * waitFor alternates sleeping with draining the main looper, so results posted from other threads
 * can arrive.
 */
package com.bravoria.weather.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Forecast documents for the loopback weather service, and waiting for the loader's answer. */
class Forecasts {
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String[] CONDITIONS = {"SUNNY", "CLOUDY", "RAINY", "SNOWY"};

    /**
     * Five days from DAYS[first], the conditions turning from CONDITIONS[first % 4]. Day i's high
     * is temperatureF + 3 - 5i, its low temperatureF - 14 - 5i, its rain chance 10(i + 1)%.
     */
    static String document(int first, int temperatureF, Double windMph) {
        StringBuilder daily = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Days wrap with % 7 and conditions with % 4, so first must not be negative. For
            // example, first 5 gives Saturday CLOUDY, Sunday RAINY, then Monday SNOWY. The empty
            // prefix on day 0 keeps a leading comma out of the array.
            daily.append(i == 0 ? "" : ",").append("{\"dayOfWeek\":\"").append(DAYS[(first + i) % 7])
                    .append("\",\"condition\":\"").append(CONDITIONS[(first + i) % 4])
                    .append("\",\"highF\":").append(temperatureF + 3 - 5 * i)
                    .append(",\"lowF\":").append(temperatureF - 14 - 5 * i)
                    .append(",\"precipitationProbability\":").append(10 * (i + 1)).append("}");
        }
        // A null windMph drops the key instead of writing null. document(0, 70, null) gives a
        // current temperatureF of 70 and a first day with high 73, low 56 and rain 10.
        return "{\"current\":{\"temperatureF\":" + temperatureF + (windMph == null ? "" : ",\"windMph\":" + windMph)
                + "},\"daily\":[" + daily + "]}";
    }

    /** Runs the main looper until the condition holds (the loader answers from another thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds, before giving up.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one still false after the last round fails here.
        assertTrue(condition.call());
    }

}
