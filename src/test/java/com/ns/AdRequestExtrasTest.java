package com.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ns.whasappstatus.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** loadAd asks for non-personalized ads (npa) and restricted data processing (rdp) as stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRequestExtrasTest.RecordingInterstitialAd.class)
public class AdRequestExtrasTest {

    /** Keeps the request the app hands to the interstitial. */
    @Implements(InterstitialAd.class)
    public static class RecordingInterstitialAd {
        static AdRequest lastRequest;

        @Implementation
        public void loadAd(AdRequest request) {
            lastRequest = request;
        }
    }

    private Bundle extrasOfNextRequest() {
        WhasAppStatusApp app = (WhasAppStatusApp) RuntimeEnvironment.getApplication();
        RecordingInterstitialAd.lastRequest = null;
        app.loadAd();
        return RecordingInterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void personalizedConsentSendsNoExtras() {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2);
        assertNull(extrasOfNextRequest());
    }

    @Test
    public void nonPersonalizedConsentSendsNpa() {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 3);
        Bundle extras = extrasOfNextRequest();
        assertEquals("1", extras.getString("npa"));
        assertEquals(0, extras.getInt("rdp"));
    }

    @Test
    public void californiaOptOutSendsRdp() {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2);
        PreferenceHelper.putBoolean("IS_CCPA_USER", true);
        PreferenceHelper.putBoolean("SHOULD_SHOW_RELEVANT_AD_TO_CCPA_USER", false);
        Bundle extras = extrasOfNextRequest();
        assertEquals(1, extras.getInt("rdp"));
        assertNull(extras.getString("npa"));
    }

    @Test
    public void californiaUserWhoKeepsRelevantAdsSendsNoRdp() {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2);
        PreferenceHelper.putBoolean("IS_CCPA_USER", true);
        assertNull(extrasOfNextRequest());
    }
}
