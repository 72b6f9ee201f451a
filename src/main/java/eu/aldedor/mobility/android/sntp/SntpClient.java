package eu.aldedor.mobility.android.sntp;

import android.os.SystemClock;

import eu.aldedor.mobility.android.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Keeps the most recent SNTP result and exposes it through getNtpTime.
 */
public class SntpClient
{
	/**
	 * UDP port of the NTP servers asked.
	 */
	public static int port = 123;
	
	/**
	 * Server time in Unix milliseconds as of the last successful request; unchanged when a request
	 * fails.
	 */
	public long ntpTime;
	
	public long getNtpTime()
	{
		return ntpTime;
	}
	
	/**
	 * Reads four big-endian bytes as an unsigned value from 0 to 2^32-1; for example, byte 0xFF
	 * gives 255, not -1.
	 */
	public final long readUnsignedInt32(byte[] data, int offset)
	{
		int b1 = data[offset + 0];
		if ((b1 & 0x80) == 0x80)
			b1 = (b1 & 0x7F) + 0x80;
		int b2 = data[offset + 1];
		if ((b2 & 0x80) == 0x80)
			b2 = (b2 & 0x7F) + 0x80;
		int b3 = data[offset + 2];
		if ((b3 & 0x80) == 0x80)
			b3 = (b3 & 0x7F) + 0x80;
		int b4 = data[offset + 3];
		if ((b4 & 0x80) == 0x80)
			b4 = (b4 & 0x7F) + 0x80;
		return ((long) b1 << 24) +
				((long) b2 << 16) +
				((long) b3 << 8) +
				((long) b4 << 0);
	}
	
	// Write time to array
	public final void writeTimestamp(byte[] buffer, int pos, long time)
	{
		// timestamp == NTPTime - OFFSET_1900_TO_1970
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		
		// Moves Unix epoch seconds onto the NTP 1900 epoch; readTimestamp subtracts the same
		// constant.
		seconds += 0x83AA7E80L;
		
		// Scales milliseconds to a 32-bit binary fraction of a second; 500 ms gives 0x80000000.
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[pos++] = (byte) (seconds >> 24);
		buffer[pos++] = (byte) (seconds >> 16);
		buffer[pos++] = (byte) (seconds >> 8);
		buffer[pos++] = (byte) (seconds >> 0);
		
		buffer[pos++] = (byte) (fraction >> 24);
		buffer[pos++] = (byte) (fraction >> 16);
		buffer[pos++] = (byte) (fraction >> 8);
		
		// Random 1 byte to make each request unique
		buffer[pos++] = (byte) (Math.random() * 255.0);
	}
	
	/**
	 * Sends an SNTP request to the given host and processes the response.
	 *
	 * @param host    host name of the server to contact for SNTP info
	 * @param timeout network timeout in milliseconds
	 * @return true if successful.
	 */
	public boolean requestTime(String host, int timeout)
	{
		DatagramSocket socket = null;
		try
		{
			socket = new DatagramSocket();
			// A timeout of 0 waits for a reply without limit.
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[48];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);
			
			// LI = 0, VN = 3, Mode = 3 (client)
			buffer[0] = 27;
			
			long requestTicks = System.currentTimeMillis();
			// The arrival time comes from the elapsed-realtime delta, so wall-clock changes during
			// the round trip do not skew it.
			long requestTicks2 = SystemClock.elapsedRealtime();
			writeTimestamp(buffer, 40, requestTicks);
			socket.send(request);
			
			// Read response
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			// The reply overwrites the 48-byte request buffer.
			socket.receive(response);
			long responseTicks = requestTicks + (SystemClock.elapsedRealtime() - requestTicks2);
			
			long originalTicks = readTimestamp(buffer, 24);
			long receiveTicks = readTimestamp(buffer, 32);
			long transmitTicks = readTimestamp(buffer, 40);
			// Server time at the moment the response arrived
			ntpTime = responseTicks + ((receiveTicks - originalTicks) + (transmitTicks - responseTicks)) / 2;
			
			return true;
		} catch (Exception e)
		{
			Logger.log("hr.aldedor.gps.properties.sntp.SntpClient", "request time failed: " + e);
			return false;
		} finally
		{
			if (socket != null)
				socket.close();
		}
	}
	
	public final long readTimestamp(byte[] buffer, int pos)
	{
		long seconds = readUnsignedInt32(buffer, pos);
		long fraction = readUnsignedInt32(buffer, pos + 4);
		// 0x80000000 as the fraction adds 500 ms; the fraction is truncated to whole milliseconds.
		return ((seconds - 0x83AA7E80L) * 1000L) + ((fraction * 1000L) / 0x100000000L);
	}
	
}
