/*
 * Shows one user's stories in a list and lets the user share, save, delete or open each one.
 * onCreate reads fromWhere from the intent: 1 fetches live stories from the server with the
 * session cookie, and 2 reads saved rows from StoryDao. Both paths fill storyVos and hand it to
 * updateStoryList, which builds or refreshes the PostAdapter. The adapter calls back into the
 * PostActionListener methods, and saving reuses onShareClicked with position -1 to download the
 * file without sharing it. Local files are found under the status directory picked by
 * selectedDrawerItem, named by getFileNameFromUrl, so share, delete and the gallery list all
 * locate a story's file the same way.
 */
package com.ns.whasappstatus.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ns.adapter.PostAdapter;
import com.ns.analytics.events.EventLogger;
import com.ns.api.InstagramClient;
import com.ns.api.StatusApi;
import com.ns.db.StoryDao;
import com.ns.db.UserInfoDao;
import com.ns.db.UsersDao;
import com.ns.dailystatus.ui.GalleryFragment;
import com.ns.whasappstatus.uimodel.ReelsMediaResponse;
import com.ns.whasappstatus.uimodel.StoryVo;
import com.ns.whasappstatus.uimodel.UsersVo;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.ResultCallback;
import com.whazappstatus.mage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class InstaStoriesActivity extends ConfigActivity implements PostAdapter.PostActionListener {
    private UsersDao userDao;
    private UsersVo usersVo;
    private StoryDao storyDao;
    /**
     * Stories currently shown. Loading from the database replaces this list, while a server fetch
     * clears and refills the same list object in place.
     */
    private ArrayList<StoryVo> storyVos;
    private PostAdapter storyAdapter;
    /**
     * Maps a view id to the View that findViewById returned; created lazily by findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Taken from the "currentlySelectedDrawerItem" extra, -1 if absent; it selects the status
     * directory used in every local file path.
     */
    private int selectedDrawerItem;
    /**
     * Holds the login session; only its cookie is read, to authorise the reels request.
     */
    private UserInfoDao sessionStore;
    /**
     * Source of the stories: 1 means fetched live and 2 means read from the database. It is also
     * passed to PostAdapter and appended to each gallery entry.
     */
    private int fromWhere = -1;

    @Override
    public void onShareClicked(StoryVo storyVo, int position, int mediaIndex) {
        String fileNameFromUrl;
        String mediaUrl;
        String mediaKind;
        EventLogger.instance.logInstaStoryShare(this);
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please grand STORAGE permission", Toast.LENGTH_LONG).show();
            return;
        }
        if (storyVo.getMediaType() == 1) {
            mediaKind = "image";
            fileNameFromUrl = CommonUtils.companion.getFileNameFromUrl(storyVo.getImageUrl(), "image", this);
            mediaUrl = storyVo.getImageUrl();
        } else {
            mediaUrl = "";
            if (storyVo.getMediaType() == 2) {
                mediaKind = "video";
                fileNameFromUrl = CommonUtils.companion.getFileNameFromUrl(storyVo.getVideoUrl(), "video", this);
                mediaUrl = storyVo.getVideoUrl();
            } else {
                // Any other media type leaves the file name empty, which leads to the "Invalid"
                // toast below.
                fileNameFromUrl = "";
                mediaKind = fileNameFromUrl;
            }
        }
        if (fileNameFromUrl.length() != 0) {
            // Same path formula as buildMediaList and onDeleteClicked: status directory for the
            // drawer item, a separator, then the file name.
            String filePath = CommonUtils.companion.getStatusDirectoryPath(this, this.selectedDrawerItem) + File.separator + fileNameFromUrl;
            if (new File(filePath).exists()) {
                // Already downloaded: share right away unless called only to save
                if (position != -1) {
                    if (storyVo.getMediaType() == 1) {
                        CommonUtils.companion.shareImage(filePath, this);
                    } else if (storyVo.getMediaType() == 2) {
                        CommonUtils.companion.shareVideo(filePath, this);
                    }
                }
            } else {
                // Request code 3 tags this download, and the callback acts only when that code
                // comes back.
                CommonUtils.companion.downloadFile("", mediaUrl, mediaKind, this, this.selectedDrawerItem, 3, new ResultCallback
                        () {
                    @Override
                    public void onResult(String destinationFilePath, String fileMimeType, int requestCode) {
                        // position is captured from the outer call, so a download started by a
                        // save (-1) finishes without opening the share sheet.
                        if (requestCode == 3 && position != -1) {
                            if (storyVo.getMediaType() == 1) {
                                CommonUtils.companion.shareImage(destinationFilePath, InstaStoriesActivity.this);
                            } else if (storyVo.getMediaType() == 2) {
                                CommonUtils.companion.shareVideo(destinationFilePath, InstaStoriesActivity.this);
                            }
                        }
                    }
                });
            }
        } else {
            Toast.makeText(this, "Invalid Insta Story!", Toast.LENGTH_LONG).show();
        }
    }

    // Builds entries of the form "<image|video>`<local path or url>``<fromWhere>"
    private final ArrayList<String> buildMediaList() {
        // One entry per story with a usable file name, in storyVos order, so the gallery can page
        // through them.
        ArrayList<String> mediaList = new ArrayList<>();
        ArrayList<StoryVo> stories = this.storyVos;
        Iterator<StoryVo> it = stories.iterator();
        while (it.hasNext()) {
            StoryVo next = it.next();
            String fileName = "";
            String mediaUrl;
            if (next.getMediaType() == 1) {
                fileName = CommonUtils.companion.getFileNameFromUrl(next.getImageUrl(), "image", this);
                mediaUrl = next.getImageUrl();
            } else if (next.getMediaType() == 2) {
                fileName = CommonUtils.companion.getFileNameFromUrl(next.getVideoUrl(), "video",
                        this);
                mediaUrl = next.getVideoUrl();
            } else {
                mediaUrl = fileName;
            }
            // A story with no file name gets a toast and no entry, so the list can be shorter than
            // storyVos.
            if (fileName.length() == 0) {
                Toast.makeText(this, "Invalid Insta Story!", Toast.LENGTH_LONG).show();
            } else {
                String filePath = CommonUtils.companion.getStatusDirectoryPath(this, this.selectedDrawerItem) + File.separator + fileName;
                // A downloaded file is preferred over the remote URL. For example, a video not yet
                // saved while fromWhere is 1 yields "video`<url>``1".
                if (new File(filePath).exists()) {
                    if (next.getMediaType() == 1) {
                        mediaList.add("image`" + filePath + "``" + this.fromWhere);
                    } else {
                        mediaList.add("video`" + filePath + "``" + this.fromWhere);
                    }
                } else if (next.getMediaType() == 1) {
                    mediaList.add("image`" + mediaUrl + "``" + this.fromWhere);
                } else {
                    mediaList.add("video`" + mediaUrl + "``" + this.fromWhere);
                }
            }
        }
        return mediaList;
    }

    /**
     * The first call with a list creates the adapter and attaches it to rvStoryList. Later calls
     * hand the current list to setStories. Nothing happens while storyVos is null.
     */
    private final void updateStoryList() {
        if (this.storyVos != null) {
            // Logs the whole list as JSON on every refresh.
            Log.d("TAG", "========storyVos======" + new Gson().toJson(this.storyVos));
            if (this.storyAdapter == null) {
                this.storyAdapter = new PostAdapter(this.fromWhere, this.storyVos, this);
                RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.rvStoryList);
                if (recyclerView != null) {
                    recyclerView.setAdapter(this.storyAdapter);
                    return;
                }
                return;
            }
            PostAdapter postAdapter = this.storyAdapter;
            if (postAdapter != null) {
                ArrayList<StoryVo> arrayList = this.storyVos;
                postAdapter.setStories(arrayList);
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Looks the id up in the cache first and falls back to findViewById, storing the result. A
     * stored null reads as a miss, so a missing view is looked up again on each call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), foundView);
        return foundView;
    }

    /**
     * Shows a loading dialog and queues an asynchronous Retrofit request for the reels of pk,
     * authorised with the stored cookie. Both the response and the failure callback dismiss the
     * dialog first.
     */
    public final void loadInstaStories(String pk) {
        showLoading("Fetching insta stories, please wait...");
        UserInfoDao userInfoDao = this.sessionStore;
        String cookie = userInfoDao.getCookie();
        InstagramClient.Provider.getRetrofit().create(StatusApi.class).fetchUserReels(cookie, pk).enqueue(new Callback<ReelsMediaResponse>() {
            @Override
            public void onResponse(Call<ReelsMediaResponse> call, Response<ReelsMediaResponse> response) {
                String statusValue;
                InstaStoriesActivity.this.dismissLoading();
                // A null or non-2xx response is treated as an expired session.
                if (response == null || !response.isSuccessful()) {
                    Toast.makeText(InstaStoriesActivity.this, "Please log out and login again.", Toast.LENGTH_LONG).show();
                    return;
                }
                ReelsMediaResponse reelsResponse = response.body();
                if (reelsResponse != null && (statusValue = reelsResponse.getStatusValue()) != null) {
                    // The status is upper-cased before the comparison, so "ok" and "OK" both pass.
                    String upperCase = statusValue.toUpperCase();
                    if (upperCase.equals("OK")) {
                        List<ReelsMediaResponse.Item> items = reelsResponse.getItems();
                        if (items != null) {
                            // Clears the existing list rather than replacing it, so an adapter
                            // already holding this list sees the new contents.
                            if (InstaStoriesActivity.this.storyVos != null) {
                                ArrayList<StoryVo> arrayList = InstaStoriesActivity.this.storyVos;
                                if (arrayList.size() > 0) {
                                    ArrayList<StoryVo> storiesToClear = InstaStoriesActivity.this.storyVos;
                                    storiesToClear.clear();
                                }
                            }
                            if (InstaStoriesActivity.this.storyVos == null) {
                                InstaStoriesActivity.this.storyVos = new ArrayList<>();
                            }
                            for (ReelsMediaResponse.Item next : items) {
                                int mediaType = next.getMediaType();
                                // Only images (1) and videos (2) become StoryVo entries; other
                                // item types are skipped.
                                if (mediaType == 1 || mediaType == 2) {
                                    StoryVo storyVo = new StoryVo();
                                    UsersVo currentUser = InstaStoriesActivity.this.usersVo;
                                    // The id and profile picture come from the user passed in the
                                    // intent, and the user name comes from the item's own user.
                                    storyVo.setId(currentUser.getId());
                                    ReelsMediaResponse.Item.User user = next.getUser();
                                    storyVo.setUserName(user.getUsername());
                                    UsersVo profileUser = InstaStoriesActivity.this.usersVo;
                                    storyVo.setProfilePicUrl(profileUser.getProfilePicUrl());
                                    storyVo.setMediaType(mediaType);
                                    ReelsMediaResponse.Item.ImageVersions2 imageVersions2 = next.getImageVersions2();
                                    if (imageVersions2 != null && imageVersions2.getCandidates() != null && !next.getImageVersions2().getCandidates().isEmpty()) {
                                        // Takes the first image candidate; unescapeJava turns Java
                                        // escape sequences in the URL back into the characters
                                        // they stand for.
                                        String unescapedImageUrl = StringEscapeUtils.unescapeJava(next.getImageVersions2().getCandidates().get(0).getUrl());
                                        storyVo.setImageUrl(unescapedImageUrl);
                                    }
                                    if (next.getVideoVersions() != null && !next.getVideoVersions().isEmpty()) {
                                        // Takes the first video version in the same way; image
                                        // items usually carry no video versions, so videoUrl stays
                                        // unset for them.
                                        String unescapedVideoUrl = StringEscapeUtils.unescapeJava(next.getVideoVersions().get(0)
                                                .getUrl());
                                        storyVo.setVideoUrl(unescapedVideoUrl);
                                    }
                                    ArrayList<StoryVo> stories = InstaStoriesActivity.this.storyVos;
                                    if (stories != null) {
                                        stories.add(storyVo);
                                    }
                                }
                            }
                            ArrayList<StoryVo> loadedStories = InstaStoriesActivity.this.storyVos;
                            // If no item was an image or video, the list is left as it is and no
                            // toast is shown.
                            if (loadedStories.size() > 0) {
                                // The adapter refresh is posted to the UI thread, since it changes
                                // the RecyclerView.
                                InstaStoriesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        InstaStoriesActivity.this.updateStoryList();
                                    }
                                });
                                return;
                            } else {
                                return;
                            }
                        } else {
                            // A successful status with no items list at all is reported as having
                            // no stories.
                            Toast.makeText(InstaStoriesActivity.this, "No stories to show.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(InstaStoriesActivity.this, "Please log out and login again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when the body or its status is null.
                Toast.makeText(InstaStoriesActivity.this, "Please log out and login again.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ReelsMediaResponse> call, Throwable throwable) {
                // A network failure closes the loading dialog and says why.
                InstaStoriesActivity.this.dismissLoading();
                // Falls back to the general error string when the throwable has no message.
                Toast.makeText(InstaStoriesActivity.this, throwable.getMessage() != null ? throwable.getMessage() : getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate so that the inflated layout uses it.
        setTheme(CommonUtils.companion.getAppTheme(this));
        super.onCreate(bundle);
        // The DAOs are created only if still null, so existing instances are kept.
        if (this.sessionStore == null) {
            this.sessionStore = new UserInfoDao();
        }
        if (this.userDao == null) {
            this.userDao = new UsersDao();
        }
        if (this.storyDao == null) {
            this.storyDao = new StoryDao();
        }
        setContentView(R.layout.activity_insta_stories);
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        setTitle("Insta Stories");
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Starts with an empty list, so callbacks never see null even when fromWhere is neither 1
        // nor 2; in that case no adapter is attached.
        this.storyVos = new ArrayList<>();
        this.fromWhere = getIntent().getIntExtra("fromWhere", -1);
        this.selectedDrawerItem = getIntent().getIntExtra("currentlySelectedDrawerItem", -1);
        // Both branches below dereference this user, so the activity expects the "usersVo" extra
        // whenever fromWhere is 1 or 2.
        this.usersVo = (UsersVo) getIntent().getParcelableExtra("usersVo");
        int source = this.fromWhere;
        if (source == 1) {
            // Live stories fetched from the server
            UsersVo user = this.usersVo;
            loadInstaStories(user.getPk());
        } else if (source == 2) {
            // Stories already saved in the local database
            StoryDao dao = this.storyDao;
            String[] columns = {"id"};
            String[] values = new String[1];
            UsersVo user = this.usersVo;
            values[0] = user.getId();
            // Selects stories whose id column equals this user's id; the other query arguments are
            // left null.
            this.storyVos = dao.getStories(null, columns, values, null, null, null);
            updateStoryList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button, and the item is still passed on to
        // the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDeleteClicked(StoryVo storyVo, int position) {
        EventLogger.instance.logInstaStoryDelete(this);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage("Are you sure you want to delete ?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Saved stories are keyed by image URL, which matches the hasImageUrl check in
                // onDownloadClicked.
                InstaStoriesActivity.this.storyDao.deleteByImageUrl(storyVo.getImageUrl());
                UsersVo currentUser = InstaStoriesActivity.this.usersVo;
                // Remove the user once none of their stories remain
                if (!InstaStoriesActivity.this.storyDao.hasId(currentUser.getId())) {
                    UsersVo user = InstaStoriesActivity.this.usersVo;
                    InstaStoriesActivity.this.userDao.deleteByPk(user.getPk());
                }
                String fileName;
                if (storyVo.getMediaType() == 1) {
                    fileName = CommonUtils.companion.getFileNameFromUrl(storyVo.getImageUrl(), "image", InstaStoriesActivity.this);
                } else if (storyVo.getMediaType() == 2) {
                    fileName = CommonUtils.companion.getFileNameFromUrl(storyVo.getVideoUrl(), "video", InstaStoriesActivity.this);
                } else {
                    fileName = "";
                }
                // With no file name, the database rows are already gone but the list row and any
                // file are left; only the toast follows.
                if (fileName.length() == 0) {
                    Toast.makeText(InstaStoriesActivity.this, "Invalid Insta story!", Toast.LENGTH_LONG).show();
                } else {
                    String filePath = CommonUtils.companion.getStatusDirectoryPath(InstaStoriesActivity.this, InstaStoriesActivity.this.selectedDrawerItem) + File.separator + fileName;
                    if (new File(filePath).exists()) {
                        new File(filePath).delete();
                        // Called after the delete with the same path, so the gallery's view of
                        // that file can be updated.
                        CommonUtils.companion.updateGalleryVisibility(filePath, InstaStoriesActivity.this);
                    }
                    PostAdapter adapter = InstaStoriesActivity.this.storyAdapter;
                    if (adapter != null) {
                        adapter.removeItem(position);
                    }
                    // Marks media as changed so the gallery fragment knows its contents are out of
                    // date.
                    GalleryFragment.Companion.setMediaChanged(true);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", NoOpClickListener.INSTANCE);
        dialog.show();
    }

    @Override
    public void onDownloadClicked(StoryVo storyVo, int position) {
        EventLogger.instance.logInstaStorySave(this);
        StoryDao savedStories = this.storyDao;
        if (!savedStories.hasImageUrl(storyVo.getImageUrl())) {
            UsersDao usersDao = this.userDao;
            UsersVo currentUser = this.usersVo;
            if (!usersDao.hasId(currentUser.getId())) {
                UsersDao insertDao = this.userDao;
                if (insertDao != null) {
                    UsersVo user = this.usersVo;
                    insertDao.insert(user);
                }
            } else {
                UsersDao updateDao = this.userDao;
                if (updateDao != null) {
                    UsersVo user = this.usersVo;
                    String[] columns = {"id"};
                    String[] values = new String[1];
                    String id = user.getId();
                    values[0] = id;
                    updateDao.update(user, columns, values);
                }
            }
            StoryDao insertStoryDao = this.storyDao;
            if (insertStoryDao != null) {
                insertStoryDao.insert(storyVo);
            }
            GalleryFragment.Companion.setMediaChanged(true);
            // Position -1 tells onShareClicked to download or locate the file only; the mediaIndex
            // argument is not read there.
            onShareClicked(storyVo, -1, -1);
            // The success toast appears straight away, while the download started above may still
            // be running.
            Toast.makeText(this, "Insta story saved successfully!", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Insta story already exist!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPostClicked(StoryVo storyVo, int position) {
        // Opens the gallery at the tapped adapter position over the entries built from the whole
        // story list.
        CommonUtils.companion.openGallery(this, position, this.selectedDrawerItem, buildMediaList(), null);
    }

    @Override
    public void onUserClicked(StoryVo storyVo, int position) {
        // Opens the story owner's profile by user name, the only field read from the story.
        CommonUtils.companion.openInstagramStory(this, storyVo.getUserName());
    }
}
