/*
 * Reads the current time from the platform's NTP server and turns it into either a raw timestamp
 * or a count of trial days left. Both public methods start a new thread, look up the server name
 * from system resources, query it over UDP, and report through TimeCallback from that background
 * thread. A caller that updates UI must switch to the main thread itself.
 */
package com.ns.whasappstatus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

public class NtpTimeUtils {

    private static TimeInfo requestNtpTime(String host) throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        InetAddress address = InetAddress.getByName(host);
        // Blocks until the server answers, which is why it is only called from the threads started
        // below.
        TimeInfo timeInfo = client.getTime(address);
        return timeInfo;
    }

    /**
     * The platform's NTP server: config_ntpServer, which Android 14 replaced with the list
     * config_ntpServers ("ntp://time.android.com"), whose first entry is then used.
     */
    private static String getDefaultNtpServer(Context context) {
        int resid = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android");
        if (resid == 0) {
            int listId = Resources.getSystem().getIdentifier("config_ntpServers", "array", "android");
            return Uri.parse(context.getResources().getStringArray(listId)[0]).getHost();
        }
        return context.getResources().getString(resid);
    }

    /**
     * called back with the network time or the remaining trial days.
     */
    public interface TimeCallback {
        void onTimeReceived(long millis);

        void onDaysRemaining(int days);
    }

    public static void fetchNetworkTime(Context context, TimeCallback timeCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultServer = getDefaultNtpServer(context);
                try {
                    TimeInfo timeInfo = requestNtpTime(defaultServer);
                    // The server's transmit timestamp in milliseconds since the epoch, with no
                    // correction for network delay.
                    timeCallback.onTimeReceived(timeInfo.getMessage().getTransmitTimeStamp().getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A zero value tells the callback that the lookup failed.
                    timeCallback.onTimeReceived(0);
                }
            }
        }).start();
    }


    // Counts the trial days left since the first install, measured against network time.
    public static void fetchRemainingTrialDays(Context context, TimeCallback timeCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultServer = getDefaultNtpServer(context);
                int trialDays = 15;

                try {
                    TimeInfo timeInfo = requestNtpTime(defaultServer);
                    long networkTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
                    long firstInstallDateTime = PreferenceHelper.Companion.getLong("FirstTimeInstalledDateTime", 0L);
                    if (firstInstallDateTime > 0) {
                        long diff = networkTime - firstInstallDateTime;
                        if (diff > 0) {
                            // Only whole elapsed days are subtracted. Installing 3.5 days ago
                            // gives 15 - 3 = 12, and 20 days gives -5, since nothing clamps the
                            // result. A missing install time or a failed lookup leaves 15.
                            trialDays = trialDays - (int) (diff / 86400000L);
                        }
                    }
                } catch (IOException e) {
                }
                timeCallback.onDaysRemaining(trialDays);
            }
        }).start();

    }
}
