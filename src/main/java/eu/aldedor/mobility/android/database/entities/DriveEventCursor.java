/*
 * Stores a DriveEvent through ObjectBox's native cursor. put first saves the Drive held by the
 * drive relation when the relation reports that its target needs a put, so the target has an id.
 * It then converts each non-null payload to its database string with the matching DriveEvent
 * converter and writes them in two chained collect calls. The closing call also writes the drive's
 * target id into driveId and returns the row id, which is written back to the entity before the
 * store is attached.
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
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Writes DriveEvent rows. Property numbers come from DriveEvent_.
 */
public final class DriveEventCursor extends Cursor<DriveEvent> {
    /**
     * Shares DriveEvent_'s single getter, which reads the public id field.
     */
    private final static DriveEvent_.DriveEventIdGetter ID_GETTER = DriveEvent_.__ID_GETTER;

    /**
     * Property numbers as given in DriveEvent_: point is 2, accelerometerAlert 8 and driveId 9.
     */
    private final static int __ID_point = DriveEvent_.point.id;
    private final static int __ID_metadata = DriveEvent_.metadata.id;
    private final static int __ID_accelerometer = DriveEvent_.accelerometer.id;
    private final static int __ID_gyroscope = DriveEvent_.gyroscope.id;
    private final static int __ID_magnetometer = DriveEvent_.magnetometer.id;
    private final static int __ID_heartbeat = DriveEvent_.heartbeat.id;
    private final static int __ID_accelerometerAlert = DriveEvent_.accelerometerAlert.id;
    private final static int __ID_driveId = DriveEvent_.driveId.id;

    /**
     * One converter object per payload, made when the cursor is built and reused across its puts.
     */
    private final DriveEvent.PointConverter pointConverter = new DriveEvent.PointConverter();
    private final DriveEvent.MetadataConverter metadataConverter = new DriveEvent.MetadataConverter();
    private final DriveEvent.AccelerometerConverter accelerometerConverter = new DriveEvent.AccelerometerConverter();
    private final DriveEvent.GyroscopeConverter gyroscopeConverter = new DriveEvent.GyroscopeConverter();
    private final DriveEvent.MagnetometerConverter magnetometerConverter = new DriveEvent.MagnetometerConverter();
    private final DriveEvent.HeartbeatConverter heartbeatConverter = new DriveEvent.HeartbeatConverter();
    private final DriveEvent.AccelerometerAlertConverter accelerometerAlertConverter = new DriveEvent.AccelerometerAlertConverter();

    /**
     * DriveEvent_ holds one instance as its cursor factory; each call wraps a native cursor handle
     * in a new DriveEventCursor.
     */
    public static final class Factory implements CursorFactory<DriveEvent> {
        @Override
        public Cursor<DriveEvent> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DriveEventCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public DriveEventCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DriveEvent_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DriveEvent entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DriveEvent entity) {
        ToOne<Drive> drive = entity.drive;
        // A Drive set on the relation but not yet stored is put first, through a Drive cursor
        // obtained from this cursor, so that getTargetId below returns its id. The finally block
        // closes that cursor even if the put throws.
        if (drive != null && drive.internalRequiresPutTarget()) {
            Cursor<Drive> relationCursor = getRelationTargetCursor(Drive.class);
            try {
                drive.internalPutTarget(relationCursor);
            } finally {
                relationCursor.close();
            }
        }

        // A null payload gets property id 0, which skips its converter and passes the slot as
        // empty, like the unused slots below.
        GPSLoggerPoint point = entity.point;
        int __id2 = point != null ? __ID_point : 0;
        MetaDataEvent metadata = entity.metadata;
        int __id3 = metadata != null ? __ID_metadata : 0;
        AccelerometerReading accelerometer = entity.accelerometer;
        int __id4 = accelerometer != null ? __ID_accelerometer : 0;
        GyroscopeReading gyroscope = entity.gyroscope;
        int __id5 = gyroscope != null ? __ID_gyroscope : 0;

        // Opening call: four string slots for point, metadata, accelerometer and gyroscope. It
        // passes id 0; the row id goes only with the closing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, __id2 != 0 ? pointConverter.convertToDatabaseValue(point) : null,
                __id3, __id3 != 0 ? metadataConverter.convertToDatabaseValue(metadata) : null,
                __id4, __id4 != 0 ? accelerometerConverter.convertToDatabaseValue(accelerometer) : null,
                __id5, __id5 != 0 ? gyroscopeConverter.convertToDatabaseValue(gyroscope) : null);

        MagnetometerReading magnetometer = entity.magnetometer;
        int __id6 = magnetometer != null ? __ID_magnetometer : 0;
        HeartbeatReading heartbeat = entity.heartbeat;
        int __id7 = heartbeat != null ? __ID_heartbeat : 0;
        AccelerometerAlert accelerometerAlert = entity.accelerometerAlert;
        int __id8 = accelerometerAlert != null ? __ID_accelerometerAlert : 0;

        // Closing call: magnetometer, heartbeat and accelerometerAlert strings, an empty string
        // slot, then driveId as a long taken from the relation, so a drive with id 7 gives driveId
        // 7. The remaining zero pairs are unused slots, and the returned row id goes into
        // entity.id.
        long insertedId = entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id6, __id6 != 0 ? magnetometerConverter.convertToDatabaseValue(magnetometer) : null,
                __id7, __id7 != 0 ? heartbeatConverter.convertToDatabaseValue(heartbeat) : null,
                __id8, __id8 != 0 ? accelerometerAlertConverter.convertToDatabaseValue(accelerometerAlert) : null,
                0, null,
                __ID_driveId, entity.drive.getTargetId(), 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // Runs on every put, after the row id is written back.
        attachEntity(entity);
        return insertedId;
    }

    /**
     * Links the entity to this cursor's store, so its drive relation can resolve.
     */
    private void attachEntity(DriveEvent entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
