package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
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
    private static final String RECORDING_STOPPED = "eu.aldedor.mobility.recording_stopped", UPLOAD_DONE = "eu.aldedor.mobility.upload_done",
            UPLOAD_ALL_DONE = "eu.aldedor.mobility.upload_all_done";

    @Rule
    public final TripRun.LocalNtp ntp = new TripRun.LocalNtp();
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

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
        TripRun run = runWithBackend(RECORDING_STOPPED, UPLOAD_DONE, UPLOAD_ALL_DONE);
        MobilityActions.startRecording(run.app, RECORDING_EVENT_REASON.MANUAL);
        run.run();
        run.recording().locationCallback.onLocationResult(RecordingHandlerTest.fixes(12));
        MobilityActions.setLastOrCurrentDriveName(run.app, "Morning commute");
        Box<Drive> drives = MobilityDatabase.getStore(run.app).boxFor(Drive.class);
        run.runUntil(() -> "Morning commute".equals(drives.getAll().get(0).getName()));
        MobilityActions.stopRecording(run.app, false, RECORDING_EVENT_REASON.MANUAL);
        run.runUntil(() -> run.eventActions().contains(RECORDING_STOPPED));

        // auto-upload asks for upload_all 2 s after the stop; the work waits 15 s for a network
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        run.run();
        UUID work = UUID.fromString(new AppPreferences(run.app).getUploadTripWorkUUID());
        WorkManagerTestInitHelper.getTestDriver(run.app).setInitialDelayMet(work);
        WorkManagerTestInitHelper.getTestDriver(run.app).setAllConstraintsMet(work);
        run.run();

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(run.app).getWorkInfoById(work).get().getState());
        assertEquals(1, backend.trips().size());
        BackendStandIn.UploadedTrip trip = backend.trips().get(0);
        assertEquals(12, trip.gpsPoints().size());
        assertEquals(45.811, trip.gpsPoints().get(11).getLatlng().getLat(), 1e-6);
        Map<String, String> fields = trip.fields();
        assertEquals("Morning commute", fields.get("name"));
        assertEquals("7", fields.get("driver_id"));
        assertEquals("events.proto", fields.get("schema"));
        assertEquals(0, drives.count());
        assertEquals(List.of(RECORDING_STOPPED, UPLOAD_DONE, UPLOAD_ALL_DONE), run.eventActions());
    }
}
