/*
 * Checks how a Drive and its events persist in the ObjectBox store and how they survive a Parcel.
 * One drive takes metadata, GPS points and sensor readings. When read back, points and metadata
 * come out as DriveEvents and the sensor readings as SensorEvents, and each stored event links to
 * the drive's id. openStore skips a test where the native library cannot load, and closeStore
 * shuts the static store after each test.
 */
package eu.aldedor.mobility.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.database.entities.SensorEvent;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobilityDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Skips the calling test where the ObjectBox native library does not load (Arm).
     */
    private BoxStore openStore() {
        try {
            return MobilityDatabase.getStore(context);
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library not available", e);
            return null;
        }
    }

    @After
    public void closeStore() {
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    /**
     * Builds a point where only latitude, longitude and time vary; the other five constructor
     * arguments stay fixed.
     */
    private static GPSLoggerPoint point(double lat, double lng, long time) {
        return new GPSLoggerPoint(lat, lng, 5f, time, 12f, 100.0, 45f, false);
    }

    @Test
    public void driveIsStoredAndReadBackWithItsEvents() {
        BoxStore store = openStore();
        Drive drive = new Drive();
        drive.setFilename("trip.txt");
        drive.setStartTime(1000L);
        drive.addEvent(new MetaDataEvent("SDK_STATE_CHANGE", "START_RECORDING", 1000L));
        drive.addEvent(point(45.0, 16.0, 1100L));
        drive.addEvent(point(45.01, 16.0, 1200L));
        drive.addEvent(new AccelerometerReading(1f, -2f, 1000f, 1150L));
        drive.addEvent(new GyroscopeReading(0.5f, 0f, 0f, 1160L));
        Box<Drive> box = store.boxFor(Drive.class);
        // put returns the new id, which is used to read the drive back.
        long id = box.put(drive);
        // A second put writes only what changed: one more point, no copies of the others.
        drive.addEvent(point(45.02, 16.0, 1300L));
        box.put(drive);

        Drive read = store.boxFor(Drive.class).get(id);
        assertEquals("trip.txt", read.getFilename());
        // Only the three points count; the metadata and sensor readings do not.
        assertEquals(3, read.getPoints());
        // Nothing set an NTP time point, and the accessor reads -1.
        assertEquals(-1L, read.getStartNtpTimestampPoint());
        // The three points are 0.01 degree of latitude apart, about 1.11 km per step, so the two
        // steps make about 2.22, within the 0.01 tolerance.
        assertEquals(2.22, read.getDistance(), 0.01);
        assertEquals(1300L, read.getLastPoint().timestamp);
        List<DriveEvent> events = read.getEvents();
        // Four events are stored: the metadata and three points. The DriveEvent box also holds
        // four, not seven, so the second put added one event without copying the first three.
        assertEquals(4, events.size());
        assertEquals(4, store.boxFor(DriveEvent.class).count());
        assertEquals("START_RECORDING", events.get(0).getMetadata().event);
        // Events keep insertion order, so index 2 is the second point.
        assertEquals(45.01, events.get(2).getPoint().latitude, 0);
        // filterGPSLoggerPoints returns only the points, in time order.
        assertEquals(List.of(1100L, 1200L, 1300L), List.of(read.filterGPSLoggerPoints().get(0).timestamp,
                read.filterGPSLoggerPoints().get(1).timestamp, read.filterGPSLoggerPoints().get(2).timestamp));
        // The event's drive relation targets the stored drive's id.
        assertEquals(id, events.get(3).drive.getTargetId());
        List<SensorEvent> sensors = read.getSensorEvents();
        // Sensor readings keep their order and type, and the accelerometer's z of 1000 reads back
        // unchanged.
        assertEquals(2, sensors.size());
        assertEquals(SensorEvent.SENSOR_TYPE.ACCELEROMETER, sensors.get(0).getType());
        assertEquals(1000f, sensors.get(0).getZ(), 0);
        assertEquals(SensorEvent.SENSOR_TYPE.GYROSCOPE, sensors.get(1).getType());
    }

    @Test
    public void sensorEventWithoutTypeReadsBackNull() {
        Box<SensorEvent> box = openStore().boxFor(SensorEvent.class);
        // A sensor event built with a null type is stored and read back with a null type.
        long id = box.put(new SensorEvent(1f, 2f, 3f, 4L, null));
        assertNull(box.get(id).getType());
    }

    @Test
    public void parceledDriveKeepsItsValues() {
        // No store is opened, so this test runs even without the native library.
        Drive drive = new Drive();
        drive.setName("Commute");
        drive.addEvent(point(45.0, 16.0, 1100L));
        drive.setShouldSync(false);
        Parcel parcel = Parcel.obtain();
        drive.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        Drive copy = Drive.CREATOR.createFromParcel(parcel);
        assertEquals("Commute", copy.getName());
        assertEquals(1, copy.getPoints());
        assertEquals(-1L, copy.getStartNtpTimestampPoint());
        // shouldSync is read from the field directly and keeps the false set above.
        assertEquals(false, copy.shouldSync);
        assertEquals(45.0, copy.getLastPoint().latitude, 0);
    }
}
