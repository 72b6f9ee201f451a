/*
 * Reports the phone's battery level as metadata events while tracking is on and signals when the
 * level crosses the warning threshold. onIntent, gated by the metadata-sensing preference, calls
 * startTracking or stopTracking. startTracking sends the current level and registers
 * batteryReceiver for ACTION_BATTERY_CHANGED. The receiver sends each new level and toggles
 * lowPower against the warning level. Entering low power shows a notification and sends
 * battery-low, and leaving it cancels the notification and sends battery-ok. stopTracking removes
 * the receiver.
 */
package eu.aldedor.mobility.android.services.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;

public class BatteryStatusTracker implements MobilityService.IntentHandler {

    private static final String TAG = "d";

    private BatteryManager batteryManager;
    private Context context;
    /**
     * Guards stopTracking so unregistering is only tried after startTracking.
     */
    private boolean tracking = false;
    /**
     * Static, so every instance shares it. It stays at -1 until startTracking reads the capacity.
     */
    private static int lastBatteryLevel = -1;
    /**
     * Latch so that low and ok signals go out once per threshold crossing, not on every level
     * change.
     */
    private boolean lowPower = false;


    public BatteryStatusTracker(Context context) {
        this.context = context;
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    /**
     * Looks up a drawable by the preference's icon name plus "_small" when asked. getIdentifier
     * returns 0 if no drawable has that name.
     */
    private int getNotificationIconId(Context context, boolean useSmall) {
        AppPreferences prefs = new AppPreferences(context);
        String iconName = prefs.getNotificationIconName();
        if (useSmall)
            iconName = iconName + "_small";
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();

        AppPreferences prefs = new AppPreferences(context);
        // Every action except the stop actions is ignored while metadata sensing is off.
        if (!prefs.getMetaDataSensingEnabled()
                && !action.equals("eu.aldedor.mobility.android.stoped_recording")
                && !action.equals("eu.aldedor.mobility.android.stop_activity_tracking"))
            return;

        // Only start_activity_tracking also needs the collecting-data-in-sensing setting.
        // started_recording starts tracking on the preference check alone.
        if (action.equals("eu.aldedor.mobility.android.started_recording"))
            startTracking();
        else if (action.equals("eu.aldedor.mobility.android.stoped_recording"))
            stopTracking();
        else if (action.equals("eu.aldedor.mobility.android.start_activity_tracking")) {
            if (MobilityApi.getCollectingDataInSensingEnabled(context))
                startTracking();
        }
        else if (action.equals("eu.aldedor.mobility.android.stop_activity_tracking"))
            stopTracking();

    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level comes from BatteryManager, not the intent extras. ACTION_BATTERY_CHANGED
            // also fires for plug and temperature changes, so comparing with lastBatteryLevel
            // filters those out.
            int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // ACTION_BATTERY_CHANGED is sticky and arrives right after registration, but that
            // level normally equals the one startTracking just stored, so no duplicate event is
            // sent.
            if (lastBatteryLevel != level) {
                lastBatteryLevel = level;
                Logger.log(TAG, "Battery level changed: " + lastBatteryLevel + "% " + batteryReceiver.toString());
                MetaDataEvent event = new MetaDataEvent("PHONE_BATTERY_EVENT", "BATTERY_LEVEL_CHANGED", lastBatteryLevel);
                MobilityActions.addMetadataEvent(context, event);

                // A level equal to the warning level counts as low. With a warning level of 15: 15
                // enters low power, 14 does nothing more, and 16 exits.
                if (level <= MobilityApi.getBatteryWarningLevel(context) && !lowPower) {
                    Logger.log(TAG, "Enter low power mode");
                    lowPower = true;
                    showLowBatteryNotification();
                    MobilityActions.sendBatteryLow(context);
                } else if (level > MobilityApi.getBatteryWarningLevel(context) && lowPower) {
                    Logger.log(TAG, "Exit low power mode");
                    lowPower = false;
                    cancelLowBatteryNotification();
                    MobilityActions.sendBatteryOk(context);
                }
            }
        }
    };

    private void showLowBatteryNotification() {
        AppPreferences prefs = new AppPreferences(context);
        if (prefs.getLowBatteryNotificationEnabled()) {
            Intent intent = new Intent(context, MobilityService.class);
            intent.setAction("eu.aldedor.mobility.android.bring_app_to_foreground");
            PendingIntent pendingIntent;
            // From Android S on, a PendingIntent must state whether it is mutable, so FLAG_MUTABLE
            // is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel ID comes from preferences. On Android O and later, a notification only
            // shows if a channel with that ID exists.
            androidx.core.app.NotificationCompat.Builder bldr = new androidx.core.app.NotificationCompat.Builder(context, prefs.getNotificationChannelId());

            bldr.setSmallIcon(getNotificationIconId(context, true));
            bldr.setContentIntent(pendingIntent);
            bldr.setContentTitle(LocalizationManager.getInstance(context).getString("low_battery_notification_title"));
            bldr.setContentText(LocalizationManager.getInstance(context).getString("low_battery_notification_message"));
            bldr.setTicker(LocalizationManager.getInstance(context).getString("low_battery_notification_message"));
            bldr.setPriority(Notification.PRIORITY_MAX);
            bldr.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(LocalizationManager.getInstance(context).getString("low_battery_notification_message")).setBigContentTitle(LocalizationManager.getInstance(context).getString("low_battery_notification_title")));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Uses NotificationHandler's buttonNotificationId, so it replaces any notification
                // posted under that ID, and cancelLowBatteryNotification removes whatever is shown
                // under it.
                notificationManager.notify(NotificationHandler.buttonNotificationId, bldr.build());
            }
        }
    }

    private void cancelLowBatteryNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NotificationHandler.buttonNotificationId);
        }
    }

    private void startTracking() {
        Logger.log(TAG, "StartBatteryStatusTracking");
        // Overwrites the shared level so that the first event carries the starting value and later
        // broadcasts are compared against it.
        lastBatteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Logger.log(TAG, "Initial battery percentage: " + lastBatteryLevel + "%");

        MetaDataEvent event = new MetaDataEvent("PHONE_BATTERY_EVENT", "BATTERY_LEVEL_CHANGED", lastBatteryLevel);
        MobilityActions.addMetadataEvent(context, event);

        // Set before registering, so a stopTracking call that follows will try to unregister.
        tracking = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);
    }

    public void stopTracking() {
        if (tracking) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That is logged, and tracking is still reset.
            try {
                Logger.log(TAG, "StopBatteryStatusTracking");
                context.unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, "stopBatteryStatusTracking() e:" + e);
            }
            tracking = false;
        }
    }
}
