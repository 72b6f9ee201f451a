/*
 * Runs one long scenario on TrackingRun: the service starts with high power sensing off,
 * transition tracking is requested and fails, and then ActivityTransitionResult intents are handed
 * straight to MobilityBroadcastReceiver.onReceive. What the receiver does is read only from the
 * command intents TrackingRun records and from the collected "eu.aldedor.mobility.stopped" local
 * broadcast. The helpers build transition intents and count or check recorded commands; the counts
 * are cumulative over the whole run, so each check builds on the ones before it.
 */
package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Activity transition tracking: the app's start, stop and restart commands, and the transition
 * results Play services sends to MobilityBroadcastReceiver starting and stopping driving, the
 * still timer and the service's self-stop timer.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilityBroadcastReceiverTest {
    /**
     * Short names so the type and transition pairs passed to transitions read as pairs.
     */
    private static final int ENTER = ActivityTransition.ACTIVITY_TRANSITION_ENTER;
    private static final int EXIT = ActivityTransition.ACTIVITY_TRANSITION_EXIT;

    @Test
    public void transitionsStartAndStopDriving() throws Exception {
        // The event name has to be given here, because TrackingRun's broadcast filter is fixed
        // when it is constructed.
        TrackingRun run = new TrackingRun("eu.aldedor.mobility.stopped");
        run.preferences.setHighPowerSensingEnabled(false);
        run.start();
        run.advance(Duration.ofHours(2));
        MobilityActions.startActivityTransitionTracking(run.app);
        run.deliver(MobilityActions.ACTION_START_ACTIVITY_TRANSITION_TRACKING);
        // Play services can't be reached: the registration fails and the service stops itself
        run.until(() -> shadowOf(run.service()).isStoppedBySelf() && !run.service().transitionActive);
        assertFalse(run.preferences.isActivityTransitionTrackingEnabled());

        MobilityBroadcastReceiver receiver = new MobilityBroadcastReceiver();
        receiver.onReceive(run.app, transitions(DetectedActivity.IN_VEHICLE, ENTER));
        assertReason(run, MobilityActions.ACTION_DRIVING_STARTED, RECORDING_EVENT_REASON.TRANSITION_API);
        // count covers every command recorded since the run began, so later totals add to this 1.
        assertEquals(1, count(run, MobilityActions.ACTION_START_ACTIVITY_TRACKING));
        // while recording: out of the vehicle on foot stops driving, standing still starts the still timer
        run.preferences.setIsRecording(true);
        // Each intent carries two events in order: exit from the vehicle, then enter on foot.
        receiver.onReceive(run.app, transitions(DetectedActivity.IN_VEHICLE, EXIT, DetectedActivity.ON_FOOT, ENTER));
        assertReason(run, MobilityActions.ACTION_DRIVING_STOPPED, RECORDING_EVENT_REASON.TRANSITION_API);
        // An on-foot enter does not start the still timer; the STILL enter next does.
        assertNull(run.sent(MobilityActions.ACTION_START_STILL_TIMER));
        receiver.onReceive(run.app, transitions(DetectedActivity.IN_VEHICLE, EXIT, DetectedActivity.STILL, ENTER));
        assertNotNull(run.sent(MobilityActions.ACTION_START_STILL_TIMER));
        // Two tracking starts so far: the one from the vehicle enter plus one from the two exit
        // results since.
        assertEquals(2, count(run, MobilityActions.ACTION_START_ACTIVITY_TRACKING));
        // the transition service reports walking, not the generic on-foot type
        receiver.onReceive(run.app, transitions(DetectedActivity.IN_VEHICLE, EXIT, DetectedActivity.WALKING, ENTER));
        // The total counts every DRIVING_STOPPED since the run began, across the three exit
        // results above.
        assertEquals(2, count(run, MobilityActions.ACTION_DRIVING_STOPPED));
        // results older than an hour are dropped
        Intent old = new Intent(run.app, MobilityBroadcastReceiver.class);
        // Stamped 61 minutes back in elapsed-realtime nanoseconds, just past the one-hour cutoff,
        // so the receiver drops it.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(new ActivityTransitionEvent(
                DetectedActivity.IN_VEHICLE, ENTER, SystemClock.elapsedRealtimeNanos() - Duration.ofMinutes(61).toNanos()))),
                old, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        // A snapshot of the count; sentActions first drains any pending started services, so the
        // later comparison sees any new command.
        int sent = run.sentActions().size();
        receiver.onReceive(run.app, old);
        assertEquals(sent, run.sentActions().size());

        // still while not recording: the service stops itself 3 minutes later, unless transition tracking is stopped
        run.preferences.setIsRecording(false);
        // STILL while not recording makes the receiver send the stop-service timer command, which
        // is delivered next.
        receiver.onReceive(run.app, transitions(DetectedActivity.STILL, ENTER));
        run.deliver(MobilityActions.ACTION_START_STOP_SERVICE_TIMER);
        MobilityActions.stopActivityTransitionTracking(run.app);
        run.deliver(MobilityActions.ACTION_STOP_ACTIVITY_TRANSITION_TRACKING);
        // Four minutes pass the three-minute timer, but transition tracking was stopped first, so
        // no stopped event is broadcast.
        run.advance(Duration.ofMinutes(4));
        assertEquals(0, run.eventCount("eu.aldedor.mobility.stopped"));

        MobilityActions.restartActivityTransitionTracking(run.app);
        run.deliver(MobilityActions.ACTION_RESTART_ACTIVITY_TRANSITION_TRACKING);
        // The restarted registration fails off the main thread again, so the test waits for the
        // flag to drop before going on.
        run.until(() -> !run.service().transitionActive);
        receiver.onReceive(run.app, transitions(DetectedActivity.STILL, ENTER));
        run.deliver(MobilityActions.ACTION_START_STOP_SERVICE_TIMER);
        // This time tracking is left on, so the timer fires: exactly one stopped event, and the
        // service has left the foreground.
        run.advance(Duration.ofMinutes(4));
        assertEquals(1, run.eventCount("eu.aldedor.mobility.stopped"));
        assertTrue(shadowOf(run.service()).isForegroundStopped());
    }

    /** Transition events (activity type, transition type pairs) as Play services sends them to the receiver. */
    private static Intent transitions(int... typesAndTransitions) {
        // Integer division: a trailing odd value is ignored, e.g. four values give two events.
        ActivityTransitionEvent[] events = new ActivityTransitionEvent[typesAndTransitions.length / 2];
        for (int i = 0; i < events.length; i++) {
            // Pair i takes values 2i and 2i+1; each event is stamped with the current elapsed
            // time, so none counts as older than an hour.
            events[i] = new ActivityTransitionEvent(typesAndTransitions[2 * i], typesAndTransitions[2 * i + 1], SystemClock.elapsedRealtimeNanos());
        }
        Intent intent = new Intent("eu.aldedor.mobility.android.ACTIVITY_TRANSITION");
        // The result goes under the same extra name as the stale result built in the test.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(events)), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        return intent;
    }

    /**
     * Counts exact matches in sentActions, which drains pending started services first.
     */
    private static int count(TrackingRun run, String action) {
        int count = 0;
        for (String sent : run.sentActions()) {
            count += action.equals(sent) ? 1 : 0;
        }
        return count;
    }

    private static void assertReason(TrackingRun run, String action, RECORDING_EVENT_REASON reason) {
        // The -1 default makes a missing extra fail, since ordinals are never negative.
        assertEquals(reason.ordinal(), run.sent(action).getIntExtra(MobilityActions.RECORDING_EVENT_REASON_2, -1));
    }
}
