package com.ns.whasappstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.activity.SettingActivity;
import com.ns.whasappstatus.activity.SplashActivity;
import com.whazappstatus.mage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone and the user for the settings tests: one mounted shared storage whose root is
 * both the external storage directory and the root of the app's files directory (as on a device),
 * the five status apps' folders on it, the app started from its launcher, and taps on screens.
 * All five folders are laid because Robolectric's FileObserver, which watches the real folder,
 * throws on one that is missing, where the platform's just hears nothing from it.
 */
public final class Phone {
    public static final String[] STATUS_FOLDERS = {"WhatsApp/Media/.Statuses", "GBWhatsApp/Media/.Statuses",
            "WhatsApp Business/Media/.Statuses", "parallel_intl/0/WhatsApp/Media/.Statuses",
            "parallel_lite/0/WhatsApp/Media/.Statuses"};

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts shared storage, lays the five apps' status folders and grants storage access. */
    public static File mountStorage() throws Exception {
        File root = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        for (String folder : STATUS_FOLDERS) {
            new File(root, folder).mkdirs();
        }
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return root;
    }

    /** Launches the app and follows the splash screen into MainActivity. */
    public static MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 60; step++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            idle(500);
        }
        throw new AssertionError("the splash screen never went on to MainActivity");
    }

    /** Opens Settings from MainActivity's drawer. */
    public static SettingActivity openSettings(MainActivity main) {
        NavigationView navView = main.findViewById(R.id.navView);
        navView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return started(main, SettingActivity.class);
    }

    /** The activity that `from` started last, created and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(100);
        return activity;
    }

    /** Taps the row of the preference with the given key on the settings screen. */
    public static View preferenceRow(SettingActivity settings, int keyRes) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(settings.getString(keyRes));
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row for " + settings.getString(keyRes), holder);
        return holder.itemView;
    }

    public static void tapPreference(SettingActivity settings, int keyRes) {
        preferenceRow(settings, keyRes).performClick();
        idle(100);
    }

    /** Taps a list preference's row and picks the entry with the given text in its dialog. */
    public static void choose(SettingActivity settings, int keyRes, String entry) {
        tapPreference(settings, keyRes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /** The row of a list on screen whose text is the given one. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    /** Puts a finished file into a folder the way an app does: written elsewhere, then moved in. */
    public static File lay(File folder, String name, String content) throws Exception {
        File staged = new File(folder.getParentFile(), name + ".part");
        Files.write(staged.toPath(), content.getBytes());
        File target = new File(folder, name);
        Files.move(staged.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return target;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(10);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
