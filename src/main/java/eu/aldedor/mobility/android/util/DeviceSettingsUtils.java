/*
 * Reads battery level, app state, location permission, network transports, power-save mode and
 * Bluetooth state into MetaDataEvent values keyed by event type, and posts notifications through
 * MobilityActions. getDeviceSettings builds the map, using getAppState and isBluetoothEnabled,
 * which are also public for single reads.
 */
package eu.aldedor.mobility.android.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.PowerManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;

import java.util.HashMap;

/**
 * Snapshots of the device states that sensing and heartbeats report.
 */
public class DeviceSettingsUtils {
    /**
     * Id of the notifications posted through {@link #showNotification}.
     */
    public static final int NOTIFICATION_ID = 4;

    /**
     * The current states, keyed by MetaDataEvent type, as the events of those types would report
     * them. Seeds the state of a new {@link eu.aldedor.mobility.android.models.DriveSensingBlock}.
     */
    public static HashMap<String, MetaDataEvent> getDeviceSettings(Context context) {
        // Each type is put once, so the map holds one entry per type. The battery entry is left
        // out when the battery service is unavailable.
        HashMap<String, MetaDataEvent> settings = new HashMap<>();
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, so a half-full
            // battery is stored as 50.
            settings.put(MetaDataEvent.PHONE_BATTERY_EVENT, new MetaDataEvent(MetaDataEvent.PHONE_BATTERY_EVENT, MetaDataEvent.BATTERY_LEVEL_CHANGED,
                    batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
        }
        settings.put(MetaDataEvent.APP_STATE_EVENT, new MetaDataEvent(MetaDataEvent.APP_STATE_EVENT, getAppState(context)));
        // Only fine-location access counts as granted; anything else reports denied, and this code
        // yields no third value.
        settings.put(MetaDataEvent.LOCATION_PERMISSION_EVENT, new MetaDataEvent(MetaDataEvent.LOCATION_PERMISSION_EVENT,
                PermissionUtils.hasFineLocation(context) ? MetaDataEvent.PERMISSION_ALLWAYS : MetaDataEvent.PERMISSION_DENIED));

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no capabilities, both flags below stay false, so Wi-Fi
        // and mobile data report TURNED_OFF. A network carrying both transports reports both on.
        NetworkCapabilities capabilities = connectivityManager == null ? null : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        boolean wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean cellular = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        settings.put(MetaDataEvent.WIFI_STATE_EVENT, new MetaDataEvent(MetaDataEvent.WIFI_STATE_EVENT, wifi ? MetaDataEvent.TURNED_ON : MetaDataEvent.TURNED_OFF));
        settings.put(MetaDataEvent.MOBILE_DATA_STATE_EVENT, new MetaDataEvent(MetaDataEvent.MOBILE_DATA_STATE_EVENT, cellular ? MetaDataEvent.TURNED_ON : MetaDataEvent.TURNED_OFF));

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service is read as power saving off.
        boolean powerSave = powerManager != null && powerManager.isPowerSaveMode();
        settings.put(MetaDataEvent.POWER_SAVE_MODE_EVENT, new MetaDataEvent(MetaDataEvent.POWER_SAVE_MODE_EVENT, powerSave ? MetaDataEvent.TURNED_ON : MetaDataEvent.TURNED_OFF));

        // Reports only whether the default Bluetooth adapter is switched on, not whether any
        // device is connected.
        settings.put(MetaDataEvent.CAR_BLUETOOTH_EVENT, new MetaDataEvent(MetaDataEvent.CAR_BLUETOOTH_EVENT,
                isBluetoothEnabled() ? MetaDataEvent.BLUETOOTH_SENSOR_ON : MetaDataEvent.BLUETOOTH_SENSOR_OFF));
        return settings;
    }

    /**
     * FOREGROUND or BACKGROUND, as the app last reported it.
     */
    public static String getAppState(Context context) {
        // Reads the stored preference rather than querying the system, so it is only as current as
        // the app's last report.
        return new AppPreferences(context).isAppInForeground() ? MetaDataEvent.FOREGROUND : MetaDataEvent.BACKGROUND;
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Shows a notification through the service's notification handler.
     */
    public static void showNotification(Context context, String title, String text, String ticker) {
        MobilityActions.showNotification(context, NOTIFICATION_ID, title, text, ticker);
    }
}
