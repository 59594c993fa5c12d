/*
 * Each start reads the URL from the config, spawns a new thread that fetches and parses the
 * forecast, and posts the outcome to a handler on the main looper. The listener field is checked
 * only when that post runs, so a stop on the main thread before delivery silences the call. Calls
 * to start aren't merged: two starts give two fetches and two callbacks.
 */
package com.bravoria.weather.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.weather.WeatherInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the forecast from the weather service, at the URL of the config's Weather/Url, on a
 * worker thread, and tells the listener on the main thread. After stop() it tells nothing.
 */
public class WeatherLoader {
    public interface WeatherLoadListener {
        void onWeatherLoaded(boolean success, WeatherInfo weatherInfo);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeatherLoadListener listener;

    public WeatherLoader(Context context, WeatherLoadListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String url = HSConfig.getString("", "Weather", "Url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherInfo weatherInfo = null;
                try {
                    weatherInfo = new WeatherInfo(new JSONObject(read(url)));
                } catch (Exception e) {
                    HSLog.w("weather not loaded from " + url + ": " + e);
                }
                // A final copy, because the inner Runnable can capture only a final or effectively
                // final local, and weatherInfo is assigned twice.
                final WeatherInfo result = weatherInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onWeatherLoaded(result != null, result);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        listener = null;
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // A non-200 reply throws, so an error page is never parsed as a forecast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Decoded once after every read, so multi-byte characters split across reads stay
            // intact.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
