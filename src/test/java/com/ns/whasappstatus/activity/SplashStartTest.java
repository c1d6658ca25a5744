/*
 * Starts SplashActivity under Robolectric and advances the main looper by fixed durations so its
 * delayed steps run. Tests that set the system property consent.eea take the consent-form path,
 * and the property is cleared after each test. Without it, the splash moves on to main by itself.
 * With it, the test picks an item in the form or fires the form's error callback through
 * reflection. The value stored under ADMOB_USER_CONSENT is read after each choice, and the last
 * test lays out old status folders in external storage to check the first-start move.
 */
package com.ns.whasappstatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentFormListener;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The app's start: the splash screen runs the consent flow and leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    @After
    public void outsideEea() {
        // System properties are shared by the whole JVM, so clearing this keeps one test's setting
        // out of the next.
        System.clearProperty("consent.eea");
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time lets the splash's posted work run before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void outsideTheEeaSplashGoesStraightToMainWithPersonalizedAds() {
        SplashActivity splash = startSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The read falls back to 1 when nothing is stored, so 2 shows that a value was written.
        assertEquals(2, PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1));
        // Building main from the splash's own intent checks that it opens on the statuses drawer
        // item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(R.id.nav_wa_statuses, main.getSelectedDrawerItem());
    }

    @Test
    public void insideTheEeaTheFormChoiceIsStoredBeforeMain() {
        System.setProperty("consent.eea", "true");
        SplashActivity splash = startSplash();
        assertNull(shadowOf(splash).getNextStartedActivity());

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(form).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(3, PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adFreeChoiceStoresNothingAndWaitsForContinue() {
        System.setProperty("consent.eea", "true");
        SplashActivity splash = startSplash();

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Even after twelve seconds main has not started; only the continue button moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        assertEquals("We are sorry, but currently there is no any paid version of this app available.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        View continueButton = splash.findViewById(R.id.btnContinue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aConsentFormThatFailsLeadsOnToMainWithSplashAdsOff() {
        System.setProperty("consent.eea", "true");
        SplashActivity splash = startSplash();
        // The flag is turned off before the error fires, matching the expectation that this path
        // goes to main with splash ads off.
        AppRun.remoteConfig("should_show_in_splash_screen_22_05_2020", "false");

        // The consent library reports that its form could not be shown.
        ConsentFormListener form = ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "consentForm"), "listener");
        form.onConsentFormError("The form could not load");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("The form could not load", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstStartMovesTheOldFoldersAndKeepsWhatCouldNotMove() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "WhatzAppStatus").mkdirs();
        Files.write(new File(root, "WhatzAppStatus/a.jpg").toPath(), "a".getBytes());
        new File(root, "GBWhatzAppStatus").mkdirs();
        Files.write(new File(root, "GBWhatzAppStatus/b.jpg").toPath(), "b".getBytes());
        // A file holds the place of the GB folder in MediaKeeper, so nothing can move in there.
        AppRun.savedFolder("").mkdirs();
        Files.write(AppRun.savedFolder("GBWhatzAppStatus").toPath(), "in the way".getBytes());

        startSplash();
        // The test polls until IsMediaMovedToDownloadDir is set. By then a.jpg is in the saved
        // folder and its old folder is gone, while b.jpg stays because its destination was
        // blocked.
        AppRun.waitFor("the move", () -> PreferenceHelper.getBoolean("IsMediaMovedToDownloadDir", false));
        assertTrue(new File(AppRun.savedFolder("WhatzAppStatus"), "a.jpg").exists());
        assertFalse(new File(root, "WhatzAppStatus").exists());
        assertTrue(new File(root, "GBWhatzAppStatus/b.jpg").exists());
    }
}
