/*
 * Describes the Heartbeat entity to ObjectBox: entity number, names, class, cursor factory, id
 * getter and one Property per field, 24 in all. HeartbeatCursor copies each Property's id into its
 * own constants, and queries use these same static fields. Each property's id, its position in
 * __ALL_PROPERTIES and the converter classes on the JSON-backed fields have to agree with the
 * model the store was built with.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Heartbeat_ implements EntityInfo<Heartbeat> {

    public static final String __DB_NAME = "Heartbeat";

    /**
     * Must match Heartbeat's entity number 2 in MyObjectBox.buildEntityHeartbeat.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "Heartbeat";
    public static final Class<Heartbeat> __ENTITY_CLASS = Heartbeat.class;
    /**
     * HeartbeatCursor.Factory, so every cursor opened for Heartbeat writes in the call order of
     * HeartbeatCursor.put.
     */
    public static final CursorFactory<Heartbeat> __CURSOR_FACTORY = new HeartbeatCursor.Factory();
    public static final HeartbeatIdGetter __ID_GETTER = new HeartbeatIdGetter();

    @Override
    public IdGetter<Heartbeat> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field directly. HeartbeatCursor uses it through its static ID_GETTER
     * copy.
     */
    public final static class HeartbeatIdGetter implements IdGetter<Heartbeat> {

        @Override
        public long getId(Heartbeat entity) {
            return entity.id;
        }

    }

    /**
     * Must stay above the Property fields. Static fields initialize in textual order, and each
     * Property takes this instance as its entity.
     */
    public final static Heartbeat_ __INSTANCE = new Heartbeat_();

    /**
     * The arguments are the position in __ALL_PROPERTIES (here always one less than the id), the
     * property id, the Java type and the name. The id property adds true and its column name.
     */
    public final static Property<Heartbeat> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");

    public final static Property<Heartbeat> is_gps_on = new Property<>(__INSTANCE, 1, 2, Boolean.TYPE, "is_gps_on");

    public final static Property<Heartbeat> timestamp = new Property<>(__INSTANCE, 2, 3, Long.TYPE, "timestamp");

    public final static Property<Heartbeat> is_in_power_save = new Property<>(__INSTANCE, 3, 4, Boolean.TYPE, "is_in_power_save");

    public final static Property<Heartbeat> is_recording = new Property<>(__INSTANCE, 4, 5, Boolean.TYPE, "is_recording");

    public final static Property<Heartbeat> is_sensing = new Property<>(__INSTANCE, 5, 6, Boolean.TYPE, "is_sensing");

    public final static Property<Heartbeat> app_version = new Property<>(__INSTANCE, 6, 7, String.class, "app_version");

    public final static Property<Heartbeat> sdk_version = new Property<>(__INSTANCE, 7, 8, String.class, "sdk_version");

    public final static Property<Heartbeat> location_permission = new Property<>(__INSTANCE, 8, 9, String.class, "location_permission");

    public final static Property<Heartbeat> heartbeat_interval = new Property<>(__INSTANCE, 9, 10, Integer.TYPE, "heartbeat_interval");

    /**
     * Uses Long.class rather than Long.TYPE because the field is boxed and may be null.
     */
    public final static Property<Heartbeat> gps_timestamp = new Property<>(__INSTANCE, 10, 11, Long.class, "gps_timestamp");

    public final static Property<Heartbeat> battery_level = new Property<>(__INSTANCE, 11, 12, Integer.TYPE, "battery_level");

    public final static Property<Heartbeat> upload_interval = new Property<>(__INSTANCE, 12, 13, Integer.TYPE, "upload_interval");

    public final static Property<Heartbeat> user = new Property<>(__INSTANCE, 13, 14, String.class, "user");

    public final static Property<Heartbeat> motion_permission = new Property<>(__INSTANCE, 14, 15, String.class, "motion_permission");

    public final static Property<Heartbeat> data_connection = new Property<>(__INSTANCE, 15, 16, String.class, "data_connection");

    public final static Property<Heartbeat> device_brand_and_model = new Property<>(__INSTANCE, 16, 17, String.class, "device_brand_and_model");

    public final static Property<Heartbeat> battery_state = new Property<>(__INSTANCE, 17, 18, String.class, "battery_state");

    public final static Property<Heartbeat> app_state = new Property<>(__INSTANCE, 18, 19, String.class, "app_state");

    public final static Property<Heartbeat> external_storage_permission = new Property<>(__INSTANCE, 19, 20, String.class, "external_storage_permission");

    public final static Property<Heartbeat> os_version = new Property<>(__INSTANCE, 20, 21, String.class, "os_version");

    /**
     * The column type is String while the Java type is Heartbeat.Location. The last two arguments
     * name the converter and that custom type so the store can map between them; context and
     * notification_permission follow the same pattern.
     */
    public final static Property<Heartbeat> location = new Property<>(__INSTANCE, 21, 22, String.class, "location", false, "location", Heartbeat.LocationConverter.class, Heartbeat.Location.class);

    public final static Property<Heartbeat> context = new Property<>(__INSTANCE, 22, 23, String.class, "context", false, "context", Heartbeat.ActivityContextsConverter.class, Heartbeat.ActivityContexts.class);

    public final static Property<Heartbeat> notification_permission = new Property<>(__INSTANCE, 23, 24, String.class, "notification_permission", false, "notification_permission", Heartbeat.NotificationStateConverter.class, Heartbeat.NotificationState.class);

    /**
     * Listed in position order, 0 to 23, with id first.
     */
    public final static Property<Heartbeat>[] __ALL_PROPERTIES = new Property[]{
            id,
            is_gps_on,
            timestamp,
            is_in_power_save,
            is_recording,
            is_sensing,
            app_version,
            sdk_version,
            location_permission,
            heartbeat_interval,
            gps_timestamp,
            battery_level,
            upload_interval,
            user,
            motion_permission,
            data_connection,
            device_brand_and_model,
            battery_state,
            app_state,
            external_storage_permission,
            os_version,
            location,
            context,
            notification_permission
    };

    /**
     * Returned by getIdProperty, for code that needs the key column without knowing its name.
     */
    public final static Property<Heartbeat> __ID_PROPERTY = id;

    @Override
    public Property<Heartbeat>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Heartbeat> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Heartbeat> getEntityClass() {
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

    public Property<Heartbeat> getIdProperty() {
        return __ID_PROPERTY;
    }
}
