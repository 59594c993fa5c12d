/*
 * Shows a portrait, full-screen weather card that can appear over the lock screen, with a
 * current-conditions panel, a five-slot forecast row filled from WeatherLoader, and an
 * ExpressAdView. onCreate binds views, starts a weather load and loads the ad; onNewIntent
 * restarts only the weather load. Only one WeatherLoader and one ad view are referenced at a time,
 * and each reload stops or releases the previous one first. The close button and back key log the
 * close, release the ad and stop the loader before leaving. Clicks on most fields are reported
 * through NotificationHelper with a fixed label.
 */
package com.bravoria.weather.plugin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.commons.utils.HSLog;
import com.tormerio.weather.DailyForecast;
import com.tormerio.weather.WeatherInfo;

import net.vallara.ads.expressads.ExpressAdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcbWeatherActivity extends Activity {
    private LinearLayout noWeatherLayout;
    private LinearLayout weatherLayout;

    private ImageView launcherIcon;
    private RecyclerView forecastList;
    private RelativeLayout adContainer;

    private TextView weatherNameText;
    private TextView unitText;
    private TextView temperatureText;
    private TextView highTemperatureText;
    private TextView lowTemperatureText;
    private TextView windSpeedText;
    private TextView rainRateText;
    private ImageView windSpeedIcon;

    /**
     * Receives the condition-dependent background from WeatherResources.applyBackground on each
     * successful load.
     */
    private RoundFrameLayout contentFrame;

    private ForecastAdapter forecastAdapter;
    /**
     * Replaced on every loadWeather call after the old instance is stopped; releaseAd and
     * onDestroy stop whichever instance is current.
     */
    private WeatherLoader weatherLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Stays 0 below Jelly Bean or when no KeyguardManager is available, which is handled like
        // an insecure lock and lets the keyguard be dismissed below.
        int keyguardSecure = 0;
        // isKeyguardSecure needs API 16, hence the version guard with an empty branch for older
        // releases.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
        }else{
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null) {
            }else{
                keyguardSecure = keyguardManager.isKeyguardSecure()?1:0;
                HSLog.v("isKeyguardSecure: "+keyguardManager.isKeyguardSecure()+" isKeyguardLocked: "+keyguardManager.isKeyguardLocked());
            }
        }
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            // The card is allowed over the lock screen whenever the window exists. The keyguard
            // itself is dismissed only when it is not secured by a PIN, pattern or password, so a
            // secure lock stays in place.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            if (keyguardSecure==0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        // Transparent window background, so only the layout's own views are drawn over whatever
        // lies behind the window.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.weather);

        // Views must be bound before either load starts, because the weather callback and loadAd
        // write into them.
        initViews();
        loadWeather();
        loadAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Also reached without the close paths, e.g. when the system finishes the card, so the ad
        // is released and the loader stopped here too.
        if (adView != null) {
            adView.release();
        }
        if (weatherLoader != null) {
            weatherLoader.stop();
        }
        NotificationHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running card only reloads weather; the ad and views are kept as they
        // are.
        loadWeather();
    }

    private void initViews() {
        weatherNameText = (TextView) findViewById(R.id.tv_weather_name);
        weatherNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("WeatherName");
            }
        });
        unitText = (TextView) findViewById(R.id.tv_F_C);
        unitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("FC");
            }
        });
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        temperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("Temperature");
            }
        });
        highTemperatureText = (TextView) findViewById(R.id.tv_temperature_high);
        highTemperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("TemperatureHigh");
            }
        });
        lowTemperatureText = (TextView) findViewById(R.id.tv_temperature_low);
        lowTemperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("TemperatureLow");
            }
        });

        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed);
        windSpeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("WindSpeed");
            }
        });
        rainRateText = (TextView) findViewById(R.id.tv_rain_rate);
        rainRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClick("RainRate");
            }
        });

        windSpeedIcon = (ImageView) findViewById(R.id.iv_wind_speed_icon);

        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);
        noWeatherLayout = (LinearLayout) findViewById(R.id.ll_no_weather);
        weatherLayout = (LinearLayout) findViewById(R.id.ll_weather);
        // Hidden until the first successful load; on failure only the no-weather layout remains
        // visible.
        weatherLayout.setVisibility(View.INVISIBLE);
        contentFrame = (RoundFrameLayout) findViewById(R.id.rfl_content);
        launcherIcon = (ImageView) findViewById(R.id.iv_launcher);
        // The icon resource comes from NotificationTracker rather than from the layout.
        launcherIcon.setImageResource(NotificationTracker.getInstance().getIconRes());

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        // Close path: log with label closebutton, release the ad and stop the loader, then finish;
        // the back key does the same with label backkey.
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.logClose("closebutton");
                releaseAd();
                AcbWeatherActivity.this.finish();
            }
        };
        closeView.setOnClickListener(finishListener);

        forecastList = (RecyclerView) findViewById(R.id.rv_forecast);
        forecastAdapter = new ForecastAdapter(this);
        // Five spans in a vertical grid, together with the adapter's fixed count of five, put
        // every forecast day in a single row.
        forecastList.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        forecastList.addItemDecoration(new ForecastItemDecoration(this));
        forecastList.setAdapter(forecastAdapter);
    }

    private void loadWeather() {
        // The previous loader is stopped before being replaced, so only the newest one is
        // referenced and later stopped by releaseAd and onDestroy.
        if (weatherLoader != null) {
            weatherLoader.stop();
        }
        WeatherSettings.getInstance().registerContext(AcbWeatherActivity.this);

        weatherLoader = new WeatherLoader(this, new WeatherLoader.WeatherLoadListener() {
            @Override
            public void onWeatherLoaded(boolean success, WeatherInfo weatherInfo) {
                // A failed load changes nothing. A card that already shows weather keeps its old
                // values, and a fresh card keeps the no-weather layout.
                if (success) {
                    noWeatherLayout.setVisibility(View.GONE);
                    weatherLayout.setVisibility(View.VISIBLE);
                    updateWeather(weatherInfo);
                }
            }
        });
        weatherLoader.start();
    }

    @Override
    public void onBackPressed() {
        NotificationHelper.logClose("backkey");
        // Runs before super.onBackPressed, so the ad and loader are released and the fade
        // transition is set before the activity finishes.
        releaseAd();
        super.onBackPressed();
    }

    private void updateWeather(WeatherInfo weatherInfo) {
        // Background, current panel and forecast row are refreshed from the same WeatherInfo in
        // this order.
        WeatherResources.applyBackground(contentFrame, weatherInfo);
        bindWeather(weatherInfo);
        bindForecast(weatherInfo);
    }

    private void bindWeather(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            // Condition, high, low and rain rate all come from the first daily forecast, while
            // temperature and wind come from the current condition. The daily list must therefore
            // be non-empty.
            String weatherName = WeatherResources.getWeatherName(weatherInfo.getDailyForecasts().get(0).getCondition());
            weatherNameText.setText(weatherName);

            // The unit setting is read on every bind, so a reload after it changes switches both
            // this panel and the forecast row.
            boolean isCelsius = WeatherSettings.isCelsius();

            if (!isCelsius) {
                unitText.setText("F");
                temperatureText.setText(weatherInfo.getCurrentCondition().getTemperatureFahrenheit() + "°");
                highTemperatureText.setText(weatherInfo.getDailyForecasts().get(0).getHighFahrenheit() + "°");
                lowTemperatureText.setText(weatherInfo.getDailyForecasts().get(0).getLowFahrenheit() + "°");
                String speed = weatherInfo.getCurrentCondition().getWindSpeed() + "";
                // The wind row is shown only for a positive speed whose text is not -999.0; for
                // example a speed of 0.0 or below hides both the text and its icon.
                if (weatherInfo.getCurrentCondition().getWindSpeed() > 0&&!"-999.0".equals(speed)) {
                    windSpeedText.setVisibility(View.VISIBLE);
                    windSpeedIcon.setVisibility(View.VISIBLE);
                    windSpeedText.setText(speed + "mph");
                }else {
                    windSpeedText.setVisibility(View.GONE);
                    windSpeedIcon.setVisibility(View.GONE);
                }
            } else {
                unitText.setText("C");
                temperatureText.setText(weatherInfo.getCurrentCondition().getTemperatureCelsius() + "°");
                highTemperatureText.setText(weatherInfo.getDailyForecasts().get(0).getHighCelsius() + "°");
                lowTemperatureText.setText(weatherInfo.getDailyForecasts().get(0).getLowCelsius() + "°");
                String speed = weatherInfo.getCurrentCondition().getWindSpeedKph() + "";
                // Same rule as above, converted to kph.
                if (weatherInfo.getCurrentCondition().getWindSpeed() > 0&&!"-999.0".equals(speed)) {
                    windSpeedText.setVisibility(View.VISIBLE);
                    windSpeedIcon.setVisibility(View.VISIBLE);
                    windSpeedText.setText(speed + "kph");
                }else {
                    windSpeedText.setVisibility(View.GONE);
                    windSpeedIcon.setVisibility(View.GONE);
                }
            }

            // The precipitation probability is shown as given with a percent sign appended, e.g.
            // 30 becomes 30%.
            rainRateText.setText(weatherInfo.getDailyForecasts().get(0).getPrecipitationProbability() + "%");

        }
    }

    private void bindForecast(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            // The adapter keeps only the first five days of this list.
            forecastAdapter.setForecasts(weatherInfo.getDailyForecasts());
            forecastList.requestLayout();
        }
    }

    private void loadAd() {
        // Any earlier ad view is removed from the container and released before a new one is
        // created.
        if (adView != null) {
            adContainer.removeAllViews();
            adView.release();
        }

        String placementName = NotificationTracker.getInstance().getPlacementName();
        // With debugging on, an empty placement name shows a toast and no ad view is created.
        // Without debugging the ad view is created with whatever name is returned, even an empty
        // one.
        if(HSLog.isDebugging()&&TextUtils.isEmpty(placementName)){
            AdLog.log("PlacementName is null!");
            Toast.makeText(AcbWeatherActivity.this,"PlacementName is null!",Toast.LENGTH_SHORT).show();
        }else{
            AdLog.log("Start Load Ad");
            adView = new ExpressAdView(AcbWeatherActivity.this,placementName);
            adView.setCustomUiAssetsPath("expressads_uistyle/uiStyle1");
            adContainer.addView(adView);
        }
    }

    /**
     * Null until loadAd creates one; in a debug run with no placement name it stays null, which
     * both release paths check for.
     */
    private ExpressAdView adView;

    /**
     * Besides releasing the ad, it stops the weather loader and sets the fade-in/fade-out
     * transition for the exit that follows.
     */
    private void releaseAd() {
        if (adView != null) {
            adView.release();
        }

        if (weatherLoader != null) {
            weatherLoader.stop();
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private static class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
        private Context context;
        /**
         * Starts empty with room for five; until setForecasts runs, binding takes the empty-list
         * branch.
         */
        private List<DailyForecast> forecasts = new ArrayList<>(5);

        ForecastAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ForecastViewHolder(LayoutInflater.from(context).inflate(R.layout.item_forecast, null));
        }

        /**
         * Maps a Calendar day-of-week value (wrapping past Saturday) to a short day name.
         */
        private String dayName(int dayOfWeek) {
            // Multiples of 7 map to 7 (Saturday) and other values to their remainder, so sums past
            // Saturday wrap: 6 (Friday) + 3 = 9 gives 2, Mon, and 14 gives 7, Sat. The final empty
            // string is returned only for a negative value that is not a multiple of 7.
            int index = 0;
            if (dayOfWeek % 7 == 0) {
                index = 7;
            } else {
                index = dayOfWeek % 7;
            }

            if (2 == index) {
                return "Mon";
            } else if (3 == index) {
                return "Tue";
            } else if (4 == index) {
                return "Wed";
            } else if (5 == index) {
                return "Thu";
            } else if (6 == index) {
                return "Fri";
            } else if (7 == index) {
                return "Sat";
            } else if (1 == index) {
                return "Sun";
            }

            return "";
        }

        @Override
        public void onBindViewHolder(ForecastViewHolder holder, int position) {
            // Before any data arrives the five slots show only day labels: Today, then weekday
            // names computed from the calendar, leaving icon and temperature as inflated from the
            // layout.
            if (forecasts.size() == 0) {
                if (position == 0) {
                    holder.dayText.setText("Today");
                } else {
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // today + position runs past 7 for later slots and is wrapped by dayName; e.g.
                    // on Thursday (5), slot 2 gives 7, Sat.
                    holder.dayText.setText(dayName(today + position));
                }
            } else {
                if (position == 0) {
                    holder.dayText.setText("Today");
                } else {
                    // The label is the first three characters of the forecast's weekday string, so
                    // that string must have at least three characters or substring throws.
                    String dayName = forecasts.get(position).getDayOfWeek().substring(0, 3);
                    holder.dayText.setText(dayName);
                }

                if (!WeatherSettings.isCelsius()) {
                    holder.temperatureText.setText(forecasts.get(position).getHighFahrenheit() + "°" + "/" + forecasts.get(position).getLowFahrenheit() + "°");
                } else {
                    holder.temperatureText.setText(forecasts.get(position).getHighCelsius() + "°" + "/" + forecasts.get(position).getLowCelsius() + "°");
                }
                holder.iconView.setImageResource(WeatherResources.getWeatherIcon(forecasts.get(position).getCondition()));
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at five regardless of data, which is why setForecasts trims to five and the
            // empty case labels five slots.
            return 5;
        }

        void setForecasts(List<DailyForecast> forecasts) {
            // subList throws IndexOutOfBoundsException when fewer than five forecasts are given;
            // otherwise the adapter holds a view onto the first five entries of the caller's list
            // rather than a copy.
            this.forecasts = forecasts.subList(0, 5);
            notifyDataSetChanged();
        }
    }

    private static class ForecastViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        ImageView iconView;
        TextView temperatureText;

        ForecastViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_my_day);
            iconView = (ImageView) itemView.findViewById(R.id.iv_my_weather);
            temperatureText = (TextView) itemView.findViewById(R.id.tv_my_temperature);

            // getAdapterPosition is read at click time, so the logged index follows the holder's
            // current slot and is RecyclerView.NO_POSITION if the holder is no longer bound.
            dayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationHelper.logForecastClick(getAdapterPosition(), "weekday");
                }
            });

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationHelper.logForecastClick(getAdapterPosition(), "weathericon");
                }
            });
            temperatureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationHelper.logForecastClick(getAdapterPosition(), "temperature");
                }
            });
        }
    }

    private static class ForecastItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private Context context;

        ForecastItemDecoration(Context context) {
            this.context = context;
            // A plain white drawable; its size comes entirely from setBounds in onDraw.
            divider = new ColorDrawable(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each divider is a vertical bar starting right of the child's right margin,
                // ceil(density) pixels wide and 10dp tall, centred on the child's middle when the
                // child fills the padded height. For example, density 2.0 with a 100px child from
                // top 0 gives a 2px-wide bar from y 40 to y 60.
                final int dividerLeft = child.getRight() + params.rightMargin;
                final int dividerRight = dividerLeft + (int) Math.ceil(getDensity());
                int lengthDp = 10;
                int length = (int)(lengthDp * context.getResources().getDisplayMetrics().density);
                int topDivider = top + child.getHeight() / 2 - length / 2;
                int bottomDivider = bottom - child.getHeight() / 2 + length / 2;
                divider.setBounds(dividerLeft, topDivider, dividerRight, bottomDivider);
                divider.draw(canvas);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a right-hand offset is requested, taken from the drawable's intrinsic width.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

        private float getDensity() {
            return context.getResources().getDisplayMetrics().density;
        }
    }
}
