/*
 * Checks that EventMapper gives the same protobuf Events.Collection for one set of drive events,
 * whether they come from an ObjectBox Drive entity or from a legacy Drive that was serialized and
 * read back through ObjectStorage. Both tests add the same events out of time order and hand the
 * result to assertMapped. That method checks the event order, the types, chosen fields and the
 * sensor arrays. The static store is closed after each test.
 */
package eu.aldedor.mobility.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import copilot.storage.Events;

import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.models.DriveEvent;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventMapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // The static store is closed and set to null so that the next getStore call opens a new
        // one.
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    /**
     * Each point gets accuracy 4.6 and speed 13.5; assertMapped expects accuracy 5, so the mapped
     * accuracy comes out rounded to 5.
     */
    private static GPSLoggerPoint point(double lat, double lng, long time) {
        return new GPSLoggerPoint(lat, lng, 4.6f, time, 13.5f, 120.0, 90.0f, false);
    }

    // Events out of time order, two that no mapper knows (a Wi-Fi state and an alert type) and
    // the IN_USE permission and 5G network states.
    private static final MetaDataEvent SCREEN = new MetaDataEvent("PHONE_SCREEN_EVENT", "SCREEN_ON", 2500L);
    private static final MetaDataEvent IN_USE = new MetaDataEvent("LOCATION_PERMISSION_EVENT", "PERMISSION_IN_USE", 2600L);
    private static final MetaDataEvent FIVE_G = new MetaDataEvent("NETWORK_TYPE", "TYPE_5G", 2700L);
    private static final MetaDataEvent UNKNOWN_WIFI = new MetaDataEvent("WIFI_STATE_EVENT", "SCANNING", 2750L);

    /**
     * Converting to bytes and parsing back checks that the built collection also survives protobuf
     * serialization.
     */
    private static void assertMapped(Events.Collection built) throws Exception {
        Events.Collection collection = Events.Collection.parseFrom(built.toByteArray());
        List<Events.EventType> types = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        for (Events.Event event : collection.getEventsList()) {
            types.add(event.getEventType());
            times.add(event.getRecordedAt());
        }
        // The events come out sorted by recordedAt: GPS 2000, screen 2500, permission 2600, 5G
        // 2700, braking 2900, GPS 3000, heartbeat as CHRONO 3500. The Wi-Fi event at 2750 and the
        // SWERVING alert at 2950 are missing. The sensor readings at 2100 to 2300 appear only
        // under sensors.
        assertEquals(List.of(Events.EventType.GPS, Events.EventType.PHONE, Events.EventType.PHONE, Events.EventType.PHONE,
                Events.EventType.ALERT, Events.EventType.GPS, Events.EventType.CHRONO), types);
        assertEquals(List.of(2000L, 2500L, 2600L, 2700L, 2900L, 3000L, 3500L), times);

        // Event 0 is the point at 2000 ms, (45.0, 16.0), even though it was added third, which
        // shows the sort.
        Events.Event.GPS gps = collection.getEvents(0).getGps();
        assertEquals(45.0, gps.getLatlng().getLat(), 0);
        assertEquals(16.0, gps.getLatlng().getLng(), 0);
        assertEquals(5, gps.getAccuracy());
        assertEquals(13.5f, gps.getSpeed(), 0);
        assertEquals(true, collection.getEvents(1).getPhone().getScreenOn());
        assertEquals(Events.Event.Phone.LocationPermissionState.PERMISSION_IN_USE, collection.getEvents(2).getPhone().getLocationPermissionState());
        assertEquals(Events.Event.Phone.NetworkDataType.TYPE_5G, collection.getEvents(3).getPhone().getNetworkDataType());
        assertEquals(Events.Event.Alert.Type.BRAKING, collection.getEvents(4).getAlert().getType());
        // The alert's magnitude argument of 250 is passed through unchanged.
        assertEquals(250, collection.getEvents(4).getAlert().getMagnitude());

        Events.Sensors sensors = collection.getSensors();
        // With 4 decimals the accelerometer values become integers: 1.5 gives 15000, -0.25 gives
        // -2500 and 1000 gives 10000000.
        assertEquals(4, sensors.getAccelerometer().getNumberOfDecimals());
        assertEquals(List.of(2100L), sensors.getAccelerometer().getRecordedAtList());
        assertEquals(List.of(15000), sensors.getAccelerometer().getXList());
        assertEquals(List.of(-2500), sensors.getAccelerometer().getYList());
        assertEquals(List.of(10000000), sensors.getAccelerometer().getZList());
        // The gyroscope also scales by 10^4: 0.5 gives 5000.
        assertEquals(List.of(5000), sensors.getGyroscope().getXList());
        // With 2 decimals the magnetometer values scale by 100: 45.5 gives 4550 and -12.25 gives
        // -1225.
        assertEquals(2, sensors.getMagnetometer().getNumberOfDecimals());
        assertEquals(List.of(4550), sensors.getMagnetometer().getXList());
        assertEquals(List.of(-1225), sensors.getMagnetometer().getZList());
    }

    @Test
    public void storedDriveMapsToCollection() throws Exception {
        BoxStore store;
        try {
            // If the ObjectBox native library cannot load, a LinkageError is thrown here and the
            // test is skipped. The return after assumeNoException only serves the compiler's
            // definite-assignment check on store.
            store = MobilityDatabase.getStore(context);
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library not available", e);
            return;
        }
        Drive drive = new Drive();
        drive.addEvent(point(45.001, 16.001, 3000L));
        drive.addEvent(new HeartbeatReading(3500L));
        drive.addEvent(point(45.0, 16.0, 2000L));
        drive.addEvent(FIVE_G);
        drive.addEvent(IN_USE);
        drive.addEvent(SCREEN);
        drive.addEvent(UNKNOWN_WIFI);
        drive.addEvent(new AccelerometerAlert("BRAKING", 2, 1, 2900L, 250));
        drive.addEvent(new AccelerometerAlert("SWERVING", 1, 1, 2950L, 160));
        drive.addEvent(new AccelerometerReading(1.5f, -0.25f, 1000f, 2100L));
        drive.addEvent(new GyroscopeReading(0.5f, 0f, 0f, 2200L));
        drive.addEvent(new MagnetometerReading(45.5f, 0f, -12.25f, 2300L));
        Box<Drive> box = store.boxFor(Drive.class);
        // The entity is read back by the id that put returns, so the mapper sees what ObjectBox
        // stored rather than the object built in memory.
        long id = box.put(drive);

        assertMapped(new EventMapper().toCollection(box.get(id)));
    }

    @Test
    public void legacyFileDriveMapsToCollection() throws Exception {
        // The fully qualified name is needed because the simple name Drive refers to the imported
        // entity class.
        eu.aldedor.mobility.android.models.Drive drive = new eu.aldedor.mobility.android.models.Drive();
        // Events are added straight to the list that getEvents returns; the drive is written with
        // that same list.
        List<DriveEvent> events = drive.getEvents();
        events.add(new DriveEvent(point(45.001, 16.001, 3000L)));
        events.add(new DriveEvent(new HeartbeatReading(3500L)));
        events.add(new DriveEvent(point(45.0, 16.0, 2000L)));
        events.add(new DriveEvent(FIVE_G));
        events.add(new DriveEvent(IN_USE));
        events.add(new DriveEvent(SCREEN));
        events.add(new DriveEvent(UNKNOWN_WIFI));
        events.add(new DriveEvent(new AccelerometerAlert("BRAKING", 2, 1, 2900L, 250)));
        events.add(new DriveEvent(new AccelerometerAlert("SWERVING", 1, 1, 2950L, 160)));
        events.add(new DriveEvent(new AccelerometerReading(1.5f, -0.25f, 1000f, 2100L)));
        events.add(new DriveEvent(new GyroscopeReading(0.5f, 0f, 0f, 2200L)));
        events.add(new DriveEvent(new MagnetometerReading(45.5f, 0f, -12.25f, 2300L)));
        // The drive is written and read back, so the mapper gets a deserialized copy, just as it
        // would get one from a stored file.
        ObjectStorage.writeObject(context, "drive_legacy", drive);

        eu.aldedor.mobility.android.models.Drive stored =
                (eu.aldedor.mobility.android.models.Drive) ObjectStorage.readObject(context, "drive_legacy");
        assertMapped(new EventMapper().toLegacyCollection(stored));
    }
}
