/*
 * Describes the DriveEvent entity to ObjectBox: its names, entity number, id getter, cursor
 * factory, one Property per stored column and the drive relation. DriveEventCursor reads its
 * property numbers from these Property constants. Every Property and the relation are built with
 * the single __INSTANCE, which ties them to this entity.
 */
package eu.aldedor.mobility.android.database.entities;

import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class DriveEvent_ implements EntityInfo<DriveEvent> {

    /**
     * __DB_NAME and __ENTITY_NAME both hold the same name.
     */
    public static final String __DB_NAME = "DriveEvent";

    /**
     * Must match DriveEvent's entity number 4 in MyObjectBox.buildEntityDriveEvent.
     */
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "DriveEvent";
    public static final Class<DriveEvent> __ENTITY_CLASS = DriveEvent.class;
    /**
     * Shared by every transaction; each cursor it builds is a DriveEventCursor.
     */
    public static final CursorFactory<DriveEvent> __CURSOR_FACTORY = new DriveEventCursor.Factory();
    public static final DriveEventIdGetter __ID_GETTER = new DriveEventIdGetter();

    @Override
    public IdGetter<DriveEvent> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field directly, so it returns 0 for an entity never put.
     */
    public final static class DriveEventIdGetter implements IdGetter<DriveEvent> {

        @Override
        public long getId(DriveEvent entity) {
            return entity.id;
        }

    }

    /**
     * Declared before the Property constants that take it. Static fields initialize in textual
     * order, so moving it below them would hand them null.
     */
    public final static DriveEvent_ __INSTANCE = new DriveEvent_();

    /**
     * The second and third arguments are the position in __ALL_PROPERTIES and the property number;
     * here the number is always one more than the position, so point is at 1 with number 2.
     */
    public final static Property<DriveEvent> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    /**
     * Payload columns are declared as String and also name their converter and original type, so a
     * stored value can be turned back into, for example, a GPSLoggerPoint.
     */
    public final static Property<DriveEvent> point = new Property<>(__INSTANCE, 1, 2, String.class, "point", false, "point", DriveEvent.PointConverter.class, GPSLoggerPoint.class);

    public final static Property<DriveEvent> metadata = new Property<>(__INSTANCE, 2, 3, String.class, "metadata", false, "metadata", DriveEvent.MetadataConverter.class, MetaDataEvent.class);

    public final static Property<DriveEvent> accelerometer = new Property<>(__INSTANCE, 3, 4, String.class, "accelerometer", false, "accelerometer", DriveEvent.AccelerometerConverter.class, AccelerometerReading.class);

    public final static Property<DriveEvent> gyroscope = new Property<>(__INSTANCE, 4, 5, String.class, "gyroscope", false, "gyroscope", DriveEvent.GyroscopeConverter.class, GyroscopeReading.class);

    public final static Property<DriveEvent> magnetometer = new Property<>(__INSTANCE, 5, 6, String.class, "magnetometer", false, "magnetometer", DriveEvent.MagnetometerConverter.class, MagnetometerReading.class);

    public final static Property<DriveEvent> heartbeat = new Property<>(__INSTANCE, 6, 7, String.class, "heartbeat", false, "heartbeat", DriveEvent.HeartbeatConverter.class, HeartbeatReading.class);

    public final static Property<DriveEvent> accelerometerAlert = new Property<>(__INSTANCE, 7, 8, String.class, "accelerometerAlert", false, "accelerometerAlert", DriveEvent.AccelerometerAlertConverter.class, AccelerometerAlert.class);

    /**
     * Number 9 matches the driveId relation entry in MyObjectBox.
     */
    public final static Property<DriveEvent> driveId = new Property<>(__INSTANCE, 8, 9, long.class, "driveId", true);

    /**
     * Listed in position order, so the entry at index i is the Property whose position argument is
     * i, 0 through 8.
     */
    public final static Property<DriveEvent>[] __ALL_PROPERTIES = new Property[]{
            id,
            point,
            metadata,
            accelerometer,
            gyroscope,
            magnetometer,
            heartbeat,
            accelerometerAlert,
            driveId
    };

    /**
     * The id Property, returned by getIdProperty.
     */
    public final static Property<DriveEvent> __ID_PROPERTY = id;
    /**
     * Built on driveId. The getter returns the entity's own drive field, the same object
     * DriveEventCursor.put reads.
     */
    public final static RelationInfo<DriveEvent, Drive> drive = new RelationInfo<>(__INSTANCE, Drive_.__INSTANCE, driveId,new ToOneGetter<DriveEvent, Drive>() {
        @Override
        public ToOne<Drive> getToOne(DriveEvent entity) {
            return entity.drive;
        }
    });

    /**
     * The overrides below only return the constants above, so every call hands out the same shared
     * objects.
     */
    @Override
    public Property<DriveEvent>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<DriveEvent> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DriveEvent> getEntityClass() {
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

    public Property<DriveEvent> getIdProperty() {
        return __ID_PROPERTY;
    }
}
