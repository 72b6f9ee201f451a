package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Activity recognition results, as Play services delivers them to MobilityService, switch the
 * user mode: a drive starts on a confident IN_VEHICLE reading and stops only once walking
 * outweighs it over the rolling results.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recognitionResultsStartAndStopDriving() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create();

        // the first result after install only stores its activity type
        deliver(controller, DetectedActivity.IN_VEHICLE, 95);
        assertNull(nextDrivingCommand());
        deliver(controller, DetectedActivity.IN_VEHICLE, 95);
        assertEquals(MobilityActions.ACTION_DRIVING_STARTED, nextDrivingCommand());
        deliver(controller, DetectedActivity.WALKING, 90);
        assertNull(nextDrivingCommand());
        deliver(controller, DetectedActivity.WALKING, 90);
        assertEquals(MobilityActions.ACTION_DRIVING_STOPPED, nextDrivingCommand());
        controller.destroy();
    }

    private void deliver(ServiceController<MobilityService> controller, int type, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(type, confidence), new DetectedActivity(DetectedActivity.UNKNOWN, 100 - confidence)),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent intent = new Intent(app, MobilityService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result);
        controller.withIntent(intent).startCommand(0, 1);
    }

    private String nextDrivingCommand() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MobilityActions.ACTION_DRIVING_STARTED.equals(intent.getAction()) || MobilityActions.ACTION_DRIVING_STOPPED.equals(intent.getAction())) {
                assertEquals(RecordingHandler.RECORDING_EVENT_REASON.CONTEXT.ordinal(), intent.getIntExtra(MobilityActions.RECORDING_EVENT_REASON_2, -1));
                return intent.getAction();
            }
        }
        return null;
    }
}
