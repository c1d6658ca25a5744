package com.ns.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.whazappstatus.mage.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Plays the platform's and Google Play services' parts around push messages under Robolectric,
 * which does neither: the content providers of the manifest are created as the app's process
 * starts (FirebaseInitProvider sets up FirebaseApp there), and a data message arrives as the
 * high-priority c2dm broadcast to the app's FirebaseInstanceIdReceiver, which starts the messaging
 * service.
 */
public final class PushService {

    private PushService() {
    }

    public static void startProcess(Application app) throws Exception {
        // A new process holds no FirebaseApp and no topics store yet; Robolectric keeps the last test's.
        FirebaseApp.clearInstancesForTest();
        Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore")
                .getDeclaredField("topicsStoreWeakReference");
        topicsStore.setAccessible(true);
        topicsStore.set(null, null);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /** Hands the data message over and waits until the service that handles it has stopped. */
    public static void deliver(Application app, Map<String, String> data) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        push.putExtra("google.message_id", "0:" + System.nanoTime());
        push.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
        for (Map.Entry<String, String> entry : data.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        app.sendBroadcast(push);
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if ("com.google.firebase.MESSAGING_EVENT".equals(next.getAction())) {
                started = next;
            }
        }
        if (started == null) {
            throw new AssertionError("the messaging service was not started");
        }
        Service service = Robolectric.buildService(
                Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                .create().startCommand(0, 1).get();
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
