/*
 * Tests two CommonUtils.Companion calls. getStatusSourcePaths maps each section id to its app's
 * .Statuses path on every volume, with the internal root first and then each further volume root.
 * Each further root is taken from getExternalFilesDirs by cutting its path at "Android/data".
 * loadStatuses lists one folder's direct files by type code: 1 gives images, 2 gives videos and 3
 * gives both. The list is newest first, each entry is marked saved when a copy sits in the
 * section's save folder, and the name given in StatusDao is attached.
 */
package com.ns.whasappstatus.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.ns.db.StatusDao;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.uimodel.StatusDbModel;
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel;
import com.whazappstatus.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Where the status sections look for statuses, and how a folder becomes a list of them. */
@RunWith(RobolectricTestRunner.class)
public class StatusFilesTest {

    private static final long DAY = 86400000L;

    @Test
    public void eachSectionReadsItsAppsStatusFolderOnEveryVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The internal storage root with a trailing slash, so appending a folder gives the
        // expected path.
        String internal = AppRun.prepare().getPath() + "/";
        File card = new File(app.getCacheDir(), "card/Android/data/" + app.getPackageName() + "/files");
        card.mkdirs();
        // Marks the fake card directory as mounted, as a volume that is in use would be.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // Cutting at "Android/data" leaves the card's root with its trailing slash;
        // ".../card/Android/data/pkg/files" becomes ".../card/".
        String cardRoot = card.getPath().substring(0, card.getPath().indexOf("Android/data"));
        // A device with a memory card gives the app a files folder on each volume.
        Context device = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{app.getExternalFilesDir(type), card};
            }
        };

        int[] sections = {R.id.nav_wa_statuses, R.id.nav_gb_statuses, R.id.nav_wa_business_statuses,
                R.id.nav_parallel_space, R.id.nav_parallel_space_lite};
        String[] folders = {"WhatsApp/Media/.Statuses", "GBWhatsApp/Media/.Statuses", "WhatsApp Business/Media/.Statuses",
                "parallel_intl/0/WhatsApp/Media/.Statuses", "parallel_lite/0/WhatsApp/Media/.Statuses"};
        for (int i = 0; i < sections.length; i++) {
            // Each section must give exactly two paths, internal first and card second.
            assertEquals(Arrays.asList(internal + folders[i], cardRoot + folders[i]),
                    CommonUtils.Companion.getStatusSourcePaths(device, sections[i]));
        }
    }

    @Test
    public void listsImagesAndVideosNewestFirstWithSavedMarkAndGivenName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.prepare();
        File folder = AppRun.statusFolder("WhatsApp");
        long start = System.currentTimeMillis() - 10 * DAY;
        // The four statuses are one day apart, so newest first means new.png, then mid.mp4, then
        // old.jpg; inner.jpg is the newest but lies in a subfolder and must not appear.
        AppRun.image(folder, "old.jpg", 0x111111, start);
        File video = AppRun.video(folder, "mid.mp4", start + DAY, 1000);
        AppRun.image(folder, "new.png", 0x222222, start + 2 * DAY);
        // A text file is neither image nor video, so it is left out of every list.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        AppRun.image(new File(folder, "album"), "inner.jpg", 0x333333, start + 3 * DAY);
        File saved = AppRun.savedFolder("WhatzAppStatus");
        saved.mkdirs();
        // A copy with the same name in the save folder is what makes mid.mp4 show as saved.
        Files.copy(video.toPath(), new File(saved, "mid.mp4").toPath());
        StatusDao dao = new StatusDao();
        // This row gives new.png the user name "Sunset", while the others have null.
        dao.insert(new StatusDbModel(0, "new.png", "Sunset"));
        ArrayList<String> folders = new ArrayList<>(Arrays.asList(folder.getPath()));

        // Type 3 lists images and videos together; each entry reads as name, type, saved and given
        // name.
        List<WhatsAppStatusModel> both = CommonUtils.Companion.loadStatuses(app, folders, R.id.nav_wa_statuses, dao, 3);
        assertEquals("[new.png 1 false Sunset, mid.mp4 2 true null, old.jpg 1 false null]", describe(both));
        assertEquals("[new.png 1 false Sunset, old.jpg 1 false null]",
                describe(CommonUtils.Companion.loadStatuses(app, folders, R.id.nav_wa_statuses, dao, 1)));
        assertEquals("[mid.mp4 2 true null]",
                describe(CommonUtils.Companion.loadStatuses(app, folders, R.id.nav_wa_statuses, dao, 2)));
    }

    private static String describe(List<WhatsAppStatusModel> statuses) {
        List<String> described = new ArrayList<>();
        for (WhatsAppStatusModel status : statuses) {
            described.add(status.getFileName() + " " + status.getType() + " " + status.isSaved() + " " + status.getUserGivenFileName());
        }
        return described.toString();
    }
}
