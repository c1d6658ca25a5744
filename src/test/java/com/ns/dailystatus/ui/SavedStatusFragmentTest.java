/*
 * Exercises the saved tab of the status section in MainActivity: order, renaming and search,
 * deletion and its effect on the live tab, sharing one item or a selection, opening in the
 * gallery, and the row callbacks. openSavedTab writes three saved files a day apart, plus one live
 * status that shares the newest saved file's name. It then turns list mode on, starts the activity
 * and moves to tab 1 once both tabs have loaded. The helpers reach the rows through the pager
 * adapter's second fragment on every call, so they still work after the view is rebuilt.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ns.adapter.StatusAdapter;
import com.ns.adapter.SaveableStatusAdapter;
import com.ns.db.StatusDao;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved tab of a status section, as MainActivity shows it, on files saved earlier. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedStatusFragmentTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    /**
     * Ten days back, so start, start + DAY and start + 2 * DAY all lie in the past and differ.
     */
    private final long start = System.currentTimeMillis() - 10 * DAY;
    private File older;
    private File video;
    private File newest;
    private MainActivity activity;

    @Before
    public void openSavedTab() throws Exception {
        AppRun.prepare();
        File saved = AppRun.savedFolder("WhatzAppStatus");
        // Times a day apart fix the order: c.png is newest, then b.mp4, then a.jpg.
        older = AppRun.image(saved, "a.jpg", 0xcc3333, start);
        video = AppRun.video(saved, "b.mp4", start + DAY, 3000);
        newest = AppRun.image(saved, "c.png", 0x3344cc, start + 2 * DAY);
        // This live status matches the newest saved file, which lets the delete test watch the
        // live tab's saved mark clear.
        AppRun.image(AppRun.statusFolder("WhatsApp"), "c.png", 0x3344cc, start + 2 * DAY);
        // Stored before the activity is built, so the section starts in list mode.
        PreferenceHelper.Companion.putBoolean("IS_SWITCH_LIST", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live tab has to show its single status before the switch to the saved tab.
        AppRun.waitFor("the statuses", () -> "STATUS(1)".equals(tabText(activity, 0)));
        AppRun.selectTab(activity, 1);
        // Three laid-out children are needed, because row() reads view holders by position.
        AppRun.waitFor("the saved tab", () -> "SAVED(3)".equals(tabText(activity, 1)) && rows().getChildCount() == 3);
    }

    private RecyclerView rows() {
        // getItem(1) is the saved tab's fragment. Its current view is read on each call.
        return activity.getWhatsAppPagerAdapter().getItem(1).getView().findViewById(R.id.rvStatusList);
    }

    /**
     * A viewId of 0 means the row itself, and any other id finds that control in the row. A
     * position that is not laid out gives a NullPointerException.
     */
    private View row(int position, int viewId) {
        View item = rows().findViewHolderForAdapterPosition(position).itemView;
        return viewId == 0 ? item : item.findViewById(viewId);
    }

    private String[] shownNames() {
        // The names come from the adapter's items, so the result follows the adapter's order and
        // filtering.
        StatusAdapter adapter = (StatusAdapter) rows().getAdapter();
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = adapter.getItem(i).getFileName();
        }
        return names;
    }

    @Test
    public void showsTheSavedStatusesNewestFirst() throws Exception {
        assertArrayEquals(new String[]{"c.png", "b.mp4", "a.jpg"}, shownNames());
        // An unnamed row shows the hint text in place of a name.
        assertEquals("Click pencil to add name, note etc", ((TextView) row(0, R.id.tvPhotoName)).getText().toString());
        AppRun.picture(activity.getWindow().getDecorView(), "saved-list");
    }

    @Test
    public void renamesAStatusAndFindsItByThatName() throws Exception {
        // Row 1 is b.mp4. The name typed in the dialog appears in the row and is stored in the
        // database under the file name.
        row(1, R.id.ivEditName).performClick();
        EditText name = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("Beach trip");
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Beach trip", ((TextView) row(1, R.id.tvPhotoName)).getText().toString());
        assertEquals("Beach trip", new StatusDao().getUserGivenFileName("b.mp4"));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query is upper case and the name is not, so the search ignores case. Only b.mp4
        // carries the name.
        search.setQuery("BEACH", false);
        AppRun.waitFor("the search", () -> "SAVED(1)".equals(tabText(activity, 1)));
        assertArrayEquals(new String[]{"b.mp4"}, shownNames());
        AppRun.picture(activity.getWindow().getDecorView(), "saved-search");

        // An empty query brings all three back, and b.mp4 keeps its given name.
        search.setQuery("", false);
        AppRun.waitFor("the whole list", () -> "SAVED(3)".equals(tabText(activity, 1)));
        assertEquals("Beach trip", ((StatusAdapter) rows().getAdapter()).getItem(1).getUserGivenFileName());
    }

    @Test
    public void deletesASavedStatusAndTheLiveTabForgetsIt() throws Exception {
        // The live tab's adapter is taken before the delete, so its saved mark can be checked
        // afterwards.
        SaveableStatusAdapter live = (SaveableStatusAdapter) ((RecyclerView) activity.getWhatsAppPagerAdapter().getItem(0).getView()
                .findViewById(R.id.rvStatusList)).getAdapter();
        // c.png is first in the live tab and is marked saved, because a saved copy with that name
        // exists.
        assertTrue(live.getStatuses().get(0).isSaved());

        row(0, R.id.ivDelete).performClick();
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        // The file count and the live mark are awaited together, since the mark may clear after
        // the file is gone.
        AppRun.waitFor("the deletion", () -> "SAVED(2)".equals(tabText(activity, 1)) && !live.getStatuses().get(0).isSaved());
        assertArrayEquals(new String[]{"b.mp4", "a.jpg"}, shownNames());
    }

    @Test
    public void sharesOneSavedStatusOrAllOfThem() throws Exception {
        // Row 2 is a.jpg, the oldest file.
        row(2, R.id.ivShare).performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertTrue(one.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("MediaKeeper/WhatzAppStatus/a.jpg"));

        // A long press starts selection with one item, and select all raises the count to 3.
        row(0, 0).performLongClick();
        assertEquals("1", String.valueOf(AppRun.selectionTitle(activity)));
        AppRun.selectionAction(activity, R.id.action_select_all);
        assertEquals("3", String.valueOf(AppRun.selectionTitle(activity)));
        AppRun.selectionAction(activity, R.id.action_share_selected);
        ArrayList<Uri> streams = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        // Sharing the selection ends selection mode, so the title is gone.
        assertNull(AppRun.selectionTitle(activity));
    }

    @Test
    public void deletesTheSelectedStatusesAfterConfirming() throws Exception {
        // The long press selects row 0, and a tap during selection adds row 1. So c.png and b.mp4
        // are deleted and a.jpg stays.
        row(0, 0).performLongClick();
        row(1, 0).performClick();
        AppRun.selectionAction(activity, R.id.action_delete_selected);
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);

        AppRun.waitFor("the deletion", () -> "SAVED(1)".equals(tabText(activity, 1)));
        assertFalse(newest.exists());
        assertFalse(video.exists());
        assertTrue(older.exists());
    }

    @Test
    public void tappingASavedStatusOpensItInTheGallery() throws Exception {
        // Also once the tab's view was built again while the fragment stayed attached.
        AppRun.rebuildView(activity.getWhatsAppPagerAdapter().getItem(1));
        // The rows are counted again from the rebuilt view before the tap.
        AppRun.waitFor("the rebuilt tab", () -> rows().getChildCount() == 3);
        row(1, 0).performClick();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", -1));
        // Saved entries here leave the third field empty and end in 2, while live-tab entries end
        // in 1.
        assertEquals("video`" + video.getPath() + "``2", gallery.getStringArrayListExtra("mediaList").get(1));
    }

    @Test
    public void eachControlOfARowReachesTheCallbackOfItsName() {
        // The shown items are copied into a new adapter whose listener records the names of the
        // methods called, so no fragment handles the clicks.
        StatusAdapter shown = (StatusAdapter) rows().getAdapter();
        ArrayList<WhatsAppStatusModel> statuses = new ArrayList<>();
        for (int i = 0; i < shown.getItemCount(); i++) {
            statuses.add(shown.getItem(i));
        }
        List<String> calls = new ArrayList<>();
        StatusAdapter adapter = new StatusAdapter(statuses, AppRun.recorder(SavedStatusFragment.StatusActionListener.class, calls));
        // A holder bound before any list lays it out has no adapter position yet.
        StatusAdapter.StatusViewHolder holder = adapter.createViewHolder(rows(), adapter.getItemViewType(1));
        // getModel() confirms that the bound item is b.mp4, even though this holder has no adapter
        // position.
        adapter.bindViewHolder(holder, 1);
        assertEquals("b.mp4", holder.getModel().getFileName());

        holder.itemView.performClick();
        holder.itemView.performLongClick();
        holder.itemView.findViewById(R.id.ivDelete).performClick();
        holder.itemView.findViewById(R.id.ivEditName).performClick();
        holder.itemView.findViewById(R.id.ivShare).performClick();
        // Each click produces exactly one call, in the order the clicks were made.
        assertEquals(Arrays.asList("onStatusOpened", "onStatusLongPressed", "onStatusDeleted", "onStatusRenamed", "onStatusShared"), calls);
    }
}
