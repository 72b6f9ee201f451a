/*
 * ObjectBox entity holding one heartbeat: device, permission, battery and app state plus three
 * nested objects. Plain fields map to columns of matching type. The three @Convert fields go
 * through the JsonConverter subclasses declared here, which turn the nested object into a JSON
 * string on write and back on read. HeartbeatCursor reads the public fields directly when putting
 * a row, and the setters only assign without any checks.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

/**
 * A device-state snapshot that HeartbeatHandler collects and uploads as Gson JSON. Field names are
 * the JSON keys; location, context and notification_permission are stored as JSON strings.
 */
@Entity
public class Heartbeat {

    /**
     * The store assigns this key. It is 0 until the first put, after which HeartbeatCursor writes
     * the new id back into this field.
     */
    @Id
    public long id;

    public boolean is_gps_on;
    public long timestamp;
    public boolean is_in_power_save;
    public boolean is_recording;
    public boolean is_sensing;
    public String app_version;
    public String sdk_version;
    public String location_permission;
    public int heartbeat_interval;
    /**
     * Boxed so a missing fix can be null. When it is null, HeartbeatCursor leaves the column out
     * instead of writing 0.
     */
    public Long gps_timestamp;
    public int battery_level;
    public int upload_interval;
    public String user;
    public String motion_permission;
    public String data_connection;
    public String device_brand_and_model;
    public String battery_state;
    public String app_state;
    public String external_storage_permission;
    public String os_version;

    /**
     * With dbType String the column holds LocationConverter's JSON. A null location stays null,
     * and its column is skipped on write.
     */
    @Convert(converter = LocationConverter.class, dbType = String.class)
    public Location location;

    @Convert(converter = ActivityContextsConverter.class, dbType = String.class)
    public ActivityContexts context;

    @Convert(converter = NotificationStateConverter.class, dbType = String.class)
    public NotificationState notification_permission;

    /**
     * Gson serializes this field by field, so renaming lat or lng changes the stored JSON keys.
     * Values written under the old names are then not read back into the renamed fields.
     */
    public static class Location {
        public double lat;
        public double lng;

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class NotificationState {
        public boolean enabled;

        public NotificationState(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * This is a different type from models.ActivityContext: here the type is a plain String. The
     * JSON therefore carries whatever text the caller put in.
     */
    public static class ActivityContext {
        public String type;
        public int confidence;

        public ActivityContext(String type, int confidence) {
            this.type = type;
            this.confidence = confidence;
        }
    }

    /**
     * This timestamp belongs to the contexts list and is separate from the heartbeat's own
     * timestamp field.
     */
    public static class ActivityContexts {
        public List<ActivityContext> contexts;
        public long timestamp;

        public ActivityContexts(List<ActivityContext> contexts, long timestamp) {
            this.contexts = contexts;
            this.timestamp = timestamp;
        }
    }

    /**
     * Each converter only passes its class to JsonConverter. Its public no-arg constructor is what
     * HeartbeatCursor calls to create the instance it uses on write.
     */
    public static class LocationConverter extends JsonConverter<Location> {
        public LocationConverter() {
            super(Location.class);
        }
    }

    public static class ActivityContextsConverter extends JsonConverter<ActivityContexts> {
        public ActivityContextsConverter() {
            super(ActivityContexts.class);
        }
    }

    public static class NotificationStateConverter extends JsonConverter<NotificationState> {
        public NotificationStateConverter() {
            super(NotificationState.class);
        }
    }

    /**
     * ObjectBox needs this constructor to create the entity when reading. It leaves every field at
     * its default, so location, context and notification_permission start null.
     */
    public Heartbeat() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setIs_gps_on(boolean is_gps_on) {
        this.is_gps_on = is_gps_on;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIs_in_power_save(boolean is_in_power_save) {
        this.is_in_power_save = is_in_power_save;
    }

    public void setIs_recording(boolean is_recording) {
        this.is_recording = is_recording;
    }

    public void setIs_sensing(boolean is_sensing) {
        this.is_sensing = is_sensing;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setLocation_permission(String location_permission) {
        this.location_permission = location_permission;
    }

    public void setHeartbeat_interval(int heartbeat_interval) {
        this.heartbeat_interval = heartbeat_interval;
    }

    /**
     * Accepts null, which keeps the gps_timestamp column out of the stored row.
     */
    public void setGps_timestamp(Long gps_timestamp) {
        this.gps_timestamp = gps_timestamp;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public void setUpload_interval(int upload_interval) {
        this.upload_interval = upload_interval;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setMotion_permission(String motion_permission) {
        this.motion_permission = motion_permission;
    }

    public void setData_connection(String data_connection) {
        this.data_connection = data_connection;
    }

    public void setDevice_brand_and_model(String device_brand_and_model) {
        this.device_brand_and_model = device_brand_and_model;
    }

    public void setBattery_state(String battery_state) {
        this.battery_state = battery_state;
    }

    public void setApp_state(String app_state) {
        this.app_state = app_state;
    }

    public void setExternal_storage_permission(String external_storage_permission) {
        this.external_storage_permission = external_storage_permission;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setContext(ActivityContexts context) {
        this.context = context;
    }

    public void setNotification_permission(NotificationState notification_permission) {
        this.notification_permission = notification_permission;
    }
}
