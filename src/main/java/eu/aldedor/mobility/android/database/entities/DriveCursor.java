/*
 * Turns a Drive into ObjectBox's native put calls and links it to its store. put reads each field,
 * passes a null string as an empty slot, sends each boolean as 1 or 0 and converts lastPoint to
 * its stored string. All values go through one native cursor in chained collect calls, whose flags
 * open and close a single row write. The row id returned by the closing call is written into the
 * entity before the store is attached to it.
 */
package eu.aldedor.mobility.android.database.entities;

import eu.aldedor.mobility.android.models.GPSLoggerPoint;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Drive rows in five calls: the first carries PUT_FLAG_FIRST, the last the id and
 * PUT_FLAG_COMPLETE. Then the pending changes of events and sensorEvents are written, which needs
 * the drive's id. Property numbers come from Drive_.
 */
public final class DriveCursor extends Cursor<Drive> {
    /**
     * Shares Drive_'s single getter object, so id reads here and through Drive_.getIdGetter run
     * the same code.
     */
    private final static Drive_.DriveIdGetter ID_GETTER = Drive_.__ID_GETTER;

    /**
     * Each constant is a property number, the third Property argument in Drive_, not the
     * property's list position: startTime is 2, while shouldSync at position 20 resolves to 36.
     */
    private final static int __ID_startTime = Drive_.startTime.id;
    private final static int __ID_startSystemTime = Drive_.startSystemTime.id;
    private final static int __ID_endTime = Drive_.endTime.id;
    private final static int __ID_deltaTime = Drive_.deltaTime.id;
    private final static int __ID_elapsedBootTimeOnStart = Drive_.elapsedBootTimeOnStart.id;
    private final static int __ID_startNtpTimestamp = Drive_.startNtpTimestamp.id;
    private final static int __ID_startNtpTimestampPoint = Drive_.startNtpTimestampPoint.id;
    private final static int __ID_endNtpTimestamp = Drive_.endNtpTimestamp.id;
    private final static int __ID_mockPoints = Drive_.mockPoints.id;
    private final static int __ID_recordingAutoStarted = Drive_.recordingAutoStarted.id;
    private final static int __ID_recordingAutoStopped = Drive_.recordingAutoStopped.id;
    private final static int __ID_filename = Drive_.filename.id;
    private final static int __ID_name = Drive_.name.id;
    private final static int __ID_closeToBeaconStarted = Drive_.closeToBeaconStarted.id;
    private final static int __ID_closeToBeaconStopped = Drive_.closeToBeaconStopped.id;
    private final static int __ID_hasCallPermissions = Drive_.hasCallPermissions.id;
    private final static int __ID_driveRecordingFinished = Drive_.driveRecordingFinished.id;
    private final static int __ID_driverId = Drive_.driverId.id;
    private final static int __ID_uploadInProgress = Drive_.uploadInProgress.id;
    private final static int __ID_shouldSync = Drive_.shouldSync.id;
    private final static int __ID_lastEventUpdatedAt = Drive_.lastEventUpdatedAt.id;
    private final static int __ID_points = Drive_.points.id;
    private final static int __ID_lastPoint = Drive_.lastPoint.id;
    private final static int __ID_distance = Drive_.distance.id;

    /**
     * Made once per cursor and reused by every put on it; it turns lastPoint into the string
     * written to the lastPoint column.
     */
    private final Drive.LastPointConverter lastPointConverter = new Drive.LastPointConverter();

    /**
     * Drive_ holds one instance as its cursor factory; each call wraps a native cursor handle of
     * the given transaction in a new DriveCursor.
     */
    public static final class Factory implements CursorFactory<Drive> {
        @Override
        public Cursor<Drive> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DriveCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public DriveCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Drive_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Drive entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Drive entity) {
        String filename = entity.filename;
        // A null string is passed with property id 0 and a null value, the same form the calls
        // below use for unused slots. The lastPoint check also keeps the converter from running on
        // a null point.
        int __id13 = filename != null ? __ID_filename : 0;
        String name = entity.name;
        int __id14 = name != null ? __ID_name : 0;
        GPSLoggerPoint lastPoint = entity.lastPoint;
        int __id22 = lastPoint != null ? __ID_lastPoint : 0;

        // Opening call: three string slots (filename, name, lastPoint as text), an empty slot,
        // three longs, three ints (mockPoints, driverId, points), an empty slot, then distance as
        // a double. Its id argument is 0; only the closing call passes the real id.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id13, filename, __id14, name,
                __id22, __id22 != 0 ? lastPointConverter.convertToDatabaseValue(lastPoint) : null,
                0, null,
                __ID_startTime, entity.startTime, __ID_startSystemTime, entity.startSystemTime,
                __ID_endTime, entity.endTime,
                __ID_mockPoints, entity.mockPoints, __ID_driverId, entity.driverId,
                __ID_points, entity.points,
                0, 0, __ID_distance, entity.distance);

        // Middle calls pass flag 0 and four long values each. Each value travels with its own
        // property number, so the grouping into calls does not decide the column.
        collect004000(cursor, 0, 0,
                __ID_deltaTime, entity.deltaTime, __ID_elapsedBootTimeOnStart, entity.elapsedBootTimeOnStart,
                __ID_startNtpTimestamp, entity.startNtpTimestamp, __ID_startNtpTimestampPoint, entity.startNtpTimestampPoint);

        // A true boolean is written as 1 and false as 0, so recordingAutoStarted true goes in as 1
        // in a long slot.
        collect004000(cursor, 0, 0,
                __ID_endNtpTimestamp, entity.endNtpTimestamp, __ID_lastEventUpdatedAt, entity.lastEventUpdatedAt,
                __ID_recordingAutoStarted, entity.recordingAutoStarted ? 1 : 0, __ID_recordingAutoStopped, entity.recordingAutoStopped ? 1 : 0);

        collect004000(cursor, 0, 0,
                __ID_closeToBeaconStarted, entity.closeToBeaconStarted ? 1 : 0, __ID_closeToBeaconStopped, entity.closeToBeaconStopped ? 1 : 0,
                __ID_hasCallPermissions, entity.hasCallPermissions ? 1 : 0, __ID_driveRecordingFinished, entity.driveRecordingFinished ? 1 : 0);

        // Closing call: passes entity.id with PUT_FLAG_COMPLETE, and the returned row id is stored
        // back in entity.id before the steps below read the entity. The two trailing zero pairs
        // are unused slots.
        long insertedId = entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_uploadInProgress, entity.uploadInProgress ? 1 : 0, __ID_shouldSync, entity.shouldSync ? 1 : 0,
                0, 0, 0, 0);
        // Runs after the id is stored and before the two lists are applied.
        attachEntity(entity);

        // Applied once per list, events before sensorEvents, each with its element class.
        checkApplyToManyToDb(entity.events, DriveEvent.class);
        checkApplyToManyToDb(entity.sensorEvents, SensorEvent.class);
        return insertedId;
    }

    /**
     * Links the entity to this cursor's store, so its event lists can resolve.
     */
    private void attachEntity(Drive entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
