/*
 * Shows the saved stories returned by UsersDao in a list or grid, and keeps the second tab's title
 * and an empty-state text in step with the count. The host activity must implement
 * InstaStoryFragment.OnInstaStoryInteractionListener, which is handed to StoryAdapter.
 * onCreateView sets the layout manager and calls loadStories. onResume calls loadStories again
 * only when GalleryFragment's media-changed flag is set, then clears that flag. loadStories needs
 * the write-storage permission, creates the status directories, reads the users and passes them to
 * updateAdapter, which creates or refreshes the adapter and posts the tab and empty-view update.
 */
package com.ns.dailystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ns.adapter.StoryAdapter;
import com.ns.db.UsersDao;
import com.ns.whasappstatus.uimodel.UsersVo;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedInstaStoryFragment extends Fragment {
    /**
     * Stays 1, which gives a single-column list, unless the arguments carry a value.
     */
    private int columnCount = 1;
    private InstaStoryFragment.OnInstaStoryInteractionListener listener;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private StoryAdapter adapter;
    private ArrayList<UsersVo> stories;
    private UsersDao storyRepository;
    public static final Companion Companion = new Companion(null);
    /**
     * Bundle key shared by Companion.createInstance, which writes the column count, and onCreate,
     * which reads it back.
     */
    private static String columnCountKey = "column-count";
    private HashMap viewCache;

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The listener is required, so a host that lacks it makes attach throw at once.
        if (!(context instanceof InstaStoryFragment.OnInstaStoryInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnInstaStoryInteractionListener");
        } else {
            this.listener = (InstaStoryFragment.OnInstaStoryInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            Bundle args = this.getArguments();
            if (args == null) {
                Intrinsics.throwNpe();
            }

            // getInt returns 0 when the key is absent, and 0 falls into the columns <= 1 branch of
            // onCreateView, so a missing value still yields a linear list.
            this.columnCount = args.getInt(columnCountKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Created on the first view and kept afterwards, since neither onDestroyView nor onDestroy
        // resets it.
        if (this.storyRepository == null) {
            this.storyRepository = new UsersDao();
        }

        View view = inflater.inflate(R.layout.fragment_insta_story, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvInstaStoryList);
        this.emptyView = (TextView) view.findViewById(R.id.tvSignInToInsta);
        int columns = this.columnCount;
        RecyclerView list;
        // Example: columnCount 3 gives a three-span GridLayoutManager, while 0, 1 or any negative
        // value gives a LinearLayoutManager.
        if (columns <= 1) {
            list = this.recyclerView;
            if (list != null) {
                list.setLayoutManager(new LinearLayoutManager(this.getContext()));
            }
        } else {
            list = this.recyclerView;
            if (list != null) {
                list.setLayoutManager(new GridLayoutManager(this.getContext(), this.columnCount));
            }
        }

        // Starts from an empty list, so stories is not null when loadStories returns early for
        // lack of permission; in that case no adapter is set.
        this.stories = new ArrayList();
        this.loadStories();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view so the next onCreateView builds a new one for the
        // new RecyclerView, instead of calling setUsers on an adapter bound to the destroyed list.
        this.recyclerView = null;
        this.adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. The flag is cleared after the reload, so a later resume
        // keeps the current list until the flag is set again.
        boolean reload = GalleryFragment.Companion.isMediaChanged();
        if (reload) {
            this.loadStories();
            GalleryFragment.Companion.setMediaChanged(false);
        }

        super.onResume();
    }

    public final void loadStories() {
        // Without the permission nothing changes: no directories are created, no query runs, and
        // the tab title and empty view keep their previous state.
        boolean granted = this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (granted) {
            String storagePath = PreferenceHelper.companion.getString("current_storage_path", "");
            CommonUtils.Companion companion = CommonUtils.companion;
            FragmentActivity hostActivity = this.getActivity();
            if (hostActivity == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(hostActivity, "activity!!");
            companion.createStatusDirectories(hostActivity, storagePath);
            if (this.storyRepository != null) {
                UsersDao repository = this.storyRepository;
                if (repository == null) {
                    Intrinsics.throwNpe();
                }

                // Every filter argument is null, and the result replaces stories as a whole rather
                // than being merged into it.
                this.stories = repository.getUsers(null, null, null, null, null, null);
                this.updateAdapter();
            }
        }

    }

    /**
     * Throws when the fragment is not attached.
     */
    public final boolean hasPermission(String permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        FragmentActivity hostActivity = this.getActivity();
        if (hostActivity == null) {
            Intrinsics.throwNpe();
        }

        // checkSelfPermission yields PERMISSION_GRANTED or PERMISSION_DENIED, so any result other
        // than granted returns false.
        int result = ContextCompat.checkSelfPermission(hostActivity, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public static final String getColumnCountKey() {
        return columnCountKey;
    }

    private final void updateAdapter() {
        // The first load after a view is created builds the adapter from the constant 2, the
        // current list and the listener, and attaches it if the RecyclerView exists. Later loads
        // only swap the list in through setUsers.
        if (this.adapter == null) {
            ArrayList<UsersVo> users = this.stories;
            if (users == null) {
                Intrinsics.throwNpe();
            }
            StoryAdapter storyAdapter = this.adapter = new StoryAdapter(2, users, this.listener);
            RecyclerView list = this.recyclerView;
            if (list != null) {
                list.setAdapter(storyAdapter);
            }
        } else {
            StoryAdapter storyAdapter = this.adapter;
            if (storyAdapter == null) {
                Intrinsics.throwNpe();
            }
            ArrayList<UsersVo> stories = this.stories;
            if (stories == null) {
                Intrinsics.throwNpe();
            }
            storyAdapter.setUsers(stories);
        }

        Activity hostActivity = this.getActivity();
        if (hostActivity != null) {
            TabLayout tabs = (TabLayout) hostActivity.findViewById(R.id.tabs);
            if (tabs != null) {
                // Posted to the TabLayout so it runs on the UI thread after pending work. It reads
                // the adapter again when it runs, so if the view was destroyed in between, the
                // count is null and the title becomes SAVED(null).
                Runnable action = new Runnable() {
                    @Override
                    public final void run() {
                        Integer count = SavedInstaStoryFragment.this.adapter != null ? SavedInstaStoryFragment.this.adapter.getItemCount() : null;
                        Activity host = SavedInstaStoryFragment.this.getActivity();
                        if (host != null) {
                            TabLayout tabLayout = (TabLayout) host.findViewById(R.id.tabs);
                            if (tabLayout != null) {
                                TabLayout.Tab tab = tabLayout.getTabAt(1);
                                if (tab != null) {
                                    tab.setText("SAVED(" + count + ")");
                                }
                            }
                        }

                        // Example: a count of 0 shows the empty view with its hint text. A count
                        // of 4, or a null count, hides it, and the title reads SAVED(4) or
                        // SAVED(null).
                        if (count == null || count.intValue() != 0) {
                            TextView empty = SavedInstaStoryFragment.this.emptyView;
                            if (empty != null) {
                                empty.setVisibility(View.GONE);
                            }
                        } else {
                            TextView empty = SavedInstaStoryFragment.this.emptyView;
                            if (empty != null) {
                                empty.setVisibility(View.VISIBLE);
                            }
                            TextView emptyText = SavedInstaStoryFragment.this.emptyView;
                            if (emptyText != null) {
                                emptyText.setText("Saved stories will appear here");
                            }
                        }

                    }
                };
                tabs.post(action);
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the column count under columnCountKey so onCreate can read it whenever the
         * fragment is created or recreated.
         */
        public static SavedInstaStoryFragment createInstance(int columnCount) {
            SavedInstaStoryFragment fragment = new SavedInstaStoryFragment();
            Bundle args = new Bundle();
            args.putInt(SavedInstaStoryFragment.getColumnCountKey(), columnCount);
            fragment.setArguments(args);
            return fragment;
        }

    }
}
