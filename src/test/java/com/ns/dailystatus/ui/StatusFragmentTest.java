/*
 * Exercises the live tab of a status section in MainActivity on image and video files written to
 * status folders: order, section switching, pull-to-refresh, grid and list layouts, saving,
 * sharing, deleting, opening in the gallery and row callbacks. layStatuses writes three files a
 * day apart into one folder and one into the GB folder. Each test then calls open with the layout
 * it needs, which stores the layout preference, builds the activity and waits until three rows are
 * laid out. rows and row are package-visible static helpers that reach the views through the pager
 * adapter's first fragment.
 */
package com.ns.dailystatus.ui;

import static com.ns.testsupport.AppRun.tabText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.ns.adapter.SaveableStatusAdapter;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.GalleryActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live tab of a status section, as MainActivity shows it, on status files laid on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatusFragmentTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    /**
     * Ten days back, so every laid time, up to start + 3 * DAY, lies in the past.
     */
    private final long start = System.currentTimeMillis() - 10 * DAY;
    private File red;
    private File clip;
    private File blue;
    private File green;

    @Before
    public void layStatuses() throws Exception {
        AppRun.prepare();
        File whatsApp = AppRun.statusFolder("WhatsApp");
        // A day apart: blue.png is newest, then clip.mp4, and red.jpg is oldest.
        red = AppRun.image(whatsApp, "red.jpg", 0xcc3333, start);
        clip = AppRun.video(whatsApp, "clip.mp4", start + DAY, 4000);
        blue = AppRun.image(whatsApp, "blue.png", 0x3344cc, start + 2 * DAY);
        // green.jpg lies in another section's folder, so the first section still counts 3.
        green = AppRun.image(AppRun.statusFolder("GBWhatsApp"), "green.jpg", 0x33aa33, start);
    }

    private MainActivity open(boolean list) throws Exception {
        // The preference is written before setup so that the tab reads it when it builds its list.
        PreferenceHelper.Companion.putBoolean("IS_SWITCH_LIST", list);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab title can show the count before the rows are bound, so three children are
        // awaited as well.
        AppRun.waitFor("the statuses", () -> "STATUS(3)".equals(tabText(activity, 0)) && rows(activity).getChildCount() == 3);
        return activity;
    }

    /**
     * Fragment 0 is the live tab. Its view is looked up on every call, so a rebuilt view is found.
     */
    static RecyclerView rows(MainActivity activity) {
        return activity.getWhatsAppPagerAdapter().getItem(0).getView().findViewById(R.id.rvStatusList);
    }

    /**
     * A viewId of 0 means the whole row. A position with no laid-out holder gives a
     * NullPointerException.
     */
    static View row(MainActivity activity, int position, int viewId) {
        View item = rows(activity).findViewHolderForAdapterPosition(position).itemView;
        return viewId == 0 ? item : item.findViewById(viewId);
    }

    /**
     * The paths come from the adapter's status list, in display order.
     */
    private static String[] shownPaths(MainActivity activity) {
        SaveableStatusAdapter adapter = (SaveableStatusAdapter) rows(activity).getAdapter();
        String[] paths = new String[adapter.getItemCount()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = adapter.getStatuses().get(i).getFilePath();
        }
        return paths;
    }

    @Test
    public void showsTheSectionsStatusesNewestFirst() throws Exception {
        MainActivity activity = open(false);
        assertArrayEquals(new String[]{blue.getPath(), clip.getPath(), red.getPath()}, shownPaths(activity));
        AppRun.picture(activity.getWindow().getDecorView(), "status-whatsapp");

        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_gb_statuses, 0);
        // Picking the GB item swaps the tab's contents and the bar title, leaving green.jpg alone.
        AppRun.waitFor("the GB statuses", () -> "STATUS(1)".equals(tabText(activity, 0)) && rows(activity).getChildCount() == 1);
        assertArrayEquals(new String[]{green.getPath()}, shownPaths(activity));
        assertEquals("GB WhatsApp", activity.getSupportActionBar().getTitle());
        AppRun.picture(activity.getWindow().getDecorView(), "status-gb");
    }

    @Test
    public void pullToRefreshShowsANewStatus() throws Exception {
        MainActivity activity = open(false);
        // Dated start + 3 * DAY, this file is newer than blue.png, so it must come first after the
        // refresh.
        File fresh = AppRun.image(AppRun.statusFolder("WhatsApp"), "fresh.jpg", 0xeeee00, start + 3 * DAY);
        SwipeRefreshLayout swipe = activity.getWhatsAppPagerAdapter().getItem(0).getView().findViewById(R.id.srlSwipeToRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection reads
        // the field and calls the listener as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The refresh is over only when the count reaches 4 and the spinner has stopped.
        AppRun.waitFor("the refresh", () -> "STATUS(4)".equals(tabText(activity, 0)) && !swipe.isRefreshing());
        assertEquals(fresh.getPath(), shownPaths(activity)[0]);
    }

    @Test
    public void switchesBetweenGridAndList() throws Exception {
        MainActivity activity = open(false);
        assertTrue(rows(activity).getLayoutManager() instanceof GridLayoutManager);
        // Grid cells have no tvSave control, so row() returns null.
        assertNull(row(activity, 0, R.id.tvSave));

        // The switch rebuilds the rows as list rows with a save control and stores the choice in
        // preferences.
        shadowOf(activity).clickMenuItem(R.id.action_switch_list);
        AppRun.waitFor("the list rows", () -> rows(activity).findViewHolderForAdapterPosition(0) != null
                && row(activity, 0, R.id.tvSave) != null);
        assertFalse(rows(activity).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(PreferenceHelper.Companion.getBoolean("IS_SWITCH_LIST", false));
        AppRun.picture(activity.getWindow().getDecorView(), "status-list");
    }

    @Test
    public void savesOneStatusAndMarksItSaved() throws Exception {
        MainActivity activity = open(true);
        // Row 0 is blue.png. Saving copies it byte for byte into the saved folder.
        row(activity, 0, R.id.tvSave).performClick();

        File saved = new File(AppRun.savedFolder("WhatzAppStatus"), "blue.png");
        assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(saved.toPath()));
        // contentEquals is used because getContentDescription returns a CharSequence.
        AppRun.waitFor("the saved mark", () -> "Already saved".contentEquals(row(activity, 0, R.id.tvSave).getContentDescription())
                && "SAVED(1)".equals(tabText(activity, 1)));
        // Row 1, clip.mp4, stays unsaved.
        assertEquals("Save", row(activity, 1, R.id.tvSave).getContentDescription());
        AppRun.picture(activity.getWindow().getDecorView(), "status-saved-mark");
    }

    @Test
    public void savesSeveralSelectedStatuses() throws Exception {
        MainActivity activity = open(true);
        // The long press selects row 0 (blue.png) and the tap adds row 2 (red.jpg). clip.mp4 is
        // left out, and the title reads 2.
        row(activity, 0, 0).performLongClick();
        row(activity, 2, 0).performClick();
        assertEquals("2", String.valueOf(AppRun.selectionTitle(activity)));
        AppRun.picture(activity.getWindow().getDecorView(), "status-selection");

        AppRun.selectionAction(activity, R.id.action_save_selected);
        assertTrue(new File(AppRun.savedFolder("WhatzAppStatus"), "blue.png").exists());
        assertTrue(new File(AppRun.savedFolder("WhatzAppStatus"), "red.jpg").exists());
        assertFalse(new File(AppRun.savedFolder("WhatzAppStatus"), "clip.mp4").exists());
        // Saving the selection ends selection mode.
        assertNull(AppRun.selectionTitle(activity));
        AppRun.waitFor("the saved tab", () -> "SAVED(2)".equals(tabText(activity, 1)));
    }

    @Test
    public void sharesOneStatusAndSeveral() throws Exception {
        MainActivity activity = open(true);
        row(activity, 1, R.id.ivShare).performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("video/*", one.getType());
        assertTrue(one.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/WhatsApp/Media/.Statuses/clip.mp4"));

        // Selecting rows 0 and 1 gives a multiple share with blue.png first.
        row(activity, 0, 0).performLongClick();
        row(activity, 1, 0).performClick();
        AppRun.selectionAction(activity, R.id.action_share_selected);
        Intent several = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        ArrayList<Uri> streams = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("blue.png"));
    }

    @Test
    public void deletesAStatusAfterConfirming() throws Exception {
        MainActivity activity = open(true);
        row(activity, 0, R.id.ivDelete).performClick();
        // A negative answer keeps the file.
        AppRun.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(blue.exists());

        row(activity, 0, R.id.ivDelete).performClick();
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor("the deletion", () -> !blue.exists() && "STATUS(2)".equals(tabText(activity, 0)));
        assertArrayEquals(new String[]{clip.getPath(), red.getPath()}, shownPaths(activity));

        // A status already gone from the folder: the wait ends all the same.
        assertTrue(red.delete());
        // With blue.png gone, red.jpg sits at row 1, and its file has just been deleted by hand.
        row(activity, 1, R.id.ivDelete).performClick();
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor("the failed deletion", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAStatusOpensItInTheGallery() throws Exception {
        MainActivity activity = open(false);
        // Also once the tab's view was built again while the fragment stayed attached.
        AppRun.rebuildView(activity.getWhatsAppPagerAdapter().getItem(0));
        AppRun.waitFor("the rebuilt tab", () -> rows(activity).getChildCount() == 3);
        row(activity, 1, 0).performClick();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", -1));
        // The intent carries the drawer item of the section that opened the gallery.
        assertEquals(R.id.nav_wa_statuses, gallery.getIntExtra("currentlySelectedDrawerItem", -1));
        // Live entries leave the third field empty and end in 1.
        assertEquals("video`" + clip.getPath() + "``1", gallery.getStringArrayListExtra("mediaList").get(1));
    }

    @Test
    public void eachControlOfARowReachesTheCallbackOfItsName() throws Exception {
        MainActivity activity = open(true);
        // The statuses are copied into a new list, so the new adapter does not share the shown
        // adapter's list.
        ArrayList<WhatsAppStatusModel> statuses = new ArrayList<>(((SaveableStatusAdapter) rows(activity).getAdapter()).getStatuses());
        List<String> calls = new ArrayList<>();
        // calls collects the names of the listener methods invoked, and the final assertion reads
        // them.
        SaveableStatusAdapter adapter = new SaveableStatusAdapter(statuses, AppRun.recorder(StatusFragment.StatusActionListener.class, calls));
        // A holder bound before any list lays it out has no adapter position yet.
        SaveableStatusAdapter.StatusViewHolder holder = adapter.createViewHolder(rows(activity), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        // The bound model confirms row 1 is clip.mp4, even though this holder has no adapter
        // position.
        assertEquals(clip.getPath(), holder.getModel().getFilePath());

        holder.itemView.performClick();
        holder.itemView.performLongClick();
        holder.itemView.findViewById(R.id.tvSave).performClick();
        holder.itemView.findViewById(R.id.ivDelete).performClick();
        holder.itemView.findViewById(R.id.ivShare).performClick();
        // Each control produces one call, in the order it was clicked.
        assertEquals(Arrays.asList("onLiveStatusOpened", "onLiveStatusLongPressed", "onLiveStatusSaved", "onLiveStatusDeleted", "onLiveStatusShared"), calls);
    }
}
