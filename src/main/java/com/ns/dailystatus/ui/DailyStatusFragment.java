/*
 * Shows a two-column grid of daily statuses fetched from a remote text feed, and lets the user
 * select several of them to save or share. On creation the adapter is built from a list restored
 * from preferences or from a fresh empty list, and an empty list starts a fetch when storage
 * permission is granted; a pull-to-refresh also starts a fetch. The fetch goes through Retrofit to
 * StatusFetchCallback, which reads the body on a background thread and hands it to the UI thread
 * to parse, filter by date and place in the adapter. A long-press starts an action mode whose menu
 * items download the selected statuses one after another, then save or share them. The activity,
 * adapter, view and actionMode fields are the state these steps share, and the UI steps null-check
 * the views and adapter, which onDetach clears.
 */
package com.ns.dailystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ns.adapter.DailyStatusAdapter;
import com.ns.analytics.events.EventLogger;
import com.ns.api.ApiClient;
import com.ns.api.StatusApi;
import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.DailyStatusActivity;
import com.ns.whasappstatus.uimodel.DailyStatusModel;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.ns.whasappstatus.utils.ResultCallback;
import com.whazappstatus.mage.R;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must implement StatusActionListener, or onAttach throws; the activity field is filled
 * only when the host is also a DailyStatusActivity.
 */
public final class DailyStatusFragment extends Fragment {
    public static final Companion companion = new Companion();
    /**
     * Created once in onCreateView; startActionMode throws an NPE if it is still null.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null from startActionMode until the selection empties or the mode is destroyed;
     * isActionModeActive reports on this.
     */
    private ActionMode actionMode;
    private DailyStatusActivity activity;
    /**
     * The list the adapter is first built from, and the list onSaveInstanceState writes to
     * preferences as JSON.
     */
    private ArrayList<DailyStatusModel> dailyStatuses;
    private RecyclerView recyclerView;
    private DailyStatusAdapter statusAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Maps a view id to the view found under getView(); it is filled by findViewById and emptied
     * in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * The adapter reports taps through the top-level StatusActionListener: a tap opens the status
     * (or toggles it while selecting), a long-press starts the selection.
     */
    public interface StatusActionListener extends com.ns.dailystatus.ui.StatusActionListener {
        void onStatusLongPressed(DailyStatusModel dailyStatusModel, int position);

        void onStatusOpened(DailyStatusModel dailyStatusModel, int position);

        /**
         * A plain tap is forwarded to onStatusOpened with the same model and position.
         */
        @Override
        default void onStatusClick(DailyStatusModel dailyStatusModel, int position) {
            onStatusOpened(dailyStatusModel, position);
        }

        /**
         * A long tap is forwarded to onStatusLongPressed unchanged.
         */
        @Override
        default void onStatusLongClick(DailyStatusModel dailyStatusModel, int position) {
            onStatusLongPressed(dailyStatusModel, position);
        }
    }

    /**
     * Receives the destination paths collected by downloadStatusesFrom, in the order their
     * downloads reported back.
     */
    public interface DownloadCallback {
        void onDownloaded(ArrayList<String> files);
    }

    /**
     * Gson reads the generic element type from this subclass; it is used when the list is restored
     * from preferences.
     */
    public static final class DailyStatusListTypeToken extends TypeToken<List<? extends DailyStatusModel>> {
    }

    /**
     * Gson reads ArrayList<DailyStatusModel> from this subclass; it is used to parse the network
     * feed.
     */
    public static final class StatusListTypeToken extends TypeToken<ArrayList<DailyStatusModel>> {
    }

    /**
     * Handles the feed request: a successful response with a body is read off the main thread, and
     * every other outcome stops the loading indicator and the spinner and shows a toast.
     */
    private final class StatusFetchCallback implements Callback<ResponseBody> {
        /**
         * Holder created in fetchStatuses with a null element; readBody stores the body's byte
         * stream in it.
         */
        final Ref.ObjectRef bodyRef;
        /**
         * True when the fetch came from loadIfStoragePermitted and false for a pull-to-refresh;
         * only a true value scrolls the list back to the top after loading.
         */
        final boolean refresh;

        StatusFetchCallback(final Ref.ObjectRef bodyRef, final boolean refresh) {
            this.bodyRef = bodyRef;
            this.refresh = refresh;
        }

