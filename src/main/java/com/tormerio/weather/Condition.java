/*
 * DailyForecast maps the service's exact uppercase names onto these constants with valueOf.
 */
package com.tormerio.weather;

/** The sky of a forecast, as the weather service names it. */
public enum Condition {
    SUNNY, CLOUDY, RAINY, SNOWY
}
