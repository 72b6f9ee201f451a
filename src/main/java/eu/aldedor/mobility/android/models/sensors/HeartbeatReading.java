package eu.aldedor.mobility.android.models.sensors;

import java.io.Serializable;

/**
 * A periodic "still alive" mark of a recording or sensing block.
 */
public class HeartbeatReading implements Serializable {
    private static final long serialVersionUID = 1L;

    private long timestamp;

    public HeartbeatReading(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
