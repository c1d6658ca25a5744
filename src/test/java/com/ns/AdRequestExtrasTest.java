/*
 * Checks the extras bundle of the next interstitial ad request built by loadAd. A shadow of the
 * interstitial ad records each request, and each test sets the consent and California preferences
 * first, then reads what the request carried.
 */
package com.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.ns.testsupport.RecordingInterstitialAd;
import com.ns.whasappstatus.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * loadAd asks for restricted data processing (rdp) as a California user chose; AdConsentTest checks
 * the non-personalized ads (npa) a consent choice asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingInterstitialAd.class)
public class AdRequestExtrasTest {

    /**
     * Clears the recorded requests first, so lastExtras can only come from this one loadAd; it
     * returns null when that request carried no extras.
     */
    private Bundle extrasOfNextRequest() {
        WhasAppStatusApp app = (WhasAppStatusApp) RuntimeEnvironment.getApplication();
        RecordingInterstitialAd.REQUESTS.clear();
        app.loadAd();
        return RecordingInterstitialAd.lastExtras();
    }

    @Test
    public void californiaOptOutSendsRdp() {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2);
        PreferenceHelper.putBoolean("IS_CCPA_USER", true);
        // With relevant ads turned off for a California user, the request must carry rdp = 1 and
        // no npa key.
        PreferenceHelper.putBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER", false);
        Bundle extras = extrasOfNextRequest();
        assertEquals(1, extras.getInt("rdp"));
        assertNull(extras.getString("npa"));
    }

    @Test
    public void californiaUserWhoKeepsRelevantAdsSendsNoRdp() {
        // SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER is left unset here, and loadAd then attaches no
        // extras bundle at all.
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2);
        PreferenceHelper.putBoolean("IS_CCPA_USER", true);
        assertNull(extrasOfNextRequest());
    }
}
