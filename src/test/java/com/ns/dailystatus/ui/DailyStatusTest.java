/*
 * Runs the daily status screen end to end under Robolectric. Each test writes a JSON feed and
 * media files into a temporary folder, serves that folder under the feed's host name, opens the
 * screen through the main drawer, then checks the grid, taps, selection mode, sharing and saving.
 * serveFeed must run before openDailyStatuses, because the screen fetches the feed as soon as it
 * starts. openDailyStatuses stores the controller in screen, which the rotation test reuses. Lists
 * are read through the adapter's private items field, and refresh is started through
 * SwipeRefreshLayout's private listener instead of a swipe.
 */
package com.ns.dailystatus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ns.adapter.DailyStatusAdapter;
import com.ns.standin.FileHostStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.DailyStatusActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.DailyStatusModel;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The daily status screen, from the app's start, on a feed served by the stand-in host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyStatusTest {

    /**
     * Every status URL in the feed begins with this prefix, and the media folder below is served
     * under it.
     */
    private static final String HOST = "https://status-feed.example/media/";
    /**
     * Sample media copied into the served folder; the download tests compare saved files against
     * these bytes.
     */
    private static final File EXAMPLE_MEDIA = new File("stubs/servers/examples/status-feed/media");

    /**
     * A fresh folder for each test, used as the served host's root, so feeds never leak from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ActivityController<DailyStatusActivity> screen;

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    /**
     * A category row: only its name is set, with no URL and mediaType 0.
     */
    private static String category(String name) {
        return "{\"categoryName\": \"" + name + "\", \"statusUrl\": null, \"mediaType\": 0}";
    }

    /**
     * A status row: HOST plus the path, with mediaType 1 for an image and 2 for a video, as the
     * viewer tests check.
     */
    private static String status(String file, int mediaType) {
        return "{\"categoryName\": null, \"statusUrl\": \"" + HOST + file + "\", \"mediaType\": " + mediaType + "}";
    }

    /** Lays the feed file on the server, with the example media, and serves it. */
    private void serveFeed(String... entries) throws IOException {
        File feed = new File(server.getRoot(), "daily-statuses/daily-statuses.txt");
        feed.getParentFile().mkdirs();
        // No entries gives an empty file rather than "[]", which is the empty-feed case the screen
        // must handle.
        Files.write(feed.toPath(), (entries.length == 0 ? "" : "[" + String.join(",\n", entries) + "]")
                .getBytes(StandardCharsets.UTF_8));
        // REPLACE_EXISTING lets serveFeed run twice in one test, as the refresh test does, without
        // failing on files already copied.
        for (String name : new String[]{"morning-sun.png", "morning-sky.png", "love-heart.png", "love-clip.mp4"}) {
            File media = new File(server.getRoot(), "media/" + name);
            media.getParentFile().mkdirs();
            Files.copy(new File(EXAMPLE_MEDIA, name).toPath(), media.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FileHostStandIn.serve("status-feed.example", server.getRoot());
    }

    /** Starts the app, picks Daily Status in the drawer and waits for the feed's answer. */
    private DailyStatusActivity openDailyStatuses() throws Exception {
        MainActivity main = AppRun.start();
        AppRun.pick(main, R.id.nav_daily_status);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyStatusActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(DailyStatusActivity.class, next).setup();
        SwipeRefreshLayout refresh = screen.get().findViewById(R.id.srlSwipeToRefresh);
        // Waits until the spinner stops or a toast appears, so a failed fetch still returns
        // instead of hanging.
        AppRun.waitFor("the feed", () -> !refresh.isRefreshing() || ShadowToast.getLatestToast() != null);
        return screen.get();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rvStatusList);
    }

    /**
     * Null-unsafe on purpose: the position must already be laid out, or
     * findViewHolderForAdapterPosition returns null and the test fails here.
     */
    private static View cell(Activity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> shownUrls(Activity activity) {
        List<String> urls = new ArrayList<>();
        ArrayList<DailyStatusModel> items = ReflectionHelpers.getField(grid(activity).getAdapter(), "items");
        for (DailyStatusModel item : items) {
            // Category rows report their name and status rows their URL, so one list checks both
            // the order and the content.
            urls.add(item.getCategoryName() != null ? item.getCategoryName() : item.getStatusUrl());
        }
        return urls;
    }

    private static File download(String name) {
        return new File(AppRun.downloads(), name);
    }

    @Test
    public void feedShowsCategoryRowsAcrossBothColumnsAndOnlyTodaysDatedStatuses() throws Exception {
        // Formatted with the default locale, to match the folder name the screen looks for.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        // The feed holds two dated entries: the one under Today-Date/<today> must stay, the one
        // under today-date/01-01-2020 must be dropped, and undated entries always stay.
        serveFeed(category("Good Morning"), status("morning-sun.png", 1), status("morning-sky.png", 1),
                category("Love"), status("Today-Date/" + today + "/love-heart.png", 1),
                status("today-date/01-01-2020/love-heart.png", 1), status("love-clip.mp4", 2));
        // Copies the dated image to its nested path, so that entry's thumbnail can load too.
        File dated = new File(server.getRoot(), "media/Today-Date/" + today + "/love-heart.png");
        dated.getParentFile().mkdirs();
        Files.copy(new File(EXAMPLE_MEDIA, "love-heart.png").toPath(), dated.toPath());
        DailyStatusActivity activity = openDailyStatuses();

        assertEquals(Arrays.asList("Good Morning", HOST + "morning-sun.png", HOST + "morning-sky.png", "Love",
                HOST + "Today-Date/" + today + "/love-heart.png", HOST + "love-clip.mp4"), shownUrls(activity));
        int width = grid(activity).getWidth();
        // Category rows at positions 0 and 3 fill the whole grid width.
        assertEquals(width, cell(activity, 0).getWidth());
        assertEquals(width, cell(activity, 3).getWidth());
        // A status cell takes half the width; the delta of 1 allows for an odd width rounding
        // down.
        assertEquals(width / 2, cell(activity, 1).getWidth(), 1);
        assertEquals("Daily Statuses", activity.getTitle().toString());
        AppRun.waitFor("the thumbnails",
                () -> ((ImageView) cell(activity, 1).findViewById(R.id.ivPhotoOrVideoThumb)).getDrawable() != null);
        AppRun.picture(activity.getWindow().getDecorView(), "daily-feed");
    }

    @Test
    public void todaysStatusesStayWhateverDigitsTheDeviceWrites() throws Exception {
        // Locale.US fixes ASCII digits in the date the feed carries, whatever the test machine's
        // locale is.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        serveFeed(category("Love"), status("today-date/" + today + "/love-heart.png", 1));
        Locale device = Locale.getDefault();
        // Switches the device to Arabic (Egypt) while the screen compares dates; the lower-case
        // today-date entry must still count as today's. The finally block restores the locale for
        // the other tests.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals(Arrays.asList("Love", HOST + "today-date/" + today + "/love-heart.png"), shownUrls(openDailyStatuses()));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void handedBackTheListItHoldsTheAdapterKeepsItsItems() {
        ArrayList<DailyStatusModel> items = new ArrayList<>();
        DailyStatusAdapter adapter = new DailyStatusAdapter(items, null);
        items.add(new DailyStatusModel("Love", null, 0));
        items.add(new DailyStatusModel(null, HOST + "love-heart.png", 1));
        // Handing back the very list the adapter holds must not empty it: clearing the held list
        // and then copying from the argument would leave zero items.
        adapter.setItems(items);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void emptyFeedShowsItsTextAndErrorsTheirMessageLeavingPullToRefreshFree() throws Exception {
        serveFeed();
        DailyStatusActivity activity = openDailyStatuses();
        // An empty feed shows the empty text and no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDailyStatuses).getVisibility());
        assertEquals(0, grid(activity).getAdapter().getItemCount());

        // Every request to the host now throws, so the next refresh fails with an IOException.
        StandInServer.register("status-feed.example", exchange -> {
            throw new IOException("connection cut");
        });
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srlSwipeToRefresh);
        // Reads SwipeRefreshLayout's private listener to start a refresh without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        AppRun.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        // The failure toast must name the host, which shows that the error's message reaches the
        // user.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("status-feed.example"));
        // The progress dialog is closed and the spinner stopped after a failure, so the user can
        // pull again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refresh.isRefreshing());

        StandInServer.unregister("status-feed.example");
        // Counts toasts before the second pull, so the wait below notices a new one even if its
        // text matches the last.
        int toasts = ShadowToast.shownToastCount();
        pull.onRefresh();
        AppRun.waitFor("the error answer", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsAndARotationKeepsTheList() throws Exception {
        serveFeed(category("Love"), status("love-heart.png", 1));
        DailyStatusActivity activity = openDailyStatuses();
        assertEquals(2, grid(activity).getAdapter().getItemCount());

        serveFeed(category("Love"), status("love-heart.png", 1), status("love-clip.mp4", 2));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srlSwipeToRefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Waits for both conditions, since the new row can arrive before the spinner stops.
        AppRun.waitFor("the reload", () -> grid(activity).getAdapter().getItemCount() == 3 && !refresh.isRefreshing());

        // With the feed file gone, a refetch after recreate could not produce the rows, so the
        // assertion below proves the list was restored from saved state.
        Files.delete(new File(server.getRoot(), "daily-statuses/daily-statuses.txt").toPath());
        screen.recreate();
        AppRun.waitFor("the recreated screen", () -> grid(screen.get()).getAdapter() != null);
        assertEquals(Arrays.asList("Love", HOST + "love-heart.png", HOST + "love-clip.mp4"), shownUrls(screen.get()));
    }

    @Test
    public void tapOpensTheViewerAndLongPressStartsTheSelection() throws Exception {
        serveFeed(category("Good Morning"), status("morning-sun.png", 1), status("love-clip.mp4", 2));
        DailyStatusActivity activity = openDailyStatuses();

        // Position 1 is the first status after the category row; the started intent is a chooser
        // wrapping the real ACTION_VIEW in EXTRA_INTENT.
        cell(activity, 1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(HOST + "morning-sun.png"), view.getData());
        assertEquals("image/*", view.getType());
        cell(activity, 2).performClick();
        view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());

        // A long press starts selection mode with the first item picked, and the action mode title
        // shows the count.
        cell(activity, 1).performLongClick();
        assertEquals("1", String.valueOf(AppRun.selectionTitle(activity)));
        // In selection mode a tap toggles the item instead of opening the viewer, so no activity
        // starts.
        cell(activity, 2).performClick();
        assertEquals("2", String.valueOf(AppRun.selectionTitle(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppRun.picture(activity.getWindow().getDecorView(), "daily-selection");
        cell(activity, 1).performClick();
        cell(activity, 2).performClick();
        // Unselecting every item ends selection mode, leaving no title.
        assertNull(AppRun.selectionTitle(activity));
    }

    @Test
    public void shareDownloadsTheSelectedOneAfterAnotherIntoDownloadThenSharesThemTogether() throws Exception {
        serveFeed(category("Good Morning"), status("morning-sun.png", 1), status("morning-sky.png", 1),
                status("love-clip.mp4", 2));
        // A file already in Download with different bytes; the check further down shows it was
        // kept, not downloaded again.
        byte[] kept = "already downloaded".getBytes(StandardCharsets.UTF_8);
        download("").mkdirs();
        Files.write(download("morning-sky.png").toPath(), kept);
        DailyStatusActivity activity = openDailyStatuses();

        // Picked in the order 3, 1, 2; the shared URIs come in grid order, sun, sky, clip, not tap
        // order.
        cell(activity, 3).performLongClick();
        cell(activity, 1).performClick();
        cell(activity, 2).performClick();
        AppRun.idle(1000);
        AppRun.selectionAction(activity, R.id.action_share_selected);
        // A one-slot array, so the lambda can store the intent it finds.
        Intent[] share = new Intent[1];
        AppRun.waitFor("the share", () -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, share[0].getAction());
        // Content URIs given out by the app's FileProvider for files under Download.
        String provider = "content://com.whazappstatus.mage.provider/external_files/Download/";
        assertEquals(Arrays.asList(Uri.parse(provider + "morning-sun.png"), Uri.parse(provider + "morning-sky.png"),
                Uri.parse(provider + "love-clip.mp4")), share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        byte[] sun = Files.readAllBytes(download("morning-sun.png").toPath());
        // Decoding as a real bitmap shows the image bytes were written in full; an undecodable
        // file would make decodeByteArray return null and fail here.
        assertTrue(BitmapFactory.decodeByteArray(sun, 0, sun.length).getHeight() > 320);
        assertArrayEquals(kept, Files.readAllBytes(download("morning-sky.png").toPath()));
        // The video is saved byte for byte as served.
        assertArrayEquals(Files.readAllBytes(new File(EXAMPLE_MEDIA, "love-clip.mp4").toPath()),
                Files.readAllBytes(download("love-clip.mp4").toPath()));
        // Sharing ends selection mode.
        assertNull(AppRun.selectionTitle(activity));
    }

    @Test
    public void selectAllThenSaveKeepsEveryStatusInDownloadAndSaysSo() throws Exception {
        // An entry without an address has nothing to save; the others are saved all the same.
        serveFeed(category("Good Morning"), status("morning-sun.png", 1), category("Love"),
                "{\"categoryName\": null, \"statusUrl\": \"\", \"mediaType\": 1}",
                status("love-heart.png", 1), status("love-clip.mp4", 2));
        DailyStatusActivity activity = openDailyStatuses();

        cell(activity, 1).performLongClick();
        AppRun.idle(1000);
        AppRun.selectionAction(activity, R.id.action_select_all);
        // Select all picks the four status rows, the one without an address included, and skips
        // both category rows.
        assertEquals("4", String.valueOf(AppRun.selectionTitle(activity)));
        AppRun.selectionAction(activity, R.id.action_save_selected);
        AppRun.waitFor("the saved message", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            // Waits for the dialog to be showing with exactly this message, since a dialog from an
            // earlier step may still be the latest.
            return message != null && dialog.isShowing()
                    && "Files has been successfully saved to 'Download' directory. Enjoy!".contentEquals(message.getText());
        });
        AppRun.picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "daily-saved");
        // Only the three entries with addresses are checked; the empty one has no file name to
        // save under.
        for (String name : new String[]{"morning-sun.png", "love-heart.png", "love-clip.mp4"}) {
            assertTrue(name, download(name).length() > 0);
        }
    }
}
