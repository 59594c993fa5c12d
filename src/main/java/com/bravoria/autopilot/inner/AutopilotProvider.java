/*
 * Hosts a content provider whose only working entry point is call(), a string-keyed command
 * channel into the autopilot topic and analytics singletons; the query, insert, update, delete and
 * type methods return null or 0. At creation it starts the assist service and registers a one-shot
 * listener for the application-created notification. That listener checks the libAutoPilot config,
 * stopping the service again when that block is missing, and then creates the initializer,
 * TopicManager and AnalyticsLogger in that order. Each call() result is a Bundle whose only entry,
 * if any, is keyed by the method name itself.
 */
package com.bravoria.autopilot.inner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravoria.autopilot.inner.autotest.AutoTestMessengers;
import com.bravoria.autopilot.utils.Logger;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notification.HSNotificationCenter;
import com.tormerio.commons.notification.HsNotificationListener;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;

public class AutopilotProvider extends ContentProvider {


    @Override
    public boolean onCreate() {
        Logger.info("AutopilotProvider onCreate");
        // Initialization waits for the HS_APPLICATION_CREATED notification instead of running
        // here; the listener removes itself after its first delivery, so the config check and
        // singleton creation run once.
        HSNotificationCenter.addObserver(
                "HS_APPLICATION_CREATED",
                new HsNotificationListener() {
                    @Override
                    public void onReceive(String name, HSBundle bundle) {
                        // The config check runs before the singletons are touched, but a missing
                        // libAutoPilot block only stops the assist service; the three singletons
                        // below are still created.
                        initLibAutoPilot();
                        AutopilotInitializer.initialize();
                        TopicManager.getInstance();
                        AnalyticsLogger.getInstance();
                        HSNotificationCenter.removeObserver(this);
                    }
                }
        );
        // Started unconditionally here; initLibAutoPilot later stops it if the libAutoPilot config
        // map is null or empty.
        AutopilotAssistService.start(getContext());
        return true;
    }

