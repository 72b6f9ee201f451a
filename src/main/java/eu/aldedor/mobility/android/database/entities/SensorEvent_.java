package eu.aldedor.mobility.android.database.entities;

import io.objectbox.d;
import io.objectbox.i;
import io.objectbox.internal.b;
import io.objectbox.internal.h;
import io.objectbox.relation.ToOne;
import io.objectbox.relation.c;

public final class SensorEvent_ implements d<SensorEvent> {

    public static final String __DB_NAME = "SensorEvent";

    /**
     * Must match SensorEvent's entity number 7 in MyObjectBox.buildEntitySensorEvent.
     */
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "SensorEvent";
    public static final Class<SensorEvent> __ENTITY_CLASS = SensorEvent.class;
    public static final b<SensorEvent> __CURSOR_FACTORY = new SensorEventCursor.Factory();
    public static final SensorEventIdGetter __ID_GETTER = new SensorEventIdGetter();

    @Override
    public io.objectbox.internal.c<SensorEvent> getIdGetter() {
        return __ID_GETTER;
    }

    public final static class SensorEventIdGetter implements io.objectbox.internal.c<SensorEvent> {

        @Override
        public long getId(SensorEvent entity) {
            return entity.id;
        }

    }

    public final static SensorEvent_ __INSTANCE = new SensorEvent_();

    /**
     * The second argument is the position in __ALL_PROPERTIES (0 to 6). The third matches the
     * property number given for the same name in MyObjectBox (1 to 7).
     */
    public final static i<SensorEvent> id = new i<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public final static i<SensorEvent> x = new i<>(__INSTANCE, 1, 2, Float.TYPE, "x");

    public final static i<SensorEvent> y = new i<>(__INSTANCE, 2, 3, Float.TYPE, "y");

    public final static i<SensorEvent> z = new i<>(__INSTANCE, 3, 4, Float.TYPE, "z");

    public final static i<SensorEvent> timestamp = new i<>(__INSTANCE, 4, 5, Long.TYPE, "timestamp");

    /**
     * Held as Integer with SensorTypeConverter and the enum class, so reads and writes go through
     * ordinals.
     */
    public final static i<SensorEvent> type = new i<>(__INSTANCE, 5, 6, Integer.TYPE, "type", false, "type", SensorEvent.SensorTypeConverter.class, SensorEvent.SENSOR_TYPE.class);

    /**
     * Number 7 matches the driveId relation entry in MyObjectBox, and the cursor writes it
     * alongside timestamp.
     */
    public final static i<SensorEvent> driveId = new i<>(__INSTANCE, 6, 7, long.class, "driveId", true);

    /**
     * Order must follow each property's second constructor argument, from id at 0 through driveId
     * at 6.
     */
    public final static i<SensorEvent>[] __ALL_PROPERTIES = new i[]{
            id,
            x,
            y,
            z,
            timestamp,
            type,
            driveId
    };

    public final static i<SensorEvent> __ID_PROPERTY = id;
    /**
     * Built on driveId. The getter returns the entity's own drive field, the same object
     * SensorEventCursor.put reads.
     */
    public final static c<SensorEvent, Drive> drive = new c<>(__INSTANCE, Drive_.__INSTANCE, driveId,new h<SensorEvent>() {
        @Override
        public ToOne<Drive> getToOne(SensorEvent entity) {
            return entity.drive;
        }
    });

    @Override
    public i<SensorEvent>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public b<SensorEvent> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SensorEvent> getEntityClass() {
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

    public i<SensorEvent> getIdProperty() {
        return __ID_PROPERTY;
    }
}
