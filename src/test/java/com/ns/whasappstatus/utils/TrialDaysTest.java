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

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrialDaysTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void firstStartStoresNetworkTimeAsInstallTime() throws Exception {
        NtpStandIn.start(2);
        Robolectric.buildActivity(SplashActivity.class).setup();

        AppRun.waitFor("the network time", () -> !prefs().getBoolean("FirstTimeInstalled", true));
        long expected = System.currentTimeMillis() + 2 * DAY;
        assertEquals(expected, prefs().getLong("FirstTimeInstalledDateTime", 0), 60000);
    }

    @Test
    public void trialCountsWholeDaysLeftOfFifteen() throws Exception {
        NtpStandIn.start(0);
        assertEquals(15, remainingDays());
        prefs().edit().putLong("FirstTimeInstalledDateTime", System.currentTimeMillis() - 3 * DAY - DAY / 2).commit();
        assertEquals(12, remainingDays());
        prefs().edit().putLong("FirstTimeInstalledDateTime", System.currentTimeMillis() - 16 * DAY - 60000).commit();
        assertEquals(-1, remainingDays());
    }

    private static int remainingDays() throws InterruptedException {
        BlockingQueue<Integer> days = new ArrayBlockingQueue<>(1);
        NtpTimeUtils.fetchRemainingTrialDays(AppRun.app(), new NtpTimeUtils.TimeCallback() {
            @Override
            public void onTimeReceived(long millis) {
            }

            @Override
            public void onDaysRemaining(int remaining) {
                days.add(remaining);
            }
        });
        return days.poll(10, TimeUnit.SECONDS);
    }
}
