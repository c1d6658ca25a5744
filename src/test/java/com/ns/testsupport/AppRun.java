package com.ns.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ns.adapter.TabPagerAdapter;
import com.ns.dailystatus.ui.GalleryFragment;
import com.ns.dailystatus.ui.SavedStatusFragment;
import com.ns.dailystatus.ui.StatusFragment;
import com.ns.database.DatabaseManager;
import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.activity.SettingActivity;
import com.ns.whasappstatus.activity.SplashActivity;
import com.ns.whasappstatus.utils.NtpTimeUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the app under Robolectric for the tests and for AppStart, playing the device, the platform
 * and the user: the device's shared storage and what lies on it, the app's start from its launcher,
 * waiting while the main thread and the app's worker threads run, taps on screens and dialogs, a
 * push message as Google Play services hands it over, and pictures of the screens.
 */
public final class AppRun {

    /** The status folders of the five sections' apps, under the root of shared storage. */
    public static final String[] STATUS_FOLDERS = {"WhatsApp/Media/.Statuses", "GBWhatsApp/Media/.Statuses",
            "WhatsApp Business/Media/.Statuses", "parallel_intl/0/WhatsApp/Media/.Statuses",
            "parallel_lite/0/WhatsApp/Media/.Statuses"};

    /** The controller of the screen the last start ended on, to take it through the lifecycle. */
    public static ActivityController<? extends Activity> mainController;

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("WhasAppStatusPreferenceUtils", Context.MODE_PRIVATE);
    }

    /** The trial days that NtpTimeUtils counts from the stored install time against network time. */
    public static int remainingTrialDays() throws InterruptedException {
        BlockingQueue<Integer> days = new ArrayBlockingQueue<>(1);
        NtpTimeUtils.fetchRemainingTrialDays(app(), new NtpTimeUtils.TimeCallback() {
            @Override
            public void onTimeReceived(long millis) {
            }

            @Override
            public void onDaysRemaining(int remaining) {
                days.add(remaining);
            }
        });
        return days.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Prepares the device and the app's process as a phone has them when the app starts; returns the
     * root of shared storage. The storage is mounted with the public folders (Download) on it, as on
     * a phone, where Robolectric puts them apart; the storage permission is given; the app's storage
     * path is the public Download folder, as its first start leaves it; another app receives shares.
     * The process starts afresh: what Robolectric keeps from the last test in static fields (the
     * database handle, FileProvider's roots, the fragments' flags, FirebaseApp and the topics store)
     * starts anew, and the manifest's content providers are created as the platform does
     * (FirebaseInitProvider sets up FirebaseApp there).
     */
    public static File prepare() throws Exception {
        Application app = app();
        File root = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceHelper.Companion.putString("current_storage_path", downloads().getAbsolutePath());
        if (DatabaseManager.instance.getDatabase() != null) {
            DatabaseManager.instance.getDatabase().close();
        }
        ReflectionHelpers.setStaticField(DatabaseManager.class, "database", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "helper", null);
        DatabaseManager.instance.init(app);
        StatusFragment.Companion.setRefreshing(false);
        SavedStatusFragment.Companion.setLoading(false);
        GalleryFragment.Companion.setMediaChanged(false);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            ComponentName receiver = new ComponentName("com.example.receiver", "com.example.receiver.Share" + action.length());
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, filter);
        }
        if (drawsNatively()) {
            // The native graphics look up the NIO buffer classes once, with whichever thread first asks;
            // two at a time (Glide's decoders) break the lookup. A device has them before the app runs.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(Class.forName("com.google.firebase.messaging.TopicsStore"),
                "topicsStoreWeakReference", null);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        return root;
    }

    /** The public Download folder, where the app keeps MediaKeeper/. */
    public static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** The WhatsApp status folder of a section's app, for example "WhatsApp" or "GBWhatsApp". */
    public static File statusFolder(String appFolder) {
        return new File(Environment.getExternalStorageDirectory(), appFolder + "/Media/.Statuses");
    }

    /** The app's own folder a section saves into, for example "WhatzAppStatus". */
    public static File savedFolder(String folder) {
        return new File(downloads(), "MediaKeeper/" + folder);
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Puts a finished file into a folder the way an app does: written elsewhere, then moved in. */
    public static File lay(File folder, String name, String content) throws Exception {
        File staged = new File(folder.getParentFile(), name + ".part");
        Files.write(staged.toPath(), content.getBytes());
        File target = new File(folder, name);
        Files.move(staged.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return target;
    }

    /** Copies a folder's files into another, keeping their modification times. */
    public static void copyTree(File from, File to) throws Exception {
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

    /** Remote Config with the app's defaults and the given values over them. */
    public static void remoteConfig(String... keysAndValues) {
        ConfigActivity.ConfigDefaults.applyDefaults();
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /**
     * Starts the app from its launcher, as a tap on its icon does, and follows the splash screen into
     * MainActivity once its background work and the consent lookup are done. Where the consent form
     * shows, the option that -Dstart.consent names is picked (0 personalized, the default).
     */
    public static MainActivity start() {
        Application app = app();
        mainController = controller(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor("the main screen", () -> {
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            if (form != null && form.isShowing() && form.getListView() != null) {
                shadowOf(form).clickOnItem(Integer.getInteger("start.consent", 0));
                form.dismiss();
            }
            Intent next = shadowOf(mainController.get()).getNextStartedActivity();
            if (next != null) {
                mainController = controller(next);
            }
            return !(mainController.get() instanceof SplashActivity);
        });
        return (MainActivity) mainController.get();
    }

    /** Opens the main screen directly, as the system does when it brings the app back. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Creates and shows the activity an intent names, as the system would. */
    public static Activity follow(Intent intent) {
        return controller(intent).get();
    }

    private static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle(600);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that `from` started last, created and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return type.cast(follow(next));
    }

    /** Picks a drawer item as a tap on it does. */
    public static void pick(Activity main, int navId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(navId, 0);
        idle(600);
    }

    /** Opens Settings from MainActivity's drawer. */
    public static SettingActivity openSettings(MainActivity main) {
        pick(main, R.id.nav_settings);
        return started(main, SettingActivity.class);
    }

    /** The row of the preference with the given key on the settings screen. */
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
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /**
     * Destroys the fragment's view and builds it again while the fragment stays attached, as the
     * back stack or a pager does when it pages away and back.
     */
    public static void rebuildView(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle(600);
    }

    /** A listener of the given interface that writes down the name of each method called on it. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /** The page of the main screen's pager at a position. */
    public static Fragment page(MainActivity main, int position) {
        return ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.vpViewPager)).getAdapter()).getItem(position);
    }

    public static void selectTab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        idle(600);
    }

    /** The text of a tab of the main screen, or null where there is none. */
    public static String tabText(Activity activity, int index) {
        TabLayout.Tab tab = ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index);
        return tab == null ? null : String.valueOf(tab.getText());
    }

    /** The list's row at position once it is laid out. */
    public static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of a list on screen whose text is the given one, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog on top. */
    public static void answer(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The selection bar's title, or null while it is not shown. */
    public static CharSequence selectionTitle(Activity activity) {
        idle(1000);
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getTitle() : null;
    }

    /** Taps an item of the selection bar, also one in its overflow. */
    public static void selectionAction(Activity activity, int itemId) {
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The first view of the given type in the tree. */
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

    /**
     * Hands a data message to the app as Google Play services does, as the high-priority c2dm
     * broadcast to its FirebaseInstanceIdReceiver, which starts the messaging service; runs that
     * service and waits until it has stopped.
     */
    public static void deliverPush(Map<String, String> data) {
        Application app = app();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        push.putExtra("google.message_id", "0:" + System.nanoTime());
        push.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
        for (Map.Entry<String, String> entry : data.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        app.sendBroadcast(push);
        Intent[] started = new Intent[1];
        waitFor("the messaging service", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && "com.google.firebase.MESSAGING_EVENT".equals(next.getAction())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        try {
            Service service = Robolectric.buildService(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Service.class), started[0]).create().startCommand(0, 1).get();
            waitFor("the messaging service to stop", () -> shadowOf(service).isStoppedBySelf());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main thread has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main thread run, in app time and in real time, until done holds (at most 30 s). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle(50);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + ShadowToast.getTextOfLatestToast());
            }
            try {
                // Real time, for the app's worker threads and the stand-in servers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes a picture of the view to DIR/name.png, DIR being -Dtest.png.dir or target/screens, where
     * the test draws natively (Robolectric's legacy graphics draw nothing).
     */
    public static void picture(View root, String name) throws Exception {
        if (drawsNatively()) {
            picture(root, new File(System.getProperty("test.png.dir", "target/screens"), name + ".png"));
        }
    }

    private static boolean drawsNatively() {
        return ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    }

    /** Writes a picture of the view to png, as it shows once its pictures are loaded and its animations over. */
    public static void picture(View root, File png) throws Exception {
        // Pictures are decoded and loaded on other threads.
        long end = System.currentTimeMillis() + 1000;
        waitFor("the pictures", () -> System.currentTimeMillis() > end);
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Animations, and lists fading their rows in, move on with frames that no screen draws here. */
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
