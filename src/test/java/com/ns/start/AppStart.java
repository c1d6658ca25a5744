package com.ns.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ns.standin.FileHostStandIn;
import com.ns.standin.GeoIpStandIn;
import com.ns.standin.InstagramStandIn;
import com.ns.standin.NtpStandIn;
import com.ns.testsupport.AppRun;
import com.whazappstatus.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the app under Robolectric the way a launcher does and plays the user's part where the app
 * waits for one. Not a test: run it with the README's start command.
 * -Dstart.files=DIR     lays DIR's files onto the device's shared storage first
 * -Dstart.consent=N     the consent option picked when the form shows (0 personalized, 1 not, 2 ad-free)
 * -Dstart.png=FILE      where the picture of the final screen goes (default target/start.png)
 * -Dstart.feed=DIR, -Dstart.fbvideos=DIR  serve the daily status feed host, Facebook's video host, from DIR
 * -Dstart.drawer=TITLE  picks that drawer section at the end, and follows into a screen it opens
 * -Dstart.instagram=DIR serves Instagram and TikTok from DIR (see InstagramStandIn)
 * -Dstart.geo=DIR       the geo-IP services answer from DIR (GeoIpStandIn), and the screen the answer
 *                       leads to is followed
 * -Dstart.ntp=DAYS      the platform's NTP server answers with this machine's time, which the first
 *                       start stores as the install time; then its clock moves DAYS ahead and the
 *                       trial days that NtpTimeUtils counts are printed
 * -Dstart.push=DIR      DIR/message.properties is handed to the app as a push data message once the
 *                       main screen shows; DIR's other files are served at https://push-images.example/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = AppRun.app();
        File root = AppRun.prepare();
        String files = System.getProperty("start.files", "");
        if (!files.isEmpty()) {
            AppRun.copyTree(new File(files), root);
            System.out.println("laid " + files + " on " + root);
        }
        FileHostStandIn.serveFromProperty("start.feed", "status-feed.example");
        FileHostStandIn.serveFromProperty("start.fbvideos", "video.xx.fbcdn.net");
        if (!System.getProperty("start.instagram", "").isEmpty()) {
            InstagramStandIn.start(new File(System.getProperty("start.instagram")));
        }
        String geo = System.getProperty("start.geo", "");
        if (!geo.isEmpty()) {
            GeoIpStandIn.start(new File(geo));
        }
        String ntp = System.getProperty("start.ntp", "");
        if (!ntp.isEmpty()) {
            NtpStandIn.start(0);
        }

        Activity current = AppRun.start();
        current = pickDrawerItem(current, System.getProperty("start.drawer", ""));
        AppRun.idle(2000);
        if (!geo.isEmpty()) {
            current = followNextScreen(current, 4000);
        }
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty()) {
            deliverPush(app, new File(push));
        }
        if (!ntp.isEmpty()) {
            printTrialDays(Long.parseLong(ntp));
        }
        System.out.println("stored: " + AppRun.prefs().getAll());
        describe(current);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        AppRun.picture(current.getWindow().getDecorView(), png);
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /** Picks the drawer item titled title, follows into the screen it starts, and lets it load. */
    private static Activity pickDrawerItem(Activity activity, String title) {
        View nav = activity.findViewById(R.id.navView);
        if (title.isEmpty() || !(nav instanceof NavigationView)) {
            return activity;
        }
        Menu menu = ((NavigationView) nav).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                AppRun.pick(activity, menu.getItem(i).getItemId());
                System.out.println("drawer: picked " + title);
            }
        }
        Activity current = followNextScreen(activity, 0);
        long end = System.currentTimeMillis() + 5000;
        AppRun.waitFor("the section to load", () -> System.currentTimeMillis() > end);
        return current;
    }

    /** Follows into the screen that activity starts within the given real time. */
    private static Activity followNextScreen(Activity activity, long millis) {
        Activity[] current = {activity};
        long end = System.currentTimeMillis() + millis;
        AppRun.waitFor("the next screen", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                current[0] = AppRun.follow(next);
                System.out.println("started " + current[0].getClass().getName());
            }
            return current[0] != activity || System.currentTimeMillis() > end;
        });
        return current[0];
    }

    /**
     * Hands DIR/message.properties to the app as a push data message, serves DIR's other files at
     * https://push-images.example/, and prints the notifications.
     */
    private static void deliverPush(Application app, File folder) throws Exception {
        FileHostStandIn.serve("push-images.example", folder);
        Properties message = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "message.properties"))) {
            message.load(in);
        }
        Map<String, String> data = new HashMap<>();
        for (String key : message.stringPropertyNames()) {
            data.put(key, message.getProperty(key));
        }
        AppRun.deliverPush(data);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.get(Notification.EXTRA_TEXT) + " ("
                    + notification.extras.get(Notification.EXTRA_TEMPLATE) + ", opens "
                    + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName() + ")");
        }
    }

    /** Moves the network clock days ahead of the stored install time and prints the trial days left. */
    private static void printTrialDays(long days) throws Exception {
        AppRun.waitFor("the install time", () -> !AppRun.prefs().getBoolean("FirstTimeInstalled", true));
        NtpStandIn.start(days);
        System.out.println("trial days left " + days + " days after the install: " + AppRun.remainingTrialDays());
    }

    private static void describe(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        View nav = activity.findViewById(R.id.navView);
        if (nav instanceof NavigationView) {
            Menu menu = ((NavigationView) nav).getMenu();
            StringBuilder sections = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                sections.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
            }
            System.out.println("drawer: " + sections);
        }
        View tabs = activity.findViewById(R.id.tabs);
        if (tabs instanceof TabLayout) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < ((TabLayout) tabs).getTabCount(); i++) {
                titles.append(i == 0 ? "" : ", ").append(((TabLayout) tabs).getTabAt(i).getText());
            }
            System.out.println("tabs: " + titles);
        }
        printTexts(activity.getWindow().getDecorView(), "");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
