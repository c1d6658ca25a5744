/*
 * Checks that a user flagged for CCPA who taps the less relevant option on CCPAActivity stores
 * that choice, closes the screen, and has rdp set to 1 on the next ad request.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.prefs;
import static com.ns.testsupport.RecordingInterstitialAd.lastExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ns.WhasAppStatusApp;
import com.ns.testsupport.AppRun;
import com.ns.testsupport.RecordingInterstitialAd;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingInterstitialAd.class)
public class CcpaChoiceTest {

    @Before
    public void californiaUser() {
        // IS_CCPA_USER is written before the activity is built so the screen starts as it would
        // for such a user, and clearing REQUESTS keeps lastExtras on this test's request.
        prefs().edit().putBoolean("IS_CCPA_USER", true).commit();
        RecordingInterstitialAd.REQUESTS.clear();
    }

    @Test
    public void lessRelevantChoiceSendsRdpWithNextAdRequest() {
        CCPAActivity screen = Robolectric.buildActivity(CCPAActivity.class).setup().get();
        screen.findViewById(R.id.llLessRelevant).performClick();

        // The default of true makes this fail if the key was never written.
        assertFalse(prefs().getBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER", true));
        assertTrue(screen.isFinishing());
        ((WhasAppStatusApp) AppRun.app()).loadAd();
        assertEquals(1, lastExtras().getInt("rdp"));
    }
}
