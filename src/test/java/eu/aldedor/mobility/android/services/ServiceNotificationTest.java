/*
 * Creates MobilityService with Robolectric after granting the location and activity permissions,
 * then checks its last foreground notification in three states: default, activity tracking enabled
 * and recording. After each preference change the test starts ACTION_UPDATE_NOTIFICATION and
 * expects the new text. Title and ticker stay the same throughout; only the text changes.
 */
package eu.aldedor.mobility.android.services;

import eu.aldedor.test.amodoapp.AppProcessHost;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.eu.amodo.amodoapp.R;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The strings the app hands to the SDK at start are the texts of the service's notification, one
 * description per state.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {

    @Test
    public void notificationShowsTheAppsStringsForEachState() {
        // Creating the service needs ObjectBox, so the check comes before the service is built.
        AppProcessHost.assumeObjectBoxLoads();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        // create() alone, with no command: the notification checked next is the one posted during
        // creation.
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create();
        assertTexts(app, controller, R.string.DEFAULT_STATE_DESCRIPTION);

        AppPreferences preferences = new AppPreferences(app);
        preferences.setActivityTrackingEnabled(true);
        Intent update = new Intent(app, MobilityService.class).setAction(MobilityActions.ACTION_UPDATE_NOTIFICATION);
        // Each startCommand gets a new start id, 1 and then 2, as separate starts from the system
        // would.
        controller.withIntent(update).startCommand(0, 1);
        assertTexts(app, controller, R.string.ACITVITY_TRACKING_STATE_DESCRIPTION);

        // Tracking stays enabled while recording is set, and the recording text is expected to
        // take over from the tracking text.
        preferences.setIsRecording(true);
        controller.withIntent(update).startCommand(0, 2);
        assertTexts(app, controller, R.string.RECORDING_STATE_DESCRIPTION);
        controller.destroy();
    }

    private static void assertTexts(Application app, ServiceController<MobilityService> controller, int description) {
        // Reads the notification most recently passed to startForeground, so each check sees the
        // state after the latest command.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.TITLE), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.SERVICE_DESCRIPTION_TICKER), notification.tickerText.toString());
        assertEquals(app.getString(description), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
