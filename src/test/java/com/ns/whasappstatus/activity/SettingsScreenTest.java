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
import com.ns.whasappstatus.Phone;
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
    private File root;
    private File download;

    @Before
    public void setUp() throws Exception {
        root = Phone.mountStorage();
        download = new File(root, "Download");
    }

    private static String summary(SettingActivity settings, int keyRes) {
        TextView summary = Phone.preferenceRow(settings, keyRes).findViewById(android.R.id.summary);
        return summary.getText().toString();
    }

    /** Opens the chooser from Settings, goes up from Downloads and into the named folder. */
    private FileChooserActivity chooseFolder(SettingActivity settings, String folder) {
        Phone.tapPreference(settings, R.string.pref_key_download_location);
        FileChooserActivity chooser = Phone.started(settings, FileChooserActivity.class);
        RecyclerView list = chooser.findViewById(R.id.crvFileList);
        TextView fullPath = chooser.findViewById(R.id.tvFullPath);
        assertEquals(download.getAbsolutePath(), fullPath.getText().toString());
        assertNotNull(Phone.row(list, "MediaKeeper"));
        Phone.row(list, "..").performClick();
        Phone.idle(100);
        Phone.row(list, folder).performClick();
        Phone.idle(100);
        assertEquals(new File(root, folder).getAbsolutePath(), fullPath.getText().toString());
        return chooser;
    }

    private static AlertDialog resultDialog() throws InterruptedException {
        Phone.waitUntil("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadLocationMovesMediaKeeper() throws Exception {
        MainActivity main = Phone.startApp();
        Phone.lay(new File(download, "MediaKeeper/WhatzAppStatus"), "kept.jpg", "kept");
        new File(root, "Target").mkdirs();
        SettingActivity settings = Phone.openSettings(main);
        assertEquals(download.getAbsolutePath(), summary(settings, R.string.pref_key_download_location));

        FileChooserActivity chooser = chooseFolder(settings, "Target");
        chooser.findViewById(R.id.btnOk).performClick();
        AlertDialog result = resultDialog();
        assertEquals("All media has been moved to new location.", message(result));
        File moved = new File(root, "Target/MediaKeeper/WhatzAppStatus/kept.jpg");
        assertEquals("kept", new String(Files.readAllBytes(moved.toPath())));
        assertFalse(new File(download, "MediaKeeper").exists());
        assertEquals(new File(root, "Target").getAbsolutePath(),
                PreferenceHelper.getString("current_storage_path", ""));

        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        Intent restart = shadowOf(chooser).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SettingActivity again = Phone.openSettings(Phone.started(chooser, MainActivity.class));
        assertEquals(new File(root, "Target").getAbsolutePath(),
                summary(again, R.string.pref_key_download_location));
    }

    @Test
    public void aFailedMoveKeepsTheFilesAndTheLocation() throws Exception {
        MainActivity main = Phone.startApp();
        File kept = Phone.lay(new File(download, "MediaKeeper/WhatzAppStatus"), "kept.jpg", "kept");
        new File(root, "Target/MediaKeeper").mkdirs();
        // A file stands where the WhatsApp folder would have to go.
        Files.write(new File(root, "Target/MediaKeeper/WhatzAppStatus").toPath(), "in the way".getBytes());

        FileChooserActivity chooser = chooseFolder(Phone.openSettings(main), "Target");
        chooser.findViewById(R.id.btnOk).performClick();
        AlertDialog result = resultDialog();
        assertTrue(message(result).startsWith("Failed to move media files"));
        assertTrue(kept.exists());
        assertEquals(download.getAbsolutePath(), PreferenceHelper.getString("current_storage_path", ""));

        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void hiddenFoldersShowOnlyWhenAsked() throws Exception {
        new File(root, ".hidden").mkdirs();
        new File(root, "Target").mkdirs();
        FileChooserActivity chooser = chooseFolder(Phone.openSettings(Phone.startApp()), "Target");
        RecyclerView list = chooser.findViewById(R.id.crvFileList);
        Phone.row(list, "..").performClick();
        Phone.idle(100);
        assertNull(Phone.row(list, ".hidden"));

        shadowOf(chooser).clickMenuItem(R.id.action_show_hide_hidden_folders);
        Phone.idle(600);
        assertNotNull(Phone.row(list, ".hidden"));
        shadowOf(chooser).clickMenuItem(R.id.action_show_hide_hidden_folders);
        Phone.idle(600);
        assertNull(Phone.row(list, ".hidden"));
    }

    @Test
    public void themeAndImageSizeApplyWhenMainActivityRestarts() throws Exception {
        SettingActivity settings = Phone.openSettings(Phone.startApp());
        Phone.choose(settings, R.string.pref_key_status_image_size, "Extra Large");
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("Extra Large", summary(settings, R.string.pref_key_status_image_size));

        Phone.choose(settings, R.string.pref_key_selected_theme, "Red");
        MainActivity restarted = Phone.started(settings, MainActivity.class);
        int red = ContextCompat.getColor(restarted, R.color.red);
        assertEquals(red, ((ColorDrawable) restarted.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals((int) restarted.getResources().getDimension(R.dimen.extra_large),
                CommonUtils.Companion.getStatusImageSize(restarted));
    }

    @Test
    public void autoSaveHelpShowsOnceAndOpensTheMakersAutoStartScreen() throws Exception {
        MainActivity main = Phone.startApp();
        SettingActivity settings = Phone.openSettings(main);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(settings.getString(R.string.auto_save_help_text_title), message(help));
        ((CheckBox) help.findViewById(R.id.chkDontShowAgain)).performClick();
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        AutoSaveHelpActivity helpScreen = Phone.started(settings, AutoSaveHelpActivity.class);
        Phone.openSettings(main);
        assertSame("no second dialog", help, ShadowDialog.getLatestDialog());

        helpScreen.findViewById(R.id.btnTurnOn).performClick();
        assertEquals("We are not able to find auto start, may be not required in your device",
                ShadowToast.getTextOfLatestToast());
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
