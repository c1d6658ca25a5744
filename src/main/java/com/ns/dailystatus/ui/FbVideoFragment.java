/*
 * Fragment that browses the mobile Facebook site in a WebView and injects JavaScript that turns
 * inline video elements into click hooks. Clicks come back through a JavaScript bridge, which
 * sends the video source and id to the UI thread. There an options dialog offers two paths:
 * opening the video in the gallery, or downloading it, with a successful download sent to the
 * host's OnVideoReadyListener. The host activity, listener, WebView and current url are fields set
 * during attach and view creation, so the dialog and download paths check the activity first.
 * Local files are named after the video id and must resolve inside the status directory.
 */
package com.ns.dailystatus.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ns.analytics.events.EventLogger;
import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.uimodel.FBVideo;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.ResultCallback;
import com.whazappstatus.mage.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class FbVideoFragment extends Fragment {
    private WebView webView;
    /**
     * Page loaded by loadHomePage; loadCopiedUrl replaces it and resetUrl restores this default.
     */
    private String url = "https://m.facebook.com/";

    /**
     * Set only when the host is a MainActivity; the dialog, download and progress code return or
     * skip while it is null.
     */
    private MainActivity activity;
    /**
     * Receives downloaded videos; onAttach requires the host to implement it.
     */
    private OnVideoReadyListener listener;
    private HashMap cachedViews;

    public interface OnVideoReadyListener {
        void onVideoReady(FBVideo fbVideo);
    }

    public static final FbVideoFragment.Factory FACTORY = new FbVideoFragment.Factory();

    public void onDestroy() {
        super.onDestroy();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }

        // A host without the listener fails here at attach time rather than later, when a download
        // finishes.
        if (context instanceof OnVideoReadyListener) {
            this.listener = (OnVideoReadyListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFBVideoFragmentInteractionListener");
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        ConfigActivity configActivity = this.activity;

        // Only warns; downloadVideo repeats the check and refuses to download without the
        // permission.
        if (!configActivity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(this.getActivity(), "Please grant STORAGE permission", Toast.LENGTH_LONG).show();
        }

    }

    @NonNull
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fb_video, container, false);
        this.webView = (WebView) rootView.findViewById(R.id.wvWebView);
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be on for the injected scripts and the FBDownloader bridge to run.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes FbDownloaderBridge to page scripts as window.FBDownloader, the name the injected
        // onClick handlers call.
        this.webView.addJavascriptInterface(new FbDownloaderBridge(), "FBDownloader");
        this.webView.setWebViewClient(new FbVideoFragment.FbWebViewClient());
        this.webView.setWebChromeClient(new FbVideoFragment.ProgressChromeClient());
        // CookieSyncManager must be created before getInstance is called on it; cookies are
        // accepted so the site's session is kept across loads.
        CookieSyncManager.createInstance(this.getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        cookieSyncManager.startSync();
        Activity hostActivity = this.getActivity();
        if (hostActivity != null) {
            TabLayout tabLayout = (TabLayout) hostActivity.findViewById(R.id.tabs);
            if (tabLayout != null) {
                // label the first tab once the layout has been laid out
                tabLayout.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The activity is read again because the runnable runs later, when the
                        // fragment may already be detached.
                        Activity currentActivity = FbVideoFragment.this.getActivity();
                        if (currentActivity != null) {
                            TabLayout tabs = (TabLayout) currentActivity.findViewById(R.id.tabs);
                            if (tabs != null) {
                                TabLayout.Tab firstTab = tabs.getTabAt(0);
                                if (firstTab != null) {
                                    firstTab.setText("VIDEO");
                                }
                            }
                        }
                    }
                });
            }
        }

        // Must follow the webView assignment above, since loadHomePage loads nothing while the
        // view is null.
        this.loadHomePage();

        return rootView;
    }

    /**
     * Loads the current url when the WebView exists, so a call before onCreateView loads nothing.
     */
    private final void loadHomePage() {
        String link = url;
        if (link != null) {
            WebView view = this.webView;
            if (view != null) {
                view.loadUrl(link);
            }

            Activity hostActivity = this.getActivity();
            if (hostActivity != null) {
                TabLayout tabLayout = (TabLayout) hostActivity.findViewById(R.id.tabs);
                if (tabLayout != null) {
                    tabLayout.post(NoOpRunnable.INSTANCE);
                }
            }
        }

    }

    /**
     * Empties the view map once the fragment's view is gone.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public void clearCache() {
        HashMap views = this.cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    /**
     * Returns true when the WebView stepped back one page, so the caller should not handle the
     * press; returns false when there is no view or no history.
     */
    public final boolean onBackPressed() {
        if (this.webView != null) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }

        return false;
    }

    /**
     * The copied url stays in url, so later loadHomePage calls reload it until resetUrl runs.
     */
    public final void loadCopiedUrl(@NotNull String copiedUrl) {
        this.url = copiedUrl;
        this.loadHomePage();
    }

    /**
     * Loads the default directly instead of through loadHomePage; like it, this does nothing while
     * the WebView is null.
     */
    public final void resetUrl() {
        this.url = "https://m.facebook.com/";
        String link = this.url;
        if (link != null) {
            WebView view = this.webView;
            if (view != null) {
                view.loadUrl(link);
            }
        }

    }

    /**
     * Offers watch or download for one video; both paths dismiss the dialog when done.
     */
    public final void showOptionsDialog(@NotNull final String videoUrl, @NotNull final String videoId) {
        if (this.activity == null) {
            return;
        }

        final View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.fb_dialog_option, (ViewGroup) null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(dialogView);
        // Not cancelable, so touches outside do nothing and the back key goes to
        // DialogBackKeyListener, which dismisses the dialog.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.setOnKeyListener(new DialogBackKeyListener());
        }

        final LinearLayout llWatch = (LinearLayout) dialogView.findViewById(R.id.llWatchContainer);
        final LinearLayout llDownload = (LinearLayout) dialogView.findViewById(R.id.llDownloadContainer);
        llWatch.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                EventLogger.instance.logFacebookVideoWatch(FbVideoFragment.this.activity);
                // The video id names the local file, e.g. id 12345 gives 12345.mp4 in the status
                // directory.
                String fileName = videoId + ".mp4";
                String directoryPath = CommonUtils.companion.getStatusDirectoryPath(FbVideoFragment.this.activity, FbVideoFragment.this.activity.getSelectedDrawerItem());
                String filePath = directoryPath + File.separator + fileName;
                // Rejects ids that would resolve outside the status directory, such as one
                // containing ../ segments.
                if (!isInsideDirectory(directoryPath, new File(filePath))) {
                    Toast.makeText(FbVideoFragment.this.activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show();
                    if (alertDialog != null) alertDialog.dismiss();
                    return;
                }
                if (new File(filePath).exists()) {
                    // already downloaded: open the local copy
                    ArrayList localItems = new ArrayList();
                    // Gallery entries are one string of backtick-separated fields: the type video,
                    // the file path or url, the id, then 1.
                    localItems.add("video`" + filePath + "`" + videoId + "`1");
                    CommonUtils.companion.openGallery(FbVideoFragment.this.activity, 0, FbVideoFragment.this.activity.getSelectedDrawerItem(), localItems, null);
                } else {
                    // not downloaded yet: stream from the remote url
                    final ArrayList remoteItems = new ArrayList();
                    StringBuilder itemBuilder = (new StringBuilder()).append("video`");
                    itemBuilder.append(videoUrl).append("`");
                    itemBuilder.append(videoId).append("`1");
                    String item = itemBuilder.toString();
                    remoteItems.add(item);
                    ConfigActivity hostActivity = FbVideoFragment.this.activity;
                    hostActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            CommonUtils.companion.openGallery(FbVideoFragment.this.activity, 0, FbVideoFragment.this.activity.getSelectedDrawerItem(), remoteItems, null);
                        }
                    });
                }
                if (alertDialog != null) alertDialog.dismiss();
            }
        });
        llDownload.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // downloadVideo runs its own checks; the dialog closes whether or not a download
                // starts.
                downloadVideo(videoUrl, videoId);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        if (alertDialog != null) alertDialog.show();
    }

    /**
     * Checks run in order: a non-empty id, the storage permission, a path inside the status
     * directory, and no existing file; the download starts only after all of them pass.
     */
    private final void downloadVideo(final String videoUrl, final String videoId) {
        if (this.activity == null) {
            return;
        }
        // The event is logged before validation, so rejected attempts are counted too.
        EventLogger.instance.logFacebookVideoDownload(this.activity);
        boolean isIdEmpty;
        if (videoId != null && videoId.length() != 0) {
            isIdEmpty = false;
        } else {
            isIdEmpty = true;
        }

        if (isIdEmpty) {
            Toast.makeText(this.activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show();
        } else {
            ConfigActivity configActivity = this.activity;

            if (!configActivity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this.activity, "Please grant STORAGE permission", Toast.LENGTH_LONG).show();
            } else {
                final String fileName = videoId + ".mp4";
                if ((fileName.length() == 0)) {
                    Toast.makeText(this.activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show();
                } else {
                    StringBuilder pathBuilder = new StringBuilder();

                    String directoryPath = CommonUtils.companion.getStatusDirectoryPath(this.activity, this.activity.getSelectedDrawerItem());
                    String filePath = pathBuilder.append(directoryPath).append(File.separator).append(fileName).toString();
                    if (!isInsideDirectory(directoryPath, new File(filePath))) {
                        Toast.makeText(this.activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show();
                    } else if (new File(filePath).exists()) {
                        Toast.makeText(this.activity, "FB Video already exist.", Toast.LENGTH_LONG).show();
                    } else {
                        // Action type 3 is passed in and checked again in the callback, so success
                        // is reported only for this kind of result with a video mime type.
                        CommonUtils.companion.downloadFile(videoId, videoUrl, "video", this.activity, this.activity.getSelectedDrawerItem(), 3, new ResultCallback() {
                            public void onResult(@NotNull String destinationFilePath, @NotNull String fileMimeType, int actionType) {
                                if (actionType == 3 && fileMimeType.contains("video")) {
                                    Toast.makeText(FbVideoFragment.this.activity, "FB Video downloaded successfully.", Toast.LENGTH_LONG).show();
                                    FBVideo fbVideo = new FBVideo();
                                    fbVideo.setVideoPath(destinationFilePath);
                                    FbVideoFragment.OnVideoReadyListener videoListener = FbVideoFragment.this.listener;
                                    if (videoListener != null) {
                                        videoListener.onVideoReady(fbVideo);
                                    }
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so . and .. segments and symbolic links are resolved before the
     * prefix test. For base /data/Status, the file /data/Status/../x.mp4 becomes /data/x.mp4 and
     * fails the /data/Status/ prefix. The separator is appended so a sibling such as
     * /data/StatusOld/x.mp4 does not pass. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(String directoryPath, File file) {
        try {
            String base = new File(directoryPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Mirrors WebView load progress into the host's progress display; at 100 it sends the final
     * value and then dismisses the display.
     */
    public final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progress == 100) {
                Log.d("FBVideo", "====Progress percentage====" + progress);
                ConfigActivity configActivity = FbVideoFragment.this.activity;
                if (configActivity != null) {
                    configActivity.updateProgress("Loading ...", progress);
                }
                configActivity = FbVideoFragment.this.activity;
                if (configActivity != null) {
                    configActivity.dismissProgress();
                }
            } else {
                Log.d("FBVideo", "====Progress percentage====" + progress);
                ConfigActivity configActivity = FbVideoFragment.this.activity;
                if (configActivity != null) {
                    configActivity.updateProgress("Loading ...", progress);
                }
            }
        }
    }

    /**
     * Both injections share one marker: each pass deletes data-sigil from every inline-video div
     * it rewires, so later passes skip that div.
     */
    public final class FbWebViewClient extends WebViewClient {
        // hooks inline videos so that tapping one reports its source and id to the FBDownloader bridge
        public void onLoadResource(@NotNull WebView webview, @NotNull String s) {
            // Runs for every loaded resource, so the scan repeats as the page adds content. The
            // first script defines window.prepareVideo and runs it at once; its handlers pass the
            // src and videoID from the div's data-store JSON. The second script reruns
            // prepareVideo on window load.
            WebView view = FbVideoFragment.this.webView;

            view.loadUrl("javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
            view = FbVideoFragment.this.webView;

            view.loadUrl("javascript:(function() { window.onload=prepareVideo; })()");
        }

        /**
         * Rewires any remaining inline videos to the one-argument processVideo, which only logs;
         * divs already handled in onLoadResource lost their data-sigil and keep the two-argument
         * handler.
         */
        public void onPageFinished(@NotNull WebView webview, @NotNull String pageUrl) {
            WebView view = FbVideoFragment.this.webView;

            view.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\");');}}})()");
            Log.d("FBVideo", "====URL====" + pageUrl);
        }
    }

    public final class FbDownloaderBridge {
        @JavascriptInterface
        public final void processVideo(@NotNull String videoUrl) {
            Log.d("FBVideo", "====Video Url====" + videoUrl);
        }

        @JavascriptInterface
        public final void processVideo(@NotNull String videoUrl, @NotNull String videoId) {
            Log.d("FBVideo", "====Video Url====" + videoUrl);
            Log.d("FBVideo", "====Video ID====" + videoId);
            final FbVideoFragment fragment = FbVideoFragment.this;
            // unescape Java escape sequences in the page-provided url
            final String unescapedUrl = StringEscapeUtils.unescapeJava(videoUrl);
            // The page calls in on the WebView's JavaScript thread; the dialog is built on the UI thread.
            if (fragment.activity != null) {
                // Skipped while the activity is null, so a click made after detaching is dropped.
                fragment.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        fragment.showOptionsDialog(unescapedUrl, videoId);
                    }
                });
            }
        }
    }

    /**
     * Shared creator with a private constructor, so FACTORY is its only instance; each create call
     * returns a new fragment.
     */
    public static final class Factory {
        public final FbVideoFragment create() {
            return new FbVideoFragment();
        }

        private Factory() {
        }
    }
}
