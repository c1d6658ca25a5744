/*
 * Checks how the main activity looks up the country through three geo-IP hosts and what it does
 * with the answer: storing IS_CCPA_USER, starting CCPAActivity, showing the CCPA toolbar item, and
 * hiding the TikTok drawer entry for countries listed in remote config. answer writes one host's
 * reply into a file named after that host in the temporary folder and starts GeoIpStandIn on the
 * folder. The teardown unregisters all three hosts so a reply set up in one test never reaches the
 * next.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ns.standin.GeoIpStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.whazappstatus.mage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CountryLookupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    @After
    public void stopServices() throws Exception {
        for (String host : new String[]{"www.ip-api.com", "freegeoip.app", "ipapi.co"}) {
            StandInServer.unregister(host);
        }
    }

    @Test
    public void californiaAnswerOfSecondServiceOffersPrivacyChoice() throws Exception {
        // Only freegeoip.app has a reply, so the lookup must move past the silent first host, and
        // its "US CA" must mark the user as a CCPA user.
        answer("freegeoip.app", "US CA");
        MainActivity activity = AppRun.startMain();

        AppRun.waitFor("the country", () -> prefs().contains("IS_CCPA_USER"));
        assertTrue(prefs().getBoolean("IS_CCPA_USER", false));
        assertEquals(CCPAActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_ccpa).isVisible());
    }

    @Test
    public void firstAnswerWinsAndTikTokHidesInListedCountries() throws Exception {
        // The list mixes case and spacing ("IN, us"), and the test expects a US user to match it
        // anyway.
        AppRun.remoteConfig("hide_tiktok_in_countries", "IN, us");
        // Both hosts reply; the expected New York result shows the first host's reply is used and
        // the second's California reply is ignored.
        answer("www.ip-api.com", "US NY");
        answer("freegeoip.app", "US CA");
        MainActivity activity = AppRun.startMain();

        AppRun.waitFor("the country", () -> prefs().contains("IS_CCPA_USER"));
        assertFalse("New York is not California", prefs().getBoolean("IS_CCPA_USER", true));
        assertFalse(drawer(activity).findItem(R.id.nav_tiktok_video_dowload).isVisible());
        // A user outside California must not be sent to CCPAActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAnswerLeavesCountryAndSectionsAsTheyWere() throws Exception {
        AppRun.remoteConfig("hide_tiktok_in_countries", "US");
        MainActivity activity = AppRun.startMain();

        // No host has a reply here; the one-second sleep and idle give the failed lookup time to
        // finish before checking that the preference was never written and the TikTok entry is
        // still visible.
        Thread.sleep(1000);
        AppRun.idle();
        assertFalse(prefs().contains("IS_CCPA_USER"));
        assertTrue(drawer(activity).findItem(R.id.nav_tiktok_video_dowload).isVisible());
    }

    private void answer(String host, String codes) throws Exception {
        Files.write(new File(folder.getRoot(), host).toPath(), codes.getBytes(StandardCharsets.UTF_8));
        GeoIpStandIn.start(folder.getRoot());
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
    }
}
