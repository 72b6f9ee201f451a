package eu.aldedor.mobility.android.util;

import eu.aldedor.mobility.android.sntp.SntpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NtpTimeFetcher {
    public interface TimeCallback {
        void onTimeReceived(long ntpTimeMillis);
    }

    /**
     * NTP server asked by fetchNetworkTime.
     */
    public static String server = "europe.pool.ntp.org";

    /**
     * Each call creates a new executor thread. The callback runs on that thread with the server's
     * time in ms, or −1 if the request fails within 3000 ms.
     */
    public static void fetchNetworkTime(final TimeCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long ntpTimeMillis = -1;

                SntpClient client = new SntpClient();

                if (client.requestTime(server, 3000)) {
                    ntpTimeMillis = client.getNtpTime();
                }

                callback.onTimeReceived(ntpTimeMillis);
            }
        });
        executor.shutdown();
    }
}
