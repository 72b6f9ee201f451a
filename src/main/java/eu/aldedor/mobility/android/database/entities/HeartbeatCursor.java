/*
 * Writes one Heartbeat through ObjectBox's native collect calls. Each call takes a fixed mix of
 * string and number slots, so the 23 non-id properties are spread over several calls on the same
 * cursor handle. Each slot pairs a property id with a value, and an id of 0 tells the call to
 * ignore that slot; this is how null strings, null nested objects and a null gps_timestamp are
 * left out. The three nested objects become JSON through converters held by the cursor, and only
 * when they are not null.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Heartbeat rows in five calls: the first carries PUT_FLAG_FIRST, the last the id and
 * PUT_FLAG_COMPLETE. Property numbers come from Heartbeat_.
 */
public final class HeartbeatCursor extends Cursor<Heartbeat> {
    /**
     * Property ids are copied from Heartbeat_ once, when the class loads, so put reads plain
     * constants.
     */
    private final static Heartbeat_.HeartbeatIdGetter ID_GETTER = Heartbeat_.__ID_GETTER;

    private final static int __ID_is_gps_on = Heartbeat_.is_gps_on.id;
    private final static int __ID_timestamp = Heartbeat_.timestamp.id;
    private final static int __ID_is_in_power_save = Heartbeat_.is_in_power_save.id;
    private final static int __ID_is_recording = Heartbeat_.is_recording.id;
    private final static int __ID_is_sensing = Heartbeat_.is_sensing.id;
    private final static int __ID_app_version = Heartbeat_.app_version.id;
    private final static int __ID_sdk_version = Heartbeat_.sdk_version.id;
    private final static int __ID_location_permission = Heartbeat_.location_permission.id;
    private final static int __ID_heartbeat_interval = Heartbeat_.heartbeat_interval.id;
    private final static int __ID_gps_timestamp = Heartbeat_.gps_timestamp.id;
    private final static int __ID_battery_level = Heartbeat_.battery_level.id;
    private final static int __ID_upload_interval = Heartbeat_.upload_interval.id;
    private final static int __ID_user = Heartbeat_.user.id;
    private final static int __ID_motion_permission = Heartbeat_.motion_permission.id;
    private final static int __ID_data_connection = Heartbeat_.data_connection.id;
    private final static int __ID_device_brand_and_model = Heartbeat_.device_brand_and_model.id;
    private final static int __ID_battery_state = Heartbeat_.battery_state.id;
    private final static int __ID_app_state = Heartbeat_.app_state.id;
    private final static int __ID_external_storage_permission = Heartbeat_.external_storage_permission.id;
    private final static int __ID_os_version = Heartbeat_.os_version.id;
    private final static int __ID_location = Heartbeat_.location.id;
    private final static int __ID_context = Heartbeat_.context.id;
    private final static int __ID_notification_permission = Heartbeat_.notification_permission.id;

    /**
     * The cursor holds one converter of each kind. Each converter keeps no state beyond the class
     * passed to JsonConverter.
     */
    private final Heartbeat.LocationConverter locationConverter = new Heartbeat.LocationConverter();
    private final Heartbeat.ActivityContextsConverter contextConverter = new Heartbeat.ActivityContextsConverter();
    private final Heartbeat.NotificationStateConverter notification_permissionConverter = new Heartbeat.NotificationStateConverter();

