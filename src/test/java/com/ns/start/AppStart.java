package com.ns.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ns.standin.FileHostStandIn;
import com.ns.standin.InstagramStandIn;
import com.whazappstatus.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way a launcher does and plays the user's part where the app
 * waits for one. Not a test: run it with the README's start command.
 * -Dstart.files=DIR     lays DIR's files onto the device's shared storage first
 * -Dstart.consent=N     the consent option picked when the form shows (0 personalized, 1 not, 2 ad-free)
 * -Dstart.png=FILE      where the picture of the final screen goes (default target/start.png)
 * -Dstart.feed=DIR, -Dstart.fbvideos=DIR  serve the daily status feed host, Facebook's video host, from DIR
 * -Dstart.drawer=TITLE  picks that drawer section at the end, and follows into a screen it opens
 * -Dstart.instagram=DIR serves Instagram and TikTok from DIR (see InstagramStandIn)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.downloads();
        String files = System.getProperty("start.files", "");
        if (!files.isEmpty()) {
            copyTree(new File(files), Environment.getExternalStorageDirectory());
            System.out.println("laid " + files + " on " + Environment.getExternalStorageDirectory());
        }
        FileHostStandIn.serveFromProperty("start.feed", "status-feed.example");
        FileHostStandIn.serveFromProperty("start.fbvideos", "video.xx.fbcdn.net");
        if (!System.getProperty("start.instagram", "").isEmpty()) {
            InstagramStandIn.start(new File(System.getProperty("start.instagram")));
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EngageStart.before(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity current = controller.get();
        System.out.println("started " + launcher.getName());

        for (int step = 0; step < 200; step++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.getListView() != null) {
                int option = Integer.parseInt(System.getProperty("start.consent", "0"));
                System.out.println("consent form: picked option " + option);
                shadowOf(dialog).clickOnItem(option);
                dialog.dismiss();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> nextClass =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(nextClass, next).setup().get();
                System.out.println("started " + nextClass.getName());
                if (!current.getClass().getSimpleName().equals("SplashActivity")) {
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        current = pickDrawerItem(current, System.getProperty("start.drawer", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        current = EngageStart.after(app, current);
        describe(current);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        writePng(current, png);
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /** Picks the drawer item titled title, follows into the screen it starts, and lets it load. */
    private static Activity pickDrawerItem(Activity activity, String title) throws Exception {
        View nav = activity.findViewById(R.id.navView);
        if (title.isEmpty() || !(nav instanceof NavigationView)) {
            return activity;
        }
        Menu menu = ((NavigationView) nav).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                System.out.println("drawer: picked " + title);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("started " + activity.getClass().getName());
        }
        for (int step = 0; step < 50; step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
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

    private static void writePng(Activity activity, File png) throws Exception {
        for (int i = 0; i < 25; i++) {
            // Thumbnails are decoded on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        AppRun.endAnimations(root);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copyTree(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(to, child.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }
}
