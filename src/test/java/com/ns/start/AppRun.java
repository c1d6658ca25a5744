package com.ns.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.activity.SplashActivity;
import com.whazappstatus.mage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app for the tests the way AppStart does: from its launcher, with storage granted. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Lays out shared storage as a phone does, with the public folders inside the external storage
     * directory (FileProvider's external-path), and returns the public Download folder.
     */
    public static File downloads() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it resolved in a static cache, which would hold the last test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Starts the launcher activity and follows the splash screen into MainActivity. */
    public static MainActivity start() {
        downloads();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int step = 0; step < 400; step++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep(20);
        }
        throw new AssertionError("the splash screen did not lead to MainActivity");
    }

    /** Picks a drawer item as a tap on it does. */
    public static void pick(MainActivity main, int navId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run, in app time and in real time, until done holds (at most 20 s). */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int step = 0; step < 400; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Animations move on with the system's frames, which no drawing here gives them. */
    static void endAnimations(View view) {
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Real time, for the app's worker threads and the stand-in server. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a picture of the view to target/NAME.png, as it shows once its animations are over. */
    public static void snap(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
