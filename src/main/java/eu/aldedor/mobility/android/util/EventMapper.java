/*
 * Converts a recorded drive and its phone and SDK metadata into protobuf Events messages.
 * toCollection and toLegacyCollection drop null or zero-timestamp events from the drive's list,
 * sort what remains by time and hand each event to a per-kind mapper. Point, metadata, heartbeat
 * and alert events become Event entries in the collection. Accelerometer, gyroscope and
 * magnetometer values are instead appended to shared measurement builders as scaled integers.
 * metaDataEvent routes a MetaDataEvent by its type and event strings to one of many small mappers,
 * which mostly return null for an unrecognized string. The class keeps no state beyond TAG, and
 * every builder lives only for one call.
 */
package eu.aldedor.mobility.android.util;

import copilot.storage.Events;

import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.database.entities.SensorEvent;
import eu.aldedor.mobility.android.models.ActivityContext;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;
import eu.aldedor.mobility.android.services.handler.RecordingHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Map sdk objects to rpc objects.
 */
public class EventMapper
{
	/**
	 * Log tag passed to Logger.log by every logging method in this class except networkEvent,
	 * which logs under the class's simple name.
	 */
	public static final String TAG = "h";

	/**
	 * The four screen strings fill two different Phone fields: SCREEN_ON and SCREEN_OFF set
	 * screenOn, while SCREEN_LOCKED and SCREEN_UNLOCKED set screenLocked, so each result carries
	 * only one of them. Any other string, including null, leaves eventPhone null and the method
	 * returns null, because the literal is on the left of each equals call.
	 */
	public final Events.Event screenEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createScreenEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("SCREEN_ON".equals(meme.event)) {
			eventPhone = builder.setScreenOn(true).build();
		} else if ("SCREEN_OFF".equals(meme.event)) {
			eventPhone = builder.setScreenOn(false).build();
		} else if ("SCREEN_LOCKED".equals(meme.event)) {
			eventPhone = builder.setScreenLocked(true).build();
		} else if ("SCREEN_UNLOCKED".equals(meme.event)) {
			eventPhone = builder.setScreenLocked(false).build();
		}
		if (eventPhone == null) return null;
		// The outer Event is typed PHONE and copies meme.timestamp unchanged as recordedAt, as
		// every PHONE mapper below does.
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * TURNED_ON and TURNED_OFF set wifiConnected to true or false. The same two strings also drive
	 * the GPS, mobile data and power saving mappers, so metaDataEvent reaches this one only when
	 * meme.type is WIFI_STATE_EVENT.
	 */
	public final Events.Event wifiStateEvent (MetaDataEvent meme) {
		Logger.log(TAG, "createWifiStateStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if("TURNED_ON".equals(meme.event)) {
			eventPhone = builder.setWifiConnected(true).build();
		} else if("TURNED_OFF".equals(meme.event)) {
			eventPhone = builder.setWifiConnected(false).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Each call adds one entry to each of the four parallel repeated fields recordedAt, x, y and
	 * z, so index i in all four describes the same sample. Axis values are multiplied by 10^4 to
	 * match the 4 decimals set in toCollection, and the int cast truncates toward zero: -1.23456
	 * gives -12345.6, which becomes -12345. A value beyond int range saturates at
	 * Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rules. The same builder is returned
	 * for chaining.
	 */
	public final Events.AccelerometerMeasurements.Builder addAccelerometerSample(SensorEvent sensorEvent, Events.AccelerometerMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
					.addX((int) (sensorEvent.getX() * Math.pow(10,4)))
					.addY((int) (sensorEvent.getY() * Math.pow(10,4)))
					.addZ((int) (sensorEvent.getZ() * Math.pow(10,4)));

	}

	/**
	 * Uses the same scaling and parallel-array rule as addAccelerometerSample, but reads an
	 * AccelerometerReading carried inside a DriveEvent. Both methods feed one builder in
	 * toCollection, so a change to the factor must be made in both, and in setNumberOfDecimals as
	 * well.
	 */
	public final Events.AccelerometerMeasurements.Builder addAccelerometerReading(AccelerometerReading sensorEvent, Events.AccelerometerMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
				.addX((int) (sensorEvent.getX() * Math.pow(10,4)))
				.addY((int) (sensorEvent.getY() * Math.pow(10,4)))
				.addZ((int) (sensorEvent.getZ() * Math.pow(10,4)));

	}

	/**
	 * Builds one Collection from a database Drive in a fixed order: remove unusable events, sort,
	 * map each event, append raw SensorEvents, then attach the three measurement groups. Removal
	 * and sorting act on the list returned by drive.getEvents(), so the caller's Drive is changed
	 * in place. That list must not be null, because the first for-each loop would throw.
	 */
	public Events.Collection toCollection(final Drive drive)
	{
		Logger.log(TAG, "createEvents()");
		Events.Collection.Builder collectionBuilder = Events.Collection.newBuilder();
		// These three measurement builders are shared by the event loop and the SensorEvent loop.
		// Everything appended in either loop ends up in the single Sensors message built at the
		// end.
		Events.Sensors.Builder sensors = Events.Sensors.newBuilder();
		Events.AccelerometerMeasurements.Builder accelerometerMeasurements = Events.AccelerometerMeasurements.newBuilder();
		Events.MagnetometerMeasurements.Builder magnetometerMeasurements = Events.MagnetometerMeasurements.newBuilder();
		Events.GyroscopeMeasurements.Builder gyroscopeMeasurements = Events.GyroscopeMeasurements.newBuilder();
		//set decimals
		accelerometerMeasurements.setNumberOfDecimals(4);
		// Decimals must agree with the scaling factors in the add methods: accelerometer and
		// gyroscope use 4 with 10^4, and the magnetometer uses 2 with 10^2. Changing only one side
		// makes the stored integers read wrong by a power of ten.
		magnetometerMeasurements.setNumberOfDecimals(2);
		gyroscopeMeasurements.setNumberOfDecimals(4);

		// count only labels the log message, giving the event's position in the list before
		// anything is removed.
		int count = 0;
		List<DriveEvent> emptyEvents = new ArrayList<>();
		// Bad entries are collected first and removed after the loop, because removing from a
		// java.util list while iterating it with for-each throws ConcurrentModificationException.
		for(DriveEvent driveEvent : drive.getEvents()) {
			// An event with a zero timestamp is treated the same as a null entry and never reaches
			// the mappers. The null test comes first so getTimestamp is never called on null.
			if (driveEvent == null || driveEvent.getTimestamp() == 0) {
				emptyEvents.add(driveEvent);
				Logger.log(TAG, "Drive event with index:" + count + " in events collection is null");
			}
			count++;
		}
		// removeAll removes every element that matches one in emptyEvents, so a null entry goes
		// and so does each repeat of a collected event.
		if(!emptyEvents.isEmpty()) drive.getEvents().removeAll(emptyEvents);

		// sort events
		Collections.sort(drive.getEvents(), new Comparator<DriveEvent>() {
			@Override
			public int compare(DriveEvent lhs, DriveEvent rhs) {
				// Long.compare avoids the sign flip that subtracting two longs can cause on
				// overflow. For timestamps 1000 and 2000 it returns -1, so earlier events come
				// first, and Collections.sort is stable, so events with equal timestamps keep
				// their existing order.
				return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
			}
		});

		// event is declared once and reset on each pass. The three sensor branches only append to
		// builders and leave it null, so nothing is added to the collection for them.
		Events.Event event;
		for(DriveEvent driveEvent: drive.getEvents()) {
			event = null;

			// The first non-null field wins, in this order: point, metadata, accelerometer,
			// gyroscope, magnetometer, heartbeat, alert. A DriveEvent holding both a point and
			// metadata is mapped only as a point, and one with none of these set yields nothing.
			if (driveEvent.getPoint() != null) {
				event = pointEvent(driveEvent.getPoint());

			} else if (driveEvent.getMetadata() != null) {
				// metaDataEvent returns null for strings it does not recognize, and the null check
				// below drops those entries.
				event = metaDataEvent(driveEvent.getMetadata());

			} else if (driveEvent.getAccelerometer() != null) {
				// add accelerometer reading to events
				addAccelerometerReading(driveEvent.getAccelerometer(), accelerometerMeasurements);

			} else if (driveEvent.getGyroscope() != null) {
				// add gyroscope reading to events
				addGyroscopeReading(driveEvent.getGyroscope(), gyroscopeMeasurements);

			} else if (driveEvent.getMagnetometer() != null) {
				// add magnetometer reading to events
				addMagnetometerReading(driveEvent.getMagnetometer(), magnetometerMeasurements);

			} else if (driveEvent.getHeartbeat() != null) {

				event = heartbeatEvent(driveEvent.getHeartbeat());

			} else if (driveEvent.getAccelerometerAlert() != null) {

				// accelerometerAlertEvent calls equals on alertType, so an alert with a null
				// alertType throws here and aborts the whole conversion.
				event = accelerometerAlertEvent(driveEvent.getAccelerometerAlert());
			}

			// This filter is where null results from the mappers, and the sensor branches that
			// never set event, are dropped.
			if(event != null) {
				collectionBuilder.addEvents(event);
			}
		}

		// add SensorEvents
		if(drive.getSensorEvents() != null) {
			// SensorEvents are appended after all readings from the sorted event list and are not
			// sorted themselves. Each measurement array therefore holds the reading entries in
			// timestamp order, followed by the sample entries in list order. Sensor types other
			// than the three tested here are skipped.
			for(SensorEvent sensorEvent : drive.getSensorEvents()) {
				if(sensorEvent.type == SensorEvent.SENSOR_TYPE.ACCELEROMETER) {
					// add accelerometer sample to measurements
					addAccelerometerSample(sensorEvent, accelerometerMeasurements);

				} else if (sensorEvent.type == SensorEvent.SENSOR_TYPE.GYROSCOPE) {
					// add gyroscope sample to measurements
					addGyroscopeSample(sensorEvent, gyroscopeMeasurements);

				} else if (sensorEvent.type == SensorEvent.SENSOR_TYPE.MAGNETOMETER) {
					// add magnetometer sample to measurements
					addMagnetometerSample(sensorEvent, magnetometerMeasurements);
				}

			}
		}


		// The three groups are always set, even when no value was appended, so numberOfDecimals is
		// present in every collection.
		sensors.setAccelerometer(accelerometerMeasurements.build());
		sensors.setGyroscope(gyroscopeMeasurements.build());
		sensors.setMagnetometer(magnetometerMeasurements.build());

		collectionBuilder.setSensors(sensors.build());
		return collectionBuilder.build();
	}

	/**
	 * Runs the same pipeline as toCollection for the models.Drive type. It has no SensorEvent
	 * pass, so measurements come only from readings carried inside drive events. It also removes
	 * and sorts the caller's event list in place.
	 */
	public Events.Collection toLegacyCollection(final eu.aldedor.mobility.android.models.Drive drive) {
		Logger.log(TAG, "createEventsLegacy()");
		Events.Collection.Builder collectionBuilder = Events.Collection.newBuilder();
		Events.Sensors.Builder sensors = Events.Sensors.newBuilder();
		Events.AccelerometerMeasurements.Builder accelerometerMeasurements = Events.AccelerometerMeasurements.newBuilder();
		Events.MagnetometerMeasurements.Builder magnetometerMeasurements = Events.MagnetometerMeasurements.newBuilder();
		Events.GyroscopeMeasurements.Builder gyroscopeMeasurements = Events.GyroscopeMeasurements.newBuilder();
		//set decimals
		accelerometerMeasurements.setNumberOfDecimals(4);
		magnetometerMeasurements.setNumberOfDecimals(2);
		gyroscopeMeasurements.setNumberOfDecimals(4);

		int count = 0;
		List<eu.aldedor.mobility.android.models.DriveEvent> emptyEvents = new ArrayList<>();
		for(eu.aldedor.mobility.android.models.DriveEvent driveEvent : drive.getEvents()) {
			// Uses the same rule as toCollection: null entries and zero timestamps are collected
			// for removal, with the null test first.
			if (driveEvent == null || driveEvent.getTimestamp() == 0) {
				emptyEvents.add(driveEvent);
				Logger.log(TAG, "Drive event with index:" + count + " in events collection is null");
			}
			count++;
		}
		if(!emptyEvents.isEmpty()) drive.getEvents().removeAll(emptyEvents);

		// sort events
		Collections.sort(drive.getEvents(), new Comparator<eu.aldedor.mobility.android.models.DriveEvent>() {
			@Override
			public int compare(eu.aldedor.mobility.android.models.DriveEvent lhs, eu.aldedor.mobility.android.models.DriveEvent rhs) {
				return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
			}
		});

		Events.Event event;
		for(eu.aldedor.mobility.android.models.DriveEvent driveEvent: drive.getEvents()) {
			event = null;

			// Uses the same first-non-null dispatch order as toCollection, so an event with
			// several fields set is mapped by the earliest one in the chain.
			if (driveEvent.getPoint() != null) {
				event = pointEvent(driveEvent.getPoint());

			} else if (driveEvent.getMetadata() != null) {
				event = metaDataEvent(driveEvent.getMetadata());

			} else if (driveEvent.getAccelerometer() != null) {
				// add accelerometer reading to events
				addAccelerometerReading(driveEvent.getAccelerometer(), accelerometerMeasurements);

			} else if (driveEvent.getGyroscope() != null) {
				// add gyroscope reading to events
				addGyroscopeReading(driveEvent.getGyroscope(), gyroscopeMeasurements);

			} else if (driveEvent.getMagnetometer() != null) {
				// add magnetometer reading to events
				addMagnetometerReading(driveEvent.getMagnetometer(), magnetometerMeasurements);

			}  else if (driveEvent.getHeartbeat() != null) {

				event = heartbeatEvent(driveEvent.getHeartbeat());

			} else if (driveEvent.getAccelerometerAlert() != null) {

				event = accelerometerAlertEvent(driveEvent.getAccelerometerAlert());
			}

			if(event != null) {
				collectionBuilder.addEvents(event);
			}
		}

		// As in toCollection, all three groups are set even when empty, so their decimals settings
		// always travel with the collection.
		sensors.setAccelerometer(accelerometerMeasurements.build());
		sensors.setGyroscope(gyroscopeMeasurements.build());
		sensors.setMagnetometer(magnetometerMeasurements.build());

		collectionBuilder.setSensors(sensors.build());
		return collectionBuilder.build();
	}

	/**
	 * Copies the GPS fields one-to-one, with bearing becoming heading and mockedPoint becoming
	 * isMocked. Accuracy is rounded with Math.round, so 4.5 becomes 5 and 4.49 becomes 4. The
	 * result is never null, unlike most metadata mappers.
	 */
	public final Events.Event pointEvent(GPSLoggerPoint gpsLoggerPoint) {
		Logger.log(TAG, "createPointEvent("+ gpsLoggerPoint.latitude +"," + gpsLoggerPoint.longitude + ")");
		Events.LatLng latlng = Events.LatLng.newBuilder()
				.setLng(gpsLoggerPoint.longitude)
				.setLat(gpsLoggerPoint.latitude)
				.build();
		Events.Event.GPS.Builder gpsBuilder = Events.Event.GPS.newBuilder()
				.setLatlng(latlng)
				.setSpeed(gpsLoggerPoint.speed)
				.setAccuracy(Math.round(gpsLoggerPoint.accuracy))
				.setAltitude(gpsLoggerPoint.altitude)
				.setHeading(gpsLoggerPoint.bearing)
				.setIsMocked(gpsLoggerPoint.mockedPoint);

		// set altitude accuracy if available
		if(gpsLoggerPoint.getHasAltitudeAccuracy())
			gpsBuilder.setAltitudeAccuracy(Math.round(gpsLoggerPoint.getAltitudeAccuracy()));
		// set bearing accuracy if available
		if(gpsLoggerPoint.getHasBearingAccuracy())
			gpsBuilder.setHeadingAccuracy((Math.round(gpsLoggerPoint.getBearingAccuracy())));

		Events.Event.GPS eventGps = gpsBuilder.build();
		// recordedAt is the point's own timestamp, which is the value toCollection sorted on.
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.GPS)
				.setGps(eventGps)
				.setRecordedAt(gpsLoggerPoint.timestamp)
				.build();
	}

	/**
	 * Maps four app lifecycle strings onto the AppState enum by name. Any other string returns
	 * null. metaDataEvent sends only these four strings here.
	 */
	public final Events.Event appStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createAppStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("FOREGROUND".equals(meme.event)) {
			eventPhone = builder.setAppState(Events.Event.Phone.AppState.FOREGROUND).build();
		} else if ("BACKGROUND".equals(meme.event)) {
			eventPhone = builder.setAppState(Events.Event.Phone.AppState.BACKGROUND).build();
		} else if ("APP_OPENED".equals(meme.event)) {
			eventPhone = builder.setAppState(Events.Event.Phone.AppState.APP_OPENED).build();
		} else if ("APP_CLOSED".equals(meme.event)) {
			eventPhone = builder.setAppState(Events.Event.Phone.AppState.APP_CLOSED).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Produces an ALERT event whose type is chosen from three strings.
	 */
	public final Events.Event accelerometerAlertEvent(AccelerometerAlert alertEvent) {
		Logger.log(TAG, "createAccelerometerAlertEvent()");

		Events.Event.Alert.Type alertType = null;
		// alertType must not be null, because equals is called on it. Any value other than the
		// three listed yields no event (null).
		if (alertEvent.alertType.equals("ACCELERATING")) {
			alertType = Events.Event.Alert.Type.ACCELERATION;
		} else if (alertEvent.alertType.equals("BRAKING")) {
			alertType = Events.Event.Alert.Type.BRAKING;
		} else if (alertEvent.alertType.equals("CORNERING")) {
			alertType = Events.Event.Alert.Type.CORNERING;
		}

		if (alertType == null) return null;
		// Magnitude is peakForce passed through unchanged. No decimal scaling is applied here,
		// unlike the measurement arrays.
		Events.Event.Alert accelerometerAlertEvent = Events.Event.Alert.newBuilder()
				.setType(alertType)
				.setMagnitude(alertEvent.peakForce)
				.build();

		return Events.Event.newBuilder()
				.setEventType(Events.EventType.ALERT)
				.setAlert(accelerometerAlertEvent)
				.setRecordedAt(alertEvent.timestamp)
				.build();
	}

	/**
	 * Reads nothing from the reading except its timestamp. The result is always a CHRONO event
	 * with isConsecutive set to true, and it is never null.
	 */
	public final Events.Event heartbeatEvent(HeartbeatReading heartReading) {
		Logger.log(TAG, "createHeartbeatEvent()");

		Events.Event.Chrono chrono = Events.Event.Chrono.newBuilder().setIsConsecutive(true).build();

		return Events.Event.newBuilder()
				.setEventType(Events.EventType.CHRONO)
				.setChrono(chrono)
				.setRecordedAt(heartReading.getTimestamp())
				.build();
	}

	/**
	 * Gyroscope samples use the same 10^4 factor as the accelerometer, matching the 4 decimals set
	 * on this group. Any value smaller than 0.0001 in magnitude truncates to 0.
	 */
	public final Events.GyroscopeMeasurements.Builder addGyroscopeSample(SensorEvent sensorEvent, Events.GyroscopeMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
				.addX((int) (sensorEvent.getX() * Math.pow(10,4)))
				.addY((int) (sensorEvent.getY() * Math.pow(10,4)))
				.addZ((int) (sensorEvent.getZ() * Math.pow(10,4)));
	}

	/**
	 * This is the DriveEvent-reading counterpart of addGyroscopeSample. It shares that method's
	 * factor, truncation toward zero and parallel-array rule.
	 */
	public final Events.GyroscopeMeasurements.Builder addGyroscopeReading(GyroscopeReading sensorEvent, Events.GyroscopeMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
				.addX((int) (sensorEvent.getX() * Math.pow(10,4)))
				.addY((int) (sensorEvent.getY() * Math.pow(10,4)))
				.addZ((int) (sensorEvent.getZ() * Math.pow(10,4)));
	}

	/**
	 * The magnetometer keeps only hundredths, using 10^2 to match the 2 decimals set on this
	 * group. For example, 45.678 becomes 4567.8, which truncates to 4567.
	 */
	public final Events.MagnetometerMeasurements.Builder addMagnetometerSample(SensorEvent sensorEvent, Events.MagnetometerMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
					.addX((int) (sensorEvent.getX() * Math.pow(10,2)))
					.addY((int) (sensorEvent.getY() * Math.pow(10,2)))
					.addZ((int) (sensorEvent.getZ() * Math.pow(10,2)));
	}

	/**
	 * This is the DriveEvent-reading counterpart of addMagnetometerSample and uses the same 10^2
	 * factor.
	 */
	public final Events.MagnetometerMeasurements.Builder addMagnetometerReading(MagnetometerReading sensorEvent, Events.MagnetometerMeasurements.Builder builder) {
		return builder.addRecordedAt(sensorEvent.getTimestamp())
				.addX((int) (sensorEvent.getX() * Math.pow(10,2)))
				.addY((int) (sensorEvent.getY() * Math.pow(10,2)))
				.addZ((int) (sensorEvent.getZ() * Math.pow(10,2)));
	}

	/**
	 * meme.event is not inspected here. Every call yields BATTERY_LEVEL_CHANGED carrying
	 * meme.batteryLevel, so this mapper never returns null.
	 */
	public final Events.Event batteryLevelEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createBatteryLevelStateEvent(" + meme.event + ")");
		Events.Event.Phone eventPhone = Events.Event.Phone.newBuilder()
				.setBatteryState(Events.Event.Phone.BatteryState.BATTERY_LEVEL_CHANGED)
				.setBatteryLevel(meme.batteryLevel)
				.build();
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Maps the two beacon strings onto BeaconState. Any other string returns null.
	 */
	public final Events.Event beaconStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createBeaconStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("BEACON_CONNECTED".equals(meme.event)) {
			eventPhone = builder.setBeaconState(Events.Event.Phone.BeaconState.BEACON_CONNECTED).build();
		} else if ("BEACON_DISCONNECTED".equals(meme.event)) {
			eventPhone = builder.setBeaconState(Events.Event.Phone.BeaconState.BEACON_DISCONNECTED).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Each of the five call states sets meme.callId alongside the Call enum value. A string
	 * outside the five returns null.
	 */
	public final Events.Event callEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createCallEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("INCOMING".equals(meme.event)) {
			eventPhone = builder.setCall(Events.Event.Phone.Call.INCOMING).setCallId(meme.callId).build();
		} else if("OUTGOING".equals(meme.event)) {
			eventPhone = builder.setCall(Events.Event.Phone.Call.OUTGOING).setCallId(meme.callId).build();
		} else if("CONNECTED".equals(meme.event)) {
			eventPhone = builder.setCall(Events.Event.Phone.Call.CONNECTED).setCallId(meme.callId).build();
		} else if("DISCONNECTED".equals(meme.event)) {
			eventPhone = builder.setCall(Events.Event.Phone.Call.DISCONNECTED).setCallId(meme.callId).build();
		} else if("MISSED".equals(meme.event)) {
			eventPhone = builder.setCall(Events.Event.Phone.Call.MISSED).setCallId(meme.callId).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Maps four audio output strings onto AudioOutputState by name. metaDataEvent selects this
	 * mapper by ruling out other strings first and testing these four last.
	 */
	public final Events.Event carAudioStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createCarAudioStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("BUILTIN_EARPIECE".equals(meme.event)) {
			eventPhone = builder.setAudioOutputState(Events.Event.Phone.AudioOutputState.BUILTIN_EARPIECE).build();
		} else if("BUILTIN_SPEAKER".equals(meme.event)) {
			eventPhone = builder.setAudioOutputState(Events.Event.Phone.AudioOutputState.BUILTIN_SPEAKER).build();
		} else if("WIRED_HEADPHONES".equals(meme.event)) {
			eventPhone = builder.setAudioOutputState(Events.Event.Phone.AudioOutputState.WIRED_HEADPHONES).build();
		} else if("BLUETOOTH_AUDIO_DEVICE".equals(meme.event)) {
			eventPhone = builder.setAudioOutputState(Events.Event.Phone.AudioOutputState.BLUETOOTH_AUDIO_DEVICE).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Maps five Bluetooth sensor strings onto BluetoothState by name. Any other string returns
	 * null.
	 */
	public final Events.Event carBluetoothStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createCarBluetoothStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("BLUETOOTH_SENSOR_ON".equals(meme.event)) {
			eventPhone = builder.setBluetoothState(Events.Event.Phone.BluetoothState.BLUETOOTH_SENSOR_ON).build();
		} else if("BLUETOOTH_SENSOR_OFF".equals(meme.event)) {
			eventPhone = builder.setBluetoothState(Events.Event.Phone.BluetoothState.BLUETOOTH_SENSOR_OFF).build();
		} else if("BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND".equals(meme.event)) {
			eventPhone = builder.setBluetoothState(Events.Event.Phone.BluetoothState.BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND).build();
		} else if("BLUETOOTH_SENSOR_DEVICE_CONNECTED".equals(meme.event)) {
			eventPhone = builder.setBluetoothState(Events.Event.Phone.BluetoothState.BLUETOOTH_SENSOR_DEVICE_CONNECTED).build();
		} else if("BLUETOOTH_SENSOR_DEVICE_DISCONNECTED".equals(meme.event)) {
			eventPhone = builder.setBluetoothState(Events.Event.Phone.BluetoothState.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * START and END set the Fiddling enum. metaDataEvent checks these strings only after the type,
	 * call and proximity tests, so a START with a WIFI_STATE_EVENT type never reaches here.
	 */
	public final Events.Event fiddlingEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createFiddlingEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("START".equals(meme.event)) {
			eventPhone = builder.setFiddling(Events.Event.Phone.Fiddling.START).build();
		} else if("END".equals(meme.event)) {
			eventPhone = builder.setFiddling(Events.Event.Phone.Fiddling.END).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Called from metaDataEvent for TURNED_ON and TURNED_OFF only when meme.type is not one of the
	 * three types tested first. For example, type WIFI_STATE_EVENT with TURNED_ON goes to
	 * wifiStateEvent instead.
	 */
	public final Events.Event gpsStateEvent (MetaDataEvent meme) {
		Logger.log(TAG, "createGPSStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if("TURNED_ON".equals(meme.event)) {
			eventPhone = builder.setGpsState(Events.Event.Phone.GPSState.TURNED_ON).build();
		} else if("TURNED_OFF".equals(meme.event)) {
			eventPhone = builder.setGpsState(Events.Event.Phone.GPSState.TURNED_OFF).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Five permission strings map onto LocationPermissionState. The first input string,
	 * PERMISSION_ALLWAYS, maps to the constant PERMISSION_ALWAYS, and metaDataEvent tests the same
	 * string, so both places must use the same spelling.
	 */
	public final Events.Event locationPermissionStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createLocationPermissionStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if ("PERMISSION_ALLWAYS".equals(meme.event)) {
			eventPhone = builder.setLocationPermissionState(Events.Event.Phone.LocationPermissionState.PERMISSION_ALWAYS).build();
		} else if ("PERMISSION_IN_USE".equals(meme.event)) {
			eventPhone = builder.setLocationPermissionState(Events.Event.Phone.LocationPermissionState.PERMISSION_IN_USE).build();
		} else if ("PERMISSION_DENIED".equals(meme.event)) {
			eventPhone = builder.setLocationPermissionState(Events.Event.Phone.LocationPermissionState.PERMISSION_DENIED).build();
		}else if ("PERMISSION_UNKNOWN".equals(meme.event)) {
			eventPhone = builder.setLocationPermissionState(Events.Event.Phone.LocationPermissionState.PERMISSION_UNKNOWN).build();
		} else if ("PERMISSION_RESTRICTED".equals(meme.event)) {
			eventPhone = builder.setLocationPermissionState(Events.Event.Phone.LocationPermissionState.PERMISSION_RESTRICTED).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Picks one mapper per MetaDataEvent. meme.type is consulted only for wifi, mobile data and
	 * power saving, and everything else is decided by meme.event alone. The chain is written as
	 * nested negations, so the else at the bottom of each level belongs to the test that opened
	 * it. The result is null when no mapper claims the string or when the chosen mapper rejects
	 * it.
	 */
	public final Events.Event metaDataEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createMetaDataEvent(" + meme.event + ")");
		// Type is tested before event because TURNED_ON and TURNED_OFF are shared by wifi, mobile
		// data, power saving and GPS. A null meme.event falls through every test, since each test
		// puts the literal on the left, and ends in the final null. That keeps networkEvent and
		// sdkStateEvent, whose switch statements throw on null, from being reached with a null
		// event.
		if("WIFI_STATE_EVENT".equals(meme.type)) {
			return wifiStateEvent(meme);
		} else if ("MOBILE_DATA_STATE_EVENT".equals(meme.type)) {
			return mobileDataStateEvent(meme);
		} else if ("POWER_SAVE_MODE_EVENT".equals(meme.type)) {
			return powerSavingModeEvent(meme);
		} else if (!"INCOMING".equals(meme.event) && !"OUTGOING".equals(meme.event) && !"CONNECTED".equals(meme.event) && !"DISCONNECTED".equals(meme.event) && !"MISSED".equals(meme.event)) {
			// FAR and NEAR are claimed here before the START and END test.
			if ("FAR".equals(meme.event) || "NEAR".equals(meme.event)) {
				return proximityEvent(meme);
			} else if (!"START".equals(meme.event) && !"END".equals(meme.event)) {
				// App state, GPS and permission strings are tested positively in that order. GPS
				// here catches TURNED_ON and TURNED_OFF for every type not handled above.
				if ("FOREGROUND".equals(meme.event) || "BACKGROUND".equals(meme.event) || "APP_OPENED".equals(meme.event) || "APP_CLOSED".equals(meme.event)) {
					return appStateEvent(meme);
				} else if ("TURNED_ON".equals(meme.event) || "TURNED_OFF".equals(meme.event)) {
					return gpsStateEvent(meme);
				} else if ("PERMISSION_ALLWAYS".equals(meme.event) || "PERMISSION_IN_USE".equals(meme.event) || "PERMISSION_DENIED".equals(meme.event) || "PERMISSION_UNKNOWN".equals(meme.event) || "PERMISSION_RESTRICTED".equals(meme.event)) {
					return locationPermissionStateEvent(meme);
				} else if (!"BUILTIN_EARPIECE".equals(meme.event) && !"BUILTIN_SPEAKER".equals(meme.event) && !"WIRED_HEADPHONES".equals(meme.event) && !"BLUETOOTH_AUDIO_DEVICE".equals(meme.event)) {
					// Read this chain from the outside in. Bluetooth sensor strings go to
					// carBluetoothStateEvent. Otherwise BATTERY_LEVEL_CHANGED goes to
					// batteryLevelEvent, and the recording, sensing and activity strings go to
					// sdkStateEvent. TYPE_2G to TYPE_5G go to networkEvent, beacon strings to
					// beaconStateEvent and screen strings to screenEvent. Anything left yields
					// null. A new event string must be added both here and in the handler it
					// targets.
					return !"BLUETOOTH_SENSOR_ON".equals(meme.event) && !"BLUETOOTH_SENSOR_OFF".equals(meme.event) && !"BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND".equals(meme.event) && !"BLUETOOTH_SENSOR_DEVICE_CONNECTED".equals(meme.event) && !"BLUETOOTH_SENSOR_DEVICE_DISCONNECTED".equals(meme.event) ? "BATTERY_LEVEL_CHANGED".equals(meme.event) ? batteryLevelEvent(meme) : (!"ACTIVITY_RECOGNITION_CONTEXT_CHANGED".equals(meme.event) && !"SENSING_LEVEL_NORMAL".equals(meme.event) && !"SENSING_LEVEL_HIGH".equals(meme.event) && !"SDK_STATE_CHANGE".equals(meme.event) && !"START_RECORDING".equals(meme.event) && !"STOP_RECORDING".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_CONTEXT".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_TRANSITION_API".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_TIMER".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_RESTART".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_CLEAR_ALL_DRIVES".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_LOW_BATTERY".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_PERMISSION_DENIED".equals(meme.event) && !"SDK_STATE_STOP_RECORDING_CLUSTER".equals(meme.event) && !"SDK_STATE_SENSING".equals(meme.event) && !"SDK_STATE_START_RECORDING_CONTEXT".equals(meme.event) && !"SDK_STATE_START_RECORDING_GPS_SPEED".equals(meme.event) && !"SDK_STATE_START_RECORDING_CALCULATED_SPEED".equals(meme.event) && !"SDK_STATE_START_RECORDING_TRANSITION_API".equals(meme.event) && !"SDK_STATE_START_RECORDING_RESTART".equals(meme.event) && !"SDK_STATE_START_RECORDING_CLUSTER".equals(meme.event)) ? !"TYPE_2G".equals(meme.event) && !"TYPE_3G".equals(meme.event) && !"TYPE_4G".equals(meme.event) && !"TYPE_5G".equals(meme.event) ? !"BEACON_CONNECTED".equals(meme.event) && !"BEACON_DISCONNECTED".equals(meme.event) ? !"SCREEN_ON".equals(meme.event) && !"SCREEN_OFF".equals(meme.event) && !"SCREEN_LOCKED".equals(meme.event) && !"SCREEN_UNLOCKED".equals(meme.event) ? null : this.screenEvent(meme) : this.beaconStateEvent(meme) : this.networkEvent(meme) : this.sdkStateEvent(meme) : this.carBluetoothStateEvent(meme);
				} else {
					// This branch is reached only for the four audio output strings excluded by
					// the negated test above.
					return this.carAudioStateEvent(meme);
				}
			} else {
				// This branch is reached only for START or END.
				return this.fiddlingEvent(meme);
			}
		} else {
			// This branch is reached only for one of the five call strings.
			return this.callEvent(meme);
		}
	}

	/**
	 * TURNED_ON and TURNED_OFF set hasCellularNetworkData. Only metaDataEvent's
	 * MOBILE_DATA_STATE_EVENT branch routes here.
	 */
	public final Events.Event mobileDataStateEvent (MetaDataEvent meme) {
		Logger.log(TAG, "createMobileStateStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if("TURNED_ON".equals(meme.event)) {
			eventPhone = builder.setHasCellularNetworkData(true).build();
		} else if("TURNED_OFF".equals(meme.event)) {
			eventPhone = builder.setHasCellularNetworkData(false).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Switching on a null meme.event throws NullPointerException, so callers must pass a non-null
	 * string. An unmatched string sets no network type yet still returns a PHONE event with an
	 * empty Phone payload, so this mapper never returns null.
	 */
	public final Events.Event networkEvent(MetaDataEvent meme) {
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		Logger.log(EventMapper.class.getSimpleName(), "createNetworkEvent(" + meme.event + ")");
		switch(meme.event) {
			case "TYPE_2G":
				builder.setNetworkDataType(Events.Event.Phone.NetworkDataType.TYPE_2G);
				break;
			case "TYPE_3G":
				builder.setNetworkDataType(Events.Event.Phone.NetworkDataType.TYPE_3G);
				break;
			case "TYPE_4G":
				builder.setNetworkDataType(Events.Event.Phone.NetworkDataType.TYPE_4G);
				break;
			case "TYPE_5G":
				builder.setNetworkDataType(Events.Event.Phone.NetworkDataType.TYPE_5G);
				break;
		}
		// The Phone message is built after the switch whether or not a case matched.
		eventPhone = builder.build();
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * TURNED_ON and TURNED_OFF set isInPowerSavingMode. Only the POWER_SAVE_MODE_EVENT type routes
	 * here.
	 */
	public final Events.Event powerSavingModeEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createPowerSavingModeStateEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if("TURNED_ON".equals(meme.event)) {
			eventPhone = builder.setIsInPowerSavingMode(true).build();
		} else if("TURNED_OFF".equals(meme.event)) {
			eventPhone = builder.setIsInPowerSavingMode(false).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * FAR and NEAR map onto Proximity. Any other string returns null.
	 */
	public final Events.Event proximityEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createProximityEvent(" + meme.event + ")");
		Events.Event.Phone.Builder builder = Events.Event.Phone.newBuilder();
		Events.Event.Phone eventPhone = null;
		if("FAR".equals(meme.event)) {
			eventPhone = builder.setProximity(Events.Event.Phone.Proximity.FAR).build();
		} else if("NEAR".equals(meme.event)) {
			eventPhone = builder.setProximity(Events.Event.Phone.Proximity.NEAR).build();
		}
		if (eventPhone == null) return null;
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.PHONE)
				.setPhone(eventPhone)
				.setRecordedAt(meme.timestamp)
				.build();
	}

	/**
	 * Builds an SDK event whose content depends on meme.event. Recording strings set a
	 * START_RECORDING or STOP_RECORDING type plus the reason field of a
	 * RecordingHandler.RECORDING_EVENT_REASON constant. Sensing strings set type SENSING, and the
	 * activity string adds one context per entry. An unmatched string still yields an SDK event
	 * with nothing set, and a null string throws from the switch.
	 */
	public final Events.Event sdkStateEvent(MetaDataEvent meme) {
		Logger.log(TAG, "createSDKSateEvent(" + meme.event + ")");
		Events.Event.SDKState.Builder builder = Events.Event.SDKState.newBuilder();
		switch (meme.event) {
			// For example, SDK_STATE_START_RECORDING_TRANSITION_API gives START_RECORDING with
			// TRANSITION_API's reason. The CONTEXT, TRANSITION_API, RESTART and CLUSTER reasons
			// are used by both start and stop strings, so only the type tells them apart.
			case "SDK_STATE_START_RECORDING_TRANSITION_API":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.TRANSITION_API.reason);
				break;
			// The unprefixed START_RECORDING and STOP_RECORDING strings both carry the MANUAL
			// reason.
			case "START_RECORDING":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.MANUAL.reason);
				break;
			case "STOP_RECORDING":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.MANUAL.reason);
				break;
			case "SDK_STATE_START_RECORDING_CONTEXT":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.CONTEXT.reason);
				break;
			case "SDK_STATE_START_RECORDING_GPS_SPEED":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.GPS_SPEED.reason);
				break;
			case "SDK_STATE_START_RECORDING_CALCULATED_SPEED":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.CALCULATED_SPEED.reason);
				break;
			case "SDK_STATE_START_RECORDING_RESTART":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.RESTART.reason);
				break;
			case "SDK_STATE_START_RECORDING_CLUSTER":
				builder.setType(Events.Event.SDKState.Type.START_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.CLUSTER.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_RESTART":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.RESTART.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_TRANSITION_API":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.TRANSITION_API.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_CONTEXT":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.CONTEXT.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_LOW_BATTERY":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.LOW_BATTERY.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_TIMER":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.TIMER.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_CLEAR_ALL_DRIVES":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
					   .setReason(RecordingHandler.RECORDING_EVENT_REASON.CLEAR_ALL_DRIVES.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_PERMISSION_DENIED":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
				.setReason(RecordingHandler.RECORDING_EVENT_REASON.PERMISSION_DENIED.reason);
				break;
			case "SDK_STATE_STOP_RECORDING_CLUSTER":
				builder.setType(Events.Event.SDKState.Type.STOP_RECORDING)
						.setReason(RecordingHandler.RECORDING_EVENT_REASON.CLUSTER.reason);
				break;
			case "SENSING_LEVEL_NORMAL":
				builder.setType(Events.Event.SDKState.Type.SENSING)
					   .setSensingLevel(Events.Event.SDKState.SensingLevel.NORMAL);
				break;
			case "SENSING_LEVEL_HIGH":
				builder.setType(Events.Event.SDKState.Type.SENSING)
					   .setSensingLevel(Events.Event.SDKState.SensingLevel.HIGH);
				break;
			// SDK_STATE_SENSING sets only the type, so no sensing level is present, unlike the two
			// SENSING_LEVEL strings above.
			case "SDK_STATE_SENSING":
				builder.setType(Events.Event.SDKState.Type.SENSING);
				break;
			case "ACTIVITY_RECOGNITION_CONTEXT_CHANGED":
				// The shape of the list is judged by its first element only. An empty list skips
				// this branch and the else loop then iterates nothing, while a null list throws on
				// size. In a mixed list, an element of the other kind throws ClassCastException
				// when the loop reaches it.
				if(meme.activityContexts.size() > 0 && meme.activityContexts.get(0) instanceof ActivityContext) {
					for(ActivityContext aContext : meme.activityContexts) {
						// An entry with a null contextType is skipped and adds no context. A
						// non-null value outside the six named cases is added as UNKNOWN with its
						// confidence.
						if(aContext.contextType != null) {
							switch (aContext.contextType) {
								case AUTOMOTIVE:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.AUTOMOTIVE)
											.build());
									break;
								case CYCLING:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.CYCLING)
											.build());
									break;
								case RUNNING:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.RUNNING)
											.build());
									break;
								case STILL:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.STILL)
											.build());
									break;
								case TILTING:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.TILTING)
											.build());
									break;
								case WALKING:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.WALKING)
											.build());
									break;
								default:
									builder.addContext(Events.Event.SDKState.Context.newBuilder()
											.setConfidence(aContext.confidence)
											.setType(Events.Event.SDKState.ContextType.UNKNOWN)
											.build());
									break;
							}
						}
					}
				} else {
					// contexts may already hold protobuf context objects
					for(Events.Event.SDKState.Context context : (List<Events.Event.SDKState.Context>) (List) meme.activityContexts) {
						// Each protobuf context is rebuilt rather than reused, keeping its
						// confidence and mapping its type. For example, WALKING with confidence 80
						// is added again as WALKING with 80, and any type outside the six known
						// ones becomes UNKNOWN.
						if(context.getType().equals(Events.Event.SDKState.ContextType.AUTOMOTIVE)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.AUTOMOTIVE)
									.build());
						} else if(context.getType().equals(Events.Event.SDKState.ContextType.CYCLING)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.CYCLING)
									.build());
						} else if(context.getType().equals(Events.Event.SDKState.ContextType.RUNNING)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.RUNNING)
									.build());
						} else if(context.getType().equals(Events.Event.SDKState.ContextType.STILL)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.STILL)
									.build());
						} else if(context.getType().equals(Events.Event.SDKState.ContextType.TILTING)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.TILTING)
									.build());
						} else if(context.getType().equals(Events.Event.SDKState.ContextType.WALKING)) {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.WALKING)
									.build());
						} else {
							builder.addContext(Events.Event.SDKState.Context.newBuilder()
									.setConfidence(context.getConfidence())
									.setType(Events.Event.SDKState.ContextType.UNKNOWN)
									.build());
						}
					}
				}
				break;
		}


		// The SDKState is built even when no case matched, and the full message is logged before
		// it is wrapped.
		Events.Event.SDKState eventSdkState = builder.build();
		Logger.log(TAG, "Created SDKStateEvent: "+ eventSdkState);
		// The wrapper is typed SDK rather than PHONE and carries meme.timestamp as recordedAt.
		return Events.Event.newBuilder()
				.setEventType(Events.EventType.SDK)
				.setSdkState(eventSdkState)
				.setRecordedAt(meme.timestamp)
				.build();
	}

}
