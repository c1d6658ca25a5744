/*
 * Robolectric tests that turn notify or auto-save on in SettingActivity, take the service start
 * the app queued, and run it on one ServiceController. They then lay files in the apps' status
 * folders and wait for a copy under Download/MediaKeeper or for notification id 0. The start must
 * be delivered before files are moved in, because the observers are read from the service's static
 * list only after startCommand. The foreground notification under FOREGROUND_ID shows that the
 * service is running. Its absence, together with isStoppedBySelf, shows that it has stopped.
 */
package com.ns.whasappstatus.service;

import static com.ns.testsupport.AppRun.STATUS_FOLDERS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.activity.SettingActivity;
import com.whazappstatus.mage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notify and auto-save: the settings screen starts StatusForgroundService, whose FileObservers
 * hear statuses laid in the apps' .Statuses folders.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    /**
     * The id under which the service posts its foreground notification; status events post under
     * id 0 instead.
     */
    private static final int FOREGROUND_ID = 9385899;
    private File root;
    /**
     * Built from the first delivered start and reused afterwards, so every later start, stop and
     * tearDown reach the same service instance.
     */
    private ServiceController<StatusForgroundService> service;
    /**
     * Raised before each startCommand, as the platform gives each start a fresh id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        root = AppRun.prepare();
        // Robolectric's FileObserver, which watches the real folder, throws on one that is missing.
        for (String folder : STATUS_FOLDERS) {
            new File(root, folder).mkdirs();
        }
    }

    @After
    public void tearDown() {
        // The service keeps its watching state in static fields, which outlive one test.
        if (service != null) {
            // Sends the "stop" action through the same controller, so observers left in the static
            // fields do not hear the next test's files.
            service.withIntent(new Intent().putExtra("action", "stop")).startCommand(0, ++startId);
        }
    }

    /** Hands the service the start the app asked for, as the platform does. */
    private Intent deliverStartedService() {
        // getNextStartedService removes and returns the oldest start still recorded, so each call
        // consumes one start.
        Intent intent = shadowOf(AppRun.app()).getNextStartedService();
        assertNotNull("no service was started", intent);
        // Only the first start creates the service, and later ones only run startCommand on it, as
        // a running service would get.
        if (service == null) {
            service = Robolectric.buildService(StatusForgroundService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        return intent;
    }

    /**
     * Gives the app 500 ms to queue its start after the tap, delivers that start, and returns only
     * once the service is in the foreground, so the caller can lay files or tap again right away.
     */
    private SettingActivity settingsWith(int keyRes) throws Exception {
        SettingActivity settings = AppRun.openSettings(AppRun.start());
        AppRun.tapPreference(settings, keyRes);
        AppRun.idle(500);
        deliverStartedService();
        AppRun.waitFor("the foreground notification", () -> posted(FOREGROUND_ID) != null);
        return settings;
    }

    private static Notification posted(int id) {
        NotificationManager manager =
                (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing is posted under that id, which the tests use to assert that no
        // notification was posted.
        return shadowOf(manager).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static CheckBoxPreference checkBox(SettingActivity settings, int keyRes) {
        // The preferences live in the fragment placed in fragmentContainer, and each one is looked
        // up by its key string.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return fragment.findPreference(settings.getString(keyRes));
    }

    private File saved(String appFolder, String name) {
        // With an empty name this gives the app's save folder itself, which the listing in
        // everyAppsStatusFolderIsWatchedAndSavedToItsOwnFolder uses.
        return new File(root, "Download/MediaKeeper/" + appFolder + "/" + name);
    }

    private File statuses(int app) {
        // Indexes 0 to 4 follow STATUS_FOLDERS, and the loops below pair them with the save folder
        // names in the same order.
        return new File(root, STATUS_FOLDERS[app]);
    }

    /** The service's observer of a folder, or null where none watches it. */
    private static FileObserver observerOf(File folder) {
        // The list is null before any start has set it, and it is then treated as empty so that
        // null is returned.
        List<FileObserver> observers = ReflectionHelpers.getStaticField(StatusForgroundService.class, "fileObservers");
        for (FileObserver observer : observers == null ? new ArrayList<FileObserver>() : observers) {
            // Reads the shadow's private map of watched paths, whose keys are folder paths as
            // File.getPath gives them.
            Map<String, ?> watched = ReflectionHelpers.getField(Shadow.extract(observer), "watchedDirectories");
            if (watched.containsKey(folder.getPath())) {
                return observer;
            }
        }
        return null;
    }

    /**
     * Moves a finished status into a folder, which the device's inotify reports as MOVED_TO.
     * Robolectric's FileObserver watches through the JVM, which reports CREATE alone, so the
     * folder's observer is handed the MOVED_TO as the device would.
     */
    private static void moveIn(File folder, String name, String content) throws Exception {
        AppRun.lay(folder, name, content);
        FileObserver observer = observerOf(folder);
        // Where no observer watches the folder, the file is only laid and nothing is reported,
        // which is how the tests on stopped or unstarted watching check that nothing is saved.
        if (observer != null) {
            observer.onEvent(FileObserver.MOVED_TO, name);
        }
    }

    @Test
    public void notifyPostsNewStatusAvailable() throws Exception {
        SettingActivity settings = AppRun.openSettings(AppRun.start());
        AppRun.tapPreference(settings, R.string.pref_key_notification);
        CheckBoxPreference autoSave = checkBox(settings, R.string.pref_key_auto_save);
        // With notify on, auto-save is both unchecked and disabled, so the two modes cannot be on
        // together.
        assertFalse(autoSave.isChecked());
        assertFalse(autoSave.isEnabled());
        AppRun.idle(500);
        Intent start = deliverStartedService();
        // The service is started with the tapped preference's key as its "action" extra, which
        // selects the mode.
        assertEquals(settings.getString(R.string.pref_key_notification), start.getStringExtra("action"));
        AppRun.waitFor("the foreground notification", () -> posted(FOREGROUND_ID) != null);
        assertEquals("Notify", title(posted(FOREGROUND_ID)));

        moveIn(statuses(0), "a.jpg", "photo");
        AppRun.waitFor("New status available", () -> posted(0) != null);
        assertEquals("New status available", title(posted(0)));
        // Notify mode only posts the notification and never copies the file.
        assertFalse(saved("WhatzAppStatus", "a.jpg").exists());
    }

    @Test
    public void autoSaveCopiesNewStatusIntoMediaKeeper() throws Exception {
        // The status goes to index 1, and its copy must land in the matching GBWhatzAppStatus
        // folder.
        settingsWith(R.string.pref_key_auto_save);
        moveIn(statuses(1), "b.mp4", "video");
        File copy = saved("GBWhatzAppStatus", "b.mp4");
        // Five bytes is the full length of "video", so the wait ends only once the copy is
        // complete.
        AppRun.waitFor("the saved copy", () -> copy.length() == 5);
        assertEquals("video", new String(Files.readAllBytes(copy.toPath())));
        // The copy leaves the source status in its folder.
        assertTrue(new File(statuses(1), "b.mp4").exists());
        assertEquals("Status saved", title(posted(0)));
    }

    @Test
    public void autoSaveStartsAlsoWhenTheSettingsAreLeftAtOnce() throws Exception {
        MainActivity main = AppRun.start();
        AppRun.pick(main, R.id.nav_settings);
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppRun.tapPreference(settings.get(), R.string.pref_key_auto_save);
        // The screen is torn down at once, and the start it queued must still be recorded
        // afterwards.
        settings.pause().stop().destroy();
        AppRun.idle(500);
        assertEquals(main.getString(R.string.pref_key_auto_save), deliverStartedService().getStringExtra("action"));
    }

    @Test
    public void turningAutoSaveOffStopsTheService() throws Exception {
        SettingActivity settings = settingsWith(R.string.pref_key_auto_save);
        // A second tap unchecks auto-save, and the start it sends carries "stop" instead of a
        // mode.
        AppRun.tapPreference(settings, R.string.pref_key_auto_save);
        assertEquals("stop", deliverStartedService().getStringExtra("action"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(posted(FOREGROUND_ID));

        moveIn(statuses(0), "late.jpg", "late");
        // One second plus an idle gives a running observer time to save or notify, so the absent
        // copy and notification below show that watching stopped.
        Thread.sleep(1000);
        AppRun.idle(100);
        assertFalse(saved("WhatzAppStatus", "late.jpg").exists());
        assertNull(posted(0));
    }

    @Test
    public void bootRestartsTheServiceInTheModeThatWasOn() throws Exception {
        MainActivity main = AppRun.start();
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(100);
        // With neither mode on, the boot broadcast leads to no start at all.
        assertNull("neither mode on: nothing starts", shadowOf(AppRun.app()).getNextStartedService());

        SettingActivity settings = AppRun.openSettings(main);
        AppRun.tapPreference(settings, R.string.pref_key_auto_save);
        AppRun.idle(500);
        // The phone goes off before that start is handled, and boots.
        assertNotNull(shadowOf(AppRun.app()).getNextStartedService());
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(100);
        Intent start = deliverStartedService();
        assertEquals(settings.getString(R.string.pref_key_auto_save), start.getStringExtra("action"));
        // The boot's start names the mode stored as on, here auto-save, and its title.
        assertEquals("Auto Save", start.getStringExtra("title"));

        moveIn(statuses(2), "c.jpg", "boot");
        File copy = saved("WhatzAppBusinessStatus", "c.jpg");
        // Four bytes is "boot", and the copy from index 2 lands in WhatzAppBusinessStatus.
        AppRun.waitFor("the saved copy", () -> copy.length() == 4);
    }

    @Test
    public void everyAppsStatusFolderIsWatchedAndSavedToItsOwnFolder() throws Exception {
        // A media folder outside any .Statuses folder, used to show that only status folders are
        // watched.
        File images = new File(root, "WhatsApp/Media/WhatsApp Images");
        images.mkdirs();
        settingsWith(R.string.pref_key_auto_save);
        String[] appFolders = {"WhatzAppStatus", "GBWhatzAppStatus", "WhatzAppBusinessStatus",
                "WhatzAppPSStatus", "WhatzAppPSLStatus"};
        for (int app = 0; app < 5; app++) {
            moveIn(statuses(app), "s" + app + ".jpg", "status");
        }
        moveIn(images, "chat.jpg", "not a status");
        for (int app = 0; app < 5; app++) {
            File copy = saved(appFolders[app], "s" + app + ".jpg");
            // Six bytes is "status", and each app's copy must arrive in its own save folder.
            AppRun.waitFor(copy.getPath(), () -> copy.length() == 6);
        }
        Thread.sleep(500);
        for (int app = 0; app < 5; app++) {
            // Names starting with a dot are skipped, so only saved statuses are compared; exactly
            // one per folder proves that chat.jpg and the other apps' files were not copied there.
            String[] names = saved(appFolders[app], "").list((dir, name) -> !name.startsWith("."));
            assertArrayEquals(new String[] {"s" + app + ".jpg"}, names);
        }
    }

    @Test
    public void notifyAndAutoSaveTurnEachOtherOff() throws Exception {
        SettingActivity settings = settingsWith(R.string.pref_key_auto_save);
        CheckBoxPreference autoSave = checkBox(settings, R.string.pref_key_auto_save);

        // Turning notify on while auto-save runs unchecks and disables auto-save, shows summary 2,
        // and queues a start in notify mode.
        AppRun.tapPreference(settings, R.string.pref_key_notification);
        assertFalse(autoSave.isChecked());
        assertFalse(autoSave.isEnabled());
        assertEquals(settings.getString(R.string.pref_summary_auto_save2), autoSave.getSummary());
        AppRun.idle(500);
        deliverStartedService();
        // The running service now only notifies.
        moveIn(statuses(0), "n.jpg", "notify");
        AppRun.waitFor("New status available", () -> posted(0) != null);
        assertEquals("New status available", title(posted(0)));
        Thread.sleep(500);
        assertFalse(saved("WhatzAppStatus", "n.jpg").exists());

        // Opened again, the screen keeps auto-save off while notify is on.
        SettingActivity again = AppRun.openSettings(AppRun.start());
        CheckBoxPreference autoSaveAgain = checkBox(again, R.string.pref_key_auto_save);
        assertFalse(autoSaveAgain.isEnabled());

        // Turning notify off enables auto-save again but leaves it unchecked, so no mode is on and
        // the start sent is "stop".
        AppRun.tapPreference(again, R.string.pref_key_notification);
        assertTrue(autoSaveAgain.isEnabled());
        assertFalse(autoSaveAgain.isChecked());
        assertEquals(again.getString(R.string.pref_summary_auto_save1), autoSaveAgain.getSummary());
        assertEquals("stop", deliverStartedService().getStringExtra("action"));
    }

    @Test
    public void onlyWrittenAndMovedInFilesCount() throws Exception {
        // These files exist before the service starts, so they never get events of their own
        // unless one is sent below.
        for (String name : new String[] {"old.jpg", "changed.jpg", ".probe", "moved.jpg"}) {
            Files.write(new File(statuses(0), name).toPath(), name.getBytes());
        }
        settingsWith(R.string.pref_key_auto_save);
        FileObserver whatsApp = observerOf(statuses(0));

        // Modify, delete, a dot-named file and the CREATE of an empty file must all be ignored.
        whatsApp.onEvent(FileObserver.MODIFY, "changed.jpg");
        whatsApp.onEvent(FileObserver.DELETE, "changed.jpg");
        whatsApp.onEvent(FileObserver.CLOSE_WRITE, ".probe");
        // A status written in place: created empty, then written and closed.
        File written = new File(statuses(0), "written.jpg");
        Files.write(written.toPath(), new byte[0]);
        whatsApp.onEvent(FileObserver.CREATE, "written.jpg");
        assertNull(posted(0));
        whatsApp.onEvent(FileObserver.MOVED_TO, "moved.jpg");
        // This is checked right after onEvent returns, so the notification is posted during the
        // event call, while the copy may finish later.
        assertEquals("Status saved", title(posted(0)));
        AppRun.waitFor("the moved-in status", () -> saved("WhatzAppStatus", "moved.jpg").exists());
        Files.write(written.toPath(), "complete".getBytes());
        // The finished write closes the file, and CLOSE_WRITE is what counts for a status written
        // in place; 8 bytes is "complete".
        whatsApp.onEvent(FileObserver.CLOSE_WRITE, "written.jpg");
        AppRun.waitFor("the written status", () -> saved("WhatzAppStatus", "written.jpg").length() == 8);
        Thread.sleep(500);
        assertFalse(saved("WhatzAppStatus", "changed.jpg").exists());
        assertFalse(saved("WhatzAppStatus", ".probe").exists());
        assertFalse("statuses there before the start are left", saved("WhatzAppStatus", "old.jpg").exists());
    }

    @Test
    public void aStartBeforeTheStoragePermissionLeavesTheNextStartToWatch() throws Exception {
        // The start still arrives, but with the permission denied the service sets up no observer.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = AppRun.openSettings(AppRun.start());
        AppRun.tapPreference(settings, R.string.pref_key_auto_save);
        AppRun.idle(500);
        deliverStartedService();
        assertNull(observerOf(statuses(0)));

        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the boot broadcast queues a fresh start, and running it on the same
        // service instance makes the folder watched.
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(100);
        deliverStartedService();
        moveIn(statuses(0), "granted.jpg", "granted");
        File copy = saved("WhatzAppStatus", "granted.jpg");
        // Seven bytes is "granted", so the copy must be complete.
        AppRun.waitFor("the saved copy", () -> copy.length() == 7);
    }
}
