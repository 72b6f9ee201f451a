/*
 * Tests the trip upload path against a local backend: a TripRun hosts MobilityService under
 * Robolectric, the LocalNtp rule serves the SDK's time requests from this machine, and each test
 * records or stores drives in the ObjectBox box before letting the WorkManager upload job run.
 * Each test calls runWithBackend first, since it starts the backend that the @After method stops
 * and gives the app driver 7's token and id. runUpload forces the enqueued work's delay and
 * constraints as met and then reads its state, so the checks after it see the result of one upload
 * attempt: the trips the backend received, which drives were deleted or kept, and which app events
 * fired.
 */
package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;
import eu.aldedor.mobility.android.services.handler.RecordingHandlerTest;

import io.objectbox.Box;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTripWorkerTest {
    /**
     * Actions of the app events the tests collect; each expected list below gives them in the
     * order the SDK fires them.
     */
    private static final String RECORDING_STOPPED = "eu.aldedor.mobility.recording_stopped", UPLOAD_DONE = "eu.aldedor.mobility.upload_done",
            UPLOAD_ALL_DONE = "eu.aldedor.mobility.upload_all_done", UPLOAD_ALL_ERROR = "eu.aldedor.mobility.upload_all_error",
            UNAUTHORIZED = "eu.aldedor.mobility.UNAUTHORIZED_ERROR", FORBIDDEN = "eu.aldedor.mobility.FORBIDDEN_ERROR";

    /**
     * As a rule, the local NTP responder is open before each test builds its TripRun, and the
     * SDK's server and port are restored after the test.
     */
    @Rule
    public final TripRun.LocalNtp ntp = new TripRun.LocalNtp();
    private BackendStandIn backend;

    /**
     * Each test here calls runWithBackend, which is what sets backend before this runs.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Driver 7 is registered with token-7 on the backend, and the app gets the same token and id,
     * so uploads are accepted until a test changes the token or the backend's limits.
     */
    private TripRun runWithBackend(String... events) throws Exception {
        backend = BackendStandIn.start(0, null);
        backend.addDriver("token-7", 7);
        TripRun run = new TripRun(events);
        MobilityApi.setTripUploadURLPrefix(run.app, backend.baseUrl() + "/");
        new AppPreferences(run.app).setDriverToken("token-7").setDriverId(7);
        return run;
    }

    @Test
    public void recordedTripIsUploadedAndDeleted() throws Exception {
        // The final check expects exactly these three events in this order, so any other event of
        // these actions would fail the test.
        TripRun run = runWithBackend(RECORDING_STOPPED, UPLOAD_DONE, UPLOAD_ALL_DONE);
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        // Twelve fixes go straight into the recording handler's location callback; the twelfth,
        // index 11, has latitude 45.811, which the upload check below reads back.
        run.recording().locationCallback.onLocationResult(RecordingHandlerTest.fixes(12));
        MobilityActions.setLastOrCurrentDriveName(run.app, "Morning commute");
        Box<Drive> drives = MobilityDatabase.getStore(run.app).boxFor(Drive.class);
        // The rename is a command to the service that completes off the test thread, so runUntil
        // delivers commands and polls the first drive's name for up to 10 s.
        run.runUntil(() -> "Morning commute".equals(drives.getAll().get(0).getName()));
        MobilityActions.stopRecording(run.app, false, RECORDING_EVENT_REASON.MANUAL);
        // Waiting for RECORDING_STOPPED makes sure the drive is closed before the upload is looked
        // at.
        run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED));

        // auto-upload asks for upload_all 2 s after the stop; the work waits 15 s for a network
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // SUCCEEDED means the one drive went out in this single forced attempt.
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload(run));
        assertEquals(1, backend.trips().size());
        BackendStandIn.UploadedTrip trip = backend.trips().get(0);
        assertEquals(12, trip.gpsPoints().size());
        assertEquals(45.811, trip.gpsPoints().get(11).getLatlng().getLat(), 1e-6);
        Map<String, String> fields = trip.fields();
        assertEquals("Morning commute", fields.get("name"));
        assertEquals("7", fields.get("driver_id"));
        assertEquals("events.proto", fields.get("schema"));
        // A trip the backend accepted is removed from the local store.
        assertEquals(0, drives.count());
        assertEquals(List.of(RECORDING_STOPPED, UPLOAD_DONE, UPLOAD_ALL_DONE), run.eventActions());
    }

    @Test
    public void failedUploadsFollowTheStatusTheBackendAnswers() throws Exception {
        // Only error events are collected, so the drives deleted after the 413 and 400 answers
        // leave no event behind.
        TripRun run = runWithBackend(UNAUTHORIZED, FORBIDDEN, UPLOAD_ALL_ERROR);
        Box<Drive> drives = MobilityDatabase.getStore(run.app).boxFor(Drive.class);
        // 413: too large for the backend, deleted
        backend.setMaxTripBytes(100);
        Drive drive = storeTrip(drives, true);
        MobilityActions.uploadDrive(run.app, drive.getFilename(), false);
        // The work reports ENQUEUED, yet the drive is already gone: a 413 removes the trip instead
        // of keeping it for a retry.
        assertEquals(WorkInfo.State.ENQUEUED, runUpload(run));
        assertEquals(0, drives.count());
        // 400: a track without GPS points, deleted
        backend.setMaxTripBytes(10 << 20);
        storeTrip(drives, false);
        MobilityActions.forceUploadAll(run.app);
        runUpload(run);
        assertEquals(0, drives.count());
        // 401 (a token the backend doesn't know) and 403 (another driver's token): kept, no longer synced
        drive = storeTrip(drives, true);
        // token-old is unknown to the backend, so it answers 401; the drive stays in the store
        // with shouldSync cleared.
        new AppPreferences(run.app).setDriverToken("token-old");
        MobilityActions.forceUploadAll(run.app);
        runUpload(run);
        assertFalse(drives.get(drive.getId()).shouldSync);
        // token-9 belongs to driver 9 while the stored drive is driver 7's, which gives the 403
        // case.
        backend.addDriver("token-9", 9);
        new AppPreferences(run.app).setDriverToken("token-9");
        drive = storeTrip(drives, true);
        MobilityActions.forceUploadAll(run.app);
        runUpload(run);
        assertFalse(drives.get(drive.getId()).shouldSync);
        // no answer: kept for the retry
        backend.stop();
        drive = storeTrip(drives, true);
        MobilityActions.forceUploadAll(run.app);
        assertEquals(WorkInfo.State.ENQUEUED, runUpload(run));
        assertTrue(drives.get(drive.getId()).shouldSync);
        assertFalse(drives.get(drive.getId()).isUploadInProgress());
        assertEquals(0, backend.trips().size());

        // The error command is sent directly; its text comes back as the "message" extra of the
        // third event, after the 401 and 403 events.
        MobilityActions.uploadAllError(run.app, "No connection");
        run.run();
        assertEquals(List.of(UNAUTHORIZED, FORBIDDEN, UPLOAD_ALL_ERROR), run.eventActions());
        assertEquals("No connection", run.events.get(2).getStringExtra("message"));
    }

    @Test
    public void changedUploadCriteriaRescheduleThePendingUpload() throws Exception {
        // No actions are passed, so this run collects no events.
        TripRun run = runWithBackend();
        MobilityActions.uploadAll(run.app);
        run.run();
        new AppPreferences(run.app).setUploadTripWifiOnly(true);
        // The criteria-changed command has to reach the service after the wifi-only preference is
        // written, or the work would keep its old network constraint.
        MobilityActions.sendUploadCriteriaChanged(run.app);
        run.run();
        List<WorkInfo> works = WorkManager.getInstance(run.app).getWorkInfosForUniqueWork("UploadTripHandler").get();
        // The newest entry of the unique work "UploadTripHandler" is the one that must be waiting
        // with the unmetered (wifi-only) network constraint.
        WorkInfo pending = works.get(works.size() - 1);
        assertEquals(WorkInfo.State.ENQUEUED, pending.getState());
        assertEquals(NetworkType.UNMETERED, pending.getConstraints().getRequiredNetworkType());
    }

    /** A finished trip of driver 7, 444 m long; with or without its GPS points in the events. */
    private static Drive storeTrip(Box<Drive> drives, boolean withPoints) {
        Drive drive = new Drive();
        drive.setDriverId(7);
        // A random file name keeps each stored drive apart; uploadDrive finds a drive by this
        // name.
        drive.setFilename(UUID.randomUUID() + ".txt");
        // The drive spans 60 s, and its points at start + 0, 20 and 40 s all fall inside it.
        drive.setStartTime(System.currentTimeMillis() - 60_000);
        drive.setEndTime(System.currentTimeMillis());
        drive.setDriveRecordingFinished(true);
        for (int i = 0; i < 3; i++) {
            // Points step 0.002° north each, from 45.800 to 45.804, with 5 m accuracy, speed 14
            // and 120° bearing as given to the constructor.
            GPSLoggerPoint point = new GPSLoggerPoint(45.8 + i * 0.002, 15.97, 5f, drive.getStartTime() + i * 20_000, 14f, 120d, 0f, false);
            if (withPoints) {
                drive.addEvent(point);
            } else {
                // Without events, the point count, distance and last point are set by hand, so the
                // drive still has three points and a last point but no GPS events to upload.
                drive.points++;
                drive.distance += 0.222;
                drive.lastPoint = point;
            }
        }
        // put stores the drive and gives it the id that the tests later use with drives.get.
        drives.put(drive);
        return drive;
    }

    /** Lets the upload work run (its delay over, a network there) and gives its state after. */
    private static WorkInfo.State runUpload(TripRun run) throws Exception {
        // The first run() delivers the pending upload command so that the SDK enqueues the work
        // and stores its id in the preferences.
        run.run();
        UUID work = UUID.fromString(new AppPreferences(run.app).getUploadTripWorkUUID());
        // With the synchronous executor the work runs inside these test-driver calls once its
        // delay and network are marked as met; the run() after them delivers the commands the
        // worker sent.
        WorkManagerTestInitHelper.getTestDriver(run.app).setInitialDelayMet(work);
        WorkManagerTestInitHelper.getTestDriver(run.app).setAllConstraintsMet(work);
        run.run();
        return WorkManager.getInstance(run.app).getWorkInfoById(work).get().getState();
    }
}
