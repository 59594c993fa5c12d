/*
 * Parsing runs once in the constructor: current becomes a CurrentCondition, then each daily
 * element in array order becomes a DailyForecast. Any failing element aborts the whole object, and
 * an empty array gives an empty list. toCelsius is shared by both parts.
 */
package com.tormerio.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather service's forecast: the current condition and the daily forecasts, today first.
 * It is read from the service's JSON document, whose temperatures are in °F and wind in mph:
 * <pre>
 * {"current": {"temperatureF": 72, "windMph": 8.5},
 *  "daily": [{"dayOfWeek": "Monday", "condition": "SUNNY", "highF": 75, "lowF": 58,
 *             "precipitationProbability": 10}, ...]}
 * </pre>
 */
public class WeatherInfo {
    private final CurrentCondition currentCondition;
    private final List<DailyForecast> dailyForecasts = new ArrayList<>();

    public WeatherInfo(JSONObject json) throws JSONException {
        currentCondition = new CurrentCondition(json.getJSONObject("current"));
        JSONArray daily = json.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            dailyForecasts.add(new DailyForecast(daily.getJSONObject(i)));
        }
    }

    public CurrentCondition getCurrentCondition() {
        return currentCondition;
    }

    public List<DailyForecast> getDailyForecasts() {
        // Returns the list itself, not a copy, so a caller's changes show in this object.
        return dailyForecasts;
    }

    /** °F to whole °C, rounded. */
    static int toCelsius(int fahrenheit) {
        // The difference times 5 stays integer, and dividing by 9f makes it float before rounding:
        // 72 gives 200 / 9 = 22.2, so 22. For 20, -60 / 9 = -6.67 rounds to -7.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }
}
