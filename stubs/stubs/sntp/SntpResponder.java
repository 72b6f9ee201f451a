// Stands in for an NTP server (e.g. europe.pool.ntp.org): a small SNTP responder on
// 127.0.0.1 at an ephemeral UDP port that answers each client request with this machine's clock.
package stubs.sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SntpResponder implements AutoCloseable {
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final Thread thread;

    public SntpResponder() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        thread = new Thread(this::serve, "sntp-responder");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = 0x1C;             // LI 0, version 3, mode 4 (server)
                reply[1] = 1;                // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = client's transmit time
                writeTimestamp(reply, 16, received);        // reference
                writeTimestamp(reply, 32, received);        // receive
                writeTimestamp(reply, 40, System.currentTimeMillis()); // transmit
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a bad packet: keep serving until closed
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int pos, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[pos + i] = (byte) seconds;
            buffer[pos + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
