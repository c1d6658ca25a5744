package com.ns.insta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ns.adapter.TabPagerAdapter;
import com.ns.database.DatabaseManager;
import com.ns.standin.InstagramStandIn;
import com.ns.start.AppRun;
import com.ns.whasappstatus.activity.AuthActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.whazappstatus.mage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Drives the app under Robolectric for the Instagram and TikTok tests: writes the stand-in's
 * folder, starts the app from its launcher, and plays the user's and the login page's parts.
 */
final class InstaApp {

    /** The main screen's controller, to take it through the lifecycle when the user comes back. */
    static ActivityController<? extends Activity> mainController;

    private InstaApp() {
    }

    /**
     * A copy of the example folder (stubs/servers/examples/instagram), served by the stand-in: the
     * account vera signs in; alice has an image and a video story, bob one image; three Instagram
     * posts (album, image, video) and a TikTok video in each page shape.
     */
    static File fixture(File dir) throws Exception {
        Path example = Paths.get("stubs/servers/examples/instagram");
        try (Stream<Path> files = Files.walk(example)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = dir.toPath().resolve(example.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        InstagramStandIn.start(dir);
        return dir;
    }

    /** Starts the app from its launcher, as AppStart does, and returns the main screen. */
    static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("insta.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AppRun.downloads();
        // The database helper is kept in a static field; this test's app has its own database.
        if (DatabaseManager.instance.getDatabase() != null) {
            DatabaseManager.instance.getDatabase().close();
        }
        for (String name : new String[]{"helper", "database"}) {
            Field field = DatabaseManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DatabaseManager.instance.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        mainController = controller(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash screen goes on once its background work and the consent lookup are done.
        waitFor("the main screen", () -> {
            Intent next = shadowOf(mainController.get()).getNextStartedActivity();
            if (next != null) {
                try {
                    mainController = controller(next);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return mainController.get() instanceof MainActivity;
        });
        return (MainActivity) mainController.get();
    }

    /** Creates and shows the activity an intent names, as the system would. */
    static Activity follow(Intent intent) throws Exception {
        return controller(intent).get();
    }

    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        return controller;
    }

    /** Taps a drawer item. */
    static void section(MainActivity main, int navId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    static Fragment page(MainActivity main, int position) {
        return ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.vpViewPager)).getAdapter()).getItem(position);
    }

    static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    static String tabText(MainActivity main, int position) {
        return String.valueOf(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).getText());
    }

    /** The list's row at position once it is laid out. */
    static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps "sign in" in the story section; returns the sign-in screen's start request. */
    static ShadowActivity.IntentForResult openSignIn(MainActivity main) {
        section(main, R.id.nav_insta_story);
        page(main, 0).getView().findViewById(R.id.tvSignInToInsta).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        shadowOf(main).clearNextStartedActivities();
        return request;
    }

    /** The page navigates once the site has answered the login form. */
    static void navigate(AuthActivity auth) {
        WebView web = auth.findViewById(R.id.wvWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/");
    }

    /** Signs in as the user would and hands the result back to the main screen. */
    static AuthActivity signIn(MainActivity main, String user, String password) throws Exception {
        ShadowActivity.IntentForResult request = openSignIn(main);
        AuthActivity auth = (AuthActivity) follow(request.intent);
        loginPage(user, password);
        navigate(auth);
        waitFor("sign-in", auth::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        idle();
        return auth;
    }

    /** What the login page does in a browser: posts the form, and the site's cookies land in the store. */
    static void loginPage(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.instagram.com/accounts/login/ajax/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
        for (java.util.Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie("https://www.instagram.com/", cookie);
                }
            }
        }
    }

    /** Runs the main thread until done holds; network answers arrive on other threads meanwhile. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    static void screen(Activity activity, String name) throws Exception {
        // Pictures load on their own threads; give them a moment.
        long end = System.currentTimeMillis() + 2000;
        waitFor("pictures", () -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
