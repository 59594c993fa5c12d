/*
 * Reads the current block of the forecast JSON: the temperature is required, while the wind falls
 * back to UNKNOWN when absent or not a number. Celsius comes from WeatherInfo.toCelsius.
 */
package com.tormerio.weather;

import org.json.JSONException;
import org.json.JSONObject;

/** The weather now: the temperature and the wind speed, which is -999 when the service gives none. */
public class CurrentCondition {
    public static final float UNKNOWN = -999;

    private final int temperatureFahrenheit;
    private final float windSpeed;

    CurrentCondition(JSONObject json) throws JSONException {
        // A missing temperatureF throws JSONException, and so does the whole WeatherInfo parse.
        temperatureFahrenheit = json.getInt("temperatureF");
        windSpeed = (float) json.optDouble("windMph", UNKNOWN);
    }

    public int getTemperatureFahrenheit() {
        return temperatureFahrenheit;
    }

    public int getTemperatureCelsius() {
        return WeatherInfo.toCelsius(temperatureFahrenheit);
    }

    /** The wind speed in mph. */
    public float getWindSpeed() {
        return windSpeed;
    }

    /** The wind speed in km/h, to one decimal. */
    public float getWindSpeedKph() {
        // Multiplying by 16.09344 (km per mile times ten) and rounding keeps one decimal: 8.5 mph
        // gives 136.79, which rounds to 137, so 13.7. UNKNOWN is converted like any value, -999
        // giving -1607.7, so compare getWindSpeed with UNKNOWN first.
        return Math.round(windSpeed * 16.09344f) / 10f;
    }
}
