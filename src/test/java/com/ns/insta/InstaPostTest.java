/*
 * Drives the post section of the app from MainActivity through a pasted link, as a user would,
 * against the answers InstagramStandIn gives from a copied example folder. Each test puts a link
 * on the clipboard, taps the add button and waits until the list on tab 0 holds the expected
 * number of rows, then checks rows, tab titles, started intents, toasts, saved files and rows in
 * tbl_insta_post. Two tests call InstaPostFetcher and TikTokUrlParser directly, and one of these
 * swaps in its own server answer and restarts InstagramStandIn afterwards so later tests see the
 * folder again.
 */
package com.ns.insta;

import static com.ns.testsupport.AppRun.answer;
import static com.ns.testsupport.AppRun.count;
import static com.ns.testsupport.AppRun.follow;
import static com.ns.testsupport.AppRun.idle;
import static com.ns.testsupport.AppRun.page;
import static com.ns.testsupport.AppRun.pick;
import static com.ns.testsupport.AppRun.picture;
import static com.ns.testsupport.AppRun.row;
import static com.ns.testsupport.AppRun.tabText;
import static com.ns.testsupport.AppRun.text;
import static com.ns.testsupport.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ns.dailystatus.ui.InstaPostFragment;
import com.ns.database.DatabaseManager;
import com.ns.standin.InstagramStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.GalleryActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.InstaPostPhoto;
import com.ns.whasappstatus.utils.InstaPostFetcher;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.ns.whasappstatus.utils.TikTokUrlParser;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: Instagram posts and TikTok videos from a pasted link, against the stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstaPostTest {

    /**
     * Prefix of every media URL in the example folder's Instagram posts.
     */
    private static final String MEDIA = "https://www.instagram.com/media/";

    /**
     * Each test gets its own copy of the example folder, so files written or changed by a test do
     * not carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be started from the copy before the app starts, since the app's first
        // screens may ask it for data.
        AppRun.copyTree(new File("stubs/servers/examples/instagram"), folder.getRoot());
        InstagramStandIn.start(folder.getRoot());
        AppRun.prepare();
        main = AppRun.start();
    }

    @Test
    public void instagramAlbumLinkListsEachOfItsMedia() throws Exception {
        pick(main, R.id.nav_insta_post);
        // The query string on the link is expected to be ignored; the album still yields its two
        // items.
        RecyclerView list = paste("https://www.instagram.com/p/ALBUM1/?utm_source=ig_web_copy_link", 2);
        assertEquals("POST(2)", tabText(main, 0));
        assertEquals("alice", text(row(list, 0), R.id.tvUserName));
        // The media-type icon is hidden for an image item and shown for a video item.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ivMediaType).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivMediaType).getVisibility());
        ArrayList<InstaPostPhoto> posts = ((InstaPostFragment) page(main, 0)).getInstaPostPhotos();
        // describe gives id|type|, so the expected string reads shortcode, type and then the media
        // URL: display URL for the image, video URL for the video.
        assertEquals("ALBUM1_1|image|" + MEDIA + "ALBUM1/ALBUM1_a.jpg", describe(posts.get(0)) + posts.get(0).getUrl());
        assertEquals("ALBUM1_2|video|" + MEDIA + "ALBUM1/ALBUM1_b.mp4", describe(posts.get(1)) + posts.get(1).getVideoUrl());
        // The caption keeps its line break, quotes and accented letter, so the parser must
        // unescape them from the page.
        assertEquals("Sunny day\n\"beach\" caf\u00e9", posts.get(1).getCaption());
        assertEquals("https://i.instagram.com/media/alice/alice_profile.jpg", posts.get(1).getProfilePhoto());
        picture(main.getWindow().getDecorView(), "post-album");
        // The add button makes room while the list scrolls down.
        list.scrollBy(0, 400);
        // The hide is animated, so the test lets the UI run before asking whether the button is
        // hidden or on its way.
        idle(600);
        assertTrue(((FloatingActionButton) main.findViewById(R.id.fabAdd)).isOrWillBeHidden());
    }

    @Test
    public void tiktokLinkListsTheVideo() throws Exception {
        pick(main, R.id.nav_tiktok_video_dowload);
        RecyclerView list = paste("https://vm.tiktok.com/ZS0/", 1);
        assertEquals("POST(1)", tabText(main, 0));
        assertEquals("dancer0", text(row(list, 0), R.id.tvUserName));
        // TikTok rows offer no repost, so that icon is hidden.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ivRePost).getVisibility());
        InstaPostPhoto video = ((InstaPostFragment) page(main, 0)).getInstaPostPhotos().get(0);
        // A TikTok video's id is its numeric id and its type is video.
        assertEquals("6800000000000000000|video|Dance 0", describe(video) + video.getCaption());
        assertEquals("https://www.tiktok.com/media/6800000000000000000/6800000000000000000_video.mp4", video.getVideoUrl());
        picture(main.getWindow().getDecorView(), "post-tiktok");
    }

    @Test
    public void postOpensSavesSharesRepostsAndOpensItsPage() throws Exception {
        pick(main, R.id.nav_insta_post);
        RecyclerView list = paste("https://www.instagram.com/p/PIC1/", 1);

        row(list, 0).findViewById(R.id.rlCenterContainer).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A gallery item is four fields split by backticks: type, path, id and a last field; a
        // live post has an empty id and 1 last.
        assertEquals("image`" + MEDIA + "PIC1/PIC1_p.jpg``1", gallery.getStringArrayListExtra("mediaList").get(0));
        // Launches the gallery screen from the intent; it must stay open with this media list.
        assertFalse(follow(gallery).isFinishing());

        row(list, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        assertEquals("Insta post saved successfully.", ShadowToast.getTextOfLatestToast());
        File file = postFile("InstaPost", "PIC1_p.jpg");
        // The toast shows before the download completes, so the test waits for the file to have
        // bytes before reading the database.
        waitFor("download", () -> file.length() > 0);
        // Saving writes one row; -1 marks it as an Instagram post.
        assertEquals("-1|PIC1|bob|Just one", one("SELECT post_type || '|' || photoId || '|' || authorName || '|' || caption FROM tbl_insta_post"));
        assertEquals("SAVED(1)", tabText(main, 1));

        row(list, 0).findViewById(R.id.ivShare).performClick();
        // The share intent wraps the real send intent as EXTRA_INTENT, and that inner intent
        // carries the subject and the saved file.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Repost @bob", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Share points at the file saved just before, under MediaKeeper/InstaPost.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/MediaKeeper/InstaPost/PIC1_p.jpg"));

        // Repost copies the caption for Instagram's caption box and hands the file to Instagram.
        row(list, 0).findViewById(R.id.ivRePost).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Just one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Confirms the dialog shown after the caption is copied; the Instagram send intent follows
        // only then.
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(600);
        Intent repost = shadowOf(main).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(Intent.ACTION_SEND, repost.getAction());

        row(list, 0).findViewById(R.id.tvUserName).performClick();
        // The post page link drops the trailing slash of the pasted link.
        assertEquals(Uri.parse("https://www.instagram.com/p/PIC1"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void savedTabHoldsEachSectionsPostsAndDeletesThem() throws Exception {
        pick(main, R.id.nav_tiktok_video_dowload);
        // A TikTok video is saved first, so the database holds one post from each section.
        RecyclerView tiktok = paste("https://vm.tiktok.com/ZS1/", 1);
        row(tiktok, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        assertEquals("TikTok video saved successfully.", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.nav_insta_post);
        RecyclerView list = paste("https://www.instagram.com/p/CLIP1/", 1);
        row(list, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        File file = postFile("InstaPost", "CLIP1_c.mp4");
        waitFor("download", () -> file.length() > 0);
        // Ordering by post_type gives -1 for the Instagram post and 1 for the TikTok one, joined
        // as "-1,1".
        assertEquals("-1,1", one("SELECT group_concat(post_type) FROM (SELECT post_type FROM tbl_insta_post ORDER BY post_type)"));

        AppRun.selectTab(main, 1);
        // Its view built again while the fragment stayed attached, the tab lists the same.
        AppRun.rebuildView(page(main, 1));
        RecyclerView saved = page(main, 1).getView().findViewById(R.id.rvStatusList);
        // Only the Instagram post shows, so the saved tab lists just its own section's rows.
        assertEquals(1, count(saved));
        assertEquals("bob", text(row(saved, 0), R.id.tvUserName));
        picture(main.getWindow().getDecorView(), "post-saved");

        row(saved, 0).findViewById(R.id.rlCenterContainer).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        // A saved post opens by its local file path, with its shortcode as id and 2 as the last
        // field, where a live post has an empty id and 1.
        assertEquals("video`" + file.getAbsolutePath() + "`CLIP1`2", gallery.getStringArrayListExtra("mediaList").get(0));

        row(saved, 0).findViewById(R.id.ivShare).performClick();
        // From the saved tab, share starts a chooser directly.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        row(saved, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(600);
        assertEquals(0, count(saved));
        assertEquals("SAVED(0)", tabText(main, 1));
        assertFalse(file.exists());
        // Deleting removes the file and only the Instagram row; the TikTok row with post_type 1
        // remains.
        assertEquals("1", one("SELECT group_concat(post_type) FROM tbl_insta_post"));
    }

    @Test
    public void instagramParserReadsImageAndVideoPagesAndRefusesOthers() throws Exception {
        InstaPostPhoto image = InstaPostFetcher.INSTANCE.fetchPhoto("https://www.instagram.com/p/PIC1/");
        assertEquals("PIC1|image|bob", describe(image) + image.getAuthorName());
        assertEquals(MEDIA + "PIC1/PIC1_p.jpg", image.getUrl());
        assertNull(image.getVideoUrl());
        // A single post has no child list; only album posts fill getPosts.
        assertNull(image.getPosts());
        assertEquals("Just one", image.getCaption());

        // A link without the trailing slash is read the same way.
        InstaPostPhoto video = InstaPostFetcher.INSTANCE.fetchPhoto("https://www.instagram.com/p/CLIP1");
        // A video page gives no author name here, so the string ends right after the type.
        assertEquals("CLIP1|video|", describe(video));
        // For a video, getUrl holds the cover image and getVideoUrl the video file.
        assertEquals(MEDIA + "CLIP1/CLIP1_c.jpg", video.getUrl());
        assertEquals(MEDIA + "CLIP1/CLIP1_c.mp4", video.getVideoUrl());
        assertEquals("https://i.instagram.com/media/bob/bob_profile.jpg", video.getProfilePhoto());

        // A post the server does not have gives null, not an empty post.
        assertNull(InstaPostFetcher.INSTANCE.fetchPhoto("https://www.instagram.com/p/GONE/"));

        // An album whose page data goes on with more typed objects after its items.
        String album = "<html><head><meta property=\"og:image\" content=\"" + MEDIA + "A/a.jpg\"></head><body><script>"
                + "{\"owner\":{\"profile_pic_url\":\"https://i.instagram.com/media/al/p.jpg\"},\"edge_sidecar_to_children\":{\"edges\":["
                + "{\"node\":{\"__typename\":\"GraphImage\",\"shortcode\":\"A_1\",\"display_url\":\"" + MEDIA + "A/a.jpg\"}},"
                + "{\"node\":{\"__typename\":\"GraphImage\",\"shortcode\":\"A_2\",\"display_url\":\"" + MEDIA + "A/b.jpg\"}}]},"
                + "\"viewer\":{\"__typename\":\"GraphUser\"}}</script></body></html>";
        StandInServer.register("www.instagram.com", exchange -> StandInServer.send(exchange, 200, "text/html",
                album.getBytes(StandardCharsets.UTF_8)));
        try {
            List<InstaPostPhoto> items = InstaPostFetcher.INSTANCE.fetchPhoto("https://www.instagram.com/p/A/").getPosts();
            // The GraphUser object after the edges must not be read as a third item, so the parser
            // must stop at the end of the edges array.
            assertEquals(2, items.size());
            assertEquals(MEDIA + "A/b.jpg", items.get(1).getUrl());
        } finally {
            InstagramStandIn.start(folder.getRoot());
        }
    }

    @Test
    public void tiktokParserReadsEachPageForm() {
        // One expected id per page form, in the order of the links ZS0, ZS1 and ZS2.
        String[] ids = {"6800000000000000000", "6800000000000000001", "6800000000000000002"};
        for (int i = 0; i < ids.length; i++) {
            InstaPostPhoto video = TikTokUrlParser.INSTANCE.parsePostPhoto("https://vm.tiktok.com/ZS" + i + "/");
            String media = "https://www.tiktok.com/media/" + ids[i] + "/" + ids[i];
            // Each form must give the same fields: video and cover URLs, avatar, author and
            // caption, all built from the id and index.
            assertEquals("page " + i, "video|" + media + "_video.mp4|" + media + "_cover.jpg|" + media + "_avatar.jpg|dancer" + i + "|Dance " + i,
                    video.getType() + "|" + video.getVideoUrl() + "|" + video.getUrl() + "|" + video.getProfilePhoto()
                            + "|" + video.getAuthorName() + "|" + video.getCaption());
            // The "var data" page names the video by its time; the others by its id.
            assertEquals(i == 1 ? String.valueOf(new File(folder.getRoot(), "posts/tiktok/" + ids[1] + "/video.mp4").lastModified() / 1000) : ids[i],
                    video.getPhotoId());
            // Album id always equals photo id for a TikTok video, whichever way the id was found.
            assertEquals(video.getPhotoId(), video.getAlbumId());
        }
        // A link the server cannot resolve gives null.
        assertNull(TikTokUrlParser.INSTANCE.parsePostPhoto("https://vm.tiktok.com/NOPE/"));
    }

    @Test
    public void linksThatAreNotPostsAreRefused() throws Exception {
        pick(main, R.id.nav_insta_post);
        RecyclerView list = page(main, 0).getView().findViewById(R.id.rvStatusList);
        clip("https://example.com/p/PIC1/");
        main.findViewById(R.id.fabAdd).performClick();
        // A link outside Instagram is refused at once, without any fetch, so the toast is already
        // there after the tap.
        assertEquals("Invalid Insta post url or link.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clip("https://www.instagram.com/explore/");
        main.findViewById(R.id.fabAdd).performClick();
        // An Instagram link that is not a post is refused only after its page is fetched, so the
        // test waits for the toast.
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid Insta post url or link.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(list));

        pick(main, R.id.nav_tiktok_video_dowload);
        // A full TikTok video link, not a short vm.tiktok.com one, must add no row and leave no
        // dialog showing.
        clip("https://www.tiktok.com/@dancer0/video/6800000000000000000");
        main.findViewById(R.id.fabAdd).performClick();
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(page(main, 0).getView().findViewById(R.id.rvStatusList)));
    }

    /** Copies a link and taps the add button, as the user does; returns the post list once it holds rows. */
    private RecyclerView paste(String link, int rows) {
        clip(link);
        main.findViewById(R.id.fabAdd).performClick();
        RecyclerView list = page(main, 0).getView().findViewById(R.id.rvStatusList);
        // Returns only once the row count equals rows exactly; waitFor fails the test if that
        // never happens.
        waitFor("posts of " + link, () -> count(list) == rows);
        return list;
    }

    /**
     * Puts the link on the clipboard where the add button reads it.
     */
    private void clip(String link) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
    }

    /**
     * Joins id and type with a trailing bar so a caller can append one more field to compare in a
     * single assert.
     */
    private static String describe(InstaPostPhoto post) {
        return post.getPhotoId() + "|" + post.getType() + "|";
    }

    /**
     * Builds the path where a saved post is expected: the storage path preference, then
     * MediaKeeper, the section folder and the file name.
     */
    private static File postFile(String folder, String name) {
        return new File(PreferenceHelper.getString("current_storage_path", "") + "/MediaKeeper/" + folder + "/" + name);
    }

    /**
     * Returns the first column of the first row and fails if the query gives no rows; the cursor
     * is closed on return.
     */
    private static String one(String sql) {
        try (Cursor cursor = DatabaseManager.instance.getDatabase().rawQuery(sql, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
