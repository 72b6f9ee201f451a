/*
 * Decides whether the runtime permissions the SDK needs are granted and, while any are missing,
 * keeps a notification up and keeps checking. verifyPermissions builds the missing list, starts a
 * single-thread scheduler and posts a localized message through MobilityActions. When a scheduled
 * check passes, onPermissionsGranted stops the scheduler, clears the notification and either
 * starts activity tracking or refreshes the service notification. A static tri-state Boolean,
 * shared by all instances, remembers the last reported location state, so grant and deny events
 * are sent only on a change. Static helpers answer scan and Bluetooth permission questions for the
 * running API level.
 */
package eu.aldedor.mobility.android.services.handler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.PermissionUtils;
import eu.aldedor.mobility.android.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Checks the required permissions and shows a missing-permissions notification under
 * NOTIFICATION_ID while any are absent. It polls every 10 seconds until all are granted and
 * reports location permission changes as metadata events.
 */
public class PermissionMonitor {
    public static final String TAG = "j";
    /**
     * Its own id: the service's foreground notification is id 1.
     */
    public static final int NOTIFICATION_ID = 5;

    /**
     * Used from API 31, where Bluetooth scanning and connecting need their own runtime
     * permissions; fine location is checked alongside them.
     */
    public static final String[] bluetoothPermissionsS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Below API 31 location alone gates Bluetooth; this array and legacyLocationPermissions hold
     * the same single entry.
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Scan-only set for API 31+. It lacks BLUETOOTH_CONNECT, so hasScanPermissions can pass where
     * hasBluetoothPermissions fails.
     */
    public static final String[] scanPermissionsS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] legacyLocationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * A single thread, so check runs never overlap. Once stopMonitoring shuts it down, this
     * executor stays shut for the rest of the instance's life.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the running check, set by startMonitoring and cancelled by stopMonitoring.
     */
    public ScheduledFuture<?> monitorTask;
    public Context context;
    public AppPreferences preferences;
    /**
     * Static, so it is shared across instances. null means nothing has been reported yet, true
     * means granted was last reported or assumed, and false means a denial event was recorded.
     */
    public static Boolean permissionGrantedState;

    public PermissionMonitor(Context context) {
        this.context = context;
        this.preferences = new AppPreferences(context);
    }

    /**
     * Checks the same set that getScanPermissions returns for this API level, returning false at
     * the first permission not granted.
     */
    public static boolean hasScanPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : scanPermissionsS) {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    return false;
                }
            }
        } else {
            for (String permission : legacyLocationPermissions) {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean hasBluetoothPermissions(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 the new Bluetooth permissions are needed as well
            for (String permission : bluetoothPermissionsS) {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    return false;
                }
            }
        } else {
            // older APIs require only the location permission for bluetooth scan
            for (String permission : locationPermissions) {
                boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean hasBackgroundLocation(Context context) {
        // true if background location is granted; below API 29 fine location is checked instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns the static array itself, so a caller that writes into it changes what the checks in
     * this class use.
     */
    public static String[] getScanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionMonitor.scanPermissionsS;
        } else {
            return PermissionMonitor.legacyLocationPermissions;
        }
    }

    public static String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionMonitor.bluetoothPermissionsS;
        } else {
            return PermissionMonitor.locationPermissions;
        }
    }

    /**
     * Each run rechecks the full required list, which depends on whether activity tracking is
     * enabled at that moment. While anything is still missing it does nothing, so the task keeps
     * firing every 10 seconds.
     */
    public final Runnable createPermissionCheckTask() {
        return () -> {
            Logger.log(TAG, "Monitoring for permissions");
            if (ServiceUtils.hasAllPermissions(this.context, PermissionUtils.requiredPermissions(preferences.isActivityTrackingEnabled()))) {
                Logger.log(TAG, "Permissions granted");
                onPermissionsGranted();
            }
        };
    }

    /**
     * Maps a permission to a localized display label, with an English fallback when the localized
     * string is null or empty. Any permission not listed, e.g. BLUETOOTH_SCAN, yields null.
     */
    public final String getPermissionMessage(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                String message = LocalizationManager.getInstance(context).getString("missing_permissions_notification_message_location");
                return (message == null || message.length() == 0) ? "Location" : message;
            }
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION: {
                String message = LocalizationManager.getInstance(context).getString("missing_permissions_notification_message_background_location");
                return (message == null || message.length() == 0) ? "Background Location" : message;
            }
            case Manifest.permission.ACTIVITY_RECOGNITION: {
                String message = LocalizationManager.getInstance(context).getString("missing_permissions_notification_message_physical_activity");
                return (message == null || message.length() == 0) ? "Physical Activity" : message;
            }

            default:
                return null;
        }
    }

    /**
     * One missing permission gives a single sentence, e.g. "Missing permission for Location". Two
     * or more give the heading followed by one label per line, e.g. "Missing permissions
     * for:\nLocation\nPhysical Activity". An empty list takes the second branch and returns only
     * the heading.
     */
    public final String buildMissingMessage(List<String> permissions) {
        if (permissions.size() == 1) {

            String localizedMessageMissingPermissionSingle = LocalizationManager.getInstance(context).getString("missing_permissions_notification_message_single");
            localizedMessageMissingPermissionSingle = (localizedMessageMissingPermissionSingle == null || localizedMessageMissingPermissionSingle.length() == 0) ? "Missing permission for" : localizedMessageMissingPermissionSingle;
            return localizedMessageMissingPermissionSingle + " " + getPermissionMessage(permissions.get(0));
        } else {
            String localizedMessageMissingPermission = LocalizationManager.getInstance(context).getString("missing_permissions_notification_message");
            localizedMessageMissingPermission = (localizedMessageMissingPermission == null || localizedMessageMissingPermission.length() == 0) ? "Missing permissions for:" : localizedMessageMissingPermission;

            StringBuilder stringBuilder = new StringBuilder(localizedMessageMissingPermission);
            for (String permission: permissions) {
                stringBuilder.append("\n");
                stringBuilder.append(getPermissionMessage(permission));
            }

            return stringBuilder.toString();
        }
    }

    /**
     * With false the list is never read and may be null; the notification is cleared.
     */
    public void notifyMissingPermissions(boolean missingPermission, List<String> missingPermissions) {
        if (missingPermission) {
            String missingPermissionMessage = buildMissingMessage(missingPermissions);

            String localizedTitlePermission = LocalizationManager.getInstance(this.context).getString("missing_permissions_notification_title");
            String localizedTickerPermission = LocalizationManager.getInstance(this.context).getString("missing_permissions_notification_ticker");

            localizedTitlePermission = (localizedTitlePermission == null || localizedTitlePermission.length() == 0) ? "Missing permission" : localizedTitlePermission;
            localizedTickerPermission = (localizedTickerPermission == null || localizedTickerPermission.length() == 0) ? "Missing permission" : localizedTickerPermission;
            // Always posted under NOTIFICATION_ID, so repeated calls replace the same
            // notification; each call also sends the missing-permissions event again.
            MobilityActions.showNotification(this.context, NOTIFICATION_ID, localizedTitlePermission, missingPermissionMessage, localizedTickerPermission);
            fireMissingPermissionsEvent();
        } else {
            MobilityActions.clearNotification(this.context, NOTIFICATION_ID);
        }
    }

    /**
     * Sends the granted event only when the recorded state is false, i.e. a denial was reported
     * earlier; when it is already true nothing happens.
     */
    public final void recordPermissionGranted() {
        if (!permissionGrantedState) {
            MetaDataEvent metaDataEvent = new MetaDataEvent("LOCATION_PERMISSION_EVENT",
                    "PERMISSION_ALLWAYS");
            MobilityActions.addMetadataEvent(context, metaDataEvent);
            permissionGrantedState = true;
        }
    }

    /**
     * Fires when nothing has been reported yet or the last report was a grant. Repeated checks
     * with location still missing therefore add one denial event, not one per check.
     */
    public final void recordPermissionDenied() {
        if (permissionGrantedState == null || permissionGrantedState) {
            MetaDataEvent metaDataEvent = new MetaDataEvent("LOCATION_PERMISSION_EVENT",
                    "PERMISSION_DENIED");
            MobilityActions.addMetadataEvent(context, metaDataEvent);
            permissionGrantedState = false;
        }
    }

    public final void fireMissingPermissionsEvent() {
        MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.android.missing_permissions");
    }

    /**
     * Lists every missing permission, but only location permissions record a denial. If any are
     * missing, polling starts and the notification is shown; the state is false only while a
     * location denial is recorded.
     */
    public boolean verifyPermissions() {
        // Permissions are checked in the order PermissionUtils lists them, which also sets the
        // line order of the notification message.
        ArrayList<String> missingPermissions = new ArrayList<String>();
        for (String permission : PermissionUtils.requiredPermissions(this.preferences.isActivityTrackingEnabled())) {
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);

                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // This can run once for each missing location permission, but after the first
                    // call the state is false, so at most one denial event is sent per change.
                    recordPermissionDenied();
                }
            }
        }

        if (missingPermissions.isEmpty()) {
            permissionGrantedState = true;
            return true;
        } else {
            // Checking starts before the notification goes up, and the first run is immediate
            // because the initial delay is zero.
            this.startMonitoring();
            this.notifyMissingPermissions(true, missingPermissions);
            // A missing location permission has already set the state to false above; without
            // one, location counts as granted unless an earlier denial is still recorded.
            if (permissionGrantedState == null) {
                permissionGrantedState = true;
            }
            return false;
        }
    }

    /**
     * Called from the polling task. Stopping first also clears the missing-permissions
     * notification before tracking starts or the notification is refreshed.
     */
    public final void onPermissionsGranted() {
        Logger.log(TAG, "permissionGrantedCallback");
        // This runs on the scheduler thread, so stopMonitoring cancels the very task that is
        // executing it; the calls below still run in this pass.
        this.stopMonitoring();

        // Tracking is started only once the permissions required with tracking enabled have passed
        // the check; without tracking the service notification is refreshed instead.
        if (this.preferences.isActivityTrackingEnabled()) {
            MobilityActions.startActivityTracking(this.context);
        } else {
            MobilityActions.updateNotification(this.context);
        }

        // The granted event fires here only if a missing location permission set the state to
        // false.
        recordPermissionGranted();
    }

    public final void startMonitoring() {
        Logger.log(TAG, "Start monitoring permissions");
        Runnable task = createPermissionCheckTask();
        // Zero initial delay and a 10-second period. Fixed-rate runs never overlap, because a
        // later run waits for one that is late.
        monitorTask = scheduler.scheduleAtFixedRate(task, 0, 10, TimeUnit.SECONDS);
    }

    public final void stopMonitoring() {
        Logger.log(TAG, "Stop monitoring permissions");
        // cancel(true) also interrupts a run in progress, which includes the current one when
        // called from onPermissionsGranted.
        monitorTask.cancel(true);
        scheduler.shutdown();
        // Passing false clears the notification, so stopping always removes it whatever the
        // current permission state.
        this.notifyMissingPermissions(false, null);
    }
}
