/*
 * On each broadcast it receives, it reads two settings from the default shared preferences (not
 * PreferenceHelper's file) and may start StatusForgroundService with an action, a title and a
 * message as extras. The notification setting wins. When it is on, the service starts once with
 * the notification key as action. When only auto-save is on, it starts with the auto-save key.
 * When both are off, nothing starts.
 */
package com.ns.whasappstatus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ns.whasappstatus.service.StatusForgroundService;
import com.whazappstatus.mage.R;

public final class BootCompleteReceiver extends BroadcastReceiver {
    private final String logTag = BootCompleteReceiver.class.getSimpleName();

    public final void startStatusService(Context context, String action, String title, String message) {

        Intent serviceIntent = new Intent(context, StatusForgroundService.class);
        serviceIntent.putExtra("action", action);
        serviceIntent.putExtra("title", title);
        serviceIntent.putExtra("message", message);
        // From Android 8.0 background apps may not start services with startService, so
        // startForegroundService is used, and the started service must then call startForeground
        // within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "===========BOOT Completed...onReceive=======");

        Log.d(logTag, "===========BOOT Completed...context=======" + context);

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean notify = prefs.getBoolean(context.getString(R.string.pref_key_notification), false);
            boolean autoSave = prefs.getBoolean(context.getString(R.string.pref_key_auto_save), false);
            if (notify) {
                startStatusService(context, context.getString(R.string.pref_key_notification), "Notify", "When new status comes, we will notify you!");
            } else if (autoSave) {
                startStatusService(context, context.getString(R.string.pref_key_auto_save), "Auto Save", "Status are saved automatically when they available!");
            }
            Log.d(logTag, "===========BOOT Completed...notify=======" + notify);
            Log.d(logTag, "===========BOOT Completed...autoSave=======" + autoSave);

        }
    }
}
