/*
 * Sets up the whole app process when it starts. onCreate records the singleton, then registers
 * listeners for push-token arrival, session start, incoming push messages and remote-config
 * changes, and installs a session-end parameter provider, all before any module is started. It
 * then sizes the image cache, starts the native data engine and the core modules on the calling
 * thread, and hands the remaining initializers to TaskExecutor. The session-start observer and the
 * token listener share sessionStartTime: the first one stamps it, and the second turns it into a
 * bucketed delay event and clears it.
 */
package com.galmelin.instamessage.free.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.HSIM.DataEngine.HSIMDataEngine;
import com.galmelin.instamessage.free.common.AccessTokenCounter;
import com.galmelin.instamessage.free.common.AppEnvironment;
import com.galmelin.instamessage.free.chat.core.ChatInitializer;
import com.galmelin.instamessage.free.data.ModuleInitializer;
import com.galmelin.instamessage.free.data.LoginManager;
import com.galmelin.instamessage.free.data.RemoteConfig;
import com.galmelin.instamessage.free.data.UserDataInitializer;
import com.galmelin.instamessage.free.data.UserTokenHelper;
import com.galmelin.instamessage.free.data.conversation.ConversationStats;
import com.galmelin.instamessage.free.data.contact.ContactDataInitializer;
import com.galmelin.instamessage.free.friend.FriendInitializer;
import com.galmelin.instamessage.free.service.MediaInitializer;
import com.galmelin.instamessage.free.service.PushMessageHandler;
import com.galmelin.instamessage.free.storage.cache.CacheInitializer;
import com.galmelin.instamessage.free.messaging.notification.NotificationInitializer;
import com.galmelin.instamessage.free.explore.ExploreInitializer;
import com.galmelin.instamessage.free.location.LocationInitializer;
import com.galmelin.instamessage.free.promote.PromoteManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.analytics.ParamsProvider;
import com.tormerio.app.push.PushManager;
import com.tormerio.commons.notification.HSNotificationCenter;
import com.tormerio.commons.notification.HsNotificationListener;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.extension.Extensions;
import com.tormerio.instagram.core.InstagramManager;
import com.tormerio.modules.base.core.CoreModule;
import com.tormerio.modules.base.extra.ExtraModule;
import com.eltevia.app.BaseApplication;
import com.eltevia.image.ImageCache;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class IMApplication extends BaseApplication {
    /**
     * Set as the first step of onCreate, before super.onCreate, so code run from the base class
     * can already reach getInstance; it is null before onCreate runs.
     */
    private static IMApplication instance;
    /**
     * Time in milliseconds of the latest session start. Zero means there is no pending token-delay
     * measurement, so the token listener skips its timing event.
     */
    long sessionStartTime = 0;

    public static IMApplication getInstance() {
        return instance;
    }

    /** The app's own preferences. */
    public static SharedPreferences getPreferences() {
        // Dereferences instance, so it can only be used once onCreate has set it.
        return instance.getSharedPreferences("instamessage", Context.MODE_PRIVATE);
    }

    // The image memory cache gets a configurable percentage of the heap, in KB.
    private void initImageCache() {
        // Worked example: a 256 MB heap is 268435456 bytes, which is 262144 KB. At the default 15
        // percent that gives 262144 * 15 / 100 = 39321 KB, because the integer division drops the
        // .6.
        long maxMemory = Runtime.getRuntime().maxMemory();
        HSLog.d("maxMemory:" + maxMemory);
        int percent = RemoteConfig.getInt("InitImageCachePercent", 15);
        int sizeKB = Math.round((maxMemory / 1024) * percent / 100);
        HSLog.d("imageMemSize:" + sizeKB + "K");
        ImageCache.setMemorySize(sizeKB);
    }

    private void initDataEngine() {
        // Throwable is caught rather than Exception so that errors raised while loading the native
        // engine also end up in the analytics report instead of crashing startup.
        try {
            HSIMDataEngine.initEnv(AppEnvironment.isDebugMode(), true);
            if (HSLog.isDebugging()) {
                // Applies only when HSLog reports debugging. Both data-engine endpoints are
                // switched to a development server.
                HSIMDataEngine.setServerAddr("http://203.0.113.163/api/v1/", "http://203.0.113.163/api/v1/");
            }
        } catch (Throwable e) {
            // Reports the contents of the data and lib folders when the native library fails to load.
            String info;
            String dataDir = BaseApplication.getContext().getApplicationInfo().dataDir;
            if (TextUtils.isEmpty(dataDir)) {
                info = "NULL";
            } else {
                File file = new File(dataDir);
                String[] list = file.list();
                // The listing has a trailing comma, for example "[cache,files,] [libx.so,]". A
                // directory that is missing, unreadable or empty gives "[]".
                String listing = "[";
                if (list != null && list.length > 0) {
                    Arrays.sort(list);
                    for (String name : list) {
                        listing = listing + name + ",";
                    }
                }
                info = listing + "]";
                File libDir = new File(dataDir + "/lib");
                String[] libList = libDir.list();
                info += " [";
                if (libList != null && libList.length > 0) {
                    Arrays.sort(libList);
                    for (String name : libList) {
                        info = info + name + ",";
                    }
                }
                info += "]";
            }
            Map hashMap = new HashMap();
            hashMap.put("Info", info);
            Analytics.logEvent("libDataEngineLoadError", hashMap);
        }
    }

    @Override
    protected String getConfigFileName() {
        // Debug mode picks a debug configuration file name and release builds use "config.ya". The
        // result goes to the base class through this override.
        String configFile = AppEnvironment.isDebugMode() ? TextUtils.equals("203.0.113.163", "203.0.113.163") ? "config_d163.ya" : TextUtils.equals("203.0.113.163", "203.0.113.193") ? "config_d193.ya" : "config_d.ya" : "config.ya";
        HSLog.d(configFile);
        return configFile;
    }

    public void onCreate() {
        instance = this;
        super.onCreate();
        // Can fire more than once per session. Because sessionStartTime is cleared on the first
        // call, only the first token after a session start gets a timing event. The data-engine
        // session bundle, however, is refreshed on every call.
        HSNotificationCenter.addObserver("hs.app.push.DEVICETOKEN_RECEIVED", new HsNotificationListener() {
            @Override
            public void onReceive(String name, HSBundle bundle) {
                boolean hasToken = true;
                if (sessionStartTime > 0) {
                    long elapsedSeconds = (System.currentTimeMillis() - sessionStartTime) / 1000;
                    sessionStartTime = 0;
                    if (TextUtils.isEmpty(UserTokenHelper.getToken())) {
                        hasToken = false;
                    }
                    Map hashMap = new HashMap();
                    String locale = Locale.getDefault().toString();
                    // Elapsed time is bucketed in whole seconds, with the division truncating. For
                    // example, 20 s falls into "(15-45]". Every bucket above 15 s also records the
                    // locale as "Country".
                    if (elapsedSeconds <= 1) {
                        hashMap.put("Time", "(0-1]");
                    } else if (elapsedSeconds <= 5) {
                        hashMap.put("Time", "(1-5]");
                    } else if (elapsedSeconds <= 15) {
                        hashMap.put("Time", "(5-15]");
                    } else if (elapsedSeconds <= 45) {
                        hashMap.put("Time", "(15-45]");
                        hashMap.put("Country", locale);
                    } else if (elapsedSeconds <= 90) {
                        hashMap.put("Time", "(45-90]");
                        hashMap.put("Country", locale);
                    } else if (elapsedSeconds <= 180) {
                        hashMap.put("Time", "(90-180]");
                        hashMap.put("Country", locale);
                    } else if (elapsedSeconds <= 300) {
                        hashMap.put("Time", "(180-300]");
                        hashMap.put("Country", locale);
                    } else {
                        hashMap.put("Time", "(300-∞)");
                        hashMap.put("Country", locale);
                    }
                    Analytics.logEvent(hasToken ? "Token_Existence_Result_Succeed" : "Token_Inexistence_Result", hashMap);
                }
                HSLog.d("GCM_TOKEN_RECEIVED: " + PushManager.getDeviceToken());
                String uidToken = LoginManager.getUidToken();
                // An empty uid token means no logged-in user, so the data engine gets no session
                // bundle.
                if (!TextUtils.isEmpty(uidToken)) {
                    HSIMDataEngine.setUidTokenSessionBundle(uidToken, PushManager.getDeviceToken(), LoginManager.getSessionId(), BaseApplication.getContext().getPackageName());
                }
            }
        });
        // Registered on the application's own Observer-based notification center, not on
        // HSNotificationCenter like the listeners around it.
        notificationCenter.addObserver(this, "hs.app.session.SESSION_START", new Observer() {
            public void update(Observable observable, Object data) {
                boolean hasToken = false;
                Map hashMap = new HashMap();
                hashMap.put("language", Locale.getDefault().toString());
                Analytics.logEvent("User_Language", hashMap);
                // Starts the timer that the device-token listener reads when the token arrives.
                sessionStartTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(UserTokenHelper.getToken())) {
                    hasToken = true;
                }
                Analytics.logEvent(hasToken ? "Token_Existence_Request" : "Token_Inexistence_Request");
                hashMap = new HashMap();
                hashMap.put("androidVersion", Build.VERSION.RELEASE);
                hashMap.put("deviceModel", Build.MODEL);
                hashMap.put("deviceLanguage", Locale.getDefault().getLanguage());
                hashMap.put("country", Locale.getDefault().getCountry());
                try {
                    // A result of 0 is the Play Services success code. The "not supported" event
                    // is sent with an empty map when the services are unavailable, and with the
                    // device details when the check itself throws.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(IMApplication.getContext()) == 0) {
                        Analytics.logEvent("GoogleService_IsSupported", hashMap);
                    } else {
                        hashMap = new HashMap();
                        Analytics.logEvent("GoogleService_IsNotSupported", hashMap);
                    }
                } catch (Exception e) {
                    Analytics.logEvent("GoogleService_IsNotSupported", hashMap);
                }
            }
        });
        HSNotificationCenter.addObserver("hs.app.push.MSG_RECEIVED", new HsNotificationListener() {
            @Override
            public void onReceive(String name, HSBundle bundle) {
                // The push framework puts the received Intent into the bundle under "MSG_INTENT".
                PushMessageHandler.handleMessage(getApplicationContext(), (Intent) bundle.get("MSG_INTENT"));
            }
        });
        HSNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", new HsNotificationListener() {
            @Override
            public void onReceive(String name, HSBundle bundle) {
                PromoteManager.refresh();
                // Re-posts the change under the app's own name on its own notification center,
                // after promotions have been refreshed from the new config.
                IMApplication.notificationCenter.post("APP_REMOTE_CONFIG_CHANGED");
            }
        });
        Analytics.setSessionParamsProvider(new ParamsProvider() {
            @Override
            public Map getSessionStartParams() {
                // Session starts carry no extra parameters.
                return null;
            }

            @Override
            public Map getSessionEndParams() {
                Map hashMap = new HashMap();
                if (LoginManager.isLoggedIn()) {
                    hashMap.put("conversationCount", String.valueOf(ConversationStats.getInstance().getConversationCount()));
                    hashMap.put("instamsgFriendCount", String.valueOf(ConversationStats.getInstance().getFriendCount()));
                }
                // The API access counter is reported and then reset below, so each session
                // end covers only the calls since the previous one.
                hashMap.put("AccessIGMAPICount", String.valueOf(AccessTokenCounter.count));
                // Sessions with more than 200 counted calls also raise a separate event. For
                // example, a count of 250 sends both the normal parameter and
                // "AccessTokenOver200".
                if (AccessTokenCounter.count > 200) {
                    Map hashMap2 = new HashMap();
                    hashMap2.put("Count", String.valueOf(AccessTokenCounter.count));
                    Analytics.logEvent("AccessTokenOver200", hashMap2);
                }
                AccessTokenCounter.count = 0;
                return hashMap;
            }
        });
        // These steps run in this order on the thread that called onCreate, before it returns.
        initImageCache();
        initDataEngine();
        InstagramManager.init();
        CoreModule.start();
        ExtraModule.init();
        Extensions.init();
        // The remaining initializers are handed to TaskExecutor rather than run inline, and they
        // run one after another in the order listed.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                UserDataInitializer.init();
                ContactDataInitializer.init();
                CacheInitializer.init();
                ModuleInitializer.init();
                NotificationInitializer.init();
                LocationInitializer.init();
                ChatInitializer.init();
                MediaInitializer.init();
                ExploreInitializer.init();
                FriendInitializer.init();
            }
        });
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image memory cache, which initImageCache sized as a share of the heap.
        ImageCache.clearMemory();
    }

    public void onTerminate() {
        super.onTerminate();
    }
}