        /**
         * The block run by the background thread that onResponse starts; invoke simply calls
         * readBody.
         */
        private final class ResponseBodyReader extends Lambda<Unit> implements Function0<Unit> {
            final Response response;

            ResponseBodyReader(final Response response) {
                super(0);
                this.response = response;
            }

            /**
             * Runs on the UI thread with the full body text and moves the screen into its empty
             * state or its loaded state.
             */
            private final class UiUpdater implements Runnable {
                final StringBuilder builder;

                UiUpdater(final StringBuilder builder) {
                    this.builder = builder;
                }

                @Override
                public final void run() {
                    final ConfigActivity hostActivity = DailyStatusFragment.this.activity;
                    if (hostActivity != null) {
                        hostActivity.dismissLoading();
                    }
                    // An empty body shows the "no statuses" view and gives the adapter an empty
                    // list instead of parsing.
                    if (builder.length() == 0) {
                        DailyStatusFragment.this.findViewById(R.id.tvNoDailyStatuses).setVisibility(View.VISIBLE);
                        final DailyStatusAdapter adapter = DailyStatusFragment.this.statusAdapter;
                        if (adapter != null) {
                            adapter.setItems(new ArrayList());
                        }
                        DailyStatusFragment.companion.noOp(false);
                        final SwipeRefreshLayout refreshLayout = DailyStatusFragment.this.swipeRefreshLayout;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        DailyStatusFragment.this.findViewById(R.id.tvNoDailyStatuses).setVisibility(View.GONE);
                        // If Gson returns null, the check on the next line throws; this runs on
                        // the UI thread, outside readBody's try block.
                        final Object fromJson = new Gson().fromJson(builder.toString(), new StatusListTypeToken().getType());
                        Intrinsics.checkExpressionValueIsNotNull(fromJson, "Gson().fromJson(strRespo…e.toString(), token.type)");
                        final ArrayList list = (ArrayList) fromJson;
                        // Today's date is formatted as day-month-four-digit-year, dash separated,
                        // in ASCII digits whatever the device's locale. URLs must carry the date in
                        // exactly this form to match.
                        final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(System.currentTimeMillis());
                        // Statuses marked "today-date" are kept only when their URL carries today's date.
                        int index = list.size() - 1;
                        // The loop walks from the last index down to 0, so a removal only shifts
                        // items that were already checked. With three items where only index 1
                        // fails the date test, the visits are 2, 1, 0, and the item at 2 moves to
                        // 1 without being visited twice.
                        if (index >= 0) {
                            while (true) {
                                final CharSequence statusUrl = ((DailyStatusModel) list.get(index)).getStatusUrl();
                                final boolean isEmpty = statusUrl == null || statusUrl.length() == 0;
                                // The "today-date" match ignores case, and so does the match on
                                // today's date; URLs without the marker are always kept.
                                if (!isEmpty && StringsKt.contains(statusUrl, "today-date", true)) {
                                    Intrinsics.checkExpressionValueIsNotNull(today, "today");
                                    if (!StringsKt.contains(statusUrl, today, true)) {
                                        list.remove(index);
                                    }
                                }
                                if (index == 0) {
                                    break;
                                }
                                --index;
                            }
                        }
                        final DailyStatusAdapter adapter = DailyStatusFragment.this.statusAdapter;
                        if (adapter != null) {
                            adapter.setItems(list);
                        }
                        // Runs after setItems, so the entry animation plays over the new items.
                        DailyStatusFragment.this.animateRecyclerView();
                        if (StatusFetchCallback.this.refresh) {
                            final RecyclerView statusList = DailyStatusFragment.this.recyclerView;
                            if (statusList != null) {
                                statusList.smoothScrollToPosition(0);
                            }
                        }
                        DailyStatusFragment.companion.noOp(false);
                        final SwipeRefreshLayout refreshLayout = DailyStatusFragment.this.swipeRefreshLayout;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public Unit invoke() {
                this.readBody();
                return Unit.INSTANCE;
            }

            /**
             * Joins the lines with no separator between them, which JSON parsing tolerates because
             * line breaks are only whitespace there. The result is posted only while an activity
             * is attached.
             */
            public final void readBody() {
                try {
                    final Ref.ObjectRef bodyRef = StatusFetchCallback.this.bodyRef;
                    final Object body = this.response.body();
                    if (body == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The stream is kept in the shared holder before reading, so bodyRef.element
                    // refers to it from here on.
                    bodyRef.element = ((ResponseBody) body).byteStream();
                    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((InputStream) StatusFetchCallback.this.bodyRef.element));
                    final StringBuilder sb = new StringBuilder();
                    final Ref.ObjectRef lineRef = new Ref.ObjectRef();
                    while ((lineRef.element = bufferedReader.readLine()) != null) {
                        sb.append((String) lineRef.element);
                    }
                    final Activity hostActivity = DailyStatusFragment.this.activity;
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(new UiUpdater(sb));
                    }
                } catch (final Throwable throwable) {
                    // A read that fails, such as an IOException, is answered on the UI thread
                    // like a failed request.
                    final Activity hostActivity = DailyStatusFragment.this.activity;
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(new Runnable() {
                            public final void run() {
                                // Call is passed as null; onFailure uses only the throwable.
                                StatusFetchCallback.this.onFailure(null, throwable);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
            // Only a response with a non-null body that also passes response.isSuccessful() is read. Every
            // other response dismisses the loading indicator and shows response.errorBody() as text, which
            // is "null" when response itself is null.
            if ((response != null ? response.body() : null) != null && response.isSuccessful()) {
                // Reads the response body on a background thread.
                ThreadsKt.thread(true, false, null, null, -1, new ResponseBodyReader(response));
            } else {
                final ConfigActivity hostActivity = DailyStatusFragment.this.activity;
                if (hostActivity != null) {
                    hostActivity.dismissLoading();
                }
                // The toast text is String.valueOf of the error body object, not the body's
                // content.
                Toast.makeText(DailyStatusFragment.this.activity, String.valueOf(response != null ? response.errorBody() : null), Toast.LENGTH_LONG).show();
                final SwipeRefreshLayout refreshLayout = DailyStatusFragment.this.swipeRefreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public void onFailure(final Call<ResponseBody> call, final Throwable throwable) {
            final ConfigActivity hostActivity = DailyStatusFragment.this.activity;
            if (hostActivity != null) {
                hostActivity.dismissLoading();
            }
            String message;
            // The throwable's own message is preferred, and the general error string is used when
            // there is none, including a null throwable.
            if (((throwable != null) ? throwable.getMessage() : null) != null) {
                message = throwable.getMessage();
            }
            else {
                message = DailyStatusFragment.this.getString(R.string.general_error);
            }
            Toast.makeText(DailyStatusFragment.this.activity, message, Toast.LENGTH_LONG).show();
            // refreshStatuses turned the spinner on; while it spins, no pull can start a retry. The
            // error answer above stops it the same way.
            final SwipeRefreshLayout refreshLayout = DailyStatusFragment.this.swipeRefreshLayout;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Drives the selection action mode. Share and save finish the mode after starting their
     * downloads, and finishing ends in onDestroyActionMode, which clears the adapter's selection.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            Intrinsics.checkParameterIsNotNull(mode, "mode");
            Intrinsics.checkParameterIsNotNull(item, "item");
            // Unknown item ids return false and are left unhandled. Select-all returns true
            // without calling mode.finish().
            switch (item.getItemId()) {
                default: {
                    return false;
                }
                case R.id.action_share_selected: {
                    DailyStatusFragment.this.shareSelectedStatusesInternal();
                    mode.finish();
                    return true;
                }
                case R.id.action_select_all: {
                    DailyStatusFragment.this.selectAllStatuses();
                    return true;
                }
                case R.id.action_save_selected: {
                    DailyStatusFragment.this.saveSelectedStatusesInternal();
                    mode.finish();
                    return true;
                }
            }
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            Intrinsics.checkParameterIsNotNull(mode, "mode");
            Intrinsics.checkParameterIsNotNull(menu, "menu");
            // Returning false tells the framework the menu was not changed, so the menu inflated
            // in onCreateActionMode stays as it is.
            return false;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            Intrinsics.checkParameterIsNotNull(mode, "mode");
            Intrinsics.checkParameterIsNotNull(menu, "menu");
            mode.getMenuInflater().inflate(R.menu.daily_status_menu_action_mode, menu);
            // Returning true lets the mode start; false would cancel it.
            return true;
        }

        ActionModeCallback() {
        }

        /**
         * Called both when the user dismisses the mode and after mode.finish(), so actionMode is
         * null afterwards either way.
         */
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            Intrinsics.checkParameterIsNotNull(mode, "mode");
            final DailyStatusAdapter adapter = DailyStatusFragment.this.statusAdapter;
            if (adapter != null) {
                adapter.clearSelection();
            }
            DailyStatusFragment.this.actionMode = null;
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Like updateSelection, actionMode is cleared only when the selection is empty and the mode is
     * finished. Otherwise the mode stays active and is only retitled.
     */
    private final void selectAllStatuses() {
        // Selects every item through the adapter and then reads the count back, instead of
        // computing it here.
        final DailyStatusAdapter statusAdapter = this.statusAdapter;
        if (statusAdapter != null) {
            statusAdapter.selectCategories();
        }
        final DailyStatusAdapter statusAdapter2 = this.statusAdapter;
        Integer value = null;
        Integer selectedCount;
        if (statusAdapter2 != null) {
            selectedCount = statusAdapter2.getSelectedCount();
        }
        else {
            selectedCount = null;
        }
        // A count of 0, for example on an empty list, ends the mode; a null count from a missing
        // adapter falls into the other branch.
        if (selectedCount != null && selectedCount == 0) {
            final ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }
            this.actionMode = null;
        }
        else {
            final ActionMode mode2 = this.actionMode;
            if (mode2 != null) {
                if (selectedCount != null) {
                    value = selectedCount;
                }
                // The title is the selected count as text, such as "4" with four items selected,
                // or "null" when no adapter is present.
                mode2.setTitle(String.valueOf(value));
            }
            final ActionMode mode3 = this.actionMode;
            if (mode3 != null) {
                mode3.invalidate();
            }
        }
    }

    /**
     * Throws an NPE when no DailyStatusActivity is attached, instead of returning false.
     */
    public final boolean hasPermission(final String permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        final DailyStatusActivity activity = this.activity;
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // An attached activity is required.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean isActionModeActive() {
        return this.actionMode != null;
    }

    /**
     * Toggles one item. When the selection becomes empty, the mode is handed back through mode.finish()
     * and the reference is cleared. Otherwise, only the title is refreshed.
     */
    private final void updateSelection(final int position) {
        // The toggle happens first so that the count below already reflects this tap.
        final DailyStatusAdapter statusAdapter = this.statusAdapter;
        if (statusAdapter != null) {
            statusAdapter.toggleSelection(position);
        }
        final DailyStatusAdapter statusAdapter2 = this.statusAdapter;
        Object title = null;
        Integer selectedCount;
        if (statusAdapter2 != null) {
            selectedCount = statusAdapter2.getSelectedCount();
        }
        else {
            selectedCount = null;
        }
        // For example, when the only selected item is tapped again, the count drops to 0 and the
        // mode closes.
        if (selectedCount != null && selectedCount == 0) {
            final ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }
            this.actionMode = null;
        }
        else {
            final ActionMode mode2 = this.actionMode;
            if (mode2 != null) {
                if (selectedCount != null) {
                    title = selectedCount;
                }
                // String.valueOf of the Integer count, so three selected items give the title "3".
                mode2.setTitle(String.valueOf(title));
            }
            final ActionMode mode3 = this.actionMode;
            if (mode3 != null) {
                mode3.invalidate();
            }
        }
    }

    /**
     * A second long-press while the mode is active does not start a new mode; it only toggles that
     * position.
     */
    private final void startActionMode(final int position) {
        if (this.actionMode == null) {
            final DailyStatusActivity activity = this.activity;
            ActionMode mode = null;
            if (activity != null) {
                final ActionModeCallback actionModeCallback = this.actionModeCallback;
                if (actionModeCallback != null) {
                    // The mode is started through the support action bar with the shared callback;
                    // if no DailyStatusActivity is attached, actionMode stays null while the
                    // selection still toggles.
                    mode = activity.startSupportActionMode(actionModeCallback);
                }
                else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            this.actionMode = mode;
        }
        // For a first long-press at position 3: the mode starts, item 3 is toggled, and with a
        // count of 1 the title becomes "1".
        this.updateSelection(position);
    }

    /**
     * Nothing happens without a DailyStatusActivity. Otherwise the spinner starts before the
     * request, and every outcome of StatusFetchCallback turns it off again.
     */
    private final void refreshStatuses(final boolean refresh) {
        if (this.activity == null) {
            return;
        }
        final SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        this.fetchStatuses(refresh);
    }

    /**
     * A new holder and a new callback are made for every request, so overlapping fetches do not
     * share a stream.
     */
    private final void fetchStatuses(final boolean refresh) {
        final Ref.ObjectRef bodyRef = new Ref.ObjectRef();
        bodyRef.element = null;
        final ConfigActivity activity = this.activity;
        if (activity != null) {
            activity.showLoading("Downloading statuses...");
        }
        // The request is queued asynchronously; the refresh flag travels in the callback so the
        // completion knows whether to scroll to the top.
        ApiClient.ClientHolder.getRetrofit().create(StatusApi.class)
                .fetchUrlWithCacheControl("no-cache", "https://status-feed.example/daily-statuses/daily-statuses.txt")
                .enqueue(new StatusFetchCallback(bodyRef, refresh));
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE this method does nothing and does not ask for the permission.
     * With it, the status directories are created under the saved storage path before the fetch.
     */
    private final void loadIfStoragePermitted() {
        if (this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            final PreferenceHelper.Companion preferences = PreferenceHelper.companion;
            final String storagePath = preferences.getString("current_storage_path", "");
            final CommonUtils.Companion commonUtils = CommonUtils.companion;
            final DailyStatusActivity activity = this.activity;
            if (activity != null) {
                commonUtils.createStatusDirectories(activity, storagePath);
                this.refreshStatuses(true);
            }
            else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Setting the layout animation, notifying the adapter and then scheduling the animation makes
     * the whole list animate in again. It returns the RecyclerView read at the start, which may be
     * null.
     */
    private final RecyclerView animateRecyclerView() {
        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.getContext(), R.anim.layout_animation_from_bottom));
        }
        final DailyStatusAdapter statusAdapter = this.statusAdapter;
        if (statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
        }
        final RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.scheduleLayoutAnimation();
        }
        return recyclerView;
    }

    /**
     * Downloads statuses[index..] one at a time, each download starting from the previous one's
     * result callback. For A with a URL, B without one and C with one, A downloads, B is skipped,
     * C downloads, and index 3 equals the size, so the callback receives two paths.
     */
    private final void downloadStatusesFrom(final ArrayList<DailyStatusModel> statuses, final int index, final ArrayList<String> downloadedFiles, final DownloadCallback downloadCallback) {
        // This is the end of the chain; an empty list reaches it at once and reports an empty path
        // list.
        if (statuses.size() == index) {
            if (downloadCallback != null) {
                downloadCallback.onDownloaded(downloadedFiles);
            }
            return;
        }
        final DailyStatusModel dailyStatusModel = statuses.get(index);
        Intrinsics.checkExpressionValueIsNotNull(dailyStatusModel, "dailyStatusModels[index]");
        final CharSequence statusUrl = dailyStatusModel.getStatusUrl();
        final boolean isEmpty = statusUrl == null || statusUrl.length() == 0;
        if (!isEmpty) {
            String mediaType;
            // A media type of 1 is downloaded as an image, and any other value as a video.
            if (dailyStatusModel.getMediaType() == 1) {
                mediaType = "image";
            }
            else {
                mediaType = "video";
            }
            final CommonUtils.Companion commonUtils = CommonUtils.companion;
            final String statusUrl2 = dailyStatusModel.getStatusUrl();
            if (statusUrl2 != null) {
                final DailyStatusActivity activity = this.activity;
                if (activity != null) {
                    // Downloads one status, then continues with the next one.
                    commonUtils.downloadFile("", statusUrl2, mediaType, activity, 26477, 3, new ResultCallback() {
                        @Override
                        public void onResult(final String destinationFilePath, final String fileMimeType, final int result) {
                            // The path is added whatever the result code is, so the list may
                            // include paths of failed downloads.
                            downloadedFiles.add(destinationFilePath);
                            DailyStatusFragment.this.downloadStatusesFrom(statuses, index + 1, downloadedFiles, downloadCallback);
                        }
                    });
                }
                else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        else {
            // A status without a URL has nothing to download; the next one follows.
            this.downloadStatusesFrom(statuses, index + 1, downloadedFiles, downloadCallback);
        }
    }

    /**
     * The selected items are read before onActionItemClicked calls mode.finish(), which clears the
     * selection.
     */
    private final void saveSelectedStatusesInternal() {
        final DailyStatusAdapter statusAdapter = this.statusAdapter;
        ArrayList<DailyStatusModel> selectedStatuses;
        if (statusAdapter != null) {
            selectedStatuses = statusAdapter.getSelectedItems();
        }
        else {
            selectedStatuses = null;
        }
        final ArrayList<String> list = new ArrayList<String>();
        if (selectedStatuses != null) {
            // The alert is shown only when the whole chain reaches its end.
            this.downloadStatusesFrom(selectedStatuses, 0, list, new DownloadCallback() {
                @Override
                public void onDownloaded(final ArrayList<String> downloadedFiles) {
                    final ConfigActivity hostActivity = DailyStatusFragment.this.activity;
                    if (hostActivity != null) {
                        hostActivity.showAlert("Files has been successfully saved to 'Download' directory. Enjoy!");
                    }
                }
            });
            final EventLogger instance = EventLogger.instance;
            final DailyStatusActivity activity = this.activity;
            if (activity != null) {
                // The save is logged as soon as downloadStatusesFrom returns, without waiting for
                // the download callback.
                instance.logDailyStatusSave(activity);
            }
            else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Returns early when no DailyStatusActivity is attached, leaving statusAdapter null, in which
     * case the span lookup in onCreateView throws on layout.
     */
    private final void setupAdapter() {
        final DailyStatusActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        final ArrayList<DailyStatusModel> statusModels = this.dailyStatuses;
        if (statusModels == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final DailyStatusAdapter statusAdapter = new DailyStatusAdapter(statusModels, activity);
        // The adapter is stored before anything reads it, because getSpanSize and the action-mode
        // code use this field.
        this.statusAdapter = statusAdapter;
        if (statusAdapter != null) {
            final RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(statusAdapter);
            }
        }
        final ArrayList<DailyStatusModel> dailyStatuses = this.dailyStatuses;
        if (dailyStatuses != null) {
            if (dailyStatuses == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // An empty list, as after a fresh start, leads to a fetch; a restored non-empty list
            // is shown without fetching.
            if (dailyStatuses.size() <= 0) {
                this.loadIfStoragePermitted();
                return;
            }
        }
        final RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null && this.statusAdapter != null && recyclerView2 != null) {
            recyclerView2.smoothScrollToPosition(0);
        }
    }

    /**
     * A pull calls refreshStatuses(false), so a refresh reloads the list without scrolling to the
     * top.
     */
    private final void setupSwipeRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.MAGENTA);
        }
        final SwipeRefreshLayout swipeRefreshLayout2 = this.swipeRefreshLayout;
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setSize(SwipeRefreshLayout.DEFAULT);
        }
        final SwipeRefreshLayout swipeRefreshLayout3 = this.swipeRefreshLayout;
        if (swipeRefreshLayout3 != null) {
            swipeRefreshLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    DailyStatusFragment.this.refreshStatuses(false);
                }
            });
        }
    }

    /**
     * Same download chain as saving, but the collected paths are passed to shareMultipleFiles.
     */
    private final void shareSelectedStatusesInternal() {
        final DailyStatusAdapter statusAdapter = this.statusAdapter;
        ArrayList<DailyStatusModel> selectedStatuses;
        if (statusAdapter != null) {
            selectedStatuses = statusAdapter.getSelectedItems();
        }
        else {
            selectedStatuses = null;
        }
        final ArrayList<String> list = new ArrayList<String>();
        if (selectedStatuses != null) {
            this.downloadStatusesFrom(selectedStatuses, 0, list, new DownloadCallback() {
                @Override
                public void onDownloaded(final ArrayList<String> downloadedFiles) {
                    final CommonUtils.Companion commonUtils = CommonUtils.companion;
                    final DailyStatusActivity hostActivity = DailyStatusFragment.this.activity;
                    if (hostActivity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Paths are shared in the order their downloads completed, which is the order
                    // of the selection list.
                    commonUtils.shareMultipleFiles(downloadedFiles, hostActivity);
                }
            });
            final EventLogger instance = EventLogger.instance;
            final DailyStatusActivity activity = this.activity;
            if (activity != null) {
                // Logged right after the chain starts, like the save event.
                instance.logDailyStatusShare(activity);
            }
            else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onAttach(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // Only a DailyStatusActivity host fills the activity field; the check below is separate
        // and can pass without it.
        if (context instanceof DailyStatusActivity) {
            this.activity = (DailyStatusActivity)context;
        }
        if (context instanceof StatusActionListener) {
            return;
        }
        throw new RuntimeException(this.requireContext().toString() + " must implement OnDailyStatusFragmentInteractionListener");
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Created before any long-press can reach startActionMode, which requires it.
        this.actionModeCallback = new ActionModeCallback();
        final View inflate = layoutInflater.inflate(R.layout.fragment_daily_status, viewGroup, false);
        this.swipeRefreshLayout = (SwipeRefreshLayout)inflate.findViewById(R.id.srlSwipeToRefresh);
        this.recyclerView = (RecyclerView)inflate.findViewById(R.id.rvStatusList);
        // Two columns; with the lookup below, a row holds either two normal items or one item of
        // view type 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        // Items of view type 1 span both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                final DailyStatusAdapter adapter = DailyStatusFragment.this.statusAdapter;
                if (adapter == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                if (adapter.getItemViewType(position) == 1) {
                    return 2;
                }
                return 1;
            }
        });
        // With no saved state the list starts empty, which makes setupAdapter fetch. A recreated
        // fragment reads the JSON that onSaveInstanceState wrote under the same key, and a parse
        // failure falls back to an empty list.
        if (bundle == null) {
            this.dailyStatuses = new ArrayList<DailyStatusModel>();
        }
        else {
            try {
                final String savedStatuses = PreferenceHelper.companion.getString("dailyStatusModelsData", "");
                this.dailyStatuses = new Gson().fromJson(savedStatuses, new DailyStatusListTypeToken().getType());
            } catch (Exception exception) {
                this.dailyStatuses = new ArrayList<DailyStatusModel>();
            }
        }
        // setupAdapter must run before the view is laid out, since the span lookup reads
        // statusAdapter.
        this.setupAdapter();
        this.setupSwipeRefresh();
        return inflate;
    }

    /**
     * Any selection, including the first, goes through startActionMode, which starts the mode when
     * needed and toggles this position.
     */
    public final void onStatusSelected(final DailyStatusModel dailyStatusModel, final int position) {
        Intrinsics.checkParameterIsNotNull(dailyStatusModel, "dailyStatusModel");
        this.startActionMode(position);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(bundle, "outState");
        // The list is stored in preferences instead of the outState bundle; onCreateView reads it
        // back only when a bundle is present.
        final String json = new Gson().toJson(this.dailyStatuses);
        final PreferenceHelper.Companion preferences = PreferenceHelper.companion;
        Intrinsics.checkExpressionValueIsNotNull(json, "dailyStatusModelsData");
        preferences.putString("dailyStatusModelsData", json);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Looks up a view under the fragment's root once and caches it by id; it returns null when
     * there is no root view yet.
     */
    public View findViewById(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        final View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null) {
            final View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            final View viewById = rootView.findViewById(id);
            // A null lookup result is stored too, but since the cache read treats null as a miss,
            // that id is looked up again next time.
            this.viewCache.put(id, viewById);
            return viewById;
        }
        return cachedView;
    }

    public void clearCachedViews() {
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after super.onDestroyView() so that cached views are not reused across a new
        // view.
        this.clearCachedViews();
    }

    @Override
    public void onDetach() {
        // The views and adapter are cleared so that a late network result does not touch them; the
        // activity field is left set.
        super.onDetach();
        this.swipeRefreshLayout = null;
        this.recyclerView = null;
        this.statusAdapter = null;
    }

    public static final class Companion
    {
        private Companion() {
        }
        
        public final void noOp(final boolean b) {
        }
        
        /**
         * Returns a new fragment without any arguments, so all state comes from preferences and
         * the network.
         */
        public final DailyStatusFragment newInstance() {
            return new DailyStatusFragment();
        }
    }
}
