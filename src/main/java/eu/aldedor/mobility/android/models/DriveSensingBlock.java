package eu.aldedor.mobility.android.models;

import com.google.android.gms.location.DetectedActivity;

import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.database.entities.SensorEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The type Drive sensing block. This class is used to sort and list, different types of sensing events during a drive.
 * It also extracts the state from metadata events, and saves them to be accessible for all events.
 */
public class DriveSensingBlock {
    /**
     * Both lists are synchronized wrappers, so single add calls from several threads are
     * serialized. The getters return these same wrappers, so a caller iterating one must hold the
     * list's own lock.
     */
    private List<DriveEvent> eventList = Collections.synchronizedList(new ArrayList<>());
    private List<SensorEvent> sensorList = Collections.synchronizedList(new ArrayList<>());
    private long initTimeStamp;
    /**
     * Static, so every block shares it. The two-argument constructor replaces it for all
     * instances. The one-argument constructor keeps whatever map was installed before, which is
     * null if none ever was.
     */
    private static HashMap<String, MetaDataEvent> lastStateOfMonitoredEvents;
    private GPSLoggerPoint lastPoint;

    /**
     * Instantiates a new Drive sensing block.
     *
     * @param initTimeStamp  the init time stamp
     * @param stateOfMonitoredEvents the state of monitored events from the last drive
     */
    public DriveSensingBlock(long initTimeStamp, HashMap<String, MetaDataEvent> stateOfMonitoredEvents){
        this.initTimeStamp = initTimeStamp;
        // The map is kept by reference, so every state update below also changes the caller's map.
        lastStateOfMonitoredEvents = stateOfMonitoredEvents;
    }
    /**
     * Instantiates a new Drive sensing block.
     *
     * @param initTimeStamp  the init time stamp
     */
    public DriveSensingBlock(long initTimeStamp){
        this.initTimeStamp = initTimeStamp;
    }

    public List<DriveEvent> getEventList() {
        return eventList;
    }

    public long getInitTimeStamp() {
        return initTimeStamp;
    }

    public GPSLoggerPoint getLastPoint() {
        return lastPoint;
    }

    public List<SensorEvent> getSensorList() {
        return sensorList;
    }

    /**
     * Adds sensing events to the list of events. {@link GPSLoggerPoint}
     *
     * @param point the point
     */
    public void addSensingEvent(GPSLoggerPoint point) {
        eventList.add(new DriveEvent(point));
        // Only GPS points move lastPoint; heartbeat and metadata events leave it unchanged.
        lastPoint = point;
    }

    /**
     * Adds sensing events to the list of events. {@link HeartbeatReading}
     *
     * @param heartbeatReading the heartbeat reading
     */
    public void addSensingEvent(HeartbeatReading heartbeatReading){
        eventList.add(new DriveEvent(heartbeatReading));
    }

    /**
     * Adds sensing events to the list of accelerometer events. {@link AccelerometerReading}
     *
     * @param accelerometerReading the accelerometer reading
     */
    public void addSensingEvent(AccelerometerReading accelerometerReading) {
        // Raw motion readings go to sensorList, never to eventList.
        sensorList.add(new SensorEvent(accelerometerReading.getX(), accelerometerReading.getY(), accelerometerReading.getZ(),  accelerometerReading.getTimestamp(),SensorEvent.SENSOR_TYPE.ACCELEROMETER));
    }

    /**
     * Adds sensing events to the list of gyroscope events. {@link GyroscopeReading}
     *
     * @param gyroscopeReading the gyroscope reading
     */
    public void addSensingEvent(GyroscopeReading gyroscopeReading) {
        sensorList.add(new SensorEvent(gyroscopeReading.getX(), gyroscopeReading.getY(), gyroscopeReading.getZ(),  gyroscopeReading.getTimestamp(),SensorEvent.SENSOR_TYPE.GYROSCOPE));
    }

    /**
     * Adds sensing events to the list of magnetometer events. {@link MagnetometerReading}
     *
     * @param magnetometerReading the magnetometer reading
     */
    public void addSensingEvent(MagnetometerReading magnetometerReading) {
        sensorList.add(new SensorEvent(magnetometerReading.getX(), magnetometerReading.getY(), magnetometerReading.getZ(),  magnetometerReading.getTimestamp(),SensorEvent.SENSOR_TYPE.MAGNETOMETER));
    }

