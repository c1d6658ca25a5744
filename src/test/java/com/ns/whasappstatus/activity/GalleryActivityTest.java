/*
 * Tests the gallery screen end to end. The setup writes three WhatsApp status files with
 * modification times a day apart, starts the main activity and waits until the status tab lists
 * all three. Tests then open the gallery either with tap, which clicks a row and replays the
 * intent the main activity started, or with open, which builds the intent directly for a chosen
 * drawer section. Helpers find the current page's fragment through the pager adapter, fake
 * gestures with timed MotionEvents, and look for the player's controls in a separate window. The
 * tests cover swiping, zooming, playback, picture-in-picture, and the floating menu's delete,
 * set-as, share and save actions for each section.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.tabText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ns.adapter.MediaPagerAdapter;
import com.ns.dailystatus.ui.GalleryFragment;
import com.ns.db.InstaPostPhotoDao;
import com.ns.db.StatusDao;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.gallery.TouchImageView;
import com.ns.whasappstatus.uimodel.InstaPostPhoto;
import com.ns.whasappstatus.uimodel.StatusDbModel;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The gallery, opened from the statuses' lists the way a tap opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryActivityTest {

    private static final long DAY = 86400000L;
    /**
     * Ten days back, so every file time from start to start plus two days lies in the past.
     */
    private final long start = System.currentTimeMillis() - 10 * DAY;
    private File red;
    private File clip;
    private File blue;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    @Before
    public void layStatuses() throws Exception {
        AppRun.prepare();
        File whatsApp = AppRun.statusFolder("WhatsApp");
        // Times a day apart order the list newest first, so row 0 is blue.png, row 1 is clip.mp4
        // and row 2 is red.jpg, which is what the tap(0, 0) and tap(0, 1) calls below rely on.
        red = AppRun.image(whatsApp, "red.jpg", 0xcc3333, start);
        clip = AppRun.video(whatsApp, "clip.mp4", start + DAY, 4000);
        blue = AppRun.image(whatsApp, "blue.png", 0x3344cc, start + 2 * DAY);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Waits for both the tab's count and three laid-out rows, because tap needs those rows'
        // view holders to exist.
        AppRun.waitFor("the statuses", () -> "STATUS(3)".equals(tabText(main, 0)) && list(0).getChildCount() == 3);
    }

    private RecyclerView list(int page) {
        return main.getWhatsAppPagerAdapter().getItem(page).getView().findViewById(R.id.rvStatusList);
    }

    /** Taps a row of a tab of the status section and opens the gallery that tap asks for. */
    private ActivityController<GalleryActivity> tap(int page, int row) throws Exception {
        list(page).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        // The pager may reach its page after setup returns, so this waits until it shows the
        // position extra that the tap put into the intent.
        AppRun.waitFor("the tapped item", () -> pager(gallery.get()).getCurrentItem() == intent.getIntExtra("position", 0));
        return gallery;
    }

    private static ActivityController<GalleryActivity> open(int navId, String... items) throws Exception {
        // open always starts at position 0 and takes items in the backquote-separated form used by
        // the cases in eachSectionOffersItsOwnActions.
        Intent intent = new Intent().putExtra("position", 0).putExtra("currentlySelectedDrawerItem", navId)
                .putStringArrayListExtra("mediaList", new ArrayList<>(java.util.Arrays.asList(items)));
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        AppRun.waitFor("the gallery page", () -> page(gallery.get()).getView() != null);
        return gallery;
    }

    private static ViewPager pager(GalleryActivity gallery) {
        return gallery.findViewById(R.id.vpViewPager);
    }

    private static GalleryFragment page(GalleryActivity gallery) {
        ViewPager pager = pager(gallery);
        // Asks the adapter for the fragment at the current position; every helper that reads views
        // expects this to be the page already on screen.
        return (GalleryFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static View shown(GalleryActivity gallery, int viewId) {
        return page(gallery).getView().findViewById(viewId);
    }

    private static Player player(GalleryActivity gallery) throws Exception {
        PlayerView playerView = (PlayerView) shown(gallery, R.id.pvPlayerView);
        // A duration above zero shows the media has been prepared, not only that a player is
        // attached.
        AppRun.waitFor("the player", () -> playerView.getPlayer() != null && playerView.getPlayer().getDuration() > 0);
        return playerView.getPlayer();
    }

    /**
     * Ten moves 20 ms apart, then the up event at 220 ms; for 600 to 60 each step moves x by 54
     * px. The one-second idle lets the pager settle before a test reads its page.
     */
    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Two 50 ms taps that start 150 ms apart, close enough together to count as a double tap
     * rather than two single taps.
     */
    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The play/pause button of the video's controls, shown by a tap on the video while hidden. */
    private static View playPauseButton(GalleryActivity gallery) {
        // Looks up the framework "pause" id in every window except the gallery's own decor view;
        // if none is found, the first pass clicks the video to show the controls and then searches
        // once more.
        int id = Resources.getSystem().getIdentifier("pause", "id", "android");
        ShadowWindowManagerImpl windows = Shadow.extract(gallery.getSystemService(Context.WINDOW_SERVICE));
        for (int tries = 0; tries < 2; tries++) {
            for (View window : windows.getViews()) {
                if (window != gallery.getWindow().getDecorView() && window.findViewById(id) != null) {
                    return window.findViewById(id);
                }
            }
            shown(gallery, R.id.pvPlayerView).performClick();
        }
        throw new AssertionError("no playback controls");
    }

    private static void openMenu(GalleryActivity gallery, int action) {
        shown(gallery, R.id.fab).performClick();
        shown(gallery, action).performClick();
        // Runs the main looper's queued work so the action's effects are in place before the test
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtTheTappedItemAndSwipesBothWays() throws Exception {
        GalleryActivity gallery = tap(0, 1).get();
        assertEquals(View.VISIBLE, shown(gallery, R.id.pvPlayerView).getVisibility());
        AppRun.picture(gallery.getWindow().getDecorView(), "gallery-video");

        // From row 1 (the clip), a right-to-left drag moves to page 2, the image red.jpg, and two
        // left-to-right drags return to page 0.
        drag(pager(gallery), 600, 60);
        assertEquals(2, pager(gallery).getCurrentItem());
        assertEquals(View.VISIBLE, shown(gallery, R.id.ivImage).getVisibility());
        drag(pager(gallery), 60, 600);
        drag(pager(gallery), 60, 600);
        assertEquals(0, pager(gallery).getCurrentItem());
    }

    @Test
    public void imageZoomsAndPansInsteadOfTurningThePage() throws Exception {
        GalleryActivity gallery = tap(0, 0).get();
        TouchImageView image = (TouchImageView) shown(gallery, R.id.ivImage);
        AppRun.waitFor("the image", () -> image.getDrawable() != null);
        AppRun.picture(gallery.getWindow().getDecorView(), "gallery-image");

        // While zoomed in, the same drag pans the image and the page stays at 0; after a second
        // double tap zooms out, the drag turns to page 1.
        doubleTap(pager(gallery));
        assertTrue(image.canScrollContent());
        drag(pager(gallery), 600, 60);
        assertEquals(0, pager(gallery).getCurrentItem());

        doubleTap(pager(gallery));
        assertFalse(image.canScrollContent());
        drag(pager(gallery), 600, 60);
        assertEquals(1, pager(gallery).getCurrentItem());
    }

    @Test
    public void videoPlaysPausesAndResumesWhereItStopped() throws Exception {
        ActivityController<GalleryActivity> controller = tap(0, 1);
        GalleryActivity gallery = controller.get();
        assertFalse(player(gallery).isPlaying());

        playPauseButton(gallery).performClick();
        assertTrue(player(gallery).isPlaying());
        // Advancing the looper by 1.5 s moves playback on, so the paused position must be at least
        // 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        playPauseButton(gallery).performClick();
        assertFalse(player(gallery).isPlaying());
        long position = player(gallery).getCurrentPosition();
        assertTrue(position >= 1500);

        // Stopping must release the player; after restart it must be rebuilt at the same position
        // and still paused.
        controller.pause().stop();
        assertNull(((PlayerView) shown(gallery, R.id.pvPlayerView)).getPlayer());
        controller.restart().start().resume();
        assertEquals(position, player(gallery).getCurrentPosition());
        assertFalse(player(gallery).isPlaying());
    }

    @Test
    public void removingAPageBeyondItsPostsKeepsThePathsAndPostsInStep() {
        // Three paths but only one photo: removing index 2, past the photos, shortens only the
        // paths, while removing index 0 removes from both lists.
        MediaPagerAdapter adapter = new MediaPagerAdapter(main.getSupportFragmentManager());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("a", "b", "c"));
        ArrayList<InstaPostPhoto> photos = new ArrayList<>(Collections.singletonList(new InstaPostPhoto()));
        adapter.setMediaPaths(paths);
        adapter.setPhotos(photos);
        adapter.removeAt(2);
        assertEquals(Arrays.asList("a", "b"), paths);
        assertEquals(1, photos.size());
        adapter.removeAt(0);
        assertEquals(Collections.singletonList("b"), paths);
        assertTrue(photos.isEmpty());
    }

    @Test
    public void leavingWhileAVideoShowsEntersPictureInPicture() throws Exception {
        ActivityController<GalleryActivity> image = tap(0, 0);
        // Leaving the image page must not enter picture-in-picture; leaving the video page after
        // play is pressed must enter it.
        image.userLeaving();
        assertFalse(image.get().isInPictureInPictureMode());

        ActivityController<GalleryActivity> video = tap(0, 1);
        playPauseButton(video.get()).performClick();
        video.userLeaving();
        assertTrue(video.get().isInPictureInPictureMode());
    }

    @Test
    public void backReleasesThePlayerAndCloses() throws Exception {
        GalleryActivity gallery = tap(0, 1).get();
        player(gallery);

        gallery.onBackPressed();
        assertNull(((PlayerView) shown(gallery, R.id.pvPlayerView)).getPlayer());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void savesAStatusFromTheGallery() throws Exception {
        GalleryActivity gallery = tap(0, 1).get();
        openMenu(gallery, R.id.llFabLayout4);
        File saved = new File(AppRun.savedFolder("WhatzAppStatus"), "clip.mp4");
        // The copy counts as finished once its length equals the original's and the success toast
        // has appeared.
        AppRun.waitFor("the saved copy", () -> saved.length() == clip.length()
                && "Status saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GalleryFragment.Companion.isMediaChanged());

        // Saving the same file again must be refused with a toast rather than copied a second
        // time.
        openMenu(gallery, R.id.llFabLayout4);
        assertEquals("Status already saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAndSetsAsFromTheGallery() throws Exception {
        GalleryActivity gallery = tap(0, 0).get();
        openMenu(gallery, R.id.llFabLayout3);
        // Share sends the file as EXTRA_STREAM, while set-as arrives wrapped, with the
        // ACTION_ATTACH_DATA intent in EXTRA_INTENT.
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("blue.png"));

        openMenu(gallery, R.id.llFabLayout2);
        Intent setAs = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().getPath().endsWith("blue.png"));
    }

    @Test
    public void deletesASavedStatusAndTheSavedTabReloads() throws Exception {
        File saved = AppRun.savedFolder("WhatzAppStatus");
        File first = AppRun.image(saved, "one.jpg", 0x00aaaa, start);
        File second = AppRun.image(saved, "two.jpg", 0xaa00aa, start + DAY);
        // This row gives two.jpg a user-given name, so deleting the file must also delete the row.
        new StatusDao().insert(new StatusDbModel(0, "two.jpg", "Party"));
        AppRun.selectTab(main, 1);
        AppRun.waitFor("the saved tab", () -> "SAVED(2)".equals(tabText(main, 1)) && list(1).getChildCount() == 2);
        // Main is stopped here and restarted after back, so the test can check that coming back
        // reloads the saved tab with one item.
        mainController.pause().stop();

        // Row 0 of the saved tab is two.jpg, the newer of the two saved files.
        GalleryActivity gallery = tap(1, 0).get();
        openMenu(gallery, R.id.llFabLayout1);
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertNull(new StatusDao().getUserGivenFileName("two.jpg"));
        assertEquals(1, pager(gallery).getAdapter().getCount());
        assertTrue(first.exists());

        gallery.onBackPressed();
        mainController.restart().start().resume();
        AppRun.waitFor("the reloaded saved tab", () -> "SAVED(1)".equals(tabText(main, 1)));
    }

    @Test
    public void eachSectionOffersItsOwnActions() throws Exception {
        int[] menu = {R.id.llFabLayout1, R.id.llFabLayout2, R.id.llFabLayout3, R.id.llFabLayout4};
        // Each case holds a drawer item, one item, and the expected visibility of llFabLayout1 to
        // llFabLayout4 in that order, with 1 for shown and 0 for hidden; for example, "0010" means
        // the Instagram story section offers only llFabLayout3, the share action.
        Object[][] cases = {
                {R.id.nav_wa_statuses, "image`" + blue.getPath() + "``1", "1111"},
                {R.id.nav_gb_statuses, "video`" + clip.getPath() + "``1", "1011"},
                {R.id.nav_insta_story, "image`" + blue.getPath() + "``1", "0010"},
                {R.id.nav_facebook_video_dowload, "video`https://video.example/v.mp4`123`1", "0011"},
        };
        for (Object[] section : cases) {
            GalleryActivity gallery = open((Integer) section[0], (String) section[1]).get();
            shown(gallery, R.id.fab).performClick();
            StringBuilder offered = new StringBuilder();
            for (int action : menu) {
                offered.append(shown(gallery, action).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            // The item is used as the failure message, so a failure names the section's case.
            assertEquals((String) section[1], section[2], offered.toString());
            AppRun.picture(gallery.getWindow().getDecorView(), "gallery-menu-" + offered);
        }
    }

    @Test
    public void theItemsTitleNamesTheSavedPostToDelete() throws Exception {
        // The photo id B1x2 ties the saved file to its database row; deleting from the menu must
        // remove both and then close the gallery.
        File post = AppRun.image(AppRun.savedFolder("InstaPost"), "p1.jpg", 0x884400, start);
        InstaPostPhoto photo = new InstaPostPhoto();
        photo.setPhotoId("B1x2");
        photo.setType("image");
        photo.setPostType(-1);
        new InstaPostPhotoDao().insert(photo);
        GalleryActivity gallery = open(R.id.nav_insta_post, "image`" + post.getPath() + "`B1x2`2").get();

        openMenu(gallery, R.id.llFabLayout1);
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new InstaPostPhotoDao().hasPhotoId("B1x2"));
        assertFalse(post.exists());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void itemsWithoutATypeTakeItFromTheFile() throws Exception {
        // The first item's type field is empty, so its type must come from the file, giving
        // video/mp4 and a player; the second states "image" and has only two fields.
        GalleryActivity gallery = open(R.id.nav_wa_statuses, "`" + clip.getPath() + "``1", "image`" + red.getPath()).get();
        assertEquals("video/mp4", page(gallery).getMediaType());
        assertEquals(View.VISIBLE, shown(gallery, R.id.pvPlayerView).getVisibility());
        assertNotNull(player(gallery));

        // Switching without smooth scrolling and then idling makes the second page current before
        // page reads it.
        pager(gallery).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("image", page(gallery).getMediaType());
        assertEquals(View.VISIBLE, shown(gallery, R.id.ivImage).getVisibility());
    }
}
