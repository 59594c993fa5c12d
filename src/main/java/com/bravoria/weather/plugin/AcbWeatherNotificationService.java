/*
 * Runs as a started service that refreshes weather on a query action and posts or cancels a single
 * weather notification. A query stops any earlier WeatherLoader, starts a new one and records the
 * query with NotificationTracker. When the load succeeds, the result is kept in a field and
 * showNotification posts it under a fixed id, then broadcasts a showed event to the package's own
 * receiver. A cancel action removes that notification, and the loader is stopped when the service
 * is destroyed.
 */
package com.bravoria.weather.plugin;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.weather.WeatherInfo;

import java.util.Calendar;

public class AcbWeatherNotificationService extends Service {
    private WeatherLoader weatherLoader;
    private WeatherInfo weatherInfo;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.bravoria.weather.services.PollingService.QUERY_WEATHER".equals(intent.getAction())) {
            refreshWeather();
            NotificationTracker.getInstance().trackQuery(this);
        } else if ("com.bravoria.weather.services.PollingService.CANCEL".equals(intent.getAction())) {
            cancelNotification();
        }
        // Not restarted after being killed; the next refresh needs a new start request.
        return START_NOT_STICKY;
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id that showNotification posts under, so cancel removes exactly that
        // notification.
        notificationManager.cancel(125);
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // From 18:00 to 23:59 the notification shows the next day's forecast (index 1, flag true),
        // otherwise today's (index 0). For example, at 20:00 index 1 is used, so the daily list
        // needs at least two entries.
        if (hour >= 18 && hour < 24) {
            notificationManager.notify(125, WeatherResources.buildNotification(this, weatherInfo.getDailyForecasts().get(1), true));
        } else {
            notificationManager.notify(125, WeatherResources.buildNotification(this, weatherInfo.getDailyForecasts().get(0), false));
        }

        //微天气通知栏入口展示上报
        Intent receiverIntent = new Intent(AcbWeatherNotificationService.this, NotificationBroadcastReceiver.class);
        // Limited to this package, so only the app's own receiver gets the showed event.
        receiverIntent.setPackage(getPackageName());
        receiverIntent.setAction("weather_notification_showed");
        sendBroadcast(receiverIntent);
    }

    public void refreshWeather() {
        if (weatherLoader != null) {
            weatherLoader.stop();
        }
        WeatherSettings.getInstance().registerContext(this);
        weatherLoader = new WeatherLoader(this, new WeatherLoader.WeatherLoadListener() {
            @Override
            public void onWeatherLoaded(boolean success, WeatherInfo weatherInfo) {
                if (success) {
                    AcbWeatherNotificationService.this.weatherInfo = weatherInfo;
                    showNotification();
                }
            }
        });
        weatherLoader.start();
    }

    @Override
    public void onDestroy() {
        if (null != weatherLoader) {
            weatherLoader.stop();
        }
        super.onDestroy();
    }
}