    /**
     * load module library autopilot configuration
     */
    private void initLibAutoPilot() {
            // An empty ConfigFile only produces a warning and does not change the flow, and the
            // Enable flag (default true) is logged but not acted on here.
            if(HSConfig.getMap("libAutoPilot") != null && !HSConfig.getMap("libAutoPilot").isEmpty()){
                String configFile  =   HSConfig.getString("","libAutoPilot","ConfigFile");

                if(TextUtils.isEmpty(configFile)){
                    Logger.warning("yaml libAutoPilot-ConfigFile invalid");
                }

                Logger.info("init libAutoPilot Enabled:" + HSConfig.getBoolean(true,"libAutoPilot","Enable")+" ConfigFile:"+configFile);

            }else{
                Logger.info("yaml: libAutopilot is empty");
                // A missing config block is the only case in which this provider stops the service
                // it started in onCreate.
                AutopilotAssistService.stop(getContext());
            }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    /**
     * Dispatches on the method string. A null method makes the String switch throw
     * NullPointerException, and any unrecognised name falls to default and returns an empty
     * Bundle. Cases that need extras skip their work when extras are null and return nothing.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extra) {
        Bundle extraReturn = new Bundle();
        switch (method) {
            case "CALL_GET_TOPIC_JSON":
                // topicId falls back to an empty string without extras, but the guard below then
                // skips the lookup, so no extras means an empty result rather than a lookup of the
                // empty id.
                String topicId = extra != null ? extra.getString("EXTRA_KEY_TOPIC_ID") : "";
                if (extra != null) {
                    extraReturn.putString(method, TopicManager.getInstance().getTopic(topicId).toString());
                }
                break;
            case "CALL_GET_ALL_TOPIC_JSON":
                // The result is the string form of whatever getAllTopics returns, stored under the
                // key CALL_GET_ALL_TOPIC_JSON.
                extraReturn.putString(method, TopicManager.getInstance().getAllTopics().toString());
                break;
            case "CALL_FETCH_REMOTE_CONFIG":
                // Only triggers the fetch; nothing is put in the returned Bundle.
                TopicManager.getInstance().fetchRemoteConfig();
                break;

            case "CALL_GET_VARIATION_TO_TEST_NOW":
                if (extra != null) {
                String variationTopicId = extra.getString("EXTRA_KEY_TOPIC_ID");
                String variationName = extra.getString("EXTRA_KEY_VARIATION_NAME");
                // Stored with putSerializable, so the caller must read it back with
                // getSerializable; absent id or name keys are passed on as null.
                extraReturn.putSerializable(method, TopicManager.getInstance().getVariation(variationTopicId, variationName));
                }
                break;

            case "CALL_GET_VARIATION_CHECK_SUM":
                if (extra != null) {
                String checksumTopicId = extra.getString("EXTRA_KEY_TOPIC_ID");
                String checksumVariationName = extra.getString("EXTRA_KEY_VARIATION_NAME");
                extraReturn.putString(method, TopicManager.getInstance().getVariationChecksum(checksumTopicId, checksumVariationName));
                }
                break;

            // Each of the following log cases takes no arguments, maps to one AnalyticsLogger
            // method and returns an empty Bundle.
            case "CALL_LOG_MAIN_APP_OPEN":
                AnalyticsLogger.getInstance().logMainAppOpen();
                break;

            case "CALL_LOG_EXTENDED_ACTIVE":
                AnalyticsLogger.getInstance().logExtendedActive();
                break;

            case "CALL_LOG_EXTENDED_DEACTIVE":
                AnalyticsLogger.getInstance().logExtendedDeactive();
                break;

            case "CALL_LOG_MAIN_APP_CLOSE":
                AnalyticsLogger.getInstance().logMainAppClose();
                break;

            case "CALL_LOG_AD_SHOW":
                AnalyticsLogger.getInstance().logAdShow();
                break;

            case "CALL_LOG_AD_CLICK":
                AnalyticsLogger.getInstance().logAdClick();
                break;

            case "CALL_LOG_AD_NETWORK_MATCHED":
                AnalyticsLogger.getInstance().logAdNetworkMatched();
                break;

            case "CALL_LOG_AD_NETWORK_REQUEST":
                AnalyticsLogger.getInstance().logAdNetworkRequest();
                break;

            case "CALL_LOG_AD_APP_REQUEST":
                AnalyticsLogger.getInstance().logAdAppRequest();
                break;
            case "CALL_LOG_IAP":

                if (extra != null) {
                    // Bundle.getDouble returns 0.0 when the key is absent, so an IAP sent without
                    // a value is logged as 0.0.
                    double eventValue = extra.getDouble("EXTRA_KEY_EVENT_VALUE");
                    AnalyticsLogger.getInstance().logIap(eventValue);
                }

                break;
            case "CALL_LOG_TOPIC_EVENT":

                if (extra != null) {
                    // A missing topic id becomes an empty string, while a missing event name stays
                    // null.
                    String eventTopicId = extra.getString("EXTRA_KEY_TOPIC_ID", "");
                    String eventName = extra.getString("EXTRA_KEY_EVENT_NAME", null);
                    // Kept null unless the key is present, so the logger can tell a missing value
                    // from 0.0; for example extras holding only a topic id and name log a null
                    // value.
                    Double eventValue = null;
                    if (extra.containsKey("EXTRA_KEY_EVENT_VALUE")) {
                        eventValue = extra.getDouble("EXTRA_KEY_EVENT_VALUE");
                    }
                    AnalyticsLogger.getInstance().logTopicEvent(eventTopicId, eventName, eventValue, null);
                }

                break;

                case "CALL_LOG_APP_EVENT":

                if (extra != null) {
                    // Same name and value handling as the topic event, without a topic id.
                    String eventName = extra.getString("EXTRA_KEY_EVENT_NAME", null);
                    Double eventValue = null;
                    if (extra.containsKey("EXTRA_KEY_EVENT_VALUE")) {
                        eventValue = extra.getDouble("EXTRA_KEY_EVENT_VALUE");
                    }
                    AnalyticsLogger.getInstance().logAppEvent(eventName, eventValue);
                }

                break;

            case "CALL_SET_DEBUG_CONFIG":
                if (extra != null) {
                    // These are static flags on Logger, so the new settings apply process-wide to
                    // every later log call. Absent keys fall back to HSLog.isDebugging() for
                    // logging and to true for the other two flags.
                    Logger.logEnabled = extra.getBoolean("EXTRA_KEY_ENABLE_LOG", HSLog.isDebugging());
                    Logger.jsonFormatEnabled = extra.getBoolean("EXTRA_KEY_ENABLE_JSON_FORMAT", true);
                    Logger.crashInDebug = extra.getBoolean("EXTRA_KEY_CRASH_IN_DEBUG", true);
                }
                break;

            case "CALL_AUTO_TEST_MESSENGER":
                // Ignored unless the app is debugging; when honoured, a missing key sets the
                // matching static messenger to null, overwriting any earlier value.
                if (HSLog.isDebugging()) {
                    if (extra != null) {
                        AutoTestMessengers.saveMessenger = extra.getParcelable("EXTRA_KEY_SAVE_MESSENGER");
                        AutoTestMessengers.sentMessenger = extra.getParcelable("EXTRA_KEY_SENT_MESSENGER");
                    }
                }
                break;

            default:
                break;
        }
        // The same Bundle is returned on every path, empty when the chosen case put nothing in it.
        return extraReturn;
    }

}
