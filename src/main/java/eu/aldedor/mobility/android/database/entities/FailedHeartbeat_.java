/*
 * Describes the FailedHeartbeat entity to ObjectBox: its names, entity number, Java class, cursor
 * factory, id getter and three properties. The store reads these through the EntityInfo getters.
 * Queries and cursors refer to columns through the static Property fields.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FailedHeartbeat_ implements EntityInfo<FailedHeartbeat> {

    public static final String __DB_NAME = "FailedHeartbeat";

    /**
     * Must match FailedHeartbeat's entity number 3 in MyObjectBox.buildEntityFailedHeartbeat.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "FailedHeartbeat";
    public static final Class<FailedHeartbeat> __ENTITY_CLASS = FailedHeartbeat.class;
    public static final CursorFactory<FailedHeartbeat> __CURSOR_FACTORY = new FailedHeartbeatCursor.Factory();
    public static final FailedHeartbeatIdGetter __ID_GETTER = new FailedHeartbeatIdGetter();

    @Override
    public IdGetter<FailedHeartbeat> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the id straight from the public field. An id of 0 marks an entity the store has not
     * yet given an id.
     */
    public final static class FailedHeartbeatIdGetter implements IdGetter<FailedHeartbeat> {

        @Override
        public long getId(FailedHeartbeat entity) {
            return entity.id;
        }

    }

    /**
     * Must stay above the Property fields. Static fields initialize in textual order, so a
     * Property declared before this line would receive null as its entity.
     */
    public final static FailedHeartbeat_ __INSTANCE = new FailedHeartbeat_();

    /**
     * The arguments are the position in __ALL_PROPERTIES, the property id that cursors read as
     * Property.id, the Java type and the name. The trailing true marks this as the id property,
     * stored under the column name id.
     */
    public final static Property<FailedHeartbeat> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public final static Property<FailedHeartbeat> failedHeartbeatId = new Property<>(__INSTANCE, 1, 2, Long.TYPE, "failedHeartbeatId");

    public final static Property<FailedHeartbeat> retryCount = new Property<>(__INSTANCE, 2, 3, Integer.TYPE, "retryCount");

    /**
     * Must list the properties in the order of their first Property argument, 0 to 2, with id
     * first.
     */
    public final static Property<FailedHeartbeat>[] __ALL_PROPERTIES = new Property[]{
            id,
            failedHeartbeatId,
            retryCount
    };

    public final static Property<FailedHeartbeat> __ID_PROPERTY = id;

    @Override
    public Property<FailedHeartbeat>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<FailedHeartbeat> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<FailedHeartbeat> getEntityClass() {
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

    public Property<FailedHeartbeat> getIdProperty() {
        return __ID_PROPERTY;
    }
}
