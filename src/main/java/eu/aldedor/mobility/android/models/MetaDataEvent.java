/*
 * Describes one monitored phone or SDK change as a type string, saying which kind of thing
 * changed, paired with an event string saying what happened, plus a timestamp and an optional call
 * id, battery level and list of activity contexts. The string constants supply both the type keys
 * and the event values. DriveSensingBlock switches on type to keep the newest event of each kind,
 * and it compares event for car Bluetooth events. Constructors that are not given a value fill it
 * with a default: the current time, an empty call id, or a battery level of -1. Instances travel
 * either as a Parcel, where the writer and the Parcel constructor share one field order, or
 * through Java serialization.
 */
package eu.aldedor.mobility.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The type Meta data event. This class is used to represent the states of any event that are monitored.
 */
public class MetaDataEvent implements Parcelable, Serializable {
    /**
     * Fixed here so serialized events are checked against this number rather than one computed
     * from the class layout.
     */
    private static final long serialVersionUID = 4079554896814553123L;

    public static final String NETWORK_TYPE_2G = "TYPE_2G";
    public static final String NETWORK_TYPE_3G = "TYPE_3G";
    public static final String NETWORK_TYPE_4G = "TYPE_4G";
    public static final String NETWORK_TYPE_5G = "TYPE_5G";
    /**
     * These values are shared by several types, so only the type field tells one connection event
     * apart from another.
     */
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";
    public static final String BUILTIN_SPEAKER = "BUILTIN_SPEAKER";
    public static final String BUILTIN_EARPIECE = "BUILTIN_EARPIECE";
    public static final String WIRED_HEADPHONES = "WIRED_HEADPHONES";
    public static final String BLUETOOTH_AUDIO_DEVICE = "BLUETOOTH_AUDIO_DEVICE";
    public static final String BEACON_EVENT = "BEACON_EVENT";
    public static final String BEACON_CONNECTED = "BEACON_CONNECTED";
    public static final String BEACON_DISCONNECTED = "BEACON_DISCONNECTED";
    /**
     * DriveSensingBlock stores a CAR_BLUETOOTH_EVENT under this same key only when its event is
     * BLUETOOTH_SENSOR_ON or BLUETOOTH_SENSOR_OFF.
     */
    public static final String CAR_BLUETOOTH_EVENT = "CAR_BLUETOOTH_EVENT";
    /**
     * In DriveSensingBlock this serves as a state key: CAR_BLUETOOTH_EVENT events whose event is
     * BLUETOOTH_SENSOR_DEVICE_CONNECTED or BLUETOOTH_SENSOR_DEVICE_DISCONNECTED are stored under
     * it.
     */
    public static final String CAR_BLUETOOTH_CONNECTION_EVENT = "CAR_BLUETOOTH_CONNECTION_EVENT";
    /**
     * This is the type of the events that carry activityContexts. DriveSensingBlock builds them
     * with the list constructor below, and it also stores every CAR_BLUETOOTH_EVENT it receives
     * under this key, whatever the event value.
     */
    public static final String ACTIVITY_RECOGNITION_CONTEXT_EVENT = "ACTIVITY_RECOGNITION_CONTEXT_EVENT";
    public static final String ACTIVITY_RECOGNITION_CONTEXT_CHANGED = "ACTIVITY_RECOGNITION_CONTEXT_CHANGED";
    public static final String TURNED_OFF = "TURNED_OFF";
    public static final String TURNED_ON = "TURNED_ON";
    public static final String PROXIMITY_SENSOR_EVENT = "PROXIMITY_SENSOR_EVENT";
    public static final String FAR = "FAR";
    public static final String NEAR = "NEAR";
    /**
     * Of the constructors, only the ones that take a callId let a caller set a call id; the rest
     * leave it as an empty string.
     */
    public static final String CALL_EVENT = "CALL_EVENT";
    public static final String CALL_AUDIO_OUTPUT_EVENT = "CALL_AUDIO_OUTPUT_EVENT";
    public static final String INCOMING = "INCOMING";
    public static final String OUTGOING = "OUTGOING";
    public static final String MISSED = "MISSED";
    public static final String START = "START";
    public static final String END = "END";
    public static final String APP_STATE_EVENT = "APP_STATE_EVENT";
    public static final String FOREGROUND = "FOREGROUND";
    public static final String BACKGROUND = "BACKGROUND";
    public static final String WIFI_STATE_EVENT = "WIFI_STATE_EVENT";
    public static final String MOBILE_DATA_STATE_EVENT = "MOBILE_DATA_STATE_EVENT";
    public static final String POWER_SAVE_MODE_EVENT = "POWER_SAVE_MODE_EVENT";
    public static final String LOCATION_PERMISSION_EVENT = "LOCATION_PERMISSION_EVENT";
    public static final String APP_CLOSED = "APP_CLOSED";
    public static final String APP_OPENED = "APP_OPENED";
    public static final String BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND = "BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND";
    public static final String BLUETOOTH_SENSOR_DEVICE_CONNECTED = "BLUETOOTH_SENSOR_DEVICE_CONNECTED";
    public static final String BLUETOOTH_SENSOR_DEVICE_DISCONNECTED = "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED";
    public static final String BLUETOOTH_SENSOR_ON = "BLUETOOTH_SENSOR_ON";
    public static final String BLUETOOTH_SENSOR_OFF = "BLUETOOTH_SENSOR_OFF";
    public static final String GPS_STATUS_EVENT = "GPS_STATUS_EVENT";
    public static final String PERMISSION_ALLWAYS = "PERMISSION_ALLWAYS";
    public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    public static final String PERMISSION_IN_USE = "PERMISSION_IN_USE";
    public static final String PERMISSION_RESTRICTED = "PERMISSION_RESTRICTED";
    public static final String PERMISSION_UNKNOWN = "PERMISSION_UNKNOWN";
    /**
     * DriveSensingBlock keeps SDK_STATE_CHANGE and SDK_STATE_SENSING under separate keys in its
     * state map, so each keeps its own latest event.
     */
    public static final String SDK_STATE_CHANGE = "SDK_STATE_CHANGE";
    public static final String SENSING_LEVEL_NORMAL = "SENSING_LEVEL_NORMAL";
    public static final String SENSING_LEVEL_HIGH = "SENSING_LEVEL_HIGH";
    public static final String SDK_STATE_START_RECORDING_CONTEXT = "SDK_STATE_START_RECORDING_CONTEXT";
    public static final String SDK_STATE_START_RECORDING_CLUSTER = "SDK_STATE_START_RECORDING_CLUSTER";
    public static final String SDK_STATE_START_RECORDING_GPS_SPEED = "SDK_STATE_START_RECORDING_GPS_SPEED";
    public static final String SDK_STATE_START_RECORDING_CALCULATED_SPEED = "SDK_STATE_START_RECORDING_CALCULATED_SPEED";
    public static final String SDK_STATE_START_RECORDING_TRANSITION_API = "SDK_STATE_START_RECORDING_TRANSITION_API";
    public static final String SDK_STATE_START_RECORDING_RESTART = "SDK_STATE_START_RECORDING_RESTART";
    public static final String SDK_STATE_STOP_RECORDING_CONTEXT = "SDK_STATE_STOP_RECORDING_CONTEXT";
    public static final String SDK_STATE_STOP_RECORDING_CLUSTER = "SDK_STATE_STOP_RECORDING_CLUSTER";
    public static final String SDK_STATE_STOP_RECORDING_LOW_BATTERY = "SDK_STATE_STOP_RECORDING_LOW_BATTERY";
    public static final String SDK_STATE_STOP_RECORDING_TRANSITION_API = "SDK_STATE_STOP_RECORDING_TRANSITION_API";
    public static final String SDK_STATE_STOP_RECORDING_TIMER = "SDK_STATE_STOP_RECORDING_TIMER";
    public static final String SDK_STATE_STOP_RECORDING_PERMISSION_DENIED = "SDK_STATE_STOP_RECORDING_PERMISSION_DENIED";
    public static final String SDK_STATE_STOP_RECORDING_RESTART = "SDK_STATE_STOP_RECORDING_RESTART";
    public static final String SDK_STATE_STOP_RECORDING_CLEAR_ALL_DRIVES = "SDK_STATE_STOP_RECORDING_CLEAR_ALL_DRIVES";
    public static final String SCREEN_ON = "SCREEN_ON";
    public static final String SCREEN_OFF = "SCREEN_OFF";
    public static final String SCREEN_LOCKED = "SCREEN_LOCKED";
    public static final String SCREEN_UNLOCKED = "SCREEN_UNLOCKED";
    public static final String BATTERY_LEVEL_CHANGED = "BATTERY_LEVEL_CHANGED";
    public static final String PHONE_SCREEN_EVENT = "PHONE_SCREEN_EVENT";
    /**
     * DriveSensingBlock keeps the newest event of this type. The level itself travels in
     * batteryLevel, which only the constructors taking a level set.
     */
    public static final String PHONE_BATTERY_EVENT = "PHONE_BATTERY_EVENT";
    /**
     * The stored string is NETWORK_TYPE, which differs from the constant's name, so anything
     * matching on text must use this value.
     */
    public static final String PHONE_NETWORK_TYPE = "NETWORK_TYPE";
    public static final String FIDDLING_EVENT = "FIDDLING_EVENT";
    public static final String SDK_STATE_SENSING = "SDK_STATE_SENSING";
    /**
     * These two hold START_RECORDING and STOP_RECORDING, without the SDK_STATE_ prefix that their
     * names carry.
     */
    public static final String SDK_STATE_START_RECORDING = "START_RECORDING";
    public static final String SDK_STATE_STOP_RECORDING = "STOP_RECORDING";

