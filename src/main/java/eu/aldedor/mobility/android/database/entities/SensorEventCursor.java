/*
 * Writes SensorEvent objects into the native ObjectBox cursor. put first saves a pending Drive
 * target, then sends the scalar properties in two collect calls under the property ids cached from
 * SensorEvent_. It stores the returned id back on the entity and attaches the BoxStore.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class SensorEventCursor extends Cursor<SensorEvent> {
    private final static SensorEvent_.SensorEventIdGetter ID_GETTER = SensorEvent_.__ID_GETTER;

    private final static int __ID_x = SensorEvent_.x.id;
    private final static int __ID_y = SensorEvent_.y.id;
    private final static int __ID_z = SensorEvent_.z.id;
    private final static int __ID_timestamp = SensorEvent_.timestamp.id;
    private final static int __ID_type = SensorEvent_.type.id;
    private final static int __ID_driveId = SensorEvent_.driveId.id;

    /**
     * One converter per cursor, used only to turn the enum type into its ordinal.
     */
    private final SensorEvent.SensorTypeConverter typeConverter = new SensorEvent.SensorTypeConverter();


    public static final class Factory implements CursorFactory<SensorEvent> {
        @Override
        public Cursor<SensorEvent> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new SensorEventCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public SensorEventCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SensorEvent_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SensorEvent entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SensorEvent entity) {
        ToOne<Drive> drive = entity.drive;
        // Saving the target first lets getTargetId below return the Drive's id; the finally closes
        // the relation cursor even if that put throws.
        if (drive != null && drive.internalRequiresPutTarget()) {
            Cursor<Drive> relationCursor = getRelationTargetCursor(Drive.class);
            try {
                drive.internalPutTarget(relationCursor);
            } finally {
                relationCursor.close();
            }
        }

        collect002033(cursor, 0, 1, __ID_timestamp, entity.timestamp, __ID_driveId, entity.drive.getTargetId(), __ID_x, entity.x, __ID_y, entity.y, __ID_z, entity.z, 0, 0, 0, 0, 0, 0);

        SensorEvent.SENSOR_TYPE type = entity.type;
        // A null type gets property id 0 so no value is sent for it; otherwise the ordinal is
        // written, e.g. MAGNETOMETER as 2.
        int __id3 = type != null ? __ID_type : 0;
        long __id3Value = __id3 != 0 ? typeConverter.convertToDatabaseValue(type) : 0;

        // Only this second call passes the entity id, and its result is assigned back so a new
        // entity carries its stored id.
        long insertedId = entity.id = collect004000(cursor, entity.id, 2,__id3,__id3Value,0,0,0,0,0,0);
        attachEntity(entity);
        return insertedId;
    }

    private void attachEntity(SensorEvent entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
