/*
 * Drives the main screen's options menu under Robolectric and checks which intent each item
 * starts. The first test registers launcher activities for both messenger packages in the shadow
 * package manager before the screen starts. It then clicks share, open and open-business in turn
 * and reads each started intent in that order. The second test installs nothing and expects a
 * toast in place of any started activity.
 */
package com.ns.whasappstatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ns.testsupport.AppRun;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    @Test
    public void menuSharesTheAppAndOpensWhatsAppAndWhatsAppBusiness() throws Exception {
        installLauncher("com.whatsapp");
        installLauncher("com.whatsapp.w4b");
        MainActivity activity = AppRun.startMain();

        // getNextStartedActivity removes intents in start order, so each click is checked before
        // the next one is made. Otherwise the share intent and the open intents would be read out
        // of step.
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.whazappstatus.mage"));

        shadowOf(activity).clickMenuItem(R.id.action_open_whatsapp);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        shadowOf(activity).clickMenuItem(R.id.action_open_whatsapp_business);
        assertEquals("com.whatsapp.w4b", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void missingWhatsAppIsToldNotOpened() throws Exception {
        MainActivity activity = AppRun.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_open_whatsapp_business);
        // With no launcher registered for the business package, nothing starts and the error
        // string resource is the latest toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.err_whatsapp_install_latest_version), ShadowToast.getTextOfLatestToast());
    }

    private static void installLauncher(String packageName) {
        ShadowPackageManager packages = shadowOf(AppRun.app().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        // PackageManager.getLaunchIntentForPackage matches a MAIN action with the LAUNCHER
        // category, so the filter gets both.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }
}
