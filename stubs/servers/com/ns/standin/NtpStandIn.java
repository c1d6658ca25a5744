// Stand-in for the platform's NTP server (time.android.com, which the hosts file of a run sends to
// this machine): answers each SNTP request on 127.0.0.1:123 with this machine's clock, moved ahead
// by the number of days it is started with, in the packet format of commons-net.
package com.ns.standin;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class NtpStandIn {

    private NtpStandIn() {
    }

    /** The offset and the socket live in the system properties, for every Robolectric sandbox of the JVM. */
    public static synchronized void start(long offsetDays) throws IOException {
        System.setProperty("standin.ntp.offsetDays", String.valueOf(offsetDays));
        if (System.getProperties().containsKey("standin.ntp.socket")) {
            return;
        }
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
        System.getProperties().put("standin.ntp.socket", socket);
        Thread thread = new Thread(() -> serve(socket), "NTP stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(DatagramSocket socket) {
        while (true) {
            try {
                DatagramPacket received = new DatagramPacket(new byte[48], 48);
                socket.receive(received);
                NtpV3Packet request = new NtpV3Impl();
                request.setDatagramPacket(received);
                long offsetMillis = Long.parseLong(System.getProperty("standin.ntp.offsetDays")) * 86400000L;
                TimeStamp now = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                NtpV3Packet reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setReferenceTime(now);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(now);
                reply.setTransmitTime(now);
                DatagramPacket sent = reply.getDatagramPacket();
                sent.setSocketAddress(received.getSocketAddress());
                socket.send(sent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
