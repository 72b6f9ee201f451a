package eu.aldedor.mobility.android.models.sensors;

import java.io.Serializable;

/**
 * A harsh-driving alert from MotionDetector: alertType is ACCELERATING, BRAKING or CORNERING,
 * level 1 or 2, pointIndex the number of GPS points the drive had when it fired and peakForce the
 * peak in milli-g.
 */
public class AccelerometerAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    public String alertType;
    public int level;
    public int pointIndex;
    public long timestamp;
    public int peakForce;

    public AccelerometerAlert(String alertType, int level, int pointIndex, long timestamp, int peakForce) {
        this.alertType = alertType;
        this.level = level;
        this.pointIndex = pointIndex;
        this.timestamp = timestamp;
        this.peakForce = peakForce;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
