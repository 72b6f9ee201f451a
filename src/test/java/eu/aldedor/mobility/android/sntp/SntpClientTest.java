/*
 * Checks SNTP time fetching against the loopback interface by pointing the static SntpClient.port
 * and NtpTimeFetcher.server at it. One test reads the time from a local responder and the other
 * checks the failure report when nothing answers. Both statics are captured when JUnit builds the
 * test instance and put back after every test, so later tests see the defaults.
 */
package eu.aldedor.mobility.android.sntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import eu.aldedor.mobility.android.util.NtpTimeFetcher;

import java.net.DatagramSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.sntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class SntpClientTest {
    private final int defaultPort = SntpClient.port;
    private final String defaultServer = NtpTimeFetcher.server;

    @After
    public void restore() {
        SntpClient.port = defaultPort;
        NtpTimeFetcher.server = defaultServer;
    }

    @Test
    public void requestTimeReadsTheServerClock() throws Exception {
        try (SntpResponder responder = new SntpResponder()) {
            // The static port is set before the client is built and queried, so the request goes
            // to the responder's ephemeral port instead of the default.
            SntpClient.port = responder.getPort();
            SntpClient client = new SntpClient();
            assertTrue(client.requestTime("127.0.0.1", 2000));
            // The returned time only has to be within 1000 ms of the local clock, which leaves
            // room for the round trip and scheduling delay.
            assertEquals(System.currentTimeMillis(), client.getNtpTime(), 1000);
        }
    }

    @Test
    public void fetcherReportsMinusOneWhenNoServerAnswers() throws Exception {
        int closedPort;
        // Opening and then closing a socket yields a port that was free a moment ago and now has
        // no listener, so the request gets no answer.
        try (DatagramSocket socket = new DatagramSocket()) {
            closedPort = socket.getLocalPort();
        }
        SntpClient.port = closedPort;
        NtpTimeFetcher.server = "127.0.0.1";
        AtomicLong received = new AtomicLong(0);
        CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread, so the value travels through an AtomicLong and
        // the latch marks that it arrived.
        NtpTimeFetcher.fetchNetworkTime(time -> {
            received.set(time);
            done.countDown();
        });
        // The wait is capped at 10 s, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(-1, received.get());
    }
}
