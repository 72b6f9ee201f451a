/*
 * Each test builds a TrackingRun, sends commands through MobilityActions, delivers them to
 * MobilityService with run.deliver, then checks the handler's fields, the preferences, the actions
 * the service sent and the app events collected. The first test walks through start, stop and
 * restart while tracking can't reach Play services. The second feeds fused locations straight into
 * the handler's callback and recognition results as intents, and moves the clock with run.advance
 * so the still timer can fire. assertDriving finds a sent driving action and compares its reason
 * extra with the enum's ordinal.
 */
package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;

import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.DriveSensingQueue;
import eu.aldedor.mobility.android.services.BootCompletedIntentReceiver;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.TrackingRun;
import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Activity tracking as MobilityService runs it: the start, stop and restart commands, and the
 * results Play services sends (activity recognition, fused locations) turned into the user mode
 * and the driving commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingHandlerTest {
    /**
     * Counted with eventCount to tell the first wind-down from the second.
     */
    private static final String TRACKING_STOPPED = "eu.aldedor.mobility.tracking_stopped";

    @Test
    public void trackingStartsStopsAndRestartsWithoutPlayServices() throws Exception {
        TrackingRun run = new TrackingRun(TRACKING_STOPPED).start();
        ComponentName bootReceiver = new ComponentName(run.app, BootCompletedIntentReceiver.class);

        MobilityActions.startActivityTracking(run.app);
        run.deliver(MobilityActions.ACTION_START_ACTIVITY_TRACKING);
        // Starting tracking enables the boot receiver component; the stop further down disables it
        // again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, run.app.getPackageManager().getComponentEnabledSetting(bootReceiver));
        // Play services can't be reached: the request for recognition updates fails and tracking winds down
        run.until(() -> run.eventCount(TRACKING_STOPPED) == 1);
        ActivityTrackingHandler handler = (ActivityTrackingHandler) run.service().activityHandler;
        assertFalse(run.preferences.isActivityTrackingInProgress());
        assertFalse(handler.wakeLock.isHeld());
        assertTrue(run.sentActions().contains(MobilityActions.ACTION_ACTIVITY_TRACKING_STOPPED));

        // tracking that Play services had confirmed before, stopped by the app
        run.preferences.setActivityTrackingEnabled(true);
        MobilityActions.stopActivityTracking(run.app);
        run.deliver(MobilityActions.ACTION_STOP_ACTIVITY_TRACKING);
        assertFalse(run.preferences.isActivityTrackingEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, run.app.getPackageManager().getComponentEnabledSetting(bootReceiver));

        MobilityActions.restartActivityTracking(run.app);
        run.deliver(MobilityActions.ACTION_RESTART_ACTIVITY_TRACKING);
        // The restart fails the same way, which brings the count to two.
        run.until(() -> run.eventCount(TRACKING_STOPPED) == 2);
        // no tracking runs, so high sensing is refused
        MobilityActions.startHighSensing(run.app);
        run.deliver(MobilityActions.ACTION_START_HIGH_SENSING_MODE);
        // A refused request leaves no high sensing timer behind.
        assertNull(handler.highSensingTimer);
    }

    @Test
    public void resultsAndLocationsDecideTheUserMode() {
        // gps_point_updated events are counted below, one for each fix delivered.
        TrackingRun run = new TrackingRun("eu.aldedor.mobility.activity_tracking", "eu.aldedor.mobility.gps_point_updated");
        MobilityApi.setCollectingDataInSensingEnabled(run.app, true);
        run.start();
        ActivityTrackingHandler handler = (ActivityTrackingHandler) run.service().activityHandler;

        // sensing goes on when a recording stops
        MobilityActions.stopRecording(run.app, true, RECORDING_EVENT_REASON.CONTEXT);
        run.deliver(MobilityActions.ACTION_STOP_RECORDING);
        // fused location: three fixes 20 m apart, 2 s apart (10 m/s)
        List<Location> fixes = Arrays.asList(TrackingRun.fix(45.0, 15.0, 4), TrackingRun.fix(45.00018, 15.0, 2), TrackingRun.fix(45.00036, 15.0, 0));
        handler.locationCallback.onLocationResult(LocationResult.create(fixes));
        assertDriving(run, MobilityActions.ACTION_DRIVING_STARTED, RECORDING_EVENT_REASON.CALCULATED_SPEED);
        // The handler passes the very last Location object to the cluster detector, and the
        // current sensing block ends at that fix's latitude.
        assertSame(fixes.get(2), run.service().clusterDetector.lastLocation);
        assertEquals(45.00036, DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().getLastPoint().latitude, 1e-9);
        assertEquals(3, run.eventCount("eu.aldedor.mobility.gps_point_updated"));

        // the first result after install only stores its activity type
        recognize(run, DetectedActivity.IN_VEHICLE);
        // The second IN_VEHICLE result starts driving with reason CONTEXT, while the first one
        // only stores its type.
        recognize(run, DetectedActivity.IN_VEHICLE);
        assertDriving(run, MobilityActions.ACTION_DRIVING_STARTED, RECORDING_EVENT_REASON.CONTEXT);
        // The newest collected event carries a message whose last line is the user mode.
        Intent score = run.events.get(run.events.size() - 1);
        assertTrue(score.getStringExtra("message").endsWith("\nDRIVING"));
        // standing still while driving starts the still timer; the app's stop and start commands reach it
        recognize(run, DetectedActivity.STILL);
        // After two STILL results, the stop command cancels the still timer, so nine minutes pass
        // without DRIVING_STOPPED; after the start command, another nine minutes let it fire with
        // reason TIMER.
        recognize(run, DetectedActivity.STILL);
        MobilityActions.stopStillTimer(run.app);
        run.deliver(MobilityActions.ACTION_STOP_STILL_TIMER);
        run.advance(Duration.ofMinutes(9));
        assertNull(run.sent(MobilityActions.ACTION_DRIVING_STOPPED));
        MobilityActions.startStillTimer(run.app);
        run.deliver(MobilityActions.ACTION_START_STILL_TIMER);
        run.advance(Duration.ofMinutes(9));
        assertDriving(run, MobilityActions.ACTION_DRIVING_STOPPED, RECORDING_EVENT_REASON.TIMER);
        // Once driving has stopped, the handler's state is back to 0.
        assertEquals(0, handler.getState());

        // User mode 1 set by command starts driving, with the reason the command gave.
        MobilityActions.setUserMode(run.app, 1, RECORDING_EVENT_REASON.CLUSTER);
        run.deliver(MobilityActions.ACTION_SET_USER_MODE);
        assertDriving(run, MobilityActions.ACTION_DRIVING_STARTED, RECORDING_EVENT_REASON.CLUSTER);
        // walking outweighs driving over the rolling results
        recognize(run, DetectedActivity.WALKING);
        recognize(run, DetectedActivity.WALKING);
        assertDriving(run, MobilityActions.ACTION_DRIVING_STOPPED, RECORDING_EVENT_REASON.CONTEXT);
    }

    /** An activity recognition result in the intent Play services sends to the service's PendingIntent. */
    private static void recognize(TrackingRun run, int type) {
        // The type at confidence 95 next to UNKNOWN at 5, stamped with the current wall and
        // elapsed times.
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(type, 95), new DetectedActivity(DetectedActivity.UNKNOWN, 5)),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // The result goes under the extra key the service reads a recognition result from,
        // addressed to MobilityService like any command.
        run.deliver(new Intent(run.app, MobilityService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result));
    }

    private static void assertDriving(TrackingRun run, String action, RECORDING_EVENT_REASON reason) {
        // -1 is the default when the extra is missing, which matches no ordinal, so a missing
        // reason fails the check.
        assertEquals(reason.ordinal(), run.sent(action).getIntExtra(MobilityActions.RECORDING_EVENT_REASON_2, -1));
    }
}
