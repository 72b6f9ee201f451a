/*
 * Describes the Log entity to ObjectBox: names, entity number, class, LogCursor factory, id getter
 * and five properties. The EntityInfo getters hand these statics to the store. LogCursor reads its
 * property ids from the Property fields declared here.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Log_ implements EntityInfo<Log> {

    public static final String __DB_NAME = "Log";

    /**
     * Must match Log's entity number 6 in MyObjectBox.buildEntityLog.
     */
    public static final int __ENTITY_ID = 6;
    public static final String __ENTITY_NAME = "Log";
    public static final Class<Log> __ENTITY_CLASS = Log.class;
    public static final CursorFactory<Log> __CURSOR_FACTORY = new LogCursor.Factory();
    public static final LogIdGetter __ID_GETTER = new LogIdGetter();

    @Override
    public IdGetter<Log> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field. LogCursor.getId delegates to this getter through its static copy.
     */
    public final static class LogIdGetter implements IdGetter<Log> {

        @Override
        public long getId(Log entity) {
            return entity.id;
        }

    }

    /**
     * Must stay above the Property fields. Static fields initialize in textual order, so a
     * Property declared earlier would get null as its entity.
     */
    public final static Log_ __INSTANCE = new Log_();

    /**
     * The arguments are the position in __ALL_PROPERTIES, the property id, the Java type and the
     * name. The id property adds true and its column name.
     */
    public final static Property<Log> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public final static Property<Log> timestamp = new Property<>(__INSTANCE, 1, 2, Long.TYPE, "timestamp");

    public final static Property<Log> date = new Property<>(__INSTANCE, 2, 3, String.class, "date");

    public final static Property<Log> tag = new Property<>(__INSTANCE, 3, 4, String.class, "tag");

    public final static Property<Log> message = new Property<>(__INSTANCE, 4, 5, String.class, "message");

    /**
     * Listed in position order, 0 to 4, with id first.
     */
    public final static Property<Log>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            date,
            tag,
            message
    };

    public final static Property<Log> __ID_PROPERTY = id;

    @Override
    public Property<Log>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Log> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Log> getEntityClass() {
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

    public Property<Log> getIdProperty() {
        return __ID_PROPERTY;
    }
}
