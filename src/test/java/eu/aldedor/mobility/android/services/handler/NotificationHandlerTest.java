/*
 * Drives MobilityService through ServiceRun. MobilityActions commands are sent in batches, and
 * each batch is followed by run.deliver() before its effects are checked. The checks read
 * Robolectric's notification manager shadow, the activity the app was last asked to start, and the
 * service's last foreground notification. The last part turns on sensing and tracking, then lowers
 * the reported battery capacity so the service reacts to a battery broadcast.
 */
package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.ServiceRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Notifications the app asks the SDK for go through MobilityService to the SDK's channel: shown,
 * shown with a button that sends its action back to the service, and cleared, beside the
 * foreground notification, whose priority the app sets.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    @Test
    public void appNotificationsThroughTheService() throws Exception {
        ServiceRun run = new ServiceRun();
        // Only fine location and activity recognition are granted, and background location is not.
        // These are enough for the tracking started further down.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Read from the app's own preferences, so the assertion below compares against whatever
        // channel id the SDK stored.
        String channel = new AppPreferences(run.app).getNotificationChannelId();

        MobilityActions.showNotification(run.app, 7, "Trip saved", "Your trip was saved", "Saved");
        MobilityActions.showNotificationWithButton(run.app, 8, "GPS off", "Turn GPS on", "GPS", MobilityActions.OPEN_GPS_SETTINGS, "Settings");
        // Both show commands are delivered together. Notification 7 is inspected here, and
        // notification 8 only for its button.
        run.deliver();
        Notification shown = notifications.getNotification(7);
        assertEquals("Trip saved", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your trip was saved", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Saved", shown.tickerText.toString());
        assertEquals(channel, shown.getChannelId());
        // The body of the plain notification holds a pending intent whose saved intent carries the
        // bring-to-foreground action.
        assertEquals(MobilityActions.ACTION_BRING_APP_TO_FOREGROUND, shadowOf(shown.contentIntent).getSavedIntent().getAction());

        // the button sends its action to the service, which opens the location settings
        Notification.Action button = notifications.getNotification(8).actions[0];
        assertEquals("Settings", button.title.toString());
        // Sending the button's pending intent puts a command back to the service. The second
        // deliver lets the service handle it and start the location source settings screen.
        button.actionIntent.send();
        run.deliver();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run.app).getNextStartedActivity().getAction());

        MobilityActions.clearNotification(run.app, 7);
        MobilityActions.changeNotificationPriority(run.app, Notification.PRIORITY_LOW);
        run.deliver();
        assertNull(notifications.getNotification(7));
        // Priority is checked on the service's foreground notification, not on an app notification
        // id.
        assertEquals(Notification.PRIORITY_LOW, shadowOf(run.service()).getLastForegroundNotification().priority);

        // the low-battery notification, on a channel that exists
        MobilityApi.setCollectingDataInSensingEnabled(run.app, true);
        // The warning level is 15 and the capacity set below is 12. Because 12 is under 15, the
        // battery broadcast should produce the low-battery notification.
        new AppPreferences(run.app).setMetaDataSensingEnabled(true).setBatteryWarningLevel(15).setLowBatteryNotificationEnabled(true);
        MobilityActions.startActivityTracking(run.app);
        run.deliver();
        shadowOf((BatteryManager) run.app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 12);
        // Sticky, so a receiver registered while tracking sees it, and the deliver after it lets
        // the service post the notification.
        run.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        run.deliver();
        Notification lowBattery = notifications.getNotification(NotificationHandler.buttonNotificationId);
        // The notification is looked up by NotificationHandler.buttonNotificationId, and only its
        // channel's existence is asserted.
        assertNotNull(manager.getNotificationChannel(lowBattery.getChannelId()));
        run.destroy();
    }
}
