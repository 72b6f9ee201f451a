/*
 * Describes SensorEvent to ObjectBox: its name, entity id 7 from the MyObjectBox model, a cursor
 * factory, an id getter, one Property per stored column and the relation to Drive.
 * SensorEventCursor reads its property ids from here, and MyObjectBox.builder registers
 * __INSTANCE.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class SensorEvent_ implements EntityInfo<SensorEvent> {

    public static final String __DB_NAME = "SensorEvent";

    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "SensorEvent";
    public static final Class<SensorEvent> __ENTITY_CLASS = SensorEvent.class;
    public static final CursorFactory<SensorEvent> __CURSOR_FACTORY = new SensorEventCursor.Factory();
    public static final SensorEventIdGetter __ID_GETTER = new SensorEventIdGetter();

    @Override
    public IdGetter<SensorEvent> getIdGetter() {
        return __ID_GETTER;
    }

    public final static class SensorEventIdGetter implements IdGetter<SensorEvent> {

        @Override
        public long getId(SensorEvent entity) {
            return entity.id;
        }

    }

    /**
     * Static fields initialise in textual order, so __INSTANCE has to stay above the Property and
     * RelationInfo fields that pass it in.
     */
    public final static SensorEvent_ __INSTANCE = new SensorEvent_();

    /**
     * The second and third arguments are the position in __ALL_PROPERTIES and the property id
     * declared in MyObjectBox, 0 and 1 for id.
     */
    public final static Property<SensorEvent> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public final static Property<SensorEvent> x = new Property<>(__INSTANCE, 1, 2, Float.TYPE, "x");

    public final static Property<SensorEvent> y = new Property<>(__INSTANCE, 2, 3, Float.TYPE, "y");

    public final static Property<SensorEvent> z = new Property<>(__INSTANCE, 3, 4, Float.TYPE, "z");

    public final static Property<SensorEvent> timestamp = new Property<>(__INSTANCE, 4, 5, Long.TYPE, "timestamp");

    /**
     * The column holds an Integer; the converter and enum classes passed here map it back to
     * SENSOR_TYPE.
     */
    public final static Property<SensorEvent> type = new Property<>(__INSTANCE, 5, 6, Integer.TYPE, "type", false, "type", SensorEvent.SensorTypeConverter.class, SensorEvent.SENSOR_TYPE.class);

    /**
     * driveId has no field in SensorEvent; its value comes from drive.getTargetId() when the
     * cursor puts the entity.
     */
    public final static Property<SensorEvent> driveId = new Property<>(__INSTANCE, 6, 7, long.class, "driveId", true);

    public final static Property<SensorEvent>[] __ALL_PROPERTIES = new Property[]{
            id,
            x,
            y,
            z,
            timestamp,
            type,
            driveId
    };

    public final static Property<SensorEvent> __ID_PROPERTY = id;
    /**
     * Links SensorEvent to Drive_ through the driveId property and reaches each object's ToOne
     * through the getter below.
     */
    public final static RelationInfo<SensorEvent, Drive> drive = new RelationInfo<>(__INSTANCE, Drive_.__INSTANCE, driveId,new ToOneGetter<SensorEvent, Drive>() {
        @Override
        public ToOne<Drive> getToOne(SensorEvent entity) {
            return entity.drive;
        }
    });

    @Override
    public Property<SensorEvent>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<SensorEvent> getCursorFactory() {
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

    public Property<SensorEvent> getIdProperty() {
        return __ID_PROPERTY;
    }
}
