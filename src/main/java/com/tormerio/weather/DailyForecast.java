/*
 * Reads one element of the daily array: every key is required, and temperatures stay in °F. The
 * Celsius getters convert through WeatherInfo.toCelsius on each call, so high 75 and low 58 read
 * as 24 and 14.
 */
package com.tormerio.weather;

import org.json.JSONException;
import org.json.JSONObject;

/** One day's forecast: its condition, high and low temperatures and the chance of rain in %. */
public class DailyForecast {
    private final String dayOfWeek;
    private final Condition condition;
    private final int highFahrenheit;
    private final int lowFahrenheit;
    private final int precipitationProbability;

    DailyForecast(JSONObject json) throws JSONException {
        dayOfWeek = json.getString("dayOfWeek");
        // An unknown or lowercase name makes valueOf throw IllegalArgumentException, which is not
        // a JSONException and passes through the WeatherInfo constructor unchanged.
        condition = Condition.valueOf(json.getString("condition"));
        highFahrenheit = json.getInt("highF");
        lowFahrenheit = json.getInt("lowF");
        // The percentage is taken as given, with no range check.
        precipitationProbability = json.getInt("precipitationProbability");
    }

    /** The day's full English name, such as "Monday". */
    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getHighFahrenheit() {
        return highFahrenheit;
    }

    public int getLowFahrenheit() {
        return lowFahrenheit;
    }

    public int getHighCelsius() {
        return WeatherInfo.toCelsius(highFahrenheit);
    }

    public int getLowCelsius() {
        return WeatherInfo.toCelsius(lowFahrenheit);
    }

    public int getPrecipitationProbability() {
        return precipitationProbability;
    }
}
