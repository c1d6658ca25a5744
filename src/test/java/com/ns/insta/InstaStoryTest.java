/*
 * Drives the Instagram story section of the app from MainActivity against the answers
 * InstagramStandIn gives from a copied example folder. Tests sign in through AuthActivity by
 * posting the login form with HttpURLConnection and copying the site's cookies into CookieManager,
 * then make the WebView client handle a navigation so the app reads those cookies. The signed-in
 * tray on tab 0 leads to InstaStoriesActivity, where stories are opened, shared and saved; saved
 * stories appear on tab 1 and in tbl_iss_users and tbl_iss_story. Some tests register their own
 * answers with StandInServer and restart InstagramStandIn in finally so later steps see the folder
 * again.
 */
package com.ns.insta;

import static com.ns.testsupport.AppRun.answer;
import static com.ns.testsupport.AppRun.count;
import static com.ns.testsupport.AppRun.follow;
import static com.ns.testsupport.AppRun.idle;
import static com.ns.testsupport.AppRun.page;
import static com.ns.testsupport.AppRun.pick;
import static com.ns.testsupport.AppRun.picture;
import static com.ns.testsupport.AppRun.row;
import static com.ns.testsupport.AppRun.tabText;
import static com.ns.testsupport.AppRun.text;
import static com.ns.testsupport.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ns.database.DatabaseManager;
import com.ns.standin.InstagramStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.AuthActivity;
import com.ns.whasappstatus.activity.GalleryActivity;
import com.ns.whasappstatus.activity.InstaStoriesActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.utils.CookieHelper;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 6: Instagram stories against the stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstaStoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The test's copy of the example folder; tests rewrite files in it and restart
     * InstagramStandIn from it.
     */
    private File site;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The example folder's copy: vera signs in; alice has an image and a video story, bob one image.
        site = folder.getRoot();
        AppRun.copyTree(new File("stubs/servers/examples/instagram"), site);
        InstagramStandIn.start(site);
        AppRun.prepare();
        main = AppRun.start();
    }

    @Test
    public void signInStoresTheAccountWithItsCookie() throws Exception {
        AuthActivity auth = signIn(main, "vera", "secret");
        // The sign-in screen must end with RESULT_OK, which signIn has already passed back to the
        // main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // One account row, with pk 100 and the signed-in user name, expected as "1|100|" plus that
        // name.
        assertEquals("1|100|vera", one("SELECT count(*) || '|' || max(pk) || '|' || max(user_name) FROM tbl_iss_user_info"));
        String cookie = one("SELECT cookie FROM tbl_iss_user_info");
        // The stored cookie must hold both the session cookie for user 100 and the user id cookie.
        assertTrue(cookie.contains("sessionid=100%3A"));
        assertTrue(cookie.contains("ds_user_id=100"));
        // With an account stored, the story tab no longer offers sign-in.
        assertEquals(View.GONE, page(main, 0).getView().findViewById(R.id.tvSignInToInsta).getVisibility());
    }

    @Test
    public void signInWaitsForTheSessionCookieAndNeedsTheUserId() throws Exception {
        AuthActivity auth = (AuthActivity) follow(openSignIn(main).intent);
        // A wrong password gets no cookies, so the navigation finds nothing and the sign-in screen
        // stays open.
        loginPage("vera", "wrong");
        navigate(auth);
        idle(600);
        assertFalse(auth.isFinishing());
        assertEquals("", CookieHelper.getCookie());

        // Only a session cookie is set here, with no user id cookie, so sign-in must fail with the
        // apology toast and store nothing.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=100%3Aabc; Domain=.instagram.com; Path=/");
        navigate(auth);
        idle(600);
        assertEquals("We are really sorry, something went wrong. Please try again later", ShadowToast.getTextOfLatestToast());
        // The dialog shown while the app works must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(auth.isFinishing());
        assertEquals("0", one("SELECT count(*) FROM tbl_iss_user_info"));

        // The user id is there, but the site's answer names no user.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=100; Domain=.instagram.com; Path=/");
        // Answers every i.instagram.com request with a bare ok status and no user data.
        StandInServer.register("i.instagram.com", exchange -> StandInServer.send(exchange, 200, "application/json",
                "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        try {
            navigate(auth);
            // The check for the user runs over the network, so the test waits until its dialog
            // closes before looking at the result.
            waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(auth.isFinishing());
            assertEquals("0", one("SELECT count(*) FROM tbl_iss_user_info"));
        } finally {
            InstagramStandIn.start(site);
        }
    }

    @Test
    public void trayListsTheUsersWithStories() throws Exception {
        RecyclerView tray = signedInTray();
        assertEquals("STORY(2)", tabText(main, 0));
        assertEquals("alice", text(row(tray, 0), R.id.tvUserName));
        assertEquals("Alice A", text(row(tray, 0), R.id.tvFullName));
        assertEquals("bob", text(row(tray, 1), R.id.tvUserName));
        picture(main.getWindow().getDecorView(), "story-tray");
    }

    @Test
    public void trayAsksToSignInAgainUnlessTheStatusIsOk() throws Exception {
        signedInTray();
        // A session the site no longer knows: it answers 403.
        DatabaseManager.instance.getDatabase().execSQL("UPDATE tbl_iss_user_info SET cookie = 'sessionid=100%3Aexpired; ds_user_id=100'");
        ShadowToast.reset();
        reopenStories();
        // A 403 answer must lead to the log-out-and-in toast.
        assertEquals("Please log out and login again.", ShadowToast.getTextOfLatestToast());

        // A reply that is not "ok" asks for the same, and lists nobody.
        StandInServer.register("i.instagram.com", exchange -> StandInServer.send(exchange, 200, "application/json",
                "{\"tray\":[],\"status\":\"fail\"}".getBytes(StandardCharsets.UTF_8)));
        try {
            ShadowToast.reset();
            reopenStories();
            assertEquals("Please log out and login again.", ShadowToast.getTextOfLatestToast());
            // No users listed means the tab title carries no count.
            assertEquals("STORY", tabText(main, 0));
        } finally {
            InstagramStandIn.start(site);
        }
    }

    @Test
    public void trayAnswersThatComeAfterTheScreenWentAwayAreLetGo() throws Exception {
        signedInTray();
        // The site holds its answers until the screen has been built anew twice: the first ask gets
        // a refusal, the others a cut connection.
        CountDownLatch hold = new CountDownLatch(1);
        // Counts the requests; the server handler increments it while the test thread reads it.
        AtomicInteger asked = new AtomicInteger();
        StandInServer.register("i.instagram.com", exchange -> {
            int number = asked.incrementAndGet();
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Only the first request gets a real answer, a 403; every later one fails as a broken
            // connection.
            if (number > 1) {
                throw new IOException("connection cut");
            }
            StandInServer.send(exchange, 403, "application/json", "{\"status\":\"fail\"}".getBytes(StandardCharsets.UTF_8));
        });
        try {
            pick(main, R.id.nav_insta_post);
            // Leaving and returning to the story section sends the first tray request.
            pick(main, R.id.nav_insta_story);
            waitFor("the first ask", () -> asked.get() == 1);
            AppRun.mainController.recreate();
            // Each recreate builds the screen again and sends another request, so at least two
            // have been made by now.
            waitFor("the second ask", () -> asked.get() >= 2);
            // The count before the second recreate, so the next wait needs a request made after
            // it.
            int before = asked.get();
            AppRun.mainController.recreate();
            waitFor("the last ask", () -> asked.get() > before);
            // Releases all held answers at once; they reach screens already torn down.
            hold.countDown();
            waitFor("the answers", () -> !ShadowDialog.getLatestDialog().isShowing());
            // The late answers, a refusal and cut connections, must leave the current main screen
            // running.
            assertFalse(AppRun.mainController.get().isFinishing());
        } finally {
            InstagramStandIn.start(site);
        }
    }

    @Test
    public void logOutForgetsTheAccountAndOffersTheSignIn() throws Exception {
        signedInTray();
        // Taps the log-out item in the options menu.
        shadowOf(main).clickMenuItem(R.id.action_insta_logout);
        idle(600);
        assertEquals("0", one("SELECT count(*) FROM tbl_iss_user_info"));
        assertEquals("", CookieHelper.getCookie());
        assertEquals(View.VISIBLE, page(main, 0).getView().findViewById(R.id.tvSignInToInsta).getVisibility());
        assertEquals("STORY", tabText(main, 0));
        // Logging out opens the sign-in screen again with request code 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void userStoriesOpenShareSaveAndProfile() throws Exception {
        // Opens the first tray user; openFromTray checks the screen was started with fromWhere 1.
        InstaStoriesActivity stories = openFromTray(signedInTray(), 0);
        RecyclerView list = stories.findViewById(R.id.rvStoryList);
        waitFor("stories", () -> count(list) == 2);
        picture(stories.getWindow().getDecorView(), "story-user");

        row(list, 0).findViewById(R.id.rlCenterContainer).performClick();
        Intent gallery = shadowOf(stories).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Both of the user's stories go to the gallery as its media list in order, image then
        // video, each with an empty id and 1 last.
        assertEquals("image`https://i.instagram.com/media/alice/alice_1.jpg``1", gallery.getStringArrayListExtra("mediaList").get(0));
        assertEquals("video`https://i.instagram.com/media/alice/alice_2.mp4``1", gallery.getStringArrayListExtra("mediaList").get(1));

        row(list, 0).findViewById(R.id.ivUserThumb).performClick();
        // Tapping the thumbnail opens the user's stories page on the site.
        assertEquals(Uri.parse("https://www.instagram.com/stories/alice"), shadowOf(stories).getNextStartedActivity().getData());

        // Share downloads the story first, then hands the file on.
        File file = storyFile("alice_1.jpg");
        row(list, 0).findViewById(R.id.ivShare).performClick();
        // Share downloads the file first, so the test waits without taking the started activity,
        // then takes it.
        waitFor("shared story", () -> shadowOf(stories).peekNextStartedActivity() != null);
        Intent share = shadowOf(stories).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/MediaKeeper/InstaStory/alice_1.jpg"));
        assertTrue(file.length() > 0);

        row(list, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        // Saving writes the user and the story row; media_type 1 here is the image story.
        assertEquals("Insta story saved successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("111|alice|Alice A", one("SELECT id || '|' || user_name || '|' || full_name FROM tbl_iss_users"));
        assertEquals("111|1|https://i.instagram.com/media/alice/alice_1.jpg",
                one("SELECT id || '|' || media_type || '|' || image_url FROM tbl_iss_story"));
    }

    @Test
    public void saveKeepsOneRowPerStoryAndUserAndRefreshesTheUser() throws Exception {
        InstaStoriesActivity stories = openFromTray(signedInTray(), 0);
        RecyclerView list = stories.findViewById(R.id.rvStoryList);
        waitFor("stories", () -> count(list) == 2);
        row(list, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        // A second save of the same story must be turned down, leaving one story row.
        row(list, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        assertEquals("Insta story already exist!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", one("SELECT count(*) FROM tbl_iss_story"));

        // alice renames herself; her next saved story brings the new name to her row.
        Files.write(new File(site, "users/alice/user.properties").toPath(),
                "pk=111\nfull_name=Alice Renamed\npassword=a\n".getBytes(StandardCharsets.UTF_8));
        reopenStories();
        stories = openFromTray(tray(), 0);
        RecyclerView again = stories.findViewById(R.id.rvStoryList);
        waitFor("stories", () -> count(again) == 2);
        // Saves the second story, the video, which the first save did not.
        row(again, 1).findViewById(R.id.ivDownloadOrDelete).performClick();
        File video = storyFile("alice_2.mp4");
        waitFor("saved video", () -> video.length() > 0);
        assertEquals("2", one("SELECT count(*) FROM tbl_iss_story"));
        // Two stories but still one user row, now carrying the new name: saving updates the user
        // rather than adding one.
        assertEquals("1|Alice Renamed", one("SELECT count(*) || '|' || max(full_name) FROM tbl_iss_users"));
    }

    @Test
    public void savedTabOpensSavedStoriesAndDeletesThem() throws Exception {
        InstaStoriesActivity live = openFromTray(signedInTray(), 0);
        RecyclerView liveList = live.findViewById(R.id.rvStoryList);
        waitFor("stories", () -> count(liveList) == 2);
        // Saves both stories of the first user, so the saved tab will show one user with two
        // stories.
        row(liveList, 0).findViewById(R.id.ivDownloadOrDelete).performClick();
        row(liveList, 1).findViewById(R.id.ivDownloadOrDelete).performClick();
        File image = storyFile("alice_1.jpg");
        File video = storyFile("alice_2.mp4");
        waitFor("saved files", () -> image.length() > 0 && video.length() > 0);
        // Closes the stories screen and passes the main screen through pause and resume, as
        // returning to it would.
        live.finish();
        AppRun.mainController.pause().resume();
        AppRun.selectTab(main, 1);
        // Its view built again while the fragment stayed attached, the tab works all the same.
        AppRun.rebuildView(page(main, 1));

        RecyclerView saved = page(main, 1).getView().findViewById(R.id.rvInstaStoryList);
        waitFor("saved users", () -> count(saved) == 1);
        assertEquals("SAVED(1)", tabText(main, 1));
        assertEquals("alice", text(row(saved, 0), R.id.tvUserName));
        picture(main.getWindow().getDecorView(), "story-saved");

        row(saved, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // A user opened from the saved tab starts the stories screen with fromWhere 2, where the
        // tray uses 1.
        assertEquals(2, open.getIntExtra("fromWhere", -1));
        InstaStoriesActivity stories = (InstaStoriesActivity) follow(open);
        RecyclerView list = stories.findViewById(R.id.rvStoryList);
        waitFor("saved stories", () -> count(list) == 2);

        // The first delete leaves the user, who still has a story; the last one removes her too.
        delete(list, 0);
        assertEquals("1|1", one("SELECT (SELECT count(*) FROM tbl_iss_story) || '|' || (SELECT count(*) FROM tbl_iss_users)"));
        assertEquals(1, count(list));
        delete(list, 0);
        assertEquals("0|0", one("SELECT (SELECT count(*) FROM tbl_iss_story) || '|' || (SELECT count(*) FROM tbl_iss_users)"));
        // Both files are gone once both stories are deleted.
        assertFalse(image.exists() || video.exists());
        assertEquals(0, count(list));
    }

    /**
     * Taps delete on a row, confirms the dialog and lets the UI run so the list and database are
     * updated.
     */
    private void delete(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.ivDownloadOrDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(600);
    }

    /** Taps "sign in" in the story section; returns the sign-in screen's start request. */
    private static ShadowActivity.IntentForResult openSignIn(MainActivity main) {
        // Switches to the story section; the sign-in text sits on its first tab.
        pick(main, R.id.nav_insta_story);
        page(main, 0).getView().findViewById(R.id.tvSignInToInsta).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // Clears the started-activity queue so later checks on the main screen do not see this
        // sign-in request.
        shadowOf(main).clearNextStartedActivities();
        return request;
    }

    /** The page navigates once the site has answered the login form. */
    private static void navigate(AuthActivity auth) {
        WebView web = auth.findViewById(R.id.wvWebView);
        // Calls the WebView client as the page would on loading the site's home page; this is the
        // step that reads the stored cookies.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/");
    }

    /** Signs in as the user would and hands the result back to the main screen. */
    private static AuthActivity signIn(MainActivity main, String user, String password) throws Exception {
        ShadowActivity.IntentForResult request = openSignIn(main);
        AuthActivity auth = (AuthActivity) follow(request.intent);
        loginPage(user, password);
        navigate(auth);
        // AuthActivity finishes on success; waitFor fails the test if it never does.
        waitFor("sign-in", auth::isFinishing);
        // Robolectric does not deliver activity results by itself, so the sign-in screen's result
        // is passed to the main screen here.
        shadowOf(main).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        idle(600);
        return auth;
    }

    /** What the login page does in a browser: posts the form, and the site's cookies land in the store. */
    private static void loginPage(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.instagram.com/accounts/login/ajax/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form body with user and password in plain form encoding; the test passes simple
            // values that need no escaping.
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the answer completes the request so its headers, including Set-Cookie, are
        // available.
        connection.getInputStream().close();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Header names can differ in case, so the match ignores it; the status line has a null
            // key, which equalsIgnoreCase also handles.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie("https://www.instagram.com/", cookie);
                }
            }
        }
    }

    /**
     * Signs in with the example folder's account and returns the filled tray.
     */
    private RecyclerView signedInTray() throws Exception {
        signIn(main, "vera", "secret");
        return tray();
    }

    private RecyclerView tray() {
        RecyclerView tray = page(main, 0).getView().findViewById(R.id.rvInstaStoryList);
        // The example folder has two users with stories, so the tray is ready once it shows two
        // rows.
        waitFor("tray", () -> count(tray) == 2);
        return tray;
    }

    private InstaStoriesActivity openFromTray(RecyclerView tray, int position) throws Exception {
        row(tray, position).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // A tray row starts the stories screen with fromWhere 1.
        assertEquals(1, open.getIntExtra("fromWhere", -1));
        return (InstaStoriesActivity) follow(open);
    }

    /** Leaves the story section and comes back, which builds its tabs again. */
    private void reopenStories() {
        pick(main, R.id.nav_insta_post);
        pick(main, R.id.nav_insta_story);
        // Done once the dialog shown during the tray fetch is gone, or when none was ever shown.
        waitFor("tray reply", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static File storyFile(String name) {
        // Expected path of a saved story: the storage path preference, then MediaKeeper/InstaStory
        // and the file name.
        return new File(PreferenceHelper.getString("current_storage_path", "") + "/MediaKeeper/InstaStory/" + name);
    }

    /**
     * The caller owns and must close the returned cursor.
     */
    private static Cursor query(String sql) {
        return DatabaseManager.instance.getDatabase().rawQuery(sql, null);
    }

    /**
     * Returns the first column of the first row and fails if there is none; the cursor is closed
     * on return.
     */
    private static String one(String sql) {
        try (Cursor cursor = query(sql)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