    /**
     * These fields are public and mutable. DriveSensingBlock reads type directly and, for
     * CAR_BLUETOOTH_EVENT, calls equals on event, where a null event throws NullPointerException.
     */
    public String type;
    public String event;
    public long timestamp;
    public String callId;
    /**
     * Holds -1 whenever a constructor is given no level, and the Parcel round trip keeps whatever
     * value is stored.
     */
    public int batteryLevel;
    /**
     * Of the constructors, only the list and Parcel ones set this list; the rest leave it null,
     * which toString prints as null.
     */
    public List<ActivityContext> activityContexts;

    /**
     * Instantiates a new Meta data event.
     *
     * @param type         the type
     * @param event        the event
     * @param timestamp    the timestamp
     * @param callId       the call id
     * @param batteryLevel the battery level
     */
    public MetaDataEvent(String type, String event, long timestamp, String callId, int batteryLevel) {
        this.type = type;
        this.event = event;
        this.timestamp = timestamp;
        this.callId = callId;
        this.batteryLevel = batteryLevel;
    }

    /**
     * Gets battery level.
     *
     * @return the battery level
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Gets call id.
     *
     * @return the call id
     */
    public String getCallId() {
        return callId;
    }

    /**
     * Gets context list.
     *
     * @return the context list
     */
    public List<ActivityContext> getContextList() {
        return activityContexts;
    }

