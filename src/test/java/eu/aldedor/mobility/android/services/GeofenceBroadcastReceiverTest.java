package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import eu.aldedor.mobility.android.models.ExistingGeofence;
import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Geofences as the SDK uses them to wake up: the app's enable and disable commands, the GPS
 * polling alarm, the geofence events Play services sends and the re-registration after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {

    @Test
    public void geofencesWakeTheSdk() {
        TrackingRun run = new TrackingRun().start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        run.preferences.setExistingGeofences(new ArrayList<>(Collections.singletonList(new ExistingGeofence("initial_geofence", 45.0, 15.0))));

        MobilityActions.disableGeofence(run.app);
        run.deliver(MobilityActions.ACTION_DISABLE_GEOFENCE);
        assertFalse(run.preferences.isGeofenceSensingEnabled());
        assertTrue(run.preferences.getExistingGeofences().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());

        MobilityActions.enableGeofence(run.app);
        run.deliver(MobilityActions.ACTION_ENABLE_GEOFENCE);
        assertTrue(run.preferences.isGeofenceSensingEnabled());
        // the GPS polling alarm asks for one fix every 10 minutes and re-arms itself each time
        for (int i = 0; i < 2; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(SystemClock.elapsedRealtime() + 10 * 60 * 1000, alarm.triggerAtTime);
            run.advance(Duration.ofMinutes(10));
            new GPSPollingBroadcastReceiver().onReceive(run.app, shadowOf(alarm.operation).getSavedIntent());
        }
        assertEquals(1, alarms.getScheduledAlarms().size());

        // leaving a moving geofence starts driving; any other geofence starts high sensing
        GeofenceBroadcastReceiver receiver = new GeofenceBroadcastReceiver();
        receiver.onReceive(run.app, geofenceEvent(run, "moving_geofence_small"));
        assertEquals(RECORDING_EVENT_REASON.CONTEXT.ordinal(),
                run.sent(MobilityActions.ACTION_DRIVING_STARTED).getIntExtra(MobilityActions.RECORDING_EVENT_REASON_2, -1));
        assertNull(run.sent(MobilityActions.ACTION_START_HIGH_SENSING_MODE));
        receiver.onReceive(run.app, geofenceEvent(run, "initial_geofence"));
        assertTrue(run.sentActions().contains(MobilityActions.ACTION_START_HIGH_SENSING_MODE));

        // after a reboot the service starts again (the stored geofences go back to Play services)
        new BootCompletedIntentReceiver().onReceive(run.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(run.sentActions().contains(MobilityActions.ACTION_START_SERVICE));
    }

    /** A geofence exit in the intent Play services sends to the geofence PendingIntent. */
    private static Intent geofenceEvent(TrackingRun run, String id) {
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(45.0, 15.0, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        return new Intent("eu.aldedor.mobility.android.GEOFENCE").setClass(run.app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", TrackingRun.fix(45.002, 15.0, 0));
    }
}
