package com.ns.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.tabs.TabLayout;
import com.ns.dailystatus.ui.GalleryFragment;
import com.ns.dailystatus.ui.SavedStatusFragment;
import com.ns.dailystatus.ui.StatusFragment;
import com.ns.database.DatabaseManager;
import com.ns.start.AppRun;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The device the app runs on in these tests: mounted shared storage with the storage permission
 * given, the app's storage path as its first start leaves it (the public Download folder), media
 * files laid on that storage, an app that receives shares, and the user's hand on dialogs and the
 * selection bar.
 */
public final class Device {

    private Device() {
    }

    /** Prepares the device and the app's process state; returns the root of shared storage. */
    public static File start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.downloads();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceHelper.Companion.putString("current_storage_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        // The process outlives one test: its database handle, closed by Robolectric after the last
        // test, and the fragments' shared flags start afresh.
        if (DatabaseManager.instance.getDatabase() != null) {
            DatabaseManager.instance.getDatabase().close();
        }
        for (String name : new String[]{"database", "helper"}) {
            Field field = DatabaseManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DatabaseManager.instance.init(app);
        StatusFragment.Companion.setRefreshing(false);
        SavedStatusFragment.Companion.setRefreshPending(false);
        GalleryFragment.Companion.setFlag(false);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            ComponentName receiver = new ComponentName("com.example.receiver", "com.example.receiver.Share" + action.length());
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, filter);
        }
        return Environment.getExternalStorageDirectory();
    }

    /** The WhatsApp status folder of a section's app, for example "WhatsApp" or "GBWhatsApp". */
    public static File statusFolder(String appFolder) {
        return new File(Environment.getExternalStorageDirectory(), appFolder + "/Media/.Statuses");
    }

    /** The app's own folder a section saves into, for example "WhatzAppStatus". */
    public static File savedFolder(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "MediaKeeper/" + folder);
    }

    /** An image of one colour, written as PNG or JPEG by its name, last modified at the given time. */
    public static File image(File folder, String name, int rgb, long modified) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 64, 48);
        File file = new File(folder, name);
        folder.mkdirs();
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        file.setLastModified(modified);
        return file;
    }

    /** A video file that the device's media player can play for the given time. */
    public static File video(File folder, String name, long modified, int durationMs) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Runs the main thread's queue until the condition holds, giving worker threads time. */
    public static void settle(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            Thread.sleep(20);
        }
    }

    /** The text of a tab of the main screen. */
    public static String tab(Activity activity, int index) {
        TabLayout.Tab tab = ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index);
        return tab == null ? null : String.valueOf(tab.getText());
    }

    /** Taps a button of the dialog on top. */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The selection bar's title, or null while it is not shown. */
    public static CharSequence selectionTitle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getTitle() : null;
    }

    /** Taps an item of the selection bar, also one in its overflow. */
    public static void selectionAction(Activity activity, int itemId) {
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes what the activity shows to DIR/name.png when -Dtest.png.dir=DIR is given. */
    public static void picture(Activity activity, String name) throws Exception {
        String folder = System.getProperty("test.png.dir");
        if (folder == null) {
            return;
        }
        for (int i = 0; i < 25; i++) {
            // Thumbnails are decoded on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(folder).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lists fade their rows in over frames that no screen draws here; the picture shows them in place. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
