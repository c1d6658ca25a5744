/*
 * Lists saved video files from the status directory that matches the host's selected drawer item,
 * and keeps the second tab's title at SAVED(n) after loads, saves and deletes. The host must be a
 * MainActivity, which is kept in activity and used for the directory lookup, the loading dialog
 * and the tab lookup. If the host also implements OnSavedVideoInteractionListener, that listener
 * goes to FbVideoAdapter. loadVideos runs from onCreateView, and from onResume when
 * GalleryFragment's media-changed flag is set. LoadVideosAction reads the files on a background
 * thread, then hands off to the UI thread, where refreshVideos creates or refreshes the adapter.
 */
package com.ns.dailystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.ns.adapter.FbVideoAdapter;
import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.FBVideo;
import com.ns.whasappstatus.utils.CommonUtils;
import com.whazappstatus.mage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

public final class SavedVideoFragment extends Fragment {
    /**
     * Callbacks handed to FbVideoAdapter, each receiving the video and its adapter position; the
     * fragment itself never calls them.
     */
    public interface OnSavedVideoInteractionListener {
        void onVideoOpened(FBVideo video, int position);

        void onVideoShared(FBVideo video, int position);

        void onVideoDeleted(FBVideo video, int position);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Takes no arguments, because the directory comes from the host at load time.
         */
        public static SavedVideoFragment createInstance() {
            return new SavedVideoFragment();
        }
    }

