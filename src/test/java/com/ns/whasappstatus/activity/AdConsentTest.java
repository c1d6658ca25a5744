/*
 * Drives the ad-consent choice from the main activity's menu and checks what each pick stores in
 * preferences, which toast it shows, and which extras the next recorded interstitial request
 * carries. Each test seeds ADMOB_USER_CONSENT, starts the main activity, and calls
 * pickConsentOption, which clicks the menu item and then one row of the newest alert dialog. The
 * setup resets the app through AppRun and empties the shared request list, so lastExtras only sees
 * requests made in the current test.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.prefs;
import static com.ns.testsupport.RecordingInterstitialAd.lastExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ns.testsupport.AppRun;
import com.ns.testsupport.RecordingInterstitialAd;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingInterstitialAd.class)
public class AdConsentTest {

    @Before
    public void forgetRequests() throws Exception {
        AppRun.prepare();
        // REQUESTS is static and outlives each test, so without clearing it lastExtras could read
        // a request recorded by an earlier test.
        RecordingInterstitialAd.REQUESTS.clear();
    }

    @Test
    public void changingConsentFromMenuStoresChoiceForNextAdRequest() throws Exception {
        // Starting from stored value 2, picking row 1 is expected to store 3 and send npa "1", and
        // picking row 0 then stores 2 and sends no extras bundle at all.
        prefs().edit().putInt("ADMOB_USER_CONSENT", 2).commit();
        MainActivity activity = AppRun.startMain();

        pickConsentOption(activity, 1);
        assertEquals(3, prefs().getInt("ADMOB_USER_CONSENT", 0));
        assertEquals("You will see non-personalized ads.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lastExtras().getString("npa"));

        pickConsentOption(activity, 0);
        assertEquals(2, prefs().getInt("ADMOB_USER_CONSENT", 0));
        assertNull(lastExtras());
    }

    @Test
    public void adFreeShowsPaidVersionMessageAndKeepsConsent() throws Exception {
        prefs().edit().putInt("ADMOB_USER_CONSENT", 3).commit();
        MainActivity activity = AppRun.startMain();

        // Row 2 only shows a toast, so the stored value 3 from the setup must survive untouched.
        pickConsentOption(activity, 2);
        assertEquals(3, prefs().getInt("ADMOB_USER_CONSENT", 0));
        assertEquals("We are sorry, but currently there is no any paid version of this app available.",
                ShadowToast.getTextOfLatestToast());
    }

    private static void pickConsentOption(MainActivity activity, int option) {
        shadowOf(activity).clickMenuItem(R.id.action_ad_consent);
        // Idling after the menu click lets the dialog appear, and idling after the row click lets
        // the stored value and the new ad request land before the asserts.
        AppRun.idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(form).clickOnItem(option);
        AppRun.idle();
    }
}
