/*
 * Starts a ServiceRun with location and activity permissions, GPS on, a charging battery at 64 %
 * and a BackendStandIn that knows driver 7. The setup also feeds tracking a recognition result and
 * a location. The tests then start heartbeats by alarm or WorkManager, fire the collect alarm or
 * work by hand and check the stored rows and the backend's stored posts. Uploads are answered on
 * HTTP client threads, so until() polls while idling the main looper. After each test the backend
 * is stopped and the service destroyed.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.ServiceRun;
import eu.aldedor.mobility.android.services.handler.ActivityTrackingHandler;

import io.objectbox.Box;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.backend.BackendStandIn;

/**
 * Heartbeats started with the alarm and the WorkManager methods collect the device's state (with the
 * activity contexts and the location tracking last saw) into the store and post them to the
 * backend stand-in; the ones it rejects are kept as failed and re-sent by their worker; stopping
 * ends the schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatHandlerTest {
    /**
     * The backend path whose stored posts hold the uploaded heartbeats.
     */
    private static final String STORED = "/backend.example/api/heartbeat/";
    private BackendStandIn server;
    private ServiceRun run;
    private AppPreferences preferences;
    /**
     * The HeartbeatHandler instance of the app, the same one each test starts and stops.
     */
    private HeartbeatHandler handler;
    private Box<Heartbeat> heartbeats;
    private Box<FailedHeartbeat> failed;

    @Before
    public void serviceTracksWithHeartbeatsOn() throws Exception {
        run = new ServiceRun();
        heartbeats = MobilityDatabase.getStore(run.app).boxFor(Heartbeat.class);
        failed = MobilityDatabase.getStore(run.app).boxFor(FailedHeartbeat.class);
        // Must come before the handler is used, so the collect, check and failed-upload work queue
        // synchronously in the test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(run.app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = BackendStandIn.start(0, null);
        server.addDriver("token-7", 7);
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BatteryManager battery = (BatteryManager) run.app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        // The charging status and 64 % capacity are read into each heartbeat as "charging" and 64.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        preferences = new AppPreferences(run.app).setDriverToken("token-7").setDriverId(7).setTripUploadURLPrefix(server.baseUrl() + "/")
                .setHeartbeatEnabled(true);
        handler = HeartbeatHandler.getInstance(run.app);
        // high rate: collect every second, upload once the oldest is a second old
        handler.setHeartbeatIntervals(run.app, 900, 900, 300, 1500, 1, 1);

        // Play services' recognition result and a location reach tracking, which hands them on
        ActivityRecognitionResult result = new ActivityRecognitionResult(List.of(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80),
                new DetectedActivity(DetectedActivity.STILL, 20)), System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // Delivers the recognition result as an Intent extra under the key Play services use.
        // IN_VEHICLE at 80 is stored as the "AUTOMOTIVE" context with confidence 80.
        run.app.startService(new Intent(run.app, MobilityService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result));
        run.deliver();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.81);
        location.setLongitude(15.98);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ((ActivityTrackingHandler) run.service().activityHandler).locationCallback.onLocationResult(LocationResult.create(List.of(location)));
    }

    @After
    public void stop() {
        // Setup may fail before these are assigned, so each is checked for null first.
        if (server != null) {
            server.stop();
        }
        if (run != null) {
            run.destroy();
        }
    }

    @Test
    public void alarmHeartbeatsAreUploadedAndRejectedOnesResent() throws Exception {
        MobilityActions.activityTrackingStarted(run.app);
        run.deliver();
        // Returns with the in-progress flag set, and two heartbeat alarms (collect and watchdog)
        // are then scheduled.
        handler.startHeartbeat(run.app, HeartbeatHandler.HEARTBEAT_METHOD.ALARM_MANAGER, HeartbeatHandler.HEARTBEAT_TYPE.HIGH);
        assertTrue(preferences.isHeartbeatInProgress());
        fireCollectAlarm();
        Heartbeat first = heartbeats.getAll().get(0);
        assertTrue(first.is_gps_on);
        assertTrue(first.is_sensing);
        assertEquals("AUTOMOTIVE", first.context.contexts.get(0).type);
        assertEquals(64, first.battery_level);
        assertEquals("charging", first.battery_state);
        assertEquals("GRANTED", first.location_permission);
        // The user field holds the driver id as a string, here "7".
        assertEquals("7", first.user);

        // tracking that failed to start ends sensing; the next alarm finds the oldest a second
        // old: both go up and leave the store
        MobilityActions.activityTrackingStopped(run.app);
        run.deliver();
        // Waits a second so the oldest stored heartbeat is a second old when the next alarm fires,
        // which makes that collection upload both.
        Thread.sleep(1000);
        fireCollectAlarm();
        until(() -> heartbeats.count() == 0);
        assertEquals(2, server.stored(STORED).getAsJsonArray().size());
        JsonObject posted = server.stored(STORED).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(15.98, posted.getAsJsonObject("location").get("lng").getAsDouble(), 0);
        assertEquals(80, posted.getAsJsonObject("context").getAsJsonArray("contexts").get(0).getAsJsonObject().get("confidence").getAsInt());
        // The second heartbeat was collected after tracking stopped, so it reports not sensing.
        assertFalse(server.stored(STORED).getAsJsonArray().get(1).getAsJsonObject().get("is_sensing").getAsBoolean());

        // another driver's heartbeats under this token are rejected and kept as failed
        preferences.setDriverId(8);
        fireCollectAlarm();
        Thread.sleep(1000);
        fireCollectAlarm();
        // Both rejected heartbeats are kept as failed, and a retry work is enqueued.
        until(() -> failed.count() == 2);
        assertEquals(WorkInfo.State.ENQUEUED, lastWork("FAILED_HEARTBEAT_UPLOAD_WORK").getState());
        Worker resend = TestWorkerBuilder.from(run.app, FailedHeartbeatUploadWorker.class, new SynchronousExecutor()).build();
        resend.doWork();
        // A failed retry raises the count from 0 to 1 and keeps the row.
        assertEquals(1, failed.getAll().get(0).getRetryCount());
        // with that driver's token the worker's next run delivers them
        server.addDriver("token-8", 8);
        preferences.setDriverToken("token-8");
        // With the matching token, the same worker delivers both. That brings the backend to 4
        // stored heartbeats, empties both boxes and cancels the retry work.
        resend.doWork();
        assertEquals(0, failed.count() + heartbeats.count());
        assertEquals(4, server.stored(STORED).getAsJsonArray().size());
        assertEquals(WorkInfo.State.CANCELLED, lastWork("FAILED_HEARTBEAT_UPLOAD_WORK").getState());

        assertEquals(2, heartbeatAlarms());
        handler.stopHeartbeat(run.app);
        assertFalse(preferences.isHeartbeatInProgress());
        // Stopping clears the flag and cancels both alarms counted above.
        assertEquals(0, heartbeatAlarms());
    }

    @Test
    public void heartbeatStillRejectedAfterSixRetriesIsDropped() throws Exception {
        preferences.setDriverId(8);
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.user = "8";
        // The failed row wraps the id that put returned for the stored heartbeat.
        FailedHeartbeat rejected = new FailedHeartbeat(heartbeats.put(heartbeat));
        rejected.setRetryCount(5);
        failed.put(rejected);
        Worker resend = TestWorkerBuilder.from(run.app, FailedHeartbeatUploadWorker.class, new SynchronousExecutor()).build();
        resend.doWork();
        // One more rejection moves the count from 5 to 6. The next run drops the row and its
        // heartbeat.
        assertEquals(6, failed.getAll().get(0).getRetryCount());
        resend.doWork();
        assertEquals(0, failed.count() + heartbeats.count());
    }

    @Test
    public void workManagerHeartbeatsAreCollectedUntilStopped() throws Exception {
        handler.startHeartbeat(run.app, HeartbeatHandler.HEARTBEAT_METHOD.WORK_MANAGER, HeartbeatHandler.HEARTBEAT_TYPE.HIGH);
        WorkInfo collect = lastWork("HEARTBEAT_COLLECT_WORK");
        WorkInfo check = lastWork("HEARTBEAT_CHECK_WORK");
        // Marks the collect work's delay as met, so the synchronous executor runs it inside this
        // call.
        WorkManagerTestInitHelper.getTestDriver(run.app).setInitialDelayMet(collect.getId());
        // The stored heartbeat carries the latitude of the location given to tracking in setup.
        assertEquals(45.81, heartbeats.getAll().get(0).location.lat, 0);
        // a stored heartbeat puts the watchdog's check off
        assertNotEquals(check.getId(), lastWork("HEARTBEAT_CHECK_WORK").getId());

        handler.stopHeartbeat(run.app);
        assertEquals(WorkInfo.State.CANCELLED, lastWork("HEARTBEAT_COLLECT_WORK").getState());
        assertEquals(WorkInfo.State.CANCELLED, lastWork("HEARTBEAT_CHECK_WORK").getState());
        // Stopping also sets the stored method to OFF.
        assertEquals(HeartbeatHandler.HEARTBEAT_METHOD.OFF, preferences.getCurrentHeartbeatMethod());
    }

    private void fireCollectAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        // Looks for the first scheduled alarm whose saved intent targets
        // HeartbeatBroadcastReceiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(HeartbeatBroadcastReceiver.class.getName())) {
                // Cancelling first removes the alarm from the shadow's list, so a later call only
                // finds an alarm set after this one fired.
                alarms.cancel(alarm.operation);
                alarm.operation.send();
                // Idling the main looper runs the receiver before the caller inspects the store.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no collect alarm is scheduled.
        throw new AssertionError("no collect alarm");
    }

    /** The heartbeat alarms set (collect and watchdog). */
    private long heartbeatAlarms() {
        return shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().startsWith(HeartbeatHandler.class.getPackageName()))
                .count();
    }

    private WorkInfo lastWork(String name) throws Exception {
        // Unique work names are prefixed here, and the last list entry is the one the tests check.
        List<WorkInfo> works = WorkManager.getInstance(run.app).getWorkInfosForUniqueWork("aldedor.mobility.android." + name).get();
        return works.get(works.size() - 1);
    }

    /** Runs the main looper until the condition holds (replies come back on the HTTP client's threads). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper each time. If the condition
        // still fails, the final assertion fails the test.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
