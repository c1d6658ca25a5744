/*
 * Checks the screen that tells the user their copy is not genuine. It builds the activity
 * directly, reads the download link's text and taps it, expecting a market intent for the app's
 * own package.
 */
package com.ns.whasappstatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import com.ns.testsupport.AppRun;
import com.whazappstatus.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiracyActivityTest {

    @Test
    public void declaredScreenOpensStorePageWhenItsTextIsTapped() throws Exception {
        // getActivityInfo throws NameNotFoundException for an activity absent from the manifest,
        // so this call fails the test if the screen is undeclared.
        AppRun.app().getPackageManager()
                .getActivityInfo(new ComponentName(AppRun.app(), PiracyActivity.class), 0);
        PiracyActivity screen = Robolectric.buildActivity(PiracyActivity.class).setup().get();
        TextView link = screen.findViewById(R.id.tvDownloadFromPlayStore);
        assertTrue(link.getText().toString().startsWith("This copy of the app is not genuine."));

        link.performClick();
        assertEquals("market://details?id=com.whazappstatus.mage",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
