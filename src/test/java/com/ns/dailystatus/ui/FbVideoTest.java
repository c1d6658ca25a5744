/*
 * Drives the FB video section of MainActivity under Robolectric: loading the page, downloading,
 * watching, pasting a link and the saved tab. Before each test, serveVideos prepares the app,
 * writes the video bytes into a temporary folder at the path ADDRESS names, and serves that folder
 * for the video host, so downloads read local files. The test plays a tap in the page by calling
 * processVideo on the object the WebView registers as FBDownloader, from a separate thread, and
 * then runs the main looper until the options dialog shows. Results are checked in the FBVideo
 * saved folder and in the second tab's title and list.
 */
package com.ns.dailystatus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ns.standin.FileHostStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.GalleryActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The Facebook video section, from the app's start; the test plays the page's part at the bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FbVideoTest {

    /** The address as the page's script hands it over, with escapes, and as it is meant. */
    private static final String PAGE_ADDRESS = "https:\\/\\/video.xx.fbcdn.net\\/v\\/t42\\/1111_n.mp4?oh=9\\u0026oe=5";
    /**
     * This is PAGE_ADDRESS with the script's escapes undone: each backslash-slash becomes a slash
     * and the escaped ampersand becomes an ampersand. The watch test expects exactly this string
     * in the gallery intent.
     */
    private static final String ADDRESS = "https://video.xx.fbcdn.net/v/t42/1111_n.mp4?oh=9&oe=5";
    /**
     * This is 23 bytes long. The cut-short handler writes VIDEO.length / 2 = 11 of them, and saved
     * files are compared with it byte for byte.
     */
    private static final byte[] VIDEO = "the bytes of video 1111".getBytes(StandardCharsets.UTF_8);

    /**
     * A fresh folder for each test serves as the host's root, so files written into it do not
     * outlive the test.
     */
    @Rule
    public TemporaryFolder cdn = new TemporaryFolder();

    /**
     * This is resolved in serveVideos. Downloads should land here under the video id, for example
     * 1111.mp4.
     */
    private File fbVideos;

    @Before
    public void serveVideos() throws Exception {
        // App set-up comes before any file is written or any host is served.
        AppRun.prepare();
        // The relative path matches the path part of ADDRESS, so a request for that address finds
        // this file.
        File video = new File(cdn.getRoot(), "v/t42/1111_n.mp4");
        // The parent directories have to exist before Files.write can create the file.
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), VIDEO);
        // The download test replaces this with a cut-short handler and then calls serve again, so
        // the retry gets the whole file.
        FileHostStandIn.serve("video.xx.fbcdn.net", cdn.getRoot());
        fbVideos = AppRun.savedFolder("FBVideo");
    }

    /**
     * Starts the app and picks the FB video item in the navigation. The returned activity already
     * holds the section's WebView.
     */
    private static MainActivity openFacebookSection() {
        MainActivity main = AppRun.start();
        AppRun.pick(main, R.id.nav_facebook_video_dowload);
        return main;
    }

    /**
     * Looks the object up by the name the injected script calls. The cast fails if the section
     * registers another type under that name.
     */
    private static FbVideoFragment.FbDownloaderBridge bridge(MainActivity main) {
        WebView web = main.findViewById(R.id.wvWebView);
        return (FbVideoFragment.FbDownloaderBridge) shadowOf(web).getJavascriptInterface("FBDownloader");
    }

    /** Taps a video in the page: its script calls the bridge, on the WebView's JavaScript thread. */
    private static AlertDialog optionsFor(MainActivity main, String pageAddress, String videoId) throws InterruptedException {
        // The call runs off the main thread, as a page's script would. The dialog only appears if
        // the section moves its UI work over to the main looper.
        Thread page = new Thread(() -> bridge(main).processVideo(pageAddress, videoId), "JavaBridge");
        page.start();
        // join ensures processVideo has returned before the main looper is run.
        page.join();
        // Running the queued main-thread work is what lets a dialog posted from the bridge thread
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        return options;
    }

    /**
     * Checks the start page, JavaScript and cookies, the script injected when a page finishes, and
     * back navigation through the WebView history before the activity closes.
     */
    @Test
    public void browsesTheMobilePageWithItsScriptAndGoesBackInItsHistory() throws Exception {
        MainActivity main = openFacebookSection();
        WebView web = main.findViewById(R.id.wvWebView);
        assertEquals("https://m.facebook.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals("VIDEO", AppRun.tabText(main, 0));

        // Adding the history entry and calling onPageFinished by hand mimic a finished load, which
        // is when the section injects its script.
        shadowOf(web).pushEntryToHistory("https://m.facebook.com/");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/");
        // The script is loaded as a javascript: URL, so the last loaded URL is the script itself.
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("inlineVideo")
                && script.contains("FBDownloader.processVideo"));
        AppRun.picture(main.getWindow().getDecorView(), "fb-video-tab");

        // With a second history entry, the first back press goes back in the WebView instead of
        // leaving the app.
        web.loadUrl("https://m.facebook.com/watch/");
        shadowOf(web).pushEntryToHistory("https://m.facebook.com/watch/");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * A download the host cuts short must leave no file. A retry must save the exact bytes and
     * list the file in the saved tab, and a third tap on the same id is refused.
     */
    @Test
    public void downloadsATappedVideoOnceByItsIdIntoTheSavedTab() throws Exception {
        MainActivity main = openFacebookSection();
        // A download that the host cuts short keeps no part of the video, so the next one saves it.
        StandInServer.register("video.xx.fbcdn.net", exchange -> {
            // The headers promise 23 bytes, but only 11 are written before the exchange closes, so
            // the body ends early.
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO, 0, VIDEO.length / 2);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        optionsFor(main, PAGE_ADDRESS, "1111").findViewById(R.id.llDownloadContainer).performClick();
        // The error toast is the only sign that the failed download has ended.
        AppRun.waitFor("the cut download", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // No partial file may remain. Otherwise the retry would find 1111.mp4 and report that it
        // already exists.
        assertFalse(new File(fbVideos, "1111.mp4").exists());
        FileHostStandIn.serve("video.xx.fbcdn.net", cdn.getRoot());

        AlertDialog options = optionsFor(main, PAGE_ADDRESS, "1111");
        AppRun.picture(options.getWindow().getDecorView(), "fb-options");
        options.findViewById(R.id.llDownloadContainer).performClick();
        AppRun.waitFor("the download", () -> "FB Video downloaded successfully.".equals(ShadowToast.getTextOfLatestToast()));

        File saved = new File(fbVideos, "1111.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));
        SavedVideoFragment savedPage = (SavedVideoFragment) AppRun.page(main, 1);
        // A saved entry joins type, path, extension and a trailing 2 with backticks.
        assertEquals(Collections.singletonList("video`" + saved.getPath() + "`mp4`2"), savedPage.getVideoPaths());
        assertEquals("SAVED(1)", AppRun.tabText(main, 1));

        // The same id a third time finds 1111.mp4 already saved. Idling the looper lets the toast
        // appear, and the tab count stays at 1.
        optionsFor(main, PAGE_ADDRESS, "1111").findViewById(R.id.llDownloadContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FB Video already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals("SAVED(1)", AppRun.tabText(main, 1));
    }

    /**
     * Back closes the options dialog. Watch then opens the gallery on the unescaped remote
     * address, and once 1111.mp4 exists locally, on that file instead.
     */
    @Test
    public void watchStreamsTheUnescapedAddressUntilTheLocalCopyExists() throws Exception {
        MainActivity main = openFacebookSection();
        AlertDialog options = optionsFor(main, PAGE_ADDRESS, "1111");
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(options.isShowing());

        optionsFor(main, PAGE_ADDRESS, "1111").findViewById(R.id.llWatchContainer).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Unlike saved-tab entries, the third field here is the video id and the trailing number
        // is 1.
        assertEquals(Collections.singletonList("video`" + ADDRESS + "`1111`1"), gallery.getStringArrayListExtra("mediaList"));
        // The gallery is built from the very intent the section sent, so it must set up with a
        // remote address.
        GalleryActivity viewer = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        AppRun.picture(viewer.getWindow().getDecorView(), "fb-watch-stream");

        File local = new File(fbVideos, "1111.mp4");
        // A file written by hand, with no download, is enough for Watch to switch to the local
        // path.
        Files.write(local.toPath(), VIDEO);
        optionsFor(main, PAGE_ADDRESS, "1111").findViewById(R.id.llWatchContainer).performClick();
        gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Collections.singletonList("video`" + local.getPath() + "`1111`1"), gallery.getStringArrayListExtra("mediaList"));
    }

    @Test
    public void aPastedLinkOpensInThePage() throws Exception {
        MainActivity main = openFacebookSection();
        String link = "https://m.facebook.com/story.php?story_fbid=42&id=7";
        ((ClipboardManager) main.getSystemService(MainActivity.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", link));
        // The add button loads the link copied to the clipboard into the WebView.
        main.findViewById(R.id.fabAdd).performClick();
        assertEquals(link, shadowOf((WebView) main.findViewById(R.id.wvWebView)).getLastLoadedUrl());
    }

    /**
     * Two saved files with set modification times check newest-first order, sharing and deletion
     * in the saved tab.
     */
    @Test
    public void savedTabOpensSharesAndDeletesItsVideos() throws Exception {
        File older = new File(fbVideos, "2222.mp4");
        File newer = new File(fbVideos, "3333.mp4");
        fbVideos.mkdirs();
        Files.write(older.toPath(), VIDEO);
        Files.write(newer.toPath(), VIDEO);
        // 1_000_000_000_000 ms against 1_500_000_000_000 ms makes 3333.mp4 the newer file, so it
        // comes first at position 0.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_500_000_000_000L);
        MainActivity main = openFacebookSection();
        ((ViewPager) main.findViewById(R.id.vpViewPager)).setCurrentItem(1);
        // Its view built again while the fragment stayed attached, the tab works all the same.
        AppRun.rebuildView(AppRun.page(main, 1));
        // The list is read after the rebuild, from the page's new view.
        RecyclerView list = AppRun.page(main, 1).getView().findViewById(R.id.rvStatusList);
        // A holder at position 1 means both rows are laid out.
        AppRun.waitFor("the saved videos", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("SAVED(2)", AppRun.tabText(main, 1));
        AppRun.picture(main.getWindow().getDecorView(), "fb-saved-tab");

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlCenterContainer).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(0, gallery.getIntExtra("position", -1));
        // Tapping row 0 opens the gallery at position 0 with the whole list, newest first.
        assertEquals(Arrays.asList("video`" + newer.getPath() + "`mp4`2", "video`" + older.getPath() + "`mp4`2"),
                gallery.getStringArrayListExtra("mediaList"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file is shared through a content URI from the app's provider, not through a file
        // path.
        assertEquals(Uri.parse("content://com.whazappstatus.mage.provider/external_files/Download/MediaKeeper/FBVideo/3333.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        // Only the newer file goes. The list and the tab count both drop to 1.
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("SAVED(1)", AppRun.tabText(main, 1));
    }
}
