package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.ServiceRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Activity tracking asked for while permissions are missing: the watchdog lists them in its own
 * notification (the foreground notification stays), reports the location permission as denied and
 * tells the app; once the poll finds them granted it clears the notification, reports the grant
 * and starts tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionMonitorTest {

    @Test
    public void missingPermissionsAreShownUntilGrantedThenTrackingStarts() {
        ServiceRun run = new ServiceRun();
        // tracking was on before; its permissions have been revoked since
        new AppPreferences(run.app).setActivityTrackingEnabled(true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<String> events = run.appEvents(MobilityActions.MISSING_PERMISSIONS_EVENT);

        MobilityActions.startActivityTracking(run.app);
        run.deliver();
        Notification missing = notifications.getNotification(PermissionMonitor.NOTIFICATION_ID);
        assertEquals("Missing permission", missing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Missing permissions for:\nLocation\nBackground Location\nPhysical Activity", missing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(shadowOf(run.service()).getLastForegroundNotification(), notifications.getNotification(1));
        assertEquals(List.of("PERMISSION_DENIED"), run.metadata("LOCATION_PERMISSION_EVENT"));
        assertEquals(List.of(MobilityActions.MISSING_PERMISSIONS_EVENT), events);

        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        // the watchdog's next poll
        ((ActivityTrackingHandler) run.service().activityHandler).trackingController.createPermissionCheckTask().run();
        run.deliver();
        assertNull(notifications.getNotification(PermissionMonitor.NOTIFICATION_ID));
        assertEquals(List.of("PERMISSION_DENIED", "PERMISSION_ALLWAYS"), run.metadata("LOCATION_PERMISSION_EVENT"));
        long starts = run.commands.stream().map(Intent::getAction).filter(MobilityActions.ACTION_START_ACTIVITY_TRACKING::equals).count();
        assertEquals(2, starts);
        run.destroy();
    }
}
