/*
 * Provides a background service that does no work of its own. It only logs when it is created and
 * destroyed. The static start and stop helpers build the intent with the application context.
 * start launches the service only when AutopilotConfig enables it.
 */
package net.vallara.autopilot.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import net.vallara.autopilot.utils.LogUtils;
import net.vallara.autopilot.utils.ServiceUtils;

public class AutopilotAssistService extends Service {
    /**
     * 启动 AutopilotAssistService
     */
    public static void start(Context ctx) {
        if (AutopilotConfig.isAssistServiceEnabled(ctx)) {
            Intent intent = new Intent(ctx.getApplicationContext(), AutopilotAssistService.class);
            // Nothing is started when the config is disabled, so callers can call start without
            // checking first.
            ServiceUtils.startService(ctx.getApplicationContext(), intent);
        }
    }

    public static void stop(Context ctx) {
        // Not guarded by the enabled check, so a service started before the config turned off
        // still stops.
        Intent intent = new Intent(ctx.getApplicationContext(), AutopilotAssistService.class);
        ServiceUtils.stopService(ctx.getApplicationContext(), intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("onCreate ------- >>> AutopilotAssistService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("AutopilotAssistService ------------- >>> onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is restarted and the last intent is delivered again.
        return START_REDELIVER_INTENT;
    }

}
