/*
 * Maps each Condition to a name, an icon and a background by the same kind of switch, with the
 * default branch taking snowy and every value not listed. buildNotification turns one day's
 * forecast into a low-importance notification on the weather channel, using WeatherSettings for
 * the unit. It routes the notification's tap and its dismissal through two broadcast
 * PendingIntents that differ only by action.
 */
package com.bravoria.weather.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tormerio.weather.Condition;
import com.tormerio.weather.DailyForecast;
import com.tormerio.weather.WeatherInfo;

/**
 * The names, icons and backgrounds of the weather conditions, and the weather notification, whose
 * tap and dismissal are broadcast to {@link NotificationBroadcastReceiver}.
 */
public class WeatherResources {
    public static final String CHANNEL_ID = "weather";

    public static String getWeatherName(Condition condition) {
        // A null condition makes the switch throw NullPointerException.
        switch (condition) {
            case SUNNY:
                return "Sunny";
            case CLOUDY:
                return "Cloudy";
            case RAINY:
                return "Rainy";
            default:
                return "Snowy";
        }
    }

    public static int getWeatherIcon(Condition condition) {
        switch (condition) {
            case SUNNY:
                return R.drawable.weather_icon_sunny;
            case CLOUDY:
                return R.drawable.weather_icon_cloudy;
            case RAINY:
                return R.drawable.weather_icon_rainy;
            default:
                return R.drawable.weather_icon_snowy;
        }
    }

    private static int getBackground(Condition condition) {
        switch (condition) {
            case SUNNY:
                return R.drawable.weather_bg_sunny;
            case CLOUDY:
                return R.drawable.weather_bg_cloudy;
            case RAINY:
                return R.drawable.weather_bg_rainy;
            default:
                return R.drawable.weather_bg_snowy;
        }
    }

    /** Sets today's background on the frame's content, which the frame draws with rounded corners. */
    public static void applyBackground(RoundFrameLayout frame, WeatherInfo weatherInfo) {
        // Today is the first daily forecast; the frame must have a child, and the forecast list at
        // least one day.
        frame.getChildAt(0).setBackgroundResource(getBackground(weatherInfo.getDailyForecasts().get(0).getCondition()));
    }

    public static Notification buildNotification(Context context, DailyForecast forecast, boolean tomorrow) {
        Notification.Builder builder;
        // Channels exist from Android 8 on; creating one that already exists keeps the user's
        // importance setting, so doing it on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.weather_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // For a high of 25 and a low of 14 in °C with a 30 rain chance, the text reads "25°/14°C,
        // rain 30%", under a title such as "Tomorrow: Rainy".
        String temperatures = WeatherSettings.isCelsius()
                ? forecast.getHighCelsius() + "°/" + forecast.getLowCelsius() + "°C"
                : forecast.getHighFahrenheit() + "°/" + forecast.getLowFahrenheit() + "°F";
        return builder.setSmallIcon(getWeatherIcon(forecast.getCondition()))
                .setContentTitle((tomorrow ? "Tomorrow: " : "Today: ") + getWeatherName(forecast.getCondition()))
                .setContentText(temperatures + ", rain " + forecast.getPrecipitationProbability() + "%")
                .setContentIntent(broadcast(context, "weather_notification_clicked"))
                .setDeleteIntent(broadcast(context, "weather_notification_cancelled"))
                .setAutoCancel(true)
                .build();
    }

    private static PendingIntent broadcast(Context context, String action) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class).setAction(action);
        // Both intents use request code 0, yet their actions differ, so Android keeps them as two
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing one with this intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
