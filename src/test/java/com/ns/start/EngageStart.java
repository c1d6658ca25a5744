package com.ns.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ns.standin.FileHostStandIn;
import com.ns.standin.GeoIpStandIn;
import com.ns.standin.NtpStandIn;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * AppStart's options for the push, country and network-time jobs:
 * -Dstart.geo=DIR    the geo-IP services answer from DIR (GeoIpStandIn), and the screen the answer
 *                    leads to is followed
 * -Dstart.ntp=DAYS   the platform's NTP server answers, its clock DAYS ahead of this machine's
 * -Dstart.push=DIR   DIR/message.properties is handed to the app as a push data message once the
 *                    main screen shows; DIR's other files are served at https://push-images.example/
 */
final class EngageStart {

    private EngageStart() {
    }

    static void before(Application app) throws Exception {
        PushService.startProcess(app);
        String geo = System.getProperty("start.geo", "");
        if (!geo.isEmpty()) {
            GeoIpStandIn.start(new File(geo));
        }
        String ntp = System.getProperty("start.ntp", "");
        if (!ntp.isEmpty()) {
            NtpStandIn.start(Long.parseLong(ntp));
        }
    }

    static Activity after(Application app, Activity current) throws Exception {
        if (!System.getProperty("start.geo", "").isEmpty()) {
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    current = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    System.out.println("started " + current.getClass().getName());
                    break;
                }
            }
        }
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty()) {
            FileHostStandIn.serve("push-images.example", new File(push));
            Properties message = new Properties();
            try (InputStream in = new FileInputStream(new File(push, "message.properties"))) {
                message.load(in);
            }
            Map<String, String> data = new HashMap<>();
            for (String key : message.stringPropertyNames()) {
                data.put(key, message.getProperty(key));
            }
            PushService.deliver(app, data);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.get(Notification.EXTRA_TEXT) + " ("
                        + notification.extras.get(Notification.EXTRA_TEMPLATE) + ", opens "
                        + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName() + ")");
            }
        }
        System.out.println("stored: " + app.getSharedPreferences("WhasAppStatusPreferenceUtils", 0).getAll());
        return current;
    }
}
