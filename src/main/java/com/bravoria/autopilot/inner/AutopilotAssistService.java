/*
 * Wraps an Android service with no work of its own: it only logs its creation and destruction,
 * returns no binder and, from onStartCommand, asks the system to redeliver the last start intent
 * if its process is killed. Callers start and stop it through the static helpers. Each helper
 * builds an explicit intent on the application context and hands it to ServiceLauncher.
 */
package com.bravoria.autopilot.inner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravoria.autopilot.utils.Logger;
import com.bravoria.autopilot.utils.ServiceLauncher;

public class AutopilotAssistService extends Service {

    public static void start(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
        ServiceLauncher.startService(context.getApplicationContext(), intent);
    }


    public static void stop(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
        ServiceLauncher.stopService(context.getApplicationContext(), intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("onCreate ------- >>> AutopilotAssistService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("AutopilotAssistService ------------- >>> onDestroy");
    }

}
