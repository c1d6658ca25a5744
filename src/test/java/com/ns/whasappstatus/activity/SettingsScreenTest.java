/*
 * Runs the settings screen against the storage root returned by AppRun.prepare, with Download
 * under it as the starting media location. The folder tests go through chooseFolder, which opens
 * the chooser from the download-location preference and steps up to the root and into a named
 * folder. They then press OK and read the result dialog. A successful move is expected to relocate
 * MediaKeeper, store current_storage_path and restart the main screen. A failed one is expected to
 * leave both the files and the path as they were. Other tests change list preferences and inspect
 * the restarted main screen, or drive the one-time auto-save help dialog and its screen.
 */
package com.ns.whasappstatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordenor.FileChooserActivity;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen's own jobs: download location, theme and image size, the auto-save help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Storage root from AppRun.prepare; expected paths such as Target are built under it.
     */
    private File root;
    /**
     * Initial download location, where chooseFolder expects the chooser to open.
     */
    private File download;

    @Before
    public void setUp() throws Exception {
        root = AppRun.prepare();
        download = new File(root, "Download");
    }

    private static String summary(SettingActivity settings, int keyRes) {
        // The row's summary shows the current path for the location preference and the chosen
        // entry for list preferences.
        TextView summary = AppRun.preferenceRow(settings, keyRes).findViewById(android.R.id.summary);
        return summary.getText().toString();
    }

    /** Opens the chooser from Settings, goes up from Downloads and into the named folder. */
    private FileChooserActivity chooseFolder(SettingActivity settings, String folder) {
        AppRun.tapPreference(settings, R.string.pref_key_download_location);
        FileChooserActivity chooser = AppRun.started(settings, FileChooserActivity.class);
        RecyclerView list = chooser.findViewById(R.id.crvFileList);
        TextView fullPath = chooser.findViewById(R.id.tvFullPath);
        assertEquals(download.getAbsolutePath(), fullPath.getText().toString());
        assertNotNull(AppRun.row(list, "MediaKeeper"));
        // The .. row leads to the parent, here the root; the idle gives the list time to refresh
        // before the next row is looked up.
        AppRun.row(list, "..").performClick();
        AppRun.idle(100);
        AppRun.row(list, folder).performClick();
        AppRun.idle(100);
        assertEquals(new File(root, folder).getAbsolutePath(), fullPath.getText().toString());
        return chooser;
    }

    private static AlertDialog resultDialog() throws InterruptedException {
        // The result dialog does not appear right after the click, so the test polls until the
        // latest dialog is a showing AndroidX AlertDialog.
        AppRun.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadLocationMovesMediaKeeper() throws Exception {
        MainActivity main = AppRun.start();
        AppRun.lay(new File(download, "MediaKeeper/WhatzAppStatus"), "kept.jpg", "kept");
        new File(root, "Target").mkdirs();
        SettingActivity settings = AppRun.openSettings(main);
        assertEquals(download.getAbsolutePath(), summary(settings, R.string.pref_key_download_location));

        FileChooserActivity chooser = chooseFolder(settings, "Target");
        chooser.findViewById(R.id.btnOk).performClick();
        AlertDialog result = resultDialog();
        assertEquals("All media has been moved to new location.", message(result));
        File moved = new File(root, "Target/MediaKeeper/WhatzAppStatus/kept.jpg");
        assertEquals("kept", new String(Files.readAllBytes(moved.toPath())));
        // The media was moved, not copied: the old MediaKeeper folder no longer exists under
        // Download.
        assertFalse(new File(download, "MediaKeeper").exists());
        assertEquals(new File(root, "Target").getAbsolutePath(),
                PreferenceHelper.getString("current_storage_path", ""));

        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // peekNextStartedActivity leaves the intent in the queue rather than removing it, so the
        // restarted main screen can still be built from it below.
        Intent restart = shadowOf(chooser).peekNextStartedActivity();
        // Masking with both flags checks that each one is set, while any other flags on the intent
        // are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SettingActivity again = AppRun.openSettings(AppRun.started(chooser, MainActivity.class));
        assertEquals(new File(root, "Target").getAbsolutePath(),
                summary(again, R.string.pref_key_download_location));
    }

    @Test
    public void aFailedMoveKeepsTheFilesAndTheLocation() throws Exception {
        MainActivity main = AppRun.start();
        File kept = AppRun.lay(new File(download, "MediaKeeper/WhatzAppStatus"), "kept.jpg", "kept");
        new File(root, "Target/MediaKeeper").mkdirs();
        // A file stands where the WhatsApp folder would have to go.
        Files.write(new File(root, "Target/MediaKeeper/WhatzAppStatus").toPath(), "in the way".getBytes());

        FileChooserActivity chooser = chooseFolder(AppRun.openSettings(main), "Target");
        chooser.findViewById(R.id.btnOk).performClick();
        AlertDialog result = resultDialog();
        // Because the destination folder cannot be created over the file, the dialog reports
        // failure, the source file stays and the stored path still points at Download.
        assertTrue(message(result).startsWith("Failed to move media files"));
        assertTrue(kept.exists());
        assertEquals(download.getAbsolutePath(), PreferenceHelper.getString("current_storage_path", ""));

        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // After a failure, OK only closes the dialog: nothing starts and the chooser stays open.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void hiddenFoldersShowOnlyWhenAsked() throws Exception {
        new File(root, ".hidden").mkdirs();
        new File(root, "Target").mkdirs();
        FileChooserActivity chooser = chooseFolder(AppRun.openSettings(AppRun.start()), "Target");
        RecyclerView list = chooser.findViewById(R.id.crvFileList);
        AppRun.row(list, "..").performClick();
        AppRun.idle(100);
        // Dot folders are left out by default; the menu item toggles them, so a second click
        // returns to the hidden state.
        assertNull(AppRun.row(list, ".hidden"));

        shadowOf(chooser).clickMenuItem(R.id.action_show_hide_hidden_folders);
        AppRun.idle(600);
        assertNotNull(AppRun.row(list, ".hidden"));
        shadowOf(chooser).clickMenuItem(R.id.action_show_hide_hidden_folders);
        AppRun.idle(600);
        assertNull(AppRun.row(list, ".hidden"));
    }

    @Test
    public void themeAndImageSizeApplyWhenMainActivityRestarts() throws Exception {
        SettingActivity settings = AppRun.openSettings(AppRun.start());
        AppRun.choose(settings, R.string.pref_key_status_image_size, "Extra Large");
        // Choosing an image size at once restarts MainActivity as a new task.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("Extra Large", summary(settings, R.string.pref_key_status_image_size));

        AppRun.choose(settings, R.string.pref_key_selected_theme, "Red");
        MainActivity restarted = AppRun.started(settings, MainActivity.class);
        // The red toolbar color and the extra_large dimension on the restarted screen show that
        // both choices were read on restart.
        int red = ContextCompat.getColor(restarted, R.color.red);
        assertEquals(red, ((ColorDrawable) restarted.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals((int) restarted.getResources().getDimension(R.dimen.extra_large),
                CommonUtils.Companion.getStatusImageSize(restarted));
    }

    @Test
    public void autoSaveHelpShowsOnceAndOpensTheMakersAutoStartScreen() throws Exception {
        MainActivity main = AppRun.start();
        SettingActivity settings = AppRun.openSettings(main);
        // The help dialog appears the first time Settings is opened.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(settings.getString(R.string.auto_save_help_text_title), message(help));
        ((CheckBox) help.findViewById(R.id.chkDontShowAgain)).performClick();
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        AutoSaveHelpActivity helpScreen = AppRun.started(settings, AutoSaveHelpActivity.class);
        AppRun.openSettings(main);
        assertSame("no second dialog", help, ShadowDialog.getLatestDialog());

        helpScreen.findViewById(R.id.btnTurnOn).performClick();
        // With no known maker's auto-start screen on the device, only a toast is shown.
        assertEquals("We are not able to find auto start, may be not required in your device",
                ShadowToast.getTextOfLatestToast());
        // Setting the brand and installing that maker's security package makes the same button
        // start its auto-start management activity.
        ShadowBuild.setBrand("Xiaomi");
        PackageInfo security = new PackageInfo();
        security.packageName = "com.miui.securitycenter";
        shadowOf(helpScreen.getPackageManager()).installPackage(security);
        helpScreen.findViewById(R.id.btnTurnOn).performClick();
        Intent autoStart = shadowOf(helpScreen).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                autoStart.getComponent().getClassName());
    }
}
