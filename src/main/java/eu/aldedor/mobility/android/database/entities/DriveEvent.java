/*
 * Holds one drive event as a row with seven optional payload fields and a to-one link to its
 * Drive. Each payload is declared with a JsonConverter subclass bound to its own type, and
 * DriveEventCursor and DriveEvent_ refer to those same converter classes. Only four payloads have
 * a constructor; accelerometer, gyroscope and magnetometer are set by assigning the public field.
 * getTimestamp reads the timestamp of whichever payload is present.
 */
package eu.aldedor.mobility.android.database.entities;

import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.io.Serializable;

/**
 * One event of a {@link Drive}. Exactly one of the wrapped values is set; each is stored as a JSON
 * string column.
 */
@Entity
public class DriveEvent implements Serializable {

    /**
     * Transient, so Java serialization skips it. DriveEventCursor sets it on every put.
     */
    public transient BoxStore __boxStore;

    /**
     * Holds 0 until the first put, after which DriveEventCursor.put writes the row id back here.
     */
    @Id
    public long id;

    /**
     * The converter class named here is the one DriveEventCursor instantiates for this payload and
     * the one DriveEvent_ records for the column.
     */
    @Convert(converter = PointConverter.class, dbType = String.class)
    public GPSLoggerPoint point;

    @Convert(converter = MetadataConverter.class, dbType = String.class)
    public MetaDataEvent metadata;

    @Convert(converter = AccelerometerConverter.class, dbType = String.class)
    public AccelerometerReading accelerometer;

    @Convert(converter = GyroscopeConverter.class, dbType = String.class)
    public GyroscopeReading gyroscope;

    @Convert(converter = MagnetometerConverter.class, dbType = String.class)
    public MagnetometerReading magnetometer;

    @Convert(converter = HeartbeatConverter.class, dbType = String.class)
    public HeartbeatReading heartbeat;

    @Convert(converter = AccelerometerAlertConverter.class, dbType = String.class)
    public AccelerometerAlert accelerometerAlert;

    /**
     * Initialized at declaration, so every constructor gets a relation object.
     * DriveEventCursor.put reads entity.drive unconditionally.
     */
    public ToOne<Drive> drive = new ToOne<>(this, DriveEvent_.drive);

    /**
     * Each nested converter only binds JsonConverter to one target class; DriveEventCursor creates
     * one of each with new.
     */
    public static class PointConverter extends JsonConverter<GPSLoggerPoint> {
        public PointConverter() {
            super(GPSLoggerPoint.class);
        }
    }

    public static class MetadataConverter extends JsonConverter<MetaDataEvent> {
        public MetadataConverter() {
            super(MetaDataEvent.class);
        }
    }

    public static class AccelerometerConverter extends JsonConverter<AccelerometerReading> {
        public AccelerometerConverter() {
            super(AccelerometerReading.class);
        }
    }

    public static class GyroscopeConverter extends JsonConverter<GyroscopeReading> {
        public GyroscopeConverter() {
            super(GyroscopeReading.class);
        }
    }

    public static class MagnetometerConverter extends JsonConverter<MagnetometerReading> {
        public MagnetometerConverter() {
            super(MagnetometerReading.class);
        }
    }

    public static class HeartbeatConverter extends JsonConverter<HeartbeatReading> {
        public HeartbeatConverter() {
            super(HeartbeatReading.class);
        }
    }

    public static class AccelerometerAlertConverter extends JsonConverter<AccelerometerAlert> {
        public AccelerometerAlertConverter() {
            super(AccelerometerAlert.class);
        }
    }

    /**
     * All payload fields stay null until assigned, and drive still gets its relation object from
     * its initializer.
     */
    public DriveEvent() {
    }

    public DriveEvent(GPSLoggerPoint point) {
        this.point = point;
    }

    public DriveEvent(MetaDataEvent metadata) {
        this.metadata = metadata;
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
        // Checks payloads in a fixed order and returns the first one present, so with both point
        // and heartbeat set, point's timestamp wins. point, metadata and accelerometerAlert expose
        // a timestamp field, while the three readings and heartbeat go through getTimestamp().
        if (point != null) return point.timestamp;
        if (metadata != null) return metadata.timestamp;
        if (accelerometer != null) return accelerometer.getTimestamp();
        if (gyroscope != null) return gyroscope.getTimestamp();
        if (magnetometer != null) return magnetometer.getTimestamp();
        if (heartbeat != null) return heartbeat.getTimestamp();
        if (accelerometerAlert != null) return accelerometerAlert.timestamp;
        return 0;
    }

    /**
     * Each getter returns the field as is, so it is null for any payload not set on this event.
     */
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
