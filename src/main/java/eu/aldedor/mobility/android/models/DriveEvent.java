/*
 * Wraps one recorded value (a GPS point, a metadata event, an accelerometer, gyroscope or
 * magnetometer reading, a heartbeat or an accelerometer alert) in one serializable type, so mixed
 * events can share a single list. Each constructor fills one field. Callers tell the kind by which
 * getter returns non-null, and getTimestamp gives every kind a common ordering key.
 */
package eu.aldedor.mobility.android.models;

import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;

import java.io.Serializable;

/**
 * One event of a file-stored (legacy) {@link Drive}. Exactly one of the wrapped values is set.
 */
public class DriveEvent implements Serializable {
    /**
     * Changing this value makes Java serialization reject previously written instances with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private GPSLoggerPoint point;
    private MetaDataEvent metadata;
    private AccelerometerReading accelerometer;
    private GyroscopeReading gyroscope;
    private MagnetometerReading magnetometer;
    private HeartbeatReading heartbeat;
    private AccelerometerAlert accelerometerAlert;

    /**
     * A bare null literal does not compile, because it matches all seven overloads equally; a
     * typed null compiles and leaves every field null.
     */
    public DriveEvent(GPSLoggerPoint point) {
        this.point = point;
    }

    public DriveEvent(MetaDataEvent metadata) {
        this.metadata = metadata;
    }

    public DriveEvent(AccelerometerReading accelerometer) {
        this.accelerometer = accelerometer;
    }

    public DriveEvent(GyroscopeReading gyroscope) {
        this.gyroscope = gyroscope;
    }

    public DriveEvent(MagnetometerReading magnetometer) {
        this.magnetometer = magnetometer;
    }

    public DriveEvent(HeartbeatReading heartbeat) {
        this.heartbeat = heartbeat;
    }

    public DriveEvent(AccelerometerAlert accelerometerAlert) {
        this.accelerometerAlert = accelerometerAlert;
    }

    /**
     * The timestamp of the wrapped value, 0 if none is set.
     */
    public long getTimestamp() {
        // Checks the fields in declaration order and returns the time of the first non-null one.
        // No field is set outside a constructor, so at most one can be non-null.
        if (point != null) return point.timestamp;
        if (metadata != null) return metadata.timestamp;
        if (accelerometer != null) return accelerometer.getTimestamp();
        if (gyroscope != null) return gyroscope.getTimestamp();
        if (magnetometer != null) return magnetometer.getTimestamp();
        if (heartbeat != null) return heartbeat.getTimestamp();
        if (accelerometerAlert != null) return accelerometerAlert.timestamp;
        return 0;
    }

    public GPSLoggerPoint getPoint() {
        return point;
    }

    public MetaDataEvent getMetadata() {
        return metadata;
    }

    public AccelerometerReading getAccelerometer() {
        return accelerometer;
    }

    public GyroscopeReading getGyroscope() {
        return gyroscope;
    }

    public MagnetometerReading getMagnetometer() {
        return magnetometer;
    }

    public HeartbeatReading getHeartbeat() {
        return heartbeat;
    }

    public AccelerometerAlert getAccelerometerAlert() {
        return accelerometerAlert;
    }
}
