/*
 * Gives the host app and the services one static entry point over the SDK's state. Settings calls
 * each build a fresh AppPreferences from the passed Context and read or write one stored value,
 * commands are sent as MobilityActions, and device state is read from system services on each
 * call. Nothing is cached here, so every call sees the latest stored value. The foreground and
 * background calls both update the stored flag and send a metadata event, while
 * getNumberOfUnsyncedTrips counts Drive rows straight from the database.
 */
package eu.aldedor.mobility.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.database.entities.Drive_;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.handler.RecordingHandler;
import eu.aldedor.mobility.android.services.heartbeat.HeartbeatHandler;
import eu.aldedor.mobility.android.util.LocalizationManager;

/**
 * Static facade the host app and the services use to configure and query the mobility SDK.
 * Settings live in {@link AppPreferences}; commands go to MobilityService through
 * {@link MobilityActions}.
 */
public class MobilityApi {

    /**
     * True while a MobilityService instance exists in this process.
     */
    public static boolean isServiceStarted(Context context) {
        // The context is not used; the answer comes from MobilityService's own static state.
        return MobilityService.isRunning();
    }

    public static void setRawSensorDataCollectionEnabled(Context context, boolean enabled) {
        // Only stores the flag; the setting is read back through AppPreferences wherever it is
        // used.
        new AppPreferences(context).setRawSensorDataCollectionEnabled(enabled);
    }

    /**
     * Whether metadata and sensor events are buffered while only sensing (no recording).
     */
    public static void setCollectingDataInSensingEnabled(Context context, boolean enabled) {
        // Stored under the sensor-recording-in-sensing setting of AppPreferences, which
        // getCollectingDataInSensingEnabled reads back.
        new AppPreferences(context).setSensorRecordingInSensingEnabled(enabled);
    }

    public static boolean getCollectingDataInSensingEnabled(Context context) {
        return new AppPreferences(context).isSensorRecordingInSensingEnabled();
    }

    /**
     * Full class name of the host app's start activity; MobilityService refuses commands while it
     * does not resolve.
     */
    public static void setPackageNameWithStartActivity(Context context, String activityClassName) {
        // Stored as given; nothing here checks that the class exists.
        new AppPreferences(context).setPackageNameWithStartActivity(activityClassName);
    }

    public static void setTripUploadURLPrefix(Context context, String prefix) {
        new AppPreferences(context).setTripUploadURLPrefix(prefix);
    }

    public static LocalizationManager getLocalizationManager(Context context) {
        return LocalizationManager.getInstance(context);
    }

    public static void appEnterForeground(Context context) {
        new AppPreferences(context).setAppInForeground(true);
        // The flag is stored before the event is sent, so anything reading preferences while
        // handling the event already sees the app in the foreground.
        MobilityActions.addMetadataEvent(context, new MetaDataEvent(MetaDataEvent.APP_STATE_EVENT, MetaDataEvent.FOREGROUND));
    }

    public static void appEnterBackground(Context context) {
        new AppPreferences(context).setAppInForeground(false);
        // Mirrors appEnterForeground, with the flag cleared and a BACKGROUND event.
        MobilityActions.addMetadataEvent(context, new MetaDataEvent(MetaDataEvent.APP_STATE_EVENT, MetaDataEvent.BACKGROUND));
    }

    public static boolean isRecording(Context context) {
        // Reads the stored recording flag rather than asking the service, so it answers even when
        // no service instance exists.
        return new AppPreferences(context).getIsRecording();
    }

    /**
     * Battery at or below the configured warning level.
     */
    public static boolean isBatteryLow(Context context) {
        // getSystemService can return null, in which case the battery is reported as not low.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is a percentage; with a warning level of 15, a capacity of 15
        // counts as low and 16 does not.
        return batteryManager != null
                && batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) <= getBatteryWarningLevel(context);
    }

    public static boolean getLowBatteryStopRecording(Context context) {
        return new AppPreferences(context).getLowBatteryStopRecording();
    }

    public static int getBatteryWarningLevel(Context context) {
        return new AppPreferences(context).getBatteryWarningLevel();
    }

    public static String getDriverEmail(Context context) {
        return new AppPreferences(context).getDriverEmail();
    }

    public static boolean getUploadTripWifiOnly(Context context) {
        return new AppPreferences(context).getUploadTripWifiOnly();
    }

    public static boolean isPowerSavingMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager reads as power saving off.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (other cellular) or "NONE"; never null.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network or a network that is not connected all
        // end in NONE.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any connected type that is neither Wi-Fi nor cellular, such as Ethernet, is also
        // reported as MOBILE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // For cellular, the radio subtype picks the generation; an unknown or unlisted subtype
        // falls to default and gives MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE, so it reports 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static boolean isHighPowerSensing(Context context) {
        return new AppPreferences(context).getHighPowerSensingEnabled();
    }

    /**
     * Reports a detected drive (geofence wake-up); recording starts when automatic start is on.
     */
    public static void startAutomaticRecording(Context context) {
        // Passes CONTEXT as the reason; this call only sends the action, and what follows is
        // decided by the side that receives it.
        MobilityActions.drivingStarted(context, RecordingHandler.RECORDING_EVENT_REASON.CONTEXT);
    }

    /**
     * Finished drives of the current driver still waiting for upload.
     */
    public static long getNumberOfUnsyncedTrips(Context context) {
        // All three conditions must hold: a drive still recording, one of another driver or one
        // marked not to sync again is not counted. The driver id comes from a fresh
        // AppPreferences, so after a driver change the previous driver's drives drop out of the
        // count.
        return MobilityDatabase.getStore(context).boxFor(Drive.class).query()
                .equal(Drive_.driveRecordingFinished, true)
                .equal(Drive_.driverId, new AppPreferences(context).getDriverId())
                .equal(Drive_.shouldSync, true)
                .build().count();
    }

    /**
     * Restarts the heartbeat with the stored method at the given rate.
     */
    public static void startHeartbeat(Context context, HeartbeatHandler.HEARTBEAT_TYPE type) {
        // The heartbeat method is read from AppPreferences at call time, so a changed stored
        // method takes effect on the next call.
        HeartbeatHandler.getInstance(context).startHeartbeat(context, new AppPreferences(context).getCurrentHeartbeatMethod(), type);
    }
}
