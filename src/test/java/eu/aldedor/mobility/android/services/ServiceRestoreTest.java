package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MobilityService restarted by the system (START_STICKY) picks up where it was: a recording still
 * flagged is resumed or stopped, activity tracking the app had on starts again; tracking the app
 * stopped stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRestoreTest {

    @Test
    public void restartedServiceRestoresRecordingAndTracking() {
        TrackingRun run = new TrackingRun();
        run.preferences.setIsRecording(true);
        run.preferences.setActivityTrackingEnabled(true);
        run.start();
        assertTrue(run.sentActions().isEmpty());
        run.advance(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(MobilityActions.ACTION_RESUME_OR_STOP_RECORDING_AFTER_RESTART, MobilityActions.ACTION_START_ACTIVITY_TRACKING),
                run.sentActions());

        // the app stops tracking; the recording ends; the system restarts the service later
        MobilityActions.stopActivityTracking(run.app);
        run.deliver(MobilityActions.ACTION_STOP_ACTIVITY_TRACKING);
        run.preferences.setIsRecording(false);
        run.controller.destroy();
        run.sentActions();
        run.sent.clear();
        run.start();
        run.advance(Duration.ofSeconds(3));
        assertEquals(Collections.emptyList(), run.sentActions());
    }
}
