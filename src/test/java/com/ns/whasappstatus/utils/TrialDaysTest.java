/*
 * Tests the 15-day trial clock against network time. On first start, the install time is stored as
 * network time, so a network clock two days ahead shifts it by two days. The days left are 15
 * minus the whole days elapsed, rounded down: 3.5 days gives 12, and 16 days and a minute gives
 * -1.
 */
package com.ns.whasappstatus.utils;

import static com.ns.testsupport.AppRun.prefs;
import static org.junit.Assert.assertEquals;

import com.ns.standin.NtpStandIn;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialDaysTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void firstStartStoresNetworkTimeAsInstallTime() throws Exception {
        NtpStandIn.start(2);
        Robolectric.buildActivity(SplashActivity.class).setup();

        AppRun.waitFor("the network time", () -> !prefs().getBoolean("FirstTimeInstalled", true));
        long expected = System.currentTimeMillis() + 2 * DAY;
        // The expected value is two days ahead of the device clock, with one minute of slack.
        assertEquals(expected, prefs().getLong("FirstTimeInstalledDateTime", 0), 60000);
    }

    @Test
    public void trialCountsWholeDaysLeftOfFifteen() throws Exception {
        NtpStandIn.start(0);
        // 15 before any install time is stored, as in a fresh start.
        assertEquals(15, AppRun.remainingTrialDays());
        prefs().edit().putLong("FirstTimeInstalledDateTime", System.currentTimeMillis() - 3 * DAY - DAY / 2).commit();
        assertEquals(12, AppRun.remainingTrialDays());
        prefs().edit().putLong("FirstTimeInstalledDateTime", System.currentTimeMillis() - 16 * DAY - 60000).commit();
        assertEquals(-1, AppRun.remainingTrialDays());
    }
}