    /**
     * Heartbeat_.__CURSOR_FACTORY holds an instance of this factory. It builds a cursor for a
     * given transaction and native cursor handle.
     */
    public static final class Factory implements CursorFactory<Heartbeat> {
        @Override
        public Cursor<Heartbeat> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new HeartbeatCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public HeartbeatCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Heartbeat_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Heartbeat entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Heartbeat entity) {
        String app_version = entity.app_version;
        // Example: a heartbeat whose user is null gets __id14 = 0. The fourth string slot of the
        // first call is then ignored, so the user column stays absent rather than holding an empty
        // string.
        int __id7 = app_version != null ? __ID_app_version : 0;
        String sdk_version = entity.sdk_version;
        int __id8 = sdk_version != null ? __ID_sdk_version : 0;
        String location_permission = entity.location_permission;
        int __id9 = location_permission != null ? __ID_location_permission : 0;
        String user = entity.user;
        int __id14 = user != null ? __ID_user : 0;

        // Four string slots: app_version, sdk_version, location_permission and user. The key
        // argument is 0 because only the completing call carries the entity id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id7, app_version, __id8, sdk_version,
                __id9, location_permission, __id14, user);

        String motion_permission = entity.motion_permission;
        int __id15 = motion_permission != null ? __ID_motion_permission : 0;
        String data_connection = entity.data_connection;
        int __id16 = data_connection != null ? __ID_data_connection : 0;
        String device_brand_and_model = entity.device_brand_and_model;
        int __id17 = device_brand_and_model != null ? __ID_device_brand_and_model : 0;
        String battery_state = entity.battery_state;
        int __id18 = battery_state != null ? __ID_battery_state : 0;

        collect400000(cursor, 0, 0, __id15, motion_permission, __id16, data_connection,
                __id17, device_brand_and_model, __id18, battery_state);

        String app_state = entity.app_state;
        int __id19 = app_state != null ? __ID_app_state : 0;
        String external_storage_permission = entity.external_storage_permission;
        int __id20 = external_storage_permission != null ? __ID_external_storage_permission : 0;
        String os_version = entity.os_version;
        int __id21 = os_version != null ? __ID_os_version : 0;
        Heartbeat.Location location = entity.location;
        int __id22 = location != null ? __ID_location : 0;

        // The location slot gets JSON only when __id22 is non-zero. The converter would also map
        // null to null, so this check only skips the call.
        collect400000(cursor, 0, 0, __id19, app_state, __id20, external_storage_permission,
                __id21, os_version, __id22, __id22 != 0 ? locationConverter.convertToDatabaseValue(location) : null);

        Heartbeat.ActivityContexts context = entity.context;
        int __id23 = context != null ? __ID_context : 0;
        Heartbeat.NotificationState notification_permission = entity.notification_permission;
        int __id24 = notification_permission != null ? __ID_notification_permission : 0;
        Long gps_timestamp = entity.gps_timestamp;
        int __id11 = gps_timestamp != null ? __ID_gps_timestamp : 0;

        // Slot layout: three strings, one byte-array slot (unused), three longs, three ints, one
        // float and one double, with zero ids marking the unused slots. timestamp and the three
        // ints are always written, since primitives cannot be null. gps_timestamp is unboxed only
        // when it is not null.
        collect313311(cursor, 0, 0,
                __id23, __id23 != 0 ? contextConverter.convertToDatabaseValue(context) : null,
                __id24, __id24 != 0 ? notification_permissionConverter.convertToDatabaseValue(notification_permission) : null,
                0, null, 0, null,
                __ID_timestamp, entity.timestamp, __id11, __id11 != 0 ? gps_timestamp : 0, 0, 0,
                __ID_heartbeat_interval, entity.heartbeat_interval, __ID_battery_level, entity.battery_level,
                __ID_upload_interval, entity.upload_interval,
                0, 0, 0, 0);

        // The four booleans travel in long slots as 1 or 0. entity.id is passed as the key: when
        // it is 0, the store assigns a new id, which is both returned and stored in entity.id.
        // Putting the same object again then targets that row.
        long insertedId = entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_is_gps_on, entity.is_gps_on ? 1 : 0, __ID_is_in_power_save, entity.is_in_power_save ? 1 : 0,
                __ID_is_recording, entity.is_recording ? 1 : 0, __ID_is_sensing, entity.is_sensing ? 1 : 0);
        return insertedId;
    }

}
