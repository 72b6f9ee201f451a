/*
 * Exercises recording through TripRun. MobilityActions commands are sent, then run.run() or
 * run.runUntil(...) lets them play out before preferences, the ObjectBox store, the foreground
 * notification or a backend are checked. Driving commands start or stop a recording only as the
 * auto-start and auto-stop preferences allow. A manual recording gathers GPS fixes, a braking
 * alert, raw sensor samples and metadata into one finished Drive. Live uploads post points to the
 * supervision and geofence endpoints, and maintenance commands rename, clear and filter stored
 * drives. The static helpers build fixes and sensor samples and read the foreground notification
 * text.
 */
package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.eu.amodo.amodoapp.R;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationResult;

import com.google.gson.JsonArray;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.MobilityConfigurations;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.TripRun;
import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;
import eu.aldedor.mobility.android.util.MotionDetector;

import io.objectbox.Box;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import stubs.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecordingHandlerTest {
    /**
     * Broadcast actions a TripRun is built with. eventActions() then lists, in order, the reported
     * events among the ones given to that run.
     */
    private static final String DRIVING_STARTED = "eu.aldedor.mobility.driving_started", DRIVING_STOPPED = "eu.aldedor.mobility.driving_stopped",
            RECORDING_STARTED = "eu.aldedor.mobility.recording_started", RECORDING_STOPPED = "eu.aldedor.mobility.recording_stopped";

    /**
     * The start and end NTP timestamps of a drive are asserted to lie within a minute of
     * System.currentTimeMillis(), with this rule in place for each test.
     */
    @Rule
    public final TripRun.LocalNtp ntp = new TripRun.LocalNtp();

    @Test
    public void drivingCommandsStartAndStopRecordingAsTheSettingsSay() throws Exception {
        TripRun run = new TripRun(DRIVING_STARTED, DRIVING_STOPPED, RECORDING_STARTED, RECORDING_STOPPED);
        // Both automatic switches start off, so the first drivingStarted only sets the driving
        // flag.
        AppPreferences preferences = new AppPreferences(run.app).setAutoStartRecording(false).setAutoStopRecording(false);
        MobilityActions.drivingStarted(run.app, RECORDING_EVENT_REASON.CONTEXT);
        run.run();
        assertTrue(preferences.getIsDriving());
        assertFalse(preferences.getIsRecording());

        preferences.setAutoStartRecording(true);
        // The same driving command now also starts a recording, and this test's assertions rely on
        // a Drive row whose filename matches the current drive file.
        MobilityActions.drivingStarted(run.app, RECORDING_EVENT_REASON.CONTEXT);
        run.run();
        assertTrue(preferences.getIsRecording());
        Drive drive = MobilityDatabase.getStore(run.app).boxFor(Drive.class).getAll().get(0);
        assertEquals(preferences.getCurrentDriveFile(), drive.getFilename());

        // Auto-stop is still off, so driving ends while the recording stays on.
        MobilityActions.drivingStopped(run.app, RECORDING_EVENT_REASON.CONTEXT);
        run.run();
        assertFalse(preferences.getIsDriving());
        assertTrue(preferences.getIsRecording());

        preferences.setAutoStopRecording(true);
        MobilityActions.drivingStopped(run.app, RECORDING_EVENT_REASON.CONTEXT);
        // The stop finishes later than one run() pass, so the loop waits for the recording-stopped
        // event.
        run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED));
        assertFalse(preferences.getIsRecording());
        // no GPS point: shorter than the minimum trip, so the drive is gone
        assertEquals(0, MobilityDatabase.getStore(run.app).boxFor(Drive.class).count());
        // the user mode set back to 0 reports driving stopped once more
        assertEquals(List.of(DRIVING_STARTED, DRIVING_STARTED, RECORDING_STARTED, DRIVING_STOPPED, DRIVING_STOPPED, RECORDING_STOPPED, DRIVING_STOPPED), run.eventActions());
    }

    @Test
    public void recordingKeepsTheTripWithItsEventsAndFinishesIt() throws Exception {
        TripRun run = new TripRun(RECORDING_STARTED, RECORDING_STOPPED);
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        // Only these three sensor types exist on the shadow manager. They are the three raw sensor
        // events counted at the end.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // The capacity is in place before the start, so the battery metadata event is recorded
        // with it.
        shadowOf((BatteryManager) run.app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        new AppPreferences(run.app).setAutoUpload(false).setScreenMonitoringEnabled(true);
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        assertEquals(List.of(RECORDING_STARTED), run.eventActions());
        assertEquals(run.app.getString(R.string.RECORDING_STATE_DESCRIPTION), notificationText(run));

        // Twelve fixes 0.001° of latitude apart. These make the 12 points and the 11 × 0.111 km ≈
        // 1.22 km distance asserted after the stop.
        run.recording().locationCallback.onLocationResult(fixes(12));
        // a hard braking for MotionDetector, then one sample of each raw sensor
        MotionDetector.filterAlpha = 0.005f;
        MotionDetector.gravityFilterAlpha = 0.2f;
        for (int i = 0; i <= 1560; i++) {
            // The profile is 1500 still samples, a ramp to −0.3 g over samples 1500–1509, a hold
            // for 1510–1549 and a ramp back over 1550–1560. For example, i = 1505 gives −0.3 ×
            // 5/10 = −0.15 g on the y axis, while z stays at one gravity.
            float g = i < 1500 ? 0 : i < 1510 ? -0.3f * (i - 1500) / 10 : i < 1550 ? -0.3f : -0.3f * (1560 - i) / 10;
            run.recording().proximityMonitor.onAccelerometer(sample(Sensor.TYPE_ACCELEROMETER, 0, g * SensorManager.GRAVITY_EARTH, SensorManager.GRAVITY_EARTH));
        }
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            // Every listener registered on the shadow manager gets one sample per sensor. The raw
            // recorder turns these into the 3 sensor events asserted below.
            shadowOf(sensors).sendSensorEventToListeners(sample(sensor.getType(), 1, 2, 3));
        }
        // metadata: a call, the audio route, the network and the screen (the battery came with the start)
        MobilityActions.callIncomingReceived(run.app, "+385911234567");
        MobilityActions.recordingHandlerAudioOutputChanged(run.app, "BLUETOOTH_A2DP");
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Advances the main looper by a minute, which the end time check of at least start + 60
        // 000 ms depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        run.run();

        MobilityActions.stopRecording(run.app, false, RECORDING_EVENT_REASON.MANUAL);
        Box<Drive> drives = MobilityDatabase.getStore(run.app).boxFor(Drive.class);
        // Waits for both the stop event and a non-zero end NTP timestamp, because the two are not
        // set in the same pass.
        run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED) && drives.getAll().get(0).endNtpTimestamp > 0);
        Drive drive = MobilityDatabase.getStore(run.app).boxFor(Drive.class).getAll().get(0);
        assertTrue(drive.isDriveRecordingFinished());
        assertEquals(12, drive.getPoints());
        assertEquals(1.22, drive.getDistance(), 0.01);
        assertTrue(drive.getEndTime() >= drive.getStartTime() + 60_000);
        assertEquals(System.currentTimeMillis(), drive.getStartNtpTimestamp(), 60_000);
        assertEquals(System.currentTimeMillis(), drive.endNtpTimestamp, 60_000);
        Set<String> kinds = new HashSet<>();
        for (DriveEvent event : drive.getEvents()) {
            // Each event is named by its first non-null part, in this order: metadata type,
            // heartbeat, accelerometer alert with its type, point. An event with none of these
            // becomes "?" and makes the set comparison fail.
            kinds.add(event.getMetadata() != null ? event.getMetadata().getType() : event.getHeartbeat() != null ? "heartbeat"
                    : event.getAccelerometerAlert() != null ? "alert " + event.getAccelerometerAlert().alertType : event.getPoint() != null ? "point" : "?");
        }
        // The SDK state and location permission entries arrive with the start. Battery comes from
        // the capacity set before starting, and the other metadata from the commands and
        // broadcasts above.
        assertEquals(Set.of("point", "heartbeat", "alert BRAKING", "SDK_STATE_CHANGE", "LOCATION_PERMISSION_EVENT", "PHONE_BATTERY_EVENT",
                "CALL_EVENT", "CALL_AUDIO_OUTPUT_EVENT", "NETWORK_TYPE", "PHONE_SCREEN_EVENT"), kinds);
        assertEquals(3, drive.getSensorEvents().size());
        // After the stop, the foreground notification text returns from the recording description
        // to the default one.
        assertEquals(run.app.getString(R.string.DEFAULT_STATE_DESCRIPTION), notificationText(run));
    }

    @Test
    public void liveUploadsPostPointsWhileRecording() throws Exception {
        // The backend is started before the try so that the finally block always stops it, even
        // when an assertion fails.
        BackendStandIn backend = BackendStandIn.start(0, null);
        try {
            // Token and driver id 7 are registered with the backend and match the preferences set
            // below, so the posts are accepted.
            backend.addDriver("token-7", 7);
            TripRun run = new TripRun(RECORDING_STOPPED);
            // The trailing slash matters because the prefix is joined with the endpoint path.
            MobilityApi.setTripUploadURLPrefix(run.app, backend.baseUrl() + "/");
            new AppPreferences(run.app).setDriverToken("token-7").setDriverId(7).setVehicleId(3).setAutoUpload(false)
                    .setParentalControlTracking(true).setGeofenceTracking(true);
            MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
            run.run();
            run.recording().locationCallback.onLocationResult(fixes(12));
            MobilityActions.stopRecording(run.app, false, RECORDING_EVENT_REASON.MANUAL);
            run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED));

            // the first point, every eleventh after it and the last
            JsonArray supervision = backend.stored("/backend.example/api/supervision/record/").getAsJsonArray();
            assertEquals(3, supervision.size());
            assertEquals("[true, false, false]", "[" + supervision.get(0).getAsJsonObject().get("trip_start") + ", "
                    + supervision.get(1).getAsJsonObject().get("trip_start") + ", " + supervision.get(2).getAsJsonObject().get("trip_start") + "]");
            assertEquals("true", supervision.get(2).getAsJsonObject().get("trip_end").getAsString());
            // The third entry is the twelfth fix, at 45.8 + 11 × 0.001 = 45.811.
            assertEquals(45.811, supervision.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
            // every point to the geofence segmentation
            JsonArray geofence = backend.stored("/backend.example/api/geofence/segmentation/location/").getAsJsonArray();
            assertEquals(12, geofence.size());
            // The vehicle id 3 from the preferences is carried on each geofence entry, the last
            // one checked here.
            assertEquals(3, geofence.get(11).getAsJsonObject().get("vehicle_id").getAsInt());
            assertEquals(45.811, geofence.get(11).getAsJsonObject().getAsJsonObject("location").getAsJsonArray("coordinates").get(0).getAsDouble(), 1e-9);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void drivesAreRenamedAndClearedAndSettingsChangeTheRecording() throws Exception {
        TripRun run = new TripRun(RECORDING_STOPPED);
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppPreferences preferences = new AppPreferences(run.app).setAutoUpload(false).setDriverId(7);
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        // 1000 ms is the location interval at the default GPS frequency. After the LOW setting it
        // reads 4000.
        assertEquals(1000, run.recording().locationRequest.getInterval());
        MobilityActions.setGPSSettings(run.app, MobilityConfigurations.GPS_FREQUENCY.LOW);
        preferences.setSensorConfiguration(MobilityConfigurations.SENSOR_CONFIGURATION.SMALL);
        // The sensor configuration is read from preferences, so it is changed first and this
        // command then makes the recording pick it up. The recorder stays registered afterwards.
        MobilityActions.sensorConfigurationChanged(run.app);
        run.run();
        assertEquals(4000, run.recording().locationRequest.getInterval());
        assertEquals(MobilityConfigurations.SENSOR_CONFIGURATION.SMALL, run.recording().rawSensorRecorder.samplingConfiguration);
        assertTrue(shadowOf(sensors).hasListener(run.recording().rawSensorRecorder));
        run.recording().locationCallback.onLocationResult(fixes(3));
        MobilityActions.stopRecording(run.app, false, RECORDING_EVENT_REASON.MANUAL);
        run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED));

        Box<Drive> drives = MobilityDatabase.getStore(run.app).boxFor(Drive.class);
        MobilityActions.setLastOrCurrentDriveName(run.app, "Evening");
        // Renaming is waited on because the stored name changes later than one run() pass.
        run.runUntil(() -> "Evening".equals(drives.getAll().get(0).getName()));
        MobilityActions.clearLastDrive(run.app);
        run.run();
        // Three fixes gave a drive that survived the stop, and clearLastDrive removes it.
        assertEquals(0, drives.count());

        for (int driver : new int[]{7, 7, 8}) {
            Drive drive = new Drive();
            drive.setDriverId(driver);
            // Counts before each put are 0, 1 and 2, giving finished flags true, false, true. So
            // the rows are "7 true", "7 false" and "8 true".
            drive.setDriveRecordingFinished(drives.count() != 1);
            drive.addEvent(new MetaDataEvent("SDK_STATE_CHANGE", "START_RECORDING"));
            drives.put(drive);
        }
        MobilityActions.clearAllUnsyncedDrives(run.app);
        run.run();
        // Of the three rows, only the finished drive of driver 7 is removed.
        assertEquals("[7 false, 8 true]", describe(drives.getAll()));
        MobilityActions.clearAllDrives(run.app, 8);
        run.run();
        assertEquals("[7 false]", describe(drives.getAll()));
        // Removing drives also removed their events, leaving just the one event of the remaining
        // drive.
        assertEquals(1, MobilityDatabase.getStore(run.app).boxFor(DriveEvent.class).count());

        // Mode 0 is Context.MODE_PRIVATE. This creates an empty file in the app's files directory
        // for clearDrive to delete by name.
        run.app.openFileOutput("drive_1", 0).close();
        MobilityActions.clearDrive(run.app, "drive_1");
        run.run();
        assertFalse(new File(run.app.getFilesDir(), "drive_1").exists());
    }

    @Test
    public void stopsWithoutADriveToFinishAreReportedToo() throws Exception {
        TripRun run = new TripRun(RECORDING_STARTED, RECORDING_STOPPED);
        new AppPreferences(run.app).setDriverId(7);
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        // The drive of the running recording is deleted while recording goes on.
        MobilityActions.clearAllDrives(run.app, 7);
        run.run();
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        // Stopping after a restart still reports RECORDING_STOPPED when no drive was left to
        // finish.
        MobilityActions.stopRecordingAfterRestart(run.app);
        run.run();
        assertEquals(List.of(RECORDING_STARTED, RECORDING_STOPPED, RECORDING_STARTED, RECORDING_STOPPED), run.eventActions());
        // the handlers listening while recording hear each stop
        assertEquals(2, Collections.frequency(run.commands, MobilityActions.ACTION_STOPPED_RECORDING));
        // Neither recording leaves a drive: the first was cleared and the second had no points.
        assertEquals(0, MobilityDatabase.getStore(run.app).boxFor(Drive.class).count());
    }

    /**
     * Turns each drive into "driverId finished" in the order the box returns them, for one-line
     * comparisons.
     */
    private static String describe(List<Drive> drives) {
        List<String> described = new ArrayList<>();
        for (Drive drive : drives) {
            described.add(drive.driverId + " " + drive.isDriveRecordingFinished());
        }
        return described.toString();
    }

    /** Fixes 111 m apart, northwards, as the fused location provider delivers them. */
    public static LocationResult fixes(int count) {
        List<Location> fixes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Location fix = new Location("fused");
            // Fix i lies at 45.8 + i × 0.001, so fix 11 is at 45.811. Longitude and the 14 m/s
            // speed are the same for every fix.
            fix.setLatitude(45.8 + i * 0.001);
            fix.setLongitude(15.97);
            fix.setSpeed(14);
            fix.setTime(System.currentTimeMillis());
            // Time and elapsed realtime come from the current clocks, so all fixes in one batch
            // share a timestamp.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fixes.add(fix);
        }
        return LocationResult.create(fixes);
    }

    private static String notificationText(TripRun run) {
        // Reads the text extra of the last foreground notification of the service held by
        // run.controller.
        return shadowOf(run.controller.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static SensorEvent sample(int type, float x, float y, float z) {
        // The timestamp comes from SystemClock, which follows Robolectric's clock, so samples line
        // up with the looper time.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(new float[]{x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
    }
}
