/*
 * Registers the Drive entity with ObjectBox: names, id getter, cursor factory, a Property for each
 * of the 25 stored columns and two backlink relations. DriveCursor copies every property number
 * from here into its put calls. The two relations are not columns of Drive. They find DriveEvent
 * and SensorEvent rows by those entities' driveId property and expose them through the Drive's
 * events and sensorEvents lists.
 */
package eu.aldedor.mobility.android.database.entities;

import eu.aldedor.mobility.android.models.GPSLoggerPoint;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class Drive_ implements EntityInfo<Drive> {

    public static final String __DB_NAME = "Drive";

    /**
     * Must match Drive's entity number 1 in MyObjectBox.buildEntityDrive.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "Drive";
    public static final Class<Drive> __ENTITY_CLASS = Drive.class;
    /**
     * Shared by every transaction; each cursor it builds is a DriveCursor.
     */
    public static final CursorFactory<Drive> __CURSOR_FACTORY = new DriveCursor.Factory();
    public static final DriveIdGetter __ID_GETTER = new DriveIdGetter();

    @Override
    public IdGetter<Drive> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field directly; DriveCursor reaches it through __ID_GETTER.
     */
    public final static class DriveIdGetter implements IdGetter<Drive> {

        @Override
        public long getId(Drive entity) {
            return entity.id;
        }

    }

    /**
     * Declared before the Property constants and relations that take it, since static fields
     * initialize in textual order.
     */
    public final static Drive_ __INSTANCE = new Drive_();

    /**
     * The second argument is the position in __ALL_PROPERTIES, in MyObjectBox's listing order; the
     * third is the property number given there, so shouldSync and lastEventUpdatedAt carry 36 and
     * 37.
     */
    public final static Property<Drive> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    /**
     * Long.TYPE is primitive long; DriveCursor writes these timestamps in long slots.
     */
    public final static Property<Drive> startTime = new Property<>(__INSTANCE, 1, 2, Long.TYPE, "startTime");

    public final static Property<Drive> startSystemTime = new Property<>(__INSTANCE, 2, 3, Long.TYPE, "startSystemTime");

    public final static Property<Drive> endTime = new Property<>(__INSTANCE, 3, 4, Long.TYPE, "endTime");

    public final static Property<Drive> deltaTime = new Property<>(__INSTANCE, 4, 5, Long.TYPE, "deltaTime");

    public final static Property<Drive> elapsedBootTimeOnStart = new Property<>(__INSTANCE, 5, 6, Long.TYPE, "elapsedBootTimeOnStart");

    public final static Property<Drive> startNtpTimestamp = new Property<>(__INSTANCE, 6, 7, Long.TYPE, "startNtpTimestamp");

    public final static Property<Drive> startNtpTimestampPoint = new Property<>(__INSTANCE, 7, 8, Long.TYPE, "startNtpTimestampPoint");

    public final static Property<Drive> endNtpTimestamp = new Property<>(__INSTANCE, 8, 9, Long.TYPE, "endNtpTimestamp");

    /**
     * mockPoints, driverId and points are ints, all sent in DriveCursor's opening call.
     */
    public final static Property<Drive> mockPoints = new Property<>(__INSTANCE, 9, 10, Integer.TYPE, "mockPoints");

    /**
     * Declared as Boolean.TYPE, but DriveCursor sends each boolean as 1 or 0.
     */
    public final static Property<Drive> recordingAutoStarted = new Property<>(__INSTANCE, 10, 11, Boolean.TYPE, "recordingAutoStarted");

    public final static Property<Drive> recordingAutoStopped = new Property<>(__INSTANCE, 11, 12, Boolean.TYPE, "recordingAutoStopped");

    /**
     * filename and name are plain String columns with no converter; a null value is passed with
     * property id 0.
     */
    public final static Property<Drive> filename = new Property<>(__INSTANCE, 12, 13, String.class, "filename");

    public final static Property<Drive> name = new Property<>(__INSTANCE, 13, 14, String.class, "name");

    public final static Property<Drive> closeToBeaconStarted = new Property<>(__INSTANCE, 14, 15, Boolean.TYPE, "closeToBeaconStarted");

    public final static Property<Drive> closeToBeaconStopped = new Property<>(__INSTANCE, 15, 16, Boolean.TYPE, "closeToBeaconStopped");

    public final static Property<Drive> hasCallPermissions = new Property<>(__INSTANCE, 16, 17, Boolean.TYPE, "hasCallPermissions");

    public final static Property<Drive> driveRecordingFinished = new Property<>(__INSTANCE, 17, 18, Boolean.TYPE, "driveRecordingFinished");

    public final static Property<Drive> driverId = new Property<>(__INSTANCE, 18, 19, Integer.TYPE, "driverId");

    public final static Property<Drive> uploadInProgress = new Property<>(__INSTANCE, 19, 20, Boolean.TYPE, "uploadInProgress");

    /**
     * The numbers jump here from uploadInProgress's 20, and points resumes at 21. No property in
     * this class uses 24 through 35.
     */
    public final static Property<Drive> shouldSync = new Property<>(__INSTANCE, 20, 36, Boolean.TYPE, "shouldSync");

    public final static Property<Drive> lastEventUpdatedAt = new Property<>(__INSTANCE, 21, 37, Long.TYPE, "lastEventUpdatedAt");

    /**
     * From here on the number is one below the position: points 22 and 21, lastPoint 23 and 22,
     * distance 24 and 23.
     */
    public final static Property<Drive> points = new Property<>(__INSTANCE, 22, 21, Integer.TYPE, "points");

    /**
     * Stored as String through Drive.LastPointConverter, the same converter class DriveCursor
     * instantiates.
     */
    public final static Property<Drive> lastPoint = new Property<>(__INSTANCE, 23, 22, String.class, "lastPoint", false, "lastPoint", Drive.LastPointConverter.class, GPSLoggerPoint.class);

    /**
     * Double.TYPE; DriveCursor sends it in the double slot of its opening call.
     */
    public final static Property<Drive> distance = new Property<>(__INSTANCE, 24, 23, Double.TYPE, "distance");

    /**
     * Listed in position order, so the entry at index i has position i, 0 through 24.
     */
    public final static Property<Drive>[] __ALL_PROPERTIES = new Property[]{
            id,
            startTime,
            startSystemTime,
            endTime,
            deltaTime,
            elapsedBootTimeOnStart,
            startNtpTimestamp,
            startNtpTimestampPoint,
            endNtpTimestamp,
            mockPoints,
            recordingAutoStarted,
            recordingAutoStopped,
            filename,
            name,
            closeToBeaconStarted,
            closeToBeaconStopped,
            hasCallPermissions,
            driveRecordingFinished,
            driverId,
            uploadInProgress,
            shouldSync,
            lastEventUpdatedAt,
            points,
            lastPoint,
            distance
    };

    /**
     * The id Property, returned by getIdProperty.
     */
    public final static Property<Drive> __ID_PROPERTY = id;

    /**
     * Backlink of DriveEvent.drive: the events whose driveId is this drive's id.
     */
    public final static RelationInfo<Drive, DriveEvent> events = new RelationInfo<>(__INSTANCE, DriveEvent_.__INSTANCE, new ToManyGetter<Drive, DriveEvent>() {
        // Returns the Drive's own events list, the one DriveCursor.put applies after the row id is
        // known.
        @Override
        public List<DriveEvent> getToMany(Drive entity) {
            return entity.events;
        }
    }, DriveEvent_.driveId, new ToOneGetter<DriveEvent, Drive>() {
        // Returns each event's drive relation, so both ends of the link are reachable from this
        // one RelationInfo.
        @Override
        public ToOne<Drive> getToOne(DriveEvent entity) {
            return entity.drive;
        }
    });

    /**
     * Backlink of SensorEvent.drive: the sensor samples whose driveId is this drive's id.
     */
    public final static RelationInfo<Drive, SensorEvent> sensorEvents = new RelationInfo<>(__INSTANCE, SensorEvent_.__INSTANCE, new ToManyGetter<Drive, SensorEvent>() {
        // Returns the Drive's own sensorEvents list, applied by DriveCursor.put after events.
        @Override
        public List<SensorEvent> getToMany(Drive entity) {
            return entity.sensorEvents;
        }
    }, SensorEvent_.driveId, new ToOneGetter<SensorEvent, Drive>() {
        // Returns each sensor sample's drive relation, matched through SensorEvent_.driveId.
        @Override
        public ToOne<Drive> getToOne(SensorEvent entity) {
            return entity.drive;
        }
    });

    /**
     * The overrides below only return the constants above, so every call hands out the same shared
     * objects.
     */
    @Override
    public Property<Drive>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Drive> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Drive> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public Property<Drive> getIdProperty() {
        return __ID_PROPERTY;
    }
}
