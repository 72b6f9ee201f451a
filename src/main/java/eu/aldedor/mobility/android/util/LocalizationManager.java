/*
 * Keeps localized UI texts in a string map whose keys are the constants below, loaded once from
 * ObjectStorage under fileName and written back there whenever a value is set. getInstance builds
 * the shared instance from the first context it is given and returns that same object on later
 * calls. Readers use getString, and writers use setString, which updates the in-memory map and
 * then rewrites the whole stored map, so the stored copy tracks the map after each call.
 */
package eu.aldedor.mobility.android.util;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LocalizationManager implements Serializable {

    /**
     * Each constant is only a lookup key into strings. Keys are compared exactly, so callers
     * should pass the constant rather than retyping its text.
     */
    public static final String TITLE = "title";

    public static final String ENABLE_GPS_TICKER = "enable_gps_ticker";
    public static final String ENABLE_GPS_DESCRIPTION = "enable_gps_description";

    public static final String SERVICE_DESCRIPTION = "service_description";
    public static final String SERVICE_DESCRIPTION_TICKER = "service_description_TICKER";

    public static final String RECORDING_STARTED = "recording_started";
    public static final String RECORDING_STOPPED = "recording_stopped";

    public static final String START_RECORDING_BUTTON_TEXT = "start_recording_button_text";
    public static final String STOP_RECORDING_BUTTON_TEXT = "stop_recording_button_text";

    public static final String NOTIFICATION_CHANNEL_NAME = "notification_channel_name";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "notification_channel_description";

    public static final String DEFAULT_STATE_DESCRIPTION = "default_state_description";
    public static final String ACITVITY_TRACKING_STATE_DESCRIPTION = "activity_tracking_state_description";
    public static final String RECORDING_STATE_DESCRIPTION = "recording_state_description";

    public static final String AUTOMATIC_RECORDING_NOTIFICATION_TEXT = "automatic_recording_notification_text";
    public static final String AUTOMATIC_RECORDING_STOPPED_NOTIFICATION_TEXT = "automatic_recording_stopped_notification_text";

    public static final String ENABLE_GPS_BUTTON_TEXT = "enable_gps_button_text";

    public static final String MISSING_PERMISSIONS_NOTIFICATION_TITLE = "missing_permissions_notification_title";

    public static final String MISSING_PERMISSIONS_NOTIFICATION_MESSAGE = "missing_permissions_notification_message";

    public static final String MISSING_PERMISSIONS_NOTIFICATION_TICKER = "missing_permissions_notification_ticker";
    public static final String MISSING_PERMISSIONS_NOTIFICATION_MESSAGE_SINGLE = "missing_permissions_notification_message_single";
    public static final String MISSING_PERMISSIONS_NOTIFICATION_MESSAGE_LOCATION = "missing_permissions_notification_message_location";
    public static final String MISSING_PERMISSIONS_NOTIFICATION_MESSAGE_PHYSICAL_ACTIVITY = "missing_permissions_notification_message_physical_activity";
    public static final String MISSING_PERMISSIONS_NOTIFICATION_MESSAGE_BACKGROUND_LOCATION = "missing_permissions_notification_message_background_location";

    public static final String LOW_BATTERY_NOTIFICATION_TITLE = "low_battery_notification_title";
    public static final String LOW_BATTERY_NOTIFICATION_MESSAGE = "low_battery_notification_message";

    public static final String DRIVE_SENSING_NOTIFY = "drive_sensing_notify";
    public static final String DRIVE_SENSING_STOP_NOTIFY = "drive_sensing_stop_notify";

    public static final String POWER_SAVING_MODE_NOTIFICATION_TITLE = "power_saving_mode_notification_title";
    public static final String POWER_SAVING_MODE_NOTIFICATION_MESSAGE = "power_saving_mode_notification_message";
    public static final String POWER_SAVING_MODE_NOTIFICATION_TICKER = "power_saving_mode_notification_ticker";

    public static final String DRIVING_STARTED_NOTIFICATION_TICKER_TEXT = "driving_started_notification_ticker_text";
    public static final String DRIVING_STOPPED_NOTIFICATION_TICKER_TEXT = "driving_stopped_notification_ticker_text";

    /**
     * Set only by the context constructor. After the no-arg constructor it stays null until
     * assigned, and getString or setString would throw a NullPointerException before that.
     */
    public Map<String, String> strings;

    /**
     * Shared across all callers once getInstance has created it. Later contexts passed to
     * getInstance are ignored.
     */
    public static LocalizationManager instance;
    /**
     * Name under which the map is read and written. Changing it after loading sends later writes
     * to a different stored object than the one read.
     */
    public static String fileName = "localization_file";

    public LocalizationManager() {
    }

    public LocalizationManager(Context context) {

        // The stored object is cast unchecked to a string map. When nothing is stored and
        // readObject returns null, an empty map is used instead, so lookups start out returning
        // null rather than failing.
        strings = (Map<String, String>) ObjectStorage.readObject(context, fileName);
        if (strings == null) {
            strings = new HashMap<>();
        }
    }

    /**
     * Creates the instance lazily on the first call and returns the cached object on every later
     * call.
     */
    public static LocalizationManager getInstance(Context context) {
        if (instance == null)
            instance = new LocalizationManager(context);
        return instance;
    }

    /**
     * Returns null for any key that has never been set or stored.
     */
    public String getString(String key) {
        return strings.get(key);
    }

    /**
     * Persists the full map on every call and returns this so calls can be chained. For example,
     * setString(c, TITLE, "A").setString(c, RECORDING_STARTED, "B") writes the stored map twice,
     * and the second write holds both entries.
     */
    public LocalizationManager setString(Context context, String key, String value) {
        strings.put(key, value);
        ObjectStorage.writeObject(context, fileName, strings);
        return this;
    }
}
