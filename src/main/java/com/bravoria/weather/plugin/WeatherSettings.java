/*
 * A singleton that keeps the application context given to registerContext, so no activity is held;
 * isCelsius reads that context through the instance.
 */
package com.bravoria.weather.plugin;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The plug-in's settings, read from the context that the service or the card registers: the
 * temperatures are in °F where the device's country uses them, else in °C.
 */
public class WeatherSettings {
    private static final List<String> FAHRENHEIT_COUNTRIES = Arrays.asList("US", "BS", "BZ", "KY", "LR", "PW");
    private static final WeatherSettings instance = new WeatherSettings();
    private Context context;

    public static WeatherSettings getInstance() {
        return instance;
    }

    public void registerContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isCelsius() {
        Context context = instance.context;
        // Before any context is registered this gives false, so °F; with one, country "US" gives
        // false and "DE" gives true.
        return context != null && !FAHRENHEIT_COUNTRIES.contains(context.getResources().getConfiguration().locale.getCountry());
    }
}