    /**
     * Set in onAttach. Loads, tab updates and the loading dialog all go through it, and loadVideos
     * does nothing while it is null.
     */
    private MainActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FbVideoAdapter adapter;
    private OnSavedVideoInteractionListener listener;
    /**
     * Null until the first background load finishes. It is written on the background thread and
     * read on the UI thread by refreshVideos and getVideoPaths.
     */
    private ArrayList<FBVideo> videos;
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The reload flag is shared with SavedInstaStoryFragment and cleared here. Whichever fragment
        // resumes first consumes it, and the other keeps its current list.
        if (GalleryFragment.Companion.isMediaChanged()) {
            loadVideos();
            GalleryFragment.Companion.setMediaChanged(false);
        }
        super.onResume();
    }

    /**
     * Does nothing until onAttach has stored the host. The int from getSelectedDrawerItem picks the
     * directory path and is also passed to the background load, so both use the same value.
     */
    private void loadVideos() {
        if (this.activity != null) {
            // The Ref holders carry the path and drawer index into LoadVideosAction, which reads
            // them on the background thread.
            ObjectRef<String> status_path = new ObjectRef<String>();

            IntRef whatsAppType = new IntRef();
            final IntRef whatsAppType1 = whatsAppType;
            MainActivity ma1;
            ma1 = this.activity;
            whatsAppType1.element = ma1.getSelectedDrawerItem();
            CommonUtils.Companion companion = CommonUtils.companion;
            MainActivity ma2;
            ma2 = this.activity;
            final String status_path1 = companion.getStatusDirectoryPath(ma2, whatsAppType1.element);
            status_path.element = status_path1;
            ConfigActivity cu1;
            cu1 = this.activity;
            if (cu1 != null) {
                // Paired with dismissLoading in the UI-thread runnable, which runs once the
                // background load has bound the list.
                cu1.showLoading("Loading data, please wait...");
            }
            // loads the videos on a new background thread
            ThreadsKt.thread(true, false, null, null, -1, new LoadVideosAction(status_path, whatsAppType1));
        }

    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The listener is optional and may stay null, in which case the adapter receives null;
        // only MainActivity is required.
        if (context instanceof OnSavedVideoInteractionListener) {
            this.listener = (OnSavedVideoInteractionListener) context;
        }

        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString() + " must implement OnSavedFBVideoFragmentInteractionListener");
        } else {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipeToRefresh);
        SwipeRefreshLayout refreshLayout = this.swipeRefreshLayout;
        if (refreshLayout != null) {
            // Pull-to-refresh is turned off, so reloads happen only through loadVideos.
            refreshLayout.setEnabled(false);
        }

        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvStatusList);

        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(this.getContext()));
        }

        // The RecyclerView and its layout manager are set first so the UI-thread runnable can
        // attach the adapter to them when the load finishes.
        this.loadVideos();
        return view;
    }

    public final void saveVideo(FBVideo fbVideo) {
        Intrinsics.checkParameterIsNotNull(fbVideo, "fbVideo");
        // Only a file that exists on disk is added, and it goes straight into the adapter.
        boolean exists = (new File(fbVideo.getVideoPath())).exists();
        if (exists) {
            FbVideoAdapter videoAdapter = this.adapter;
            if (videoAdapter != null) {
                videoAdapter.addVideo(fbVideo);
            }

            RecyclerView list = this.recyclerView;
            if (list != null) {
                list.smoothScrollToPosition(0);
            }

            if (this.activity != null) {
                TabLayout tabs = (TabLayout) this.activity.findCachedViewById(R.id.tabs);
                if (tabs != null) {
                    Tab tab = tabs.getTabAt(1);
                    if (tab != null) {
                        FbVideoAdapter currentAdapter = this.adapter;
                        // With no adapter the count is null and the title reads SAVED(null); with
                        // 3 items it reads SAVED(3).
                        String title = "SAVED(" + (currentAdapter != null ? currentAdapter.getItemCount() : null) + ")";
                        tab.setText(title);
                    }
                }
            }

        } else {
            Toast.makeText(this.getContext(), "Failed to save video, please try again!", Toast.LENGTH_LONG).show();
        }
    }

    public final void deleteVideo(FBVideo fbVideo, final int position) {
        Intrinsics.checkParameterIsNotNull(fbVideo, "fbVideo");
        File file = new File(fbVideo.getVideoPath());
        boolean exists = file.exists();
        // The row is removed from the adapter whether or not the file existed, so a file already
        // gone from disk still leaves the list.
        if (exists) {
            file.delete();
            CommonUtils.Companion companion = CommonUtils.companion;
            String videoPath = fbVideo.getVideoPath();
            MainActivity ma1 = this.activity;

            companion.updateGalleryVisibility(videoPath, ma1);
        }

        FbVideoAdapter videoAdapter = this.adapter;
        if (videoAdapter != null) {
            // position is used as the adapter index of the row to remove.
            videoAdapter.removeItem(position);
        }

        if (this.activity != null) {
            TabLayout tabs = (TabLayout) this.activity.findCachedViewById(R.id.tabs);
            if (tabs != null) {
                Tab tab = tabs.getTabAt(1);
                if (tab != null) {
                    FbVideoAdapter currentAdapter = this.adapter;
                    CharSequence title = "SAVED(" + (currentAdapter != null ? currentAdapter.getItemCount() : null) + ")";
                    tab.setText(title);
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter with the view makes refreshVideos create a new one for the next
        // RecyclerView, rather than update an adapter bound to the destroyed list.
        this.recyclerView = null;
        this.swipeRefreshLayout = null;
        this.adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Needs a completed load, because videos is dereferenced directly and calling this before the
     * first load finishes throws.
     */
    public final ArrayList<String> getVideoPaths() {
        ArrayList info = new ArrayList();
        Iterator iterator = this.videos.iterator();

        while (iterator.hasNext()) {
            FBVideo video = (FBVideo) iterator.next();
            CommonUtils.Companion companion = CommonUtils.companion;
            String fileName = companion.getFileNameFromUrl(video.getVideoPath(), "video", this.activity);
            String extension = "";
            try {
                // substringAfterLast returns the text after the last dot, or the whole name when
                // there is none: clip.mp4 gives mp4, and clip gives clip.
                extension = StringsKt.substringAfterLast(fileName, ".", fileName);
            } catch (Exception e) {
                // the extension stays empty when it cannot be read
            }
            // Each entry joins the kind, the path, the extension and the constant 2 with
            // backticks, for example video`/dir/clip.mp4`mp4`2.
            info.add("video`" + video.getVideoPath() + "`" + extension + "`" + 2);
        }


        return info;

    }

    /**
     * Serves as the thread body. It reads the files and stores them in videos, then switches to
     * the UI thread for binding, scrolling, the title and closing the dialog.
     */
    private final class LoadVideosAction extends Lambda<Unit> implements Function0<Unit> {
        private ObjectRef<String> status_path;
        private IntRef whatsAppType1;

        @Override
        public Unit invoke() {
            loadVideosInBackground();
            return Unit.INSTANCE;
        }

        private final void loadVideosInBackground() {
            SavedVideoFragment svf;
            svf = SavedVideoFragment.this;

            CommonUtils.Companion cu1;
            cu1 = CommonUtils.companion;
            Context ctx1;
            ctx1 = SavedVideoFragment.this.getContext();

            ArrayList videos1;
            // Uses the path and drawer index captured when loadVideos started, even if the
            // selection changed in the meantime.
            videos1 = cu1.loadFbVideos(ctx1, status_path.element, whatsAppType1.element);
            svf.videos = videos1;
            Activity ac1;
            ac1 = SavedVideoFragment.this.activity;
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    // refreshVideos runs first so the adapter exists before the scroll and the
                    // title read it.
                    SavedVideoFragment.this.refreshVideos();
                    RecyclerView it1 = SavedVideoFragment.this.recyclerView;
                    if (it1 != null) {
                        it1.smoothScrollToPosition(0);
                    }

                    if (SavedVideoFragment.this.activity != null) {
                        TabLayout tl1 = (TabLayout) SavedVideoFragment.this.activity.findCachedViewById(R.id.tabs);
                        if (tl1 != null) {
                            Runnable updateTabTitle = new Runnable() {
                                @Override
                                public final void run() {
                                    if (activity != null) {
                                        TabLayout tl1 = (TabLayout) activity.findCachedViewById(R.id.tabs);
                                        if (tl1 != null) {
                                            Tab t2 = tl1.getTabAt(1);
                                            if (t2 != null) {
                                                String title = "SAVED(" + (adapter != null ? adapter.getItemCount() : null) + ")";
                                                t2.setText(title);
                                            }
                                        }
                                    }
                                }
                            };
                            tl1.post(updateTabTitle);
                        }
                    }

                    // Closes the dialog opened by showLoading in loadVideos, after the list and
                    // title have been updated.
                    ConfigActivity cu2 = (ConfigActivity) SavedVideoFragment.this.activity;
                    if (cu2 != null) {
                        cu2.dismissLoading();
                    }
                }
            };
            ac1.runOnUiThread(runnable);
        }

        LoadVideosAction(ObjectRef<String> statusPath, IntRef whatsAppType) {
            // Arity 0 matches Function0, whose invoke takes no arguments.
            super(0);
            this.status_path = statusPath;
            this.whatsAppType1 = whatsAppType;
        }


    }

    /**
     * Does nothing while videos is null. The first call after a view is created attaches a new
     * adapter with the listener, and later calls replace its list with setVideos.
     */
    private final void refreshVideos() {
        if (this.videos != null) {
            if (this.adapter == null) {
                this.adapter = new FbVideoAdapter(this.videos, this.listener);
                RecyclerView list = this.recyclerView;
                if (list != null) {
                    list.setAdapter(this.adapter);
                }
            } else {
                FbVideoAdapter videoAdapter = this.adapter;
                if (videoAdapter != null) {
                    videoAdapter.setVideos(this.videos);
                }
            }

            if (this.activity != null) {
                TabLayout tabs = (TabLayout) this.activity.findCachedViewById(R.id.tabs);
                if (tabs != null) {
                    Runnable updateTabTitle = new Runnable() {
                        @Override
                        public final void run() {
                            if (SavedVideoFragment.this.activity != null) {
                                TabLayout tl1 = (TabLayout) SavedVideoFragment.this.activity.findCachedViewById(R.id.tabs);
                                if (tl1 != null) {
                                    Tab t2 = tl1.getTabAt(1);
                                    if (t2 != null) {
                                        String title = "SAVED(" + (SavedVideoFragment.this.adapter != null ? SavedVideoFragment.this.adapter.getItemCount() : null) + ")";
                                        t2.setText(title);
                                    }
                                }
                            }
                        }
                    };
                    tabs.post(updateTabTitle);
                }
            }
        }

    }
}
