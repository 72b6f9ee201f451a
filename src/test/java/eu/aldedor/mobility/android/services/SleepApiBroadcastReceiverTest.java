package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.SleepSegmentEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sleep tracking: the app's start and stop commands, and the sleep results Play services sends
 * to SleepApiBroadcastReceiver setting the asleep or awake state, starting high sensing on waking
 * and restarting stale activity tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepApiBroadcastReceiverTest {

    @Test
    public void sleepResultsSetAsleepAndWakeUpTheSdk() {
        TrackingRun run = new TrackingRun().start();
        MobilityActions.startSleepTracking(run.app);
        run.deliver(MobilityActions.ACTION_START_SLEEP_TRACKING);
        assertNotNull(PendingIntent.getBroadcast(run.app, 0, new Intent(run.app, SleepApiBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // the app started the service, which binds itself: the receiver reads the last activity contexts through it
        shadowOf(run.app).setComponentNameAndServiceForBindService(new ComponentName(run.app, MobilityService.class), run.service().onBind(null));
        MobilityActions.startService(run.app);
        run.deliver(MobilityActions.ACTION_START_SERVICE);
        run.preferences.setActivityTrackingEnabled(true).setActivityTrackingInProgress(true);

        SleepApiBroadcastReceiver receiver = new SleepApiBroadcastReceiver();
        receiver.onReceive(run.app, classify(90, 1));
        assertTrue(run.preferences.getUserIsAsleepOrStill());
        assertFalse(run.sentActions().contains(MobilityActions.ACTION_START_HIGH_SENSING_MODE));
        receiver.onReceive(run.app, classify(50, 2));
        assertTrue(run.preferences.getUserIsAsleepOrStill());

        // awake: high sensing starts, and tracking without recent results is restarted
        receiver.onReceive(run.app, classify(10, 4));
        assertFalse(run.preferences.getUserIsAsleepOrStill());
        assertTrue(run.sentActions().contains(MobilityActions.ACTION_START_HIGH_SENSING_MODE));
        assertTrue(run.sentActions().contains(MobilityActions.ACTION_RESTART_ACTIVITY_TRACKING));
        receiver.onReceive(run.app, classify(10, 4));
        assertEquals(1, Collections.frequency(run.sentActions(), MobilityActions.ACTION_START_HIGH_SENSING_MODE));
        // a sleep segment also restarts tracking without recent results
        ArrayList<byte[]> segments = new ArrayList<>();
        segments.add(SafeParcelableSerializer.serializeToBytes(new SleepSegmentEvent(0L, 8 * 3600_000L, SleepSegmentEvent.STATUS_SUCCESSFUL, 0, 0)));
        receiver.onReceive(run.app, new Intent(run.app, SleepApiBroadcastReceiver.class)
                .putExtra("com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT", segments));
        assertEquals(3, Collections.frequency(run.sentActions(), MobilityActions.ACTION_RESTART_ACTIVITY_TRACKING));

        MobilityActions.stopSleepTracking(run.app);
        run.deliver(MobilityActions.ACTION_STOP_SLEEP_TRACKING);
        assertFalse(run.service().sleepApiActive);
    }

    /** A sleep classification (confidence and motion) as Play services sends it to the receiver. */
    private static Intent classify(int confidence, int motion) {
        SleepClassifyEvent event = new SleepClassifyEvent((int) (System.currentTimeMillis() / 1000), confidence, motion, 1, 0, 0, 0, false, 0);
        ArrayList<byte[]> events = new ArrayList<>();
        events.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) event));
        return new Intent().putExtra("com.google.android.location.internal.EXTRA_SLEEP_CLASSIFY_RESULT", events);
    }
}
