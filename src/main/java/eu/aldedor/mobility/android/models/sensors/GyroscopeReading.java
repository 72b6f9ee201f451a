/*
 * Holds one three-axis gyroscope sample and its timestamp, set only by the constructor and
 * serializable for storage inside a DriveEvent.
 */
package eu.aldedor.mobility.android.models.sensors;

import java.io.Serializable;

/**
 * Gyroscope rates, in rad/s.
 */
public class GyroscopeReading implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A value of 3.14 is roughly half a turn per second about that axis.
     */
    private float x;
    private float y;
    private float z;
    private long timestamp;

    public GyroscopeReading(float x, float y, float z, long timestamp) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
