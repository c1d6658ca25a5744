/*
 * Shows Instagram or TikTok posts fetched from a url the user pastes in. onAttach takes the host
 * as both MainActivity and PostInteractionListener and stores its drawer item as postType.
 * onCreateView then builds the list with an empty photo list and an adapter. submitUrl filters the
 * url by postType and passes matches to fetchPost, which fetches on a background thread, flattens
 * albums with expandPosts, and hands the result to the adapter on the UI thread. The first tab is
 * relabelled with the item count. buildMediaList turns the current list into tagged strings and
 * prefers files that are already saved.
 */
package com.ns.dailystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ns.adapter.InstaPostAdapter;
import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.InstaPostPhoto;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.InstaPostFetcher;
import com.ns.whasappstatus.utils.TikTokUrlParser;
import com.whazappstatus.mage.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class InstaPostFragment extends Fragment {
   /**
    * Stays 1, a single-column list, unless onCreate reads another value from the arguments.
    */
   private int columnCount = 1;
   private InstaPostAdapter adapter;
   /**
    * Null until onCreateView runs. fetchPost replaces it whole on a background thread and then
    * reads it on the UI thread.
    */
   private ArrayList<InstaPostPhoto> instaPostPhotos;
   private SwipeRefreshLayout swipeRefresh;
   private RecyclerView recyclerView;
   /**
    * This is the host activity itself. It is handed to the adapter for item callbacks and cleared
    * in onDetach.
    */
   private PostInteractionListener listener;
   private MainActivity mainActivity;
   /**
    * The drawer item id captured in onAttach. It decides which url hosts submitUrl accepts, which
    * fetcher runs, and which error toast shows.
    */
   private int postType;
   private HashMap viewCache;
   private static String columnCountKey;
   public static final PostFragmentFactory FACTORY;

   /**
    * Wraps the current list, which is empty on the first call, in a new adapter and adds a scroll
    * listener. It also queues the tab relabel with post, so the relabel runs on a later pass of
    * the main thread's queue. With an empty list the tab reads "POST(0)"; if the adapter is null
    * by then, it reads "POST(null)".
    */
   private final void setUpRecycler() {
      InstaPostAdapter postAdapter = new InstaPostAdapter(this.instaPostPhotos, this.listener);
      this.adapter = postAdapter;
      RecyclerView list = this.recyclerView;
      if (list != null) {
         list.setAdapter(postAdapter);
      }

      RecyclerView scrollList = this.recyclerView;
      if (scrollList != null) {
         scrollList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               // Hide the add button while scrolling down, show it otherwise
               if (dy > 0) {
                  MainActivity activity = InstaPostFragment.this.mainActivity;
                  if (activity != null) {
                     activity.setAddButtonVisible(false);
                  }
               } else {
                  MainActivity activity = InstaPostFragment.this.mainActivity;
                  if (activity != null) {
                     activity.setAddButtonVisible(true);
                  }
               }

               super.onScrolled(recyclerView, dx, dy);
            }
         });
      }

      MainActivity activity = this.mainActivity;
      if (activity != null) {
         TabLayout tabLayout = (TabLayout)activity.findCachedViewById(R.id.tabs);
         if (tabLayout != null) {
            tabLayout.post(new Runnable() {
               @Override
               public final void run() {
                  MainActivity currentActivity = InstaPostFragment.this.mainActivity;
                  if (currentActivity != null) {
                     TabLayout tabs = (TabLayout)currentActivity.findCachedViewById(R.id.tabs);
                     if (tabs != null) {
                        TabLayout.Tab tab = tabs.getTabAt(0);
                        if (tab != null) {
                           InstaPostAdapter currentAdapter = InstaPostFragment.this.adapter;
                           tab.setText("POST(" + (currentAdapter != null ? Integer.valueOf(currentAdapter.getItemCount()) : null) + ")");
                        }
                     }
                  }

               }
            });
         }
      }

   }

   @Override
   public void onDetach() {
      // Drops the listener and view references so they are not held after detach. mainActivity is
      // not cleared here.
      super.onDetach();
      this.listener = null;
      this.swipeRefresh = null;
      this.recyclerView = null;
      this.adapter = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      ConfigActivity activity = this.mainActivity;
      // Checked on every resume. It only warns with a toast and does not request the permission.
      if (!activity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
         Toast.makeText(this.mainActivity, "Please grant STORAGE permission", Toast.LENGTH_LONG).show();
      }

   }

   public final ArrayList<InstaPostPhoto> getInstaPostPhotos() {
      return this.instaPostPhotos;
   }

   // Each entry is "<type>`<local file path or remote url>``1"; the local file is used when it was already saved
   public final ArrayList<String> buildMediaList() {
      ArrayList<String> mediaList = new ArrayList<>();
      // Items whose type is neither "video" nor "image" are skipped. Videos use videoUrl and
      // images use url, both for the saved file name and for the remote fallback. The local path
      // is the status directory for the current drawer item, then a separator, then the file name.
      // For example, an image already saved under that directory gives "image`<dir>/<name>``1".
      for (InstaPostPhoto instaPostPhoto : this.instaPostPhotos) {
         if (instaPostPhoto.getType().equals("video")) {
            String filename = CommonUtils.companion.getFileNameFromUrl(instaPostPhoto.getVideoUrl(), instaPostPhoto.getType(), this.mainActivity);
            MainActivity activity = this.mainActivity;
            String videoPath = new StringBuilder()
                    .append(CommonUtils.companion.getStatusDirectoryPath(activity, activity.getSelectedDrawerItem()))
                    .append(File.separator)
                    .append(filename)
                    .toString();
            if ((new File(videoPath)).exists()) {
               mediaList.add("video`" + videoPath + "``1");
            } else {
               mediaList.add("video`" + instaPostPhoto.getVideoUrl() + "``1");
            }
         } else if (instaPostPhoto.getType().equals("image")) {
            String filename = CommonUtils.companion.getFileNameFromUrl(instaPostPhoto.getUrl(), instaPostPhoto.getType(), this.mainActivity);
            MainActivity activity = this.mainActivity;
            String imagePath = new StringBuilder()
                    .append(CommonUtils.companion.getStatusDirectoryPath(activity, activity.getSelectedDrawerItem()))
                    .append(File.separator)
                    .append(filename)
                    .toString();
            if ((new File(imagePath)).exists()) {
               mediaList.add("image`" + imagePath + "``1");
            } else {
               mediaList.add("image`" + instaPostPhoto.getUrl() + "``1");
            }
         }
      }

      return mediaList;
   }

   public final void submitUrl(String copiedUrl) {
      // Non-matching urls are ignored without any message. The checks use contains, so the host
      // string may appear anywhere in the copied text. For TikTok, both the http and https forms
      // of the short link are accepted.
      if (this.postType == R.id.nav_insta_post && copiedUrl.contains("https://www.instagram.com")) {
         this.fetchPost(copiedUrl, "Downloading Instagram posts, please wait...");
      } else if (this.postType == R.id.nav_tiktok_video_dowload && (copiedUrl.contains("http://vm.tiktok.com/") ||
              copiedUrl.contains("https://vm.tiktok.com/"))) {
         this.fetchPost(copiedUrl, "Downloading TikTok video, please wait...");
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // getInt returns 0 when the key is missing, and onCreateView then treats 0 as a single
      // column.
      if (this.getArguments() != null) {
         Bundle arguments = this.getArguments();
         this.columnCount = arguments.getInt(columnCountKey);
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The host must implement the listener or this throws. It is then also cast to MainActivity,
      // so it must be both.
      if (context instanceof PostInteractionListener) {
         this.mainActivity = (MainActivity)context;
         this.listener = (PostInteractionListener)context;
         MainActivity activity = this.mainActivity;
         this.postType = activity.getSelectedDrawerItem();
      } else {
         throw new RuntimeException(context.toString() + " must implement OnInstaPostFragmentInteractionListener");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Swipe-to-refresh is disabled, because content only arrives through submitted urls.
      View view = inflater.inflate(R.layout.fragment_status, container, false);
      this.swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.srlSwipeToRefresh);
      SwipeRefreshLayout refreshLayout = this.swipeRefresh;
      if (refreshLayout != null) {
         refreshLayout.setEnabled(false);
      }

      this.recyclerView = (RecyclerView)view.findViewById(R.id.rvStatusList);
      // A count of 0 or 1 gives a vertical list, and 3 gives a three-column grid.
      if (this.columnCount <= 1) {
         RecyclerView list = this.recyclerView;
         if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(this.getContext()));
         }
      } else {
         RecyclerView list = this.recyclerView;
         if (list != null) {
            list.setLayoutManager(new GridLayoutManager(this.getContext(), this.columnCount));
         }
      }

      // A fresh empty list is made on each view creation, so earlier results are not shown again
      // when the view is rebuilt.
      this.instaPostPhotos = new ArrayList<>();
      this.setUpRecycler();
      return view;
   }

   // Adds a missing scheme and unescapes Java escape sequences in the url
   private final String normalizeUrl(String httpUrl) {
      if (httpUrl != null && httpUrl.length() != 0) {
         if (!httpUrl.startsWith("http:") && !httpUrl.startsWith("https:")) {
            if (httpUrl.startsWith("//")) {
               httpUrl = "http:" + httpUrl;
            } else if (httpUrl.startsWith("/")) {
               httpUrl = "http:/" + httpUrl;
            } else {
               httpUrl = "http://" + httpUrl;
            }
         }

         return StringEscapeUtils.unescapeJava(httpUrl);
      } else {
         return "";
      }
   }

   /**
    * Shows the loading message, then runs the fetch on a new non-daemon thread. The Kotlin thread
    * arguments are start true, no class loader or name, and priority -1, which leaves the priority
    * unset.
    */
   private final void fetchPost(final String url, String progressMessage) {
      ConfigActivity activity = this.mainActivity;
      if (activity != null) {
         activity.showLoading(progressMessage);
      }

      ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
         public final void fetchAndShow() {
            InstaPostPhoto fetchedPost = null;
            // The fetcher is chosen by postType and called off the main thread. Any other type
            // leaves the result null, which leads to the error branch.
            if (InstaPostFragment.this.postType == R.id.nav_insta_post) {
               fetchedPost = InstaPostFetcher.INSTANCE.fetchPhoto(url);
            } else if (InstaPostFragment.this.postType == R.id.nav_tiktok_video_dowload) {
               fetchedPost = TikTokUrlParser.INSTANCE.parsePostPhoto(url);
            }

            ConfigActivity loadingActivity = InstaPostFragment.this.mainActivity;
            if (loadingActivity != null) {
               loadingActivity.dismissLoading();
            }

            // A result counts only if it is non-null and has a non-empty url. Otherwise a toast
            // matching postType is shown.
            if (fetchedPost != null && fetchedPost.getUrl() != null && fetchedPost.getUrl().length() != 0) {
               Log.d("", "======instaPhoto: " + fetchedPost);
               if (fetchedPost != null) {
                  // The field is replaced before the UI runnable is queued, so the runnable reads
                  // the new list.
                  InstaPostFragment.this.instaPostPhotos = InstaPostFragment.this.expandPosts(fetchedPost);
                  Activity uiActivity = InstaPostFragment.this.mainActivity;
                  uiActivity.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        InstaPostAdapter postAdapter = InstaPostFragment.this.adapter;
                        if (postAdapter != null) {
                           postAdapter.setPosts(InstaPostFragment.this.instaPostPhotos);
                        }

                        MainActivity currentActivity = InstaPostFragment.this.mainActivity;
                        if (currentActivity != null) {
                           TabLayout tabs = (TabLayout)currentActivity.findCachedViewById(R.id.tabs);
                           if (tabs != null) {
                              TabLayout.Tab tab = tabs.getTabAt(0);
                              if (tab != null) {
                                 InstaPostAdapter currentAdapter = InstaPostFragment.this.adapter;
                                 tab.setText("POST(" + (currentAdapter != null ? Integer.valueOf(currentAdapter.getItemCount()) : null) + ")");
                              }
                           }
                        }

                     }
                  });
               }
            } else {
               Activity uiActivity = InstaPostFragment.this.mainActivity;
               uiActivity.runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     // Only the two supported types get a message. submitUrl never calls fetchPost
                     // for other types.
                     if (InstaPostFragment.this.postType == R.id.nav_insta_post) {
                        Toast.makeText(InstaPostFragment.this.mainActivity, "Invalid Insta post url or link.", Toast.LENGTH_LONG).show();
                     } else if (InstaPostFragment.this.postType == R.id.nav_tiktok_video_dowload) {
                        Toast.makeText(InstaPostFragment.this.mainActivity, "Invalid video url or link.", Toast.LENGTH_LONG).show();
                     }

                  }
               });
            }

         }

         @Override
         public Unit invoke() {
            // Runs the fetch and returns Unit, as the Kotlin block type requires.
            this.fetchAndShow();
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * A post with a non-empty posts list becomes one merged item per child, and the parent itself
    * is not added. For example, an album of 3 gives 3 items. Any other post has its three urls
    * normalized in place and becomes a one-item list. The argument must not be null on that path;
    * fetchPost only calls this with a non-null result.
    */
   private final ArrayList<InstaPostPhoto> expandPosts(InstaPostPhoto instaPostPhoto) {
      ArrayList<InstaPostPhoto> photos = new ArrayList<>();
      if ((instaPostPhoto != null ? instaPostPhoto.getPosts() : null) != null) {
         ArrayList<InstaPostPhoto> posts = instaPostPhoto.getPosts();
         if (posts.size() > 0) {
            int size = instaPostPhoto.getPosts().size();
            for (int i = 0; i < size; ++i) {
               InstaPostPhoto child = instaPostPhoto.getPosts().get(i);
               photos.add(this.mergePostInfo(instaPostPhoto, child));
            }

            return photos;
         }
      }

      instaPostPhoto.setProfilePhoto(this.normalizeUrl(instaPostPhoto.getProfilePhoto()));
      instaPostPhoto.setUrl(this.normalizeUrl(instaPostPhoto.getUrl()));
      instaPostPhoto.setVideoUrl(this.normalizeUrl(instaPostPhoto.getVideoUrl()));
      photos.add(instaPostPhoto);
      return photos;
   }

   /**
    * Author, caption and profile photo come from the parent. Ids, type and both urls come from the
    * child. Posts is set to null, so a merged item is never expanded again.
    */
   private final InstaPostPhoto mergePostInfo(InstaPostPhoto instaPostPhoto, InstaPostPhoto instaPostPhotoChild) {
      InstaPostPhoto modifiedInstaPostPhoto = new InstaPostPhoto();
      modifiedInstaPostPhoto.setAlbumId(instaPostPhotoChild.getAlbumId());
      modifiedInstaPostPhoto.setAuthorName(instaPostPhoto.getAuthorName());
      modifiedInstaPostPhoto.setCaption(instaPostPhoto.getCaption());
      modifiedInstaPostPhoto.setPhotoId(instaPostPhotoChild.getPhotoId());
      modifiedInstaPostPhoto.setPosts(null);
      modifiedInstaPostPhoto.setProfilePhoto(this.normalizeUrl(instaPostPhoto.getProfilePhoto()));
      modifiedInstaPostPhoto.setType(instaPostPhotoChild.getType());
      modifiedInstaPostPhoto.setUrl(this.normalizeUrl(instaPostPhotoChild.getUrl()));
      modifiedInstaPostPhoto.setVideoUrl(this.normalizeUrl(instaPostPhotoChild.getVideoUrl()));
      return modifiedInstaPostPhoto;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   /**
    * Empties the view cache only if one was created.
    */
   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   static {
      columnCountKey = "column-count";
      FACTORY = new PostFragmentFactory();
   }

   /**
    * Passes the column count through the arguments bundle, which the framework keeps when it
    * recreates the fragment.
    */
   public static final class PostFragmentFactory {
      private PostFragmentFactory() {
      }

      /**
       * The column count is stored under the same key that onCreate() reads back.
       */
      public final InstaPostFragment newInstance(int columnCount) {
         InstaPostFragment fragment = new InstaPostFragment();
         Bundle args = new Bundle();
         args.putInt(InstaPostFragment.columnCountKey, columnCount);
         fragment.setArguments(args);
         return fragment;
      }
   }

   /**
    * Handed to InstaPostAdapter together with the list. The host must implement it, as onAttach
    * enforces.
    */
   public interface PostInteractionListener {
      void onPostReposted(InstaPostPhoto post, int position);

      void onPostShared(InstaPostPhoto post, int position);

      void onPostClicked(InstaPostPhoto post, int position);

      void onAuthorClicked(InstaPostPhoto post, int position);

      void onPostDownloaded(InstaPostPhoto post, int position);
   }
}
