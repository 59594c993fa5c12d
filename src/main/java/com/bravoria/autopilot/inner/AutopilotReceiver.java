/*
 * Reacts to session broadcasts once the libAutoPilot config is present. A session start brings up
 * the assist service and then notifies AnalyticsLogger and TopicManager. A session end notifies
 * them in the same order and then stops the service. Config-change broadcasts and other actions
 * are accepted but do nothing.
 */
package com.bravoria.autopilot.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravoria.autopilot.utils.Logger;
import com.tormerio.commons.config.HSConfig;

public class AutopilotReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ConfigMgr.intent.getAction:" + intent.getAction());
        // Every action, including session end, is ignored while this config map is null or empty.
        if(HSConfig.getMap("libAutoPilot") == null || HSConfig.getMap("libAutoPilot").isEmpty()){
            Logger.info("yaml: libAutopilot is empty");
            return;
        }

            switch (intent.getAction()){
                case "hs.commons.config.CONFIG_CHANGED":
                    break;
                case "hs.app.session.SESSION_START":
                    AutopilotAssistService.start(context);
                    AnalyticsLogger.getInstance().onSessionStart();
                    TopicManager.getInstance().onSessionStart();
                    break;
                case "hs.app.session.SESSION_END":
                    AnalyticsLogger.getInstance().onSessionEnd();
                    TopicManager.getInstance().onSessionEnd();
                    AutopilotAssistService.stop(context);
                    break;

                default:
                    break;
            }
    }
}