    /**
     * Adds sensing events to the list of metadata events. {@link MetaDataEvent} These events are saved in {@link #lastStateOfMonitoredEvents} to hold state,
     * and these events are in this class set to only monitor state of the phone.
     *
     * @param metaDataEvent the metadata reading
     */
    public synchronized void addSensingEvent(MetaDataEvent metaDataEvent) {
        // With no state map installed, the event is still appended below but no state is
        // remembered.
        synchronized (DriveSensingBlock.class) {
            if(lastStateOfMonitoredEvents != null) {
                // A null type throws NullPointerException from the string switch. Types not listed,
                // such as CALL_EVENT, PHONE_SCREEN_EVENT or BEACON_EVENT, are appended but not
                // remembered.
                switch (metaDataEvent.type) {
                    case MetaDataEvent.PHONE_BATTERY_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.PHONE_BATTERY_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.APP_STATE_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.APP_STATE_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.LOCATION_PERMISSION_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.LOCATION_PERMISSION_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.WIFI_STATE_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.WIFI_STATE_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.MOBILE_DATA_STATE_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.MOBILE_DATA_STATE_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.POWER_SAVE_MODE_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.POWER_SAVE_MODE_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.CAR_BLUETOOTH_EVENT:
                        // The event must be non-null for this type. Connect and disconnect events are
                        // kept under CAR_BLUETOOTH_CONNECTION_EVENT and on/off under
                        // CAR_BLUETOOTH_EVENT. Every car Bluetooth event also replaces the
                        // ACTIVITY_RECOGNITION_CONTEXT_EVENT entry.
                        if (metaDataEvent.event.equals(MetaDataEvent.BLUETOOTH_SENSOR_DEVICE_CONNECTED) || metaDataEvent.event.equals(MetaDataEvent.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED)) {
                            lastStateOfMonitoredEvents.put(MetaDataEvent.CAR_BLUETOOTH_CONNECTION_EVENT, metaDataEvent);
                            lastStateOfMonitoredEvents.put(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, metaDataEvent);
                        } else if (metaDataEvent.event.equals(MetaDataEvent.BLUETOOTH_SENSOR_ON) || metaDataEvent.event.equals(MetaDataEvent.BLUETOOTH_SENSOR_OFF)) {
                            lastStateOfMonitoredEvents.put(MetaDataEvent.CAR_BLUETOOTH_EVENT, metaDataEvent);
                            lastStateOfMonitoredEvents.put(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, metaDataEvent);
                        } else {
                            lastStateOfMonitoredEvents.put(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, metaDataEvent);
                        }
                        break;
                    case MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.SDK_STATE_CHANGE:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.SDK_STATE_CHANGE, metaDataEvent);
                        break;
                    case MetaDataEvent.CALL_AUDIO_OUTPUT_EVENT:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.CALL_AUDIO_OUTPUT_EVENT, metaDataEvent);
                        break;
                    case MetaDataEvent.SDK_STATE_SENSING:
                        lastStateOfMonitoredEvents.put(MetaDataEvent.SDK_STATE_SENSING, metaDataEvent);
                        break;

                }
            }
        }

        if(eventList != null) {
            eventList.add(new DriveEvent(metaDataEvent));
        }
    }

    /**
     * Adds the initial activity contexts at the start of the event list and saves them as the last activity state.
     *
     * @param activityContextList the detected activities
     */
    public void addInitialActivityContexts(List<DetectedActivity> activityContextList) {
        MetaDataEvent metaDataEvent = getActivityContextChangedMetaDataEvent(activityContextList);
        // Index 0 puts the initial contexts ahead of any events already recorded.
        eventList.add(0, new DriveEvent(metaDataEvent));
        synchronized (DriveSensingBlock.class) {
            if (lastStateOfMonitoredEvents != null) {
                // This overwrites any context state carried over from an earlier block.
                lastStateOfMonitoredEvents.put(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, metaDataEvent);
            }
        }
    }

    /**
     * Maps the detected activities to activity contexts and wraps them in a context changed metadata event.
     *
     * @param activityContextList the detected activities
     * @return the activity context changed metadata event
     */
    private MetaDataEvent getActivityContextChangedMetaDataEvent(List<DetectedActivity> activityContextList) {
        List<ActivityContext> activityContexts = new ArrayList<>();
        // A null list throws. An empty list still yields an event, with an empty context list.
        for (DetectedActivity activityRecognitionResult : activityContextList) {

            // A code not listed below leaves contextType as a new ActivityContext has it.
            ActivityContext activityContext = new ActivityContext();

            // detected activity type codes
            switch (activityRecognitionResult.getType()) {
                case 0: // in vehicle
                    activityContext.contextType = ActivityContext.ContextType.AUTOMOTIVE;
                    break;
                case 7: // walking
                    activityContext.contextType = ActivityContext.ContextType.WALKING;
                    break;
                case 8: // running
                    activityContext.contextType = ActivityContext.ContextType.RUNNING;
                    break;
                case 3: // still
                    activityContext.contextType = ActivityContext.ContextType.STILL;
                    break;
                case 5: // tilting
                    activityContext.contextType = ActivityContext.ContextType.TILTING;
                    break;
                case 1: // on bicycle
                    activityContext.contextType = ActivityContext.ContextType.CYCLING;
                    break;
                case 4: // unknown
                    activityContext.contextType = ActivityContext.ContextType.UNKNOWN;
                    break;
            }

            // Confidence is copied for every result, whatever its code.
            activityContext.confidence = activityRecognitionResult.getConfidence();

            activityContexts.add(activityContext);
        }

        // The event's timestamp is taken here, at wrapping time.
        return new MetaDataEvent(MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_EVENT, MetaDataEvent.ACTIVITY_RECOGNITION_CONTEXT_CHANGED, activityContexts);
    }

    /**
     * Appends at the end. Unlike addInitialActivityContexts, this leaves the stored state
     * untouched.
     */
    public void addActivityContextEvent(List<DetectedActivity> activityRecognitionResults) {
        MetaDataEvent metaDataEvent = getActivityContextChangedMetaDataEvent(activityRecognitionResults);
        eventList.add(new DriveEvent(metaDataEvent));
    }

    /**
     * Returns the live shared map, or null if no block was ever given one.
     */
    public static HashMap<String, MetaDataEvent> getLastStateOfMonitoredEvents() {
        return lastStateOfMonitoredEvents;
    }
}