    /**
     * Gets event.
     *
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("[MetaDataEvent type:%s, event:%s, timestamp:%s, callId:%s, batteryLevel:%d, activityContexts: %s]", type, event, timestamp, callId, batteryLevel, activityContexts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract with the Parcel constructor, so any change must be made
        // in both places.
        dest.writeString(type);
        dest.writeString(event);
        dest.writeLong(timestamp);
        dest.writeString(callId);
        dest.writeInt(batteryLevel);
        // writeList writes each element through the Parcel's generic value writer, so the
        // ActivityContext items must be of a kind a Parcel can write.
        dest.writeList(activityContexts);
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type      the type
     * @param event     the event
     * @param timestamp the timestamp
     * @param callId    the call id
     */
    public MetaDataEvent(String type, String event, long timestamp, String callId) {
        this.type = type;
        this.event = event;
        this.timestamp = timestamp;
        this.callId = callId;
        this.batteryLevel = -1;
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type               the type
     * @param event              the event
     * @param activityContexts   the activity contexts
     */
    public MetaDataEvent(String type, String event, List<ActivityContext> activityContexts) {
        this.type = type;
        this.event = event;
        // Stamped with the wall-clock time in milliseconds when the object is built, not when the
        // activities were detected.
        this.timestamp = System.currentTimeMillis();
        this.callId = "";
        this.batteryLevel = -1;
        // Copies into a new list, so later changes to the caller's list do not reach this event; a
        // null argument makes addAll throw NullPointerException.
        this.activityContexts = new ArrayList<>();
        this.activityContexts.addAll(activityContexts);
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type      the type
     * @param event     the event
     * @param timestamp the timestamp
     */
    public MetaDataEvent(String type, String event, long timestamp) {
        this.type = type;
        this.event = event;
        this.timestamp = timestamp;
        this.callId = "";
        this.batteryLevel = -1;
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type  the type
     * @param event the event
     */
    public MetaDataEvent(String type, String event) {
        this.type = type;
        this.event = event;
        this.timestamp = System.currentTimeMillis();
        this.callId = "";
        this.batteryLevel = -1;
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type         the type
     * @param event        the event
     * @param batteryLevel the battery level
     */
    public MetaDataEvent(String type, String event, int batteryLevel) {
        this.type = type;
        this.event = event;
        this.timestamp = System.currentTimeMillis();
        this.callId = "";
        this.batteryLevel = batteryLevel;
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param type   the type
     * @param event  the event
     * @param callId the call id
     */
    public MetaDataEvent(String type, String event, String callId) {
        this.type = type;
        this.event = event;
        this.timestamp = System.currentTimeMillis();
        this.callId = callId;
        this.batteryLevel = -1;
    }

    /**
     * Instantiates a new Meta data event.
     *
     * @param source the source
     */
    public MetaDataEvent(Parcel source) {
        // Reads the values in the same order writeToParcel writes them.
        this.type = source.readString();
        this.event = source.readString();
        this.timestamp = source.readLong();
        this.callId = source.readString();
        this.batteryLevel = source.readInt();
        // readList fills an existing list, so the list is created first; passing the
        // ActivityContext class loader lets the Parcel rebuild those elements.
        this.activityContexts = new ArrayList<>();
        source.readList(activityContexts, ActivityContext.class.getClassLoader());
    }

    /**
     * A Parcel uses this to rebuild single events and to size arrays of them; a new array starts
     * with all elements null.
     */
    public static final Creator<MetaDataEvent> CREATOR = new Creator<MetaDataEvent>() {

        @Override
        public MetaDataEvent createFromParcel(Parcel source) {
            return new MetaDataEvent(source);
        }

        @Override
        public MetaDataEvent[] newArray(int size) {
            return new MetaDataEvent[size];
        }
    };

}
