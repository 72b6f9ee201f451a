/*
 * Turns calls from the rest of the app into explicit Intents aimed at MobilityService. Each intent
 * carries one of the action strings below, and its arguments sit in extras under the key
 * constants. Nearly every public method passes its intent to the private startService helper. On
 * Android 8.0 and later that helper starts the service as a foreground service, and on older
 * versions as a plain service, so one call both wakes the service if it is needed and hands it the
 * command. On Android 12 and later, many helpers first check that the service is already running
 * and drop the command with a log line when it is not. The remaining methods stop the service
 * directly, send an in-process local broadcast, or open a chooser that emails an exported log
 * file.
 */
package eu.aldedor.mobility.android.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.MobilityConfigurations;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.services.handler.RecordingHandler.RECORDING_EVENT_REASON;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.ServiceUtils;

import java.io.File;

/**
 * Sender side of the command protocol. All methods are static, and each one builds a new intent,
 * so nothing carries over between calls. A caller only picks a method, and the method sets the
 * action and extras. Whatever handles these intents has to read each extra with the same key and
 * the same Java type that is written here. For example, an int written with putExtra has to be
 * read with getIntExtra, or the reader gets its default value.
 */
public class MobilityActions {

    /**
     * Tag that every Logger.log call in this class writes with, so all of its log lines can be
     * filtered together.
     */
    private static final String TAG = "MobilityActions";
    /**
     * Intent action strings. A receiver tells commands apart only by comparing these values as
     * plain strings. Changing a value therefore breaks the match with any code that compares
     * against the old text, even though callers here refer to the constant name. Beacon scanning
     * and paired-beacon monitoring each use a start and stop pair, and a boolean helper picks one
     * of the two.
     */
    public static final String ACTION_START_BEACON_SCANNING = "eu.aldedor.mobility.android.start_beacon_scanning";
    public static final String ACTION_STOP_BEACON_SCANNING = "eu.aldedor.mobility.android.stop_beacon_scanning";
    public static final String ACTION_START_MONITORING_PAIRED_BEACON = "eu.aldedor.mobility.android.start_monitoring_paired_beacon";
    public static final String ACTION_STOP_MONITORING_PAIRED_BEACON = "eu.aldedor.mobility.android.stop_monitoring_paired_beacon";
    /**
     * Unlike the start and stop pairs above, this single action carries its on or off state as the
     * boolean extra BEACON_DETECTION_ENABLED.
     */
    public static final String ACTION_TOGGLE_BEACON_DETECTION = "eu.aldedor.mobility.android.toggle_beacon_detection";
    public static final String ACTION_UPLOAD_CRITERIA_CHANGED = "eu.aldedor.mobility.android.upload_criteria_chanegd";
    /**
     * STARTED and STOPPED are reports that recording has already changed state, sent by
     * startedRecording and stoppedRecording. The START and STOP actions just below are the
     * commands that request a change.
     */
    public static final String ACTION_STARTED_RECORDING = "eu.aldedor.mobility.android.started_recording";
    public static final String ACTION_STOPPED_RECORDING = "eu.aldedor.mobility.android.stoped_recording";
    public static final String ACTION_START_RECORDING = "eu.aldedor.mobility.android.start_recording";
    public static final String ACTION_STOP_RECORDING = "eu.aldedor.mobility.android.stop_recording";
    /**
     * Both restart-related actions are sent with no extras, so the receiver can only decide from
     * its own state.
     */
    public static final String ACTION_STOP_RECORDING_AFTER_RESTART = "eu.aldedor.mobility.android.stop_recording_after_restart";
    public static final String ACTION_RESUME_OR_STOP_RECORDING_AFTER_RESTART = "eu.aldedor.mobility.android.resume_or_stop_recording_after_restart";
    /**
     * Driving started and stopped each carry the RECORDING_EVENT_REASON ordinal, so the receiver
     * can tell what triggered the change.
     */
    public static final String ACTION_DRIVING_STARTED = "eu.aldedor.mobility.android.driving_started";
    public static final String ACTION_DRIVING_STOPPED = "eu.aldedor.mobility.android.driving_stopped";
    /**
     * Start and stop both travel through a service start call, so even a stop request can bring
     * the service up before it is handled.
     */
    public static final String ACTION_START_SERVICE = "eu.aldedor.mobility.android.start_service";
    public static final String ACTION_STOP_SERVICE = "eu.aldedor.mobility.android.stop_service";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "eu.aldedor.mobility.android.stop_foreground_service";
    public static final String ACTION_BRING_APP_TO_FOREGROUND = "eu.aldedor.mobility.android.bring_app_to_foreground";
    /**
     * Battery low and battery ok go out without the running-service check, so either one can start
     * the service.
     */
    public static final String ACTION_BATTERY_LOW = "eu.aldedor.mobility.android.action_battery_low";
    public static final String ACTION_BATTERY_OK = "eu.aldedor.mobility.android.action_battery_ok";
    public static final String ACTION_SHOW_SERVICE_NOTIFICATION = "eu.aldedor.mobility.android.show_service_notification";
    public static final String ACTION_ACTIVITY_TRACKING_STARTED = "eu.aldedor.mobility.android.activity_tracking_started";
    public static final String ACTION_ACTIVITY_TRACKING_STOPPED = "eu.aldedor.mobility.android.activity_tracking_stopped";
    public static final String ACTION_AUDIO_OUTPUT_CHANGED = "eu.aldedor.mobility.android.audio_output_changed";
    public static final String ACTION_BLUETOOTH_STATE_ON = "eu.aldedor.mobility.android.bluetooth_state_on";
    public static final String ACTION_BLUETOOTH_STATE_OFF = "eu.aldedor.mobility.android.bluetooth_state_off";
    /**
     * The call actions come from the call helpers further down, and each one carries the number
     * under TELEPHONE_NUMBER.
     */
    public static final String ACTION_CALL_INCOMING_RECEIVED = "eu.aldedor.mobility.android.call_incoming_received";
    public static final String ACTION_CALL_INCOMING_ENDED = "eu.aldedor.mobility.android.call_incoming_ended";
    public static final String ACTION_CALL_INCOMING_MISSED = "eu.aldedor.mobility.android.call_missed";
    public static final String ACTION_CALL_ANSWERED = "eu.aldedor.mobility.android.call_answered";
    public static final String ACTION_CALL_OUTGOING_STARTED = "eu.aldedor.mobility.android.call_outgoing_started";
    public static final String ACTION_CALL_OUTGOING_ENDED = "eu.aldedor.mobility.android.call_outgoing_ended";
    public static final String ACTION_END_CALL = "eu.aldedor.mobility.android.end_call";
    public static final String ACTION_FIRE_MOBILITY_EVENT = "eu.aldedor.mobility.android.fire_event";
    public static final String ACTION_SMS_SENT = "eu.aldedor.mobility.android.sms_sent";
    public static final String ACTION_SMS_DELIVERED = "eu.aldedor.mobility.android.sms_delivered";
    public static final String ACTION_STOP_ACTIVITY_TRACKING = "eu.aldedor.mobility.android.stop_activity_tracking";
    public static final String ACTION_START_ACTIVITY_TRACKING = "eu.aldedor.mobility.android.start_activity_tracking";
    /**
     * Upload requests (force all, all, single drive) and upload reports (done and error). The
     * error variants carry their text under UPLOAD_ERROR_MESSAGE.
     */
    public static final String ACTION_FORCE_UPLOAD_ALL = "eu.aldedor.mobility.android.force_upload_all";
    public static final String ACTION_UPLOAD_ALL = "eu.aldedor.mobility.android.upload_all";
    public static final String ACTION_UPLOAD_ALL_DONE = "eu.aldedor.mobility.android.upload_all_done";
    public static final String ACTION_UPLOAD_ALL_ERROR = "eu.aldedor.mobility.android.upload_all_error";
    public static final String ACTION_UPLOAD_DRIVE = "eu.aldedor.mobility.android.upload_drive";
    public static final String ACTION_UPLOAD_DONE = "eu.aldedor.mobility.android.upload_done";
    public static final String ACTION_UPLOAD_ERROR = "eu.aldedor.mobility.android.upload_error";
    /**
     * Notification commands. The show actions carry ID, title, text and ticker extras, and the
     * button variant adds NOTIFICATION_ACTION and NOTIFICATION_ACTION_TEXT.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "eu.aldedor.mobility.android.show_notification";
    public static final String ACTION_SHOW_NOTIFICATION_WITH_BUTTON = "eu.aldedor.mobility.android.show_notification_button";
    public static final String ACTION_UPDATE_NOTIFICATION = "eu.aldedor.mobility.android.update_notification";
    public static final String ACTION_CHANGE_NOTIFICATION_PRIORITY = "eu.aldedor.mobility.android.change_notification_priority";
    public static final String ACTION_SET_NOTIFICATION_PRIORITY = "eu.aldedor.mobility.android.set_notification_priority";
    /**
     * Clear commands. Only ACTION_CLEAR_DRIVE carries a file name (DRIVE_FILENAME), and only
     * ACTION_CLEAR_ALL_DRIVES carries a driver ID (DRIVER_ID_PARAM).
     */
    public static final String ACTION_CLEAR_LAST_DRIVE = "eu.aldedor.mobility.android.clear_current_drive";
    public static final String ACTION_CLEAR_DRIVE = "eu.aldedor.mobility.android.clear_drive";
    public static final String ACTION_CLEAR_ALL_DRIVES = "eu.aldedor.mobility.android.clear_all_drives";
    public static final String ACTION_CLEAR_ALL_UNSYNCED_DRIVES = "eu.aldedor.mobility.android.clear_all_unsynced_drives";
    public static final String ACTION_CLEAR_NOTIFICATION = "eu.aldedor.mobility.android.clear_notification";
    public static final String OPEN_GPS_SETTINGS = "eu.amaodo.mobility.android.open_gps_settings";
    /**
     * Sent by the deprecated setGPSSettings, with the frequency enum ordinal stored under
     * GPS_SETTINGS_INTERVAL.
     */
    public static final String ACTION_SET_GPS_SETTINGS = "eu.aldedor.mobility.android.set_gps_settings";
    public static final String ACTION_SEND_SMS = "eu.aldedor.mobility.android.send_sms";
    public static final String ACTION_DISCONNECT_FROM_BLUETOOTH = "eu.aldedor.mobility.android.disconnect_from_bluetooth";
    public static final String ACTION_START_ACTIVITY_TRANSITION_TRACKING = "eu.aldedor.mobility.android.start_activity_transition_tracking";
    /**
     * The still timer and the stop-service timer each have a start and a stop action. All four
     * helpers that send them are guarded by the running-service check on Android 12 and later.
     */
    public static final String ACTION_START_STILL_TIMER = "eu.aldedor.mobility.android.start_still_timer";
    public static final String ACTION_STOP_STILL_TIMER = "eu.aldedor.mobility.android.stop_still_timer";
    public static final String ACTION_START_STOP_SERVICE_TIMER = "eu.aldedor.mobility.android.start_stop_service_timer";
    public static final String ACTION_STOP_STOP_SERVICE_TIMER = "eu.aldedor.mobility.android.stop_stop_service_timer";
    public static final String ACTION_RESTART_ACTIVITY_TRANSITION_TRACKING = "eu.aldedor.mobility.android.restart_activity_transition_tracking";
    public static final String ACTION_STOP_ACTIVITY_TRANSITION_TRACKING = "eu.aldedor.mobility.android.stop_activity_transition_tracking";
    public static final String ACTION_SET_USER_MODE = "eu.aldedor.mobility.android.set_user_mode";
    public static final String ACTION_START_HIGH_SENSING_MODE = "eu.aldedor.mobility.android.start_high_sensing_mode";
    public static final String ACTION_DISABLE_GEOFENCE = "eu.aldedor.mobility.android.action_disable_geofence";
    public static final String ACTION_ENABLE_GEOFENCE = "eu.aldedor.mobility.android.action_enable_geofence";
    /**
     * ACTION_ADD_METADATA_EVENT is the action. The constant after it, despite its ACTION_ prefix,
     * is used only as the extra key under which addMetadataEvent stores the event object.
     */
    public static final String ACTION_ADD_METADATA_EVENT = "eu.aldedor.mobility.android.action_add_metadata_event";
    public static final String ACTION_ADD_METADATA_EVENT_DATA = "eu.aldedor.mobility.android.action_add_metadata_event_data";
    /**
     * Bluetooth scans for available devices and for connected devices are two separate actions
     * with no extras.
     */
    public static final String ACTION_START_BLUETOOTH_SCAN_FOR_AVAILABLE_DEVICES = "eu.aldedor.mobility.android.star_bluetooth_scan_of_available_devices";
    public static final String ACTION_START_BLUETOOTH_SCAN_FOR_CONNECTED_DEVICES = "eu.aldedor.mobility.android.star_bluetooth_scan_of_connected_devices";
    public static final String ACTION_SET_LAST_OR_CURRENT_DRIVE_NAME = "eu.aldedor.mobility.android.set_last_or_current_drive_name";
    /**
     * Screen-state monitoring uses a start and stop pair, chosen by the boolean passed to
     * setScreenStateMonitoringEnabled.
     */
    public static final String ACTION_START_MONITOR_SCREEN_STATE_EVENTS = "eu.aldedor.mobility.android.start_monitor_screen_state_events";
    public static final String ACTION_STOP_MONITOR_SCREEN_STATE_EVENTS = "eu.aldedor.mobility.android.stop_monitor_screen_state_events";
    public static final String ACTION_RESTART_ACTIVITY_TRACKING = "eu.aldedor.mobility.android.restart_activity_tracking";
    public static final String ACTION_START_SLEEP_TRACKING = "eu.aldedor.mobility.android.start_sleep_tracking";
    public static final String ACTION_STOP_SLEEP_TRACKING = "eu.aldedor.mobility.android.stop_sleep_tracking";

    /**
     * Extra keys for the action intents. The key value and the stored type must agree on the put
     * and get side. For example, RECORDING_EVENT_REASON_2 holds an int ordinal in every intent.
     */
    public static final String RECORDING_EVENT_REASON_2 = "eu.aldedor.android.recording_event_reason";
    /**
     * Boolean extra. uploadDrive stores its includeUnsynced argument here.
     */
    public static final String UPLOAD_ALL_PARAM = "eu.aldedor.mobility.android.upload_all_param";
    public static final String UPLOAD_ERROR_MESSAGE = "eu.aldedor.mobility.android.upload_error_message";
    /**
     * Boolean extra, set only by the three-argument startRecording. Intents from the two-argument
     * overload lack it, so a reader gets whatever default it passes.
     */
    public static final String SERVICE_RESTARTED_PARAM = "eu.aldedor.mobility.android.service_restarted";
    /**
     * Int extra holding the mode passed to either setUserMode overload.
     */
    public static final String USER_MODE = "eu.aldedor.mobility.android.user_mode";
    /**
     * AUTO_START_PARAM is derived from the reason inside startRecording. AUTO_STOP_PARAM is taken
     * as given from the stopRecording caller.
     */
    public static final String AUTO_START_PARAM = "eu.aldedor.mobility.android.auto_start_param";
    public static final String AUTO_STOP_PARAM = "eu.aldedor.mobility.android.auto_stop_param";
    public static final String TRANSITION_EVENT = "eu.aldedor.mobility.android.transition_event";
    /**
     * String extra used by both clearDrive and uploadDrive, so the same drive file name identifies
     * the drive for either command.
     */
    public static final String DRIVE_FILENAME = "eu.aldedor.mobility.android.drive_filename";
    /**
     * String extra set by setLastOrCurrentDriveName.
     */
    public static final String DRIVE_NAME = "eu.aldedor.mobility.android.drive_name";
    public static final String BEACON_DETECTION_ENABLED = "eu.aldedor.mobility.android.beacon_detection_enabled";
    /**
     * String extra. The private startService helper logs it whenever an outgoing intent carries
     * it.
     */
    public static final String MOBILITY_EVENT = "eu.aldedor.mobility.android.mobility_event";
    public static final String MOBILITY_EVENT_MESSAGE = "eu.aldedor.mobility.android.mobility_event_message";
    /**
     * String extra used by sendSms and by every call helper.
     */
    public static final String TELEPHONE_NUMBER = "eu.aldedor.mobility.android.relephone_number";
    public static final String MISSING_PERMISSIONS_EVENT = "eu.aldedor.mobility.android.missing_permissions";
    /**
     * Despite sitting among the extra keys, this first constant is used as an intent action. The
     * DEVICE key after it holds the device string as an extra.
     */
    public static final String RECORDING_HANDLER_ACTION_AUDIO_OUTPUT_CHANGED = "eu.aldedor.mobility.android.recording_handler_audio_output_changed";
    public static final String RECORDING_HANDLER_ACTION_AUDIO_OUTPUT_DEVICE = "eu.aldedor.mobility.android.recording_handler_audio_output_device";
    /**
     * Notification extras. NOTIFICATION_ID is an int, and the title, text, ticker, action and
     * action text are strings. NOTIFICATION_PRIORITY is an int set by changeNotificationPriority.
     */
    public static final String NOTIFICATION_ACTION = "eu.aldedor.mobility.android.notification_action";
    public static final String NOTIFICATION_ACTION_TEXT = "eu.aldedor.mobility.android.notification_action_text";
    public static final String NOTIFICATION_ID = "eu.aldedor.mobility.android.notification_id";
    public static final String NOTIFICATION_TEXT = "eu.aldedor.mobility.android.notification_text";
    public static final String NOTIFICATION_PRIORITY = "eu.aldedor.mobiltiy.android.notification_priority";
    public static final String NOTIFICATION_TITLE = "eu.aldedor.mobility.android.notification_title";
    /**
     * Int extra holding a GPS_FREQUENCY ordinal, so reordering that enum changes which frequency a
     * stored number stands for.
     */
    public static final String GPS_SETTINGS_INTERVAL = "eu.aldedor.mobility.android.gps_settings_interval";
    /**
     * Int extra holding the driver ID that clearAllDrives receives.
     */
    public static final String DRIVER_ID_PARAM = "eu.aldedor.mobility.android.driver_id";
    public static final String NOTIFICATION_TICKER = "eu.aldedor.mobility.android.notification_ticket";
    /**
     * Used as an intent action by sensorConfigurationChanged, not as an extra key.
     */
    public static final String SENSOR_CONFIGURATION_CHANGED = "eu.aldedor.mobility.android.sensor_configuration_changed";
    private PermissionMonitor permissionHandler;
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 milliseconds. That is well below the int limit of about 2.1
     * billion, so the int multiplication does not overflow.
     */
    private static final int UPLOAD_INTERVAL = 3 * 60 * 60 * 1000; // 3 hours
    private static final int JOB_ID = 555;

    /**
     * Requests a service start with ACTION_START_SERVICE. It has no running-service check, so it
     * can start the service from nothing.
     */
    public static void startService(Context context) {
        Intent startIntent = new Intent(context, MobilityService.class);
        startIntent.setAction(ACTION_START_SERVICE);
        startService(context, startIntent);
    }

    /**
     * Stops the service through Context.stopService without sending any action. The service
     * receives no command for this; it is simply stopped.
     */
    public static void forceStopService(Context context) {
        Intent stopIntent = new Intent(context, MobilityService.class);
        forceStopService(context,stopIntent);
    }

    /**
     * Unlike forceStopService, this delivers ACTION_STOP_SERVICE as a command through a start
     * call, so the service handles the stop itself. If it is not running, the platform starts it
     * first in order to deliver the intent.
     */
    public static void stopService(Context context) {
        Intent stopIntent = new Intent(context, MobilityService.class);
        stopIntent.setAction(ACTION_STOP_SERVICE);
        startService(context, stopIntent);
    }


    /**
     * Reports that recording has stopped. It carries no extras and has no running-service check.
     */
    public static void stoppedRecording(Context context) {
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_STOPPED_RECORDING);
        startService(context, recordingIntent);
    }

    /**
     * Reports that recording has started. It carries no extras and has no running-service check.
     */
    public static void startedRecording(Context context) {
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_STARTED_RECORDING);
        startService(context, recordingIntent);
    }

    /**
     * Requests high sensing mode with no extras. This is sent even when the service is down, so it
     * can also start the service.
     */
    public static void startHighSensing(Context context) {
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_START_HIGH_SENSING_MODE);
        startService(context, recordingIntent);
    }

    /**
     * On Android 12 and later the mode change is dropped, not queued, when the service is down.
     * Below Android 12 the short-circuit skips the running check and the intent is always sent.
     */
    public static void setUserMode(Context context, int mode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "setUserMode() service not running! Aborting!");
            return;
        }

        Intent userModeIntent = new Intent(context, MobilityService.class);
        userModeIntent.setAction(ACTION_SET_USER_MODE);
        userModeIntent.putExtra(USER_MODE, mode);
        startService(context, userModeIntent);
    }

    /**
     * Like startRecording, stopRecording and the driving helpers, this overload sends the reason
     * as reason.ordinal() under RECORDING_EVENT_REASON_2, so reason must be non-null.
     */
    public static void setUserMode(Context context, int mode, RECORDING_EVENT_REASON reason) {

        // The abort log includes the reason name, so a dropped mode change can be traced back to
        // its trigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "setUserMode() " + reason.name() + " service not running! Aborting!");
            return;
        }

        Intent userModeIntent = new Intent(context, MobilityService.class);
        userModeIntent.setAction(ACTION_SET_USER_MODE);
        userModeIntent.putExtra(USER_MODE, mode);
        userModeIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        startService(context, userModeIntent);
    }

    /**
     * Starts a recording unless one of two early checks stops it. There is no running-service
     * check, so this can start the service.
     */
    public static void startRecording(Context context, RECORDING_EVENT_REASON reason) {
        // Both conditions are needed. With a low battery but the low-battery stop setting turned
        // off, recording still starts.
        if (MobilityApi.isBatteryLow(context) && MobilityApi.getLowBatteryStopRecording(context)) {
            Logger.log(TAG, "Can't start recording battery is low");
            return;
        }
        // Either location permission is enough. Only when fine and coarse are both denied does the
        // method return without sending anything.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.log(TAG, "Can't start recording missing location permission");
            return;
        }

        // Any reason other than MANUAL counts as automatic. For example, reason MANUAL gives
        // AUTO_START_PARAM false, and every other enum value gives true.
        boolean autoStart = (reason != RECORDING_EVENT_REASON.MANUAL);
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_START_RECORDING);
        recordingIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        recordingIntent.putExtra(AUTO_START_PARAM, autoStart);
        startService(context, recordingIntent);
    }

    /**
     * Same checks and extras as the two-argument overload, plus SERVICE_RESTARTED_PARAM. The logic
     * is duplicated, so a change to the battery or permission checks has to be made in both
     * overloads.
     */
    public static void startRecording(Context context, RECORDING_EVENT_REASON reason, boolean serviceRestarted) {
        if (MobilityApi.isBatteryLow(context) && MobilityApi.getLowBatteryStopRecording(context)) {
            Logger.log(TAG, "Can't start recording battery is low");
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.log(TAG, "Can't start recording missing location permission");
            return;
        }

        boolean autoStart = (reason != RECORDING_EVENT_REASON.MANUAL);
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_START_RECORDING);
        recordingIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        recordingIntent.putExtra(AUTO_START_PARAM, autoStart);
        recordingIntent.putExtra(SERVICE_RESTARTED_PARAM, serviceRestarted);
        startService(context, recordingIntent);
    }

    /**
     * Applies neither the battery check nor the permission check, so a stop request goes out
     * whatever the device state is. autoStop is used exactly as passed and is not derived from the
     * reason.
     */
    public static void stopRecording(Context context, boolean autoStop, RECORDING_EVENT_REASON reason) {
        Intent recordingIntent = new Intent(context, MobilityService.class);
        recordingIntent.setAction(ACTION_STOP_RECORDING);
        recordingIntent.putExtra(AUTO_STOP_PARAM, autoStop);
        recordingIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        startService(context, recordingIntent);
    }

    /**
     * Sends the after-restart stop command with no extras. The receiver decides only from the
     * action.
     */
    public static void stopRecordingAfterRestart(Context context) {
        Intent stopRecordingIntent = new Intent(context, MobilityService.class);
        stopRecordingIntent.setAction(ACTION_STOP_RECORDING_AFTER_RESTART);
        startService(context, stopRecordingIntent);
    }

    /**
     * Sends the after-restart command that lets the receiver either resume or stop recording. It
     * carries no extras.
     */
    public static void resumeOrStopRecordingAfterRestart(Context context) {
        Intent unknownActivityIntent = new Intent(context, MobilityService.class);
        unknownActivityIntent.setAction(ACTION_RESUME_OR_STOP_RECORDING_AFTER_RESTART);
        startService(context, unknownActivityIntent);
    }


    /**
     * Reports that driving started, with the reason as its ordinal. There is no running-service
     * check.
     */
    public static void drivingStarted(Context context, RECORDING_EVENT_REASON reason) {
        Intent drivingStartedIntent = new Intent(context, MobilityService.class);
        drivingStartedIntent.setAction(ACTION_DRIVING_STARTED);
        drivingStartedIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        startService(context, drivingStartedIntent);
    }

    /**
     * Reports that driving stopped, with the reason as its ordinal. There is no running-service
     * check.
     */
    public static void drivingStopped(Context context, RECORDING_EVENT_REASON reason) {
        Intent drivingStoppedIntent = new Intent(context, MobilityService.class);
        drivingStoppedIntent.setAction(ACTION_DRIVING_STOPPED);
        drivingStoppedIntent.putExtra(RECORDING_EVENT_REASON_2, reason.ordinal());
        startService(context, drivingStoppedIntent);
    }

    /**
     * Guarded. On Android 12 and later, a request to cancel the stop-service timer is dropped when
     * the service is not running.
     */
    public static void stopStopServiceTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "stopStopServiceTimer() service not running! Aborting!");
            return;
        }
        Intent stopForegroundServiceIntent = new Intent(context, MobilityService.class);
        stopForegroundServiceIntent.setAction(MobilityActions.ACTION_STOP_STOP_SERVICE_TIMER);
        MobilityActions.startService(context, stopForegroundServiceIntent);
    }

    /**
     * Guarded in the same way. Arming the stop-service timer is skipped on Android 12 and later
     * when the service is down.
     */
    public static void startStopServiceTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "startStopServiceTimer() service not running! Aborting!");
            return;
        }
        Intent stopForegroundServiceIntent = new Intent(context, MobilityService.class);
        stopForegroundServiceIntent.setAction(MobilityActions.ACTION_START_STOP_SERVICE_TIMER);
        MobilityActions.startService(context, stopForegroundServiceIntent);
    }

    /**
     * Battery low and battery ok have no guard, so both reach the service even if this call has to
     * start it.
     */
    public static void sendBatteryLow(Context context) {
        Intent batteryLowIntent = new Intent(context, MobilityService.class);
        batteryLowIntent.setAction(MobilityActions.ACTION_BATTERY_LOW);
        MobilityActions.startService(context, batteryLowIntent);
    }

    public static void sendBatteryOk(Context context) {
        Intent batteryOkIntent = new Intent(context, MobilityService.class);
        batteryOkIntent.setAction(MobilityActions.ACTION_BATTERY_OK);
        MobilityActions.startService(context, batteryOkIntent);
    }

    /**
     * Guarded. On Android 12 and later, the request to leave the foreground state is sent only to
     * a service that is already running.
     */
    public static void stopForegroundService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "stopForegroundService() service not running! Aborting!");
            return;
        }

        Intent stopForegroundServiceIntent = new Intent(context, MobilityService.class);
        stopForegroundServiceIntent.setAction(MobilityActions.ACTION_STOP_FOREGROUND_SERVICE);
        MobilityActions.startService(context, stopForegroundServiceIntent);
    }

    /**
     * Guarded. A notification refresh is skipped on Android 12 and later when the service is down,
     * and sent regardless on older versions.
     */
    public static void updateNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "updateNotification() service not running! Aborting!");
            return;
        }
        Intent updateNotificationIntent = new Intent(context, MobilityService.class);
        updateNotificationIntent.setAction(MobilityActions.ACTION_UPDATE_NOTIFICATION);
        MobilityActions.startService(context, updateNotificationIntent);
    }

    /**
     * Asks the service to stop activity tracking. There is no running-service check, so this too
     * goes through a service start.
     */
    public static void stopActivityTracking(Context context) {
        Intent stopActivityTrackingIntent = new Intent(context, MobilityService.class);
        stopActivityTrackingIntent.setAction(MobilityActions.ACTION_STOP_ACTIVITY_TRACKING);
        MobilityActions.startService(context, stopActivityTrackingIntent);
    }

    /**
     * Reports that activity tracking has stopped. It is unguarded, unlike activityTrackingStarted
     * below.
     */
    public static void activityTrackingStopped(Context context) {
        Intent stopActivityTrackingIntent = new Intent(context, MobilityService.class);
        stopActivityTrackingIntent.setAction(MobilityActions.ACTION_ACTIVITY_TRACKING_STOPPED);
        MobilityActions.startService(context, stopActivityTrackingIntent);
    }

    /**
     * Reports that activity tracking has started. It is guarded, so on Android 12 and later the
     * report is dropped when the service is down.
     */
    public static void activityTrackingStarted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "activityTrackingStarted() service not running! Aborting!");
            return;
        }
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_ACTIVITY_TRACKING_STARTED);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }


    /**
     * Starts activity transition tracking with no extras and no running-service check.
     */
    public static void startActivityTransitionTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_START_ACTIVITY_TRANSITION_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Stops activity transition tracking with no extras and no running-service check.
     */
    public static void stopActivityTransitionTracking(Context context) {
        Intent stopActivityTrackingIntent = new Intent(context, MobilityService.class);
        stopActivityTrackingIntent.setAction(MobilityActions.ACTION_STOP_ACTIVITY_TRANSITION_TRACKING);
        MobilityActions.startService(context, stopActivityTrackingIntent);
    }

    /**
     * Starts sleep tracking with no extras and no running-service check.
     */
    public static void startSleepTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_START_SLEEP_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Stops sleep tracking with no extras and no running-service check.
     */
    public static void stopSleepTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_STOP_SLEEP_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Logs the call only after the guard passes. A dropped request therefore shows only the abort
     * line, not both lines.
     */
    public static void stopStillTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "stopStillTimer() service not running! Aborting!");
            return;
        }
        Logger.log(TAG, "stopStillTimer()");
        Intent stopActivityTrackingIntent = new Intent(context, MobilityService.class);
        stopActivityTrackingIntent.setAction(MobilityActions.ACTION_STOP_STILL_TIMER);
        MobilityActions.startService(context, stopActivityTrackingIntent);
    }

    /**
     * Same pattern as stopStillTimer: guard, then a log line, then the start-timer command.
     */
    public static void startStillTimer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "startStillTimer() service not running! Aborting!");
            return;
        }
        Logger.log(TAG, "startStillTimer()");
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_START_STILL_TIMER);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Starts activity tracking with no extras and no running-service check.
     */
    public static void startActivityTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_START_ACTIVITY_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Does not go to the service. It sends an in-process local broadcast whose action is
     * eventName, so only receivers registered with LocalBroadcastManager for that exact action get
     * it. If none is registered, the event is lost.
     */
    public static void fireMobilityEvent(Context context, String eventName) {
        Intent mobilityEventIntent = new Intent(eventName);
        mobilityEventIntent.setAction(eventName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mobilityEventIntent);
    }

    /**
     * Same local broadcast, with the text under the literal key "message". Receivers have to read
     * that key, not the MOBILITY_EVENT_MESSAGE constant.
     */
    public static void fireMobilityEvent(Context context, String eventName, String message) {
        Intent mobilityEventIntent = new Intent(eventName);
        mobilityEventIntent.setAction(eventName);
        mobilityEventIntent.putExtra("message",message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mobilityEventIntent);
    }


    /**
     * Restarts activity transition tracking with no extras and no running-service check.
     */
    public static void restartActivityTransitionTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_RESTART_ACTIVITY_TRANSITION_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Sends the frequency as its enum ordinal under GPS_SETTINGS_INTERVAL. For example, the first
     * GPS_FREQUENCY constant travels as 0, and the reader has to map the int back to the enum.
     */
    @Deprecated
    public static void setGPSSettings(Context context, MobilityConfigurations.GPS_FREQUENCY frequency) {
        Intent gpsSettingsIntent = new Intent(context, MobilityService.class);
        gpsSettingsIntent.setAction(MobilityActions.ACTION_SET_GPS_SETTINGS);
        gpsSettingsIntent.putExtra(GPS_SETTINGS_INTERVAL, frequency.ordinal());
        MobilityActions.startService(context, gpsSettingsIntent);
    }

    /**
     * Asks the service to clear the last drive. There are no extras; which drive is meant is left
     * to the receiver.
     */
    public static void clearLastDrive(Context context) {
        Intent clearIntent = new Intent(context, MobilityService.class);
        clearIntent.setAction(ACTION_CLEAR_LAST_DRIVE);
        MobilityActions.startService(context, clearIntent);
    }

    /**
     * Clears all unsynced drives. The intent carries no filter; the receiver decides what counts
     * as unsynced.
     */
    public static void clearAllUnsyncedDrives(Context context) {
        Intent clearIntent = new Intent(context, MobilityService.class);
        clearIntent.setAction(ACTION_CLEAR_ALL_UNSYNCED_DRIVES);
        MobilityActions.startService(context, clearIntent);
    }

    /**
     * Stores cacheToClear under DRIVE_FILENAME, the same key uploadDrive uses, so one stored drive
     * name works for both commands.
     */
    public static void clearDrive(Context context, String cacheToClear) {
        Intent clearIntent = new Intent(context, MobilityService.class);
        clearIntent.setAction(ACTION_CLEAR_DRIVE);
        clearIntent.putExtra(DRIVE_FILENAME, cacheToClear);
        startService(context, clearIntent);
    }

    /**
     * The extra is added before the action is set. The order does not matter, because both only
     * fill fields of the intent before it is sent.
     */
    public static void clearAllDrives(Context context, int driverId) {
        Intent clearIntent = new Intent(context, MobilityService.class);
        clearIntent.putExtra(MobilityActions.DRIVER_ID_PARAM, driverId);
        clearIntent.setAction(MobilityActions.ACTION_CLEAR_ALL_DRIVES);
        startService(context, clearIntent);
    }

    /**
     * Stores the new name under DRIVE_NAME. Which drive it applies to, the last one or the current
     * one, is left to the receiver.
     */
    public static void setLastOrCurrentDriveName(Context context, String driveName) {
        Intent setDriveNameIntent = new Intent(context, MobilityService.class);
        setDriveNameIntent.setAction(ACTION_SET_LAST_OR_CURRENT_DRIVE_NAME);
        setDriveNameIntent.putExtra(DRIVE_NAME, driveName);
        MobilityActions.startService(context, setDriveNameIntent);
    }

    /**
     * Sends one action with the state as a boolean extra, whereas the two helpers below choose
     * between two separate actions.
     */
    public static void toggleBeaconDetection(Context context, boolean enabled) {
        Intent toggleDetectionIntent = new Intent(context, MobilityService.class);
        toggleDetectionIntent.setAction(ACTION_TOGGLE_BEACON_DETECTION);
        toggleDetectionIntent.putExtra(BEACON_DETECTION_ENABLED, enabled);
        startService(context, toggleDetectionIntent);
    }

    /**
     * The boolean picks the action. For example, enable true sends
     * ACTION_START_MONITORING_PAIRED_BEACON and false sends the stop action. No extra is added.
     */
    public static void setPairedBeaconMonitoring(Context context, boolean enable) {
        Intent monitorBeaconIntent = new Intent(context, MobilityService.class);
        monitorBeaconIntent.setAction(enable ? ACTION_START_MONITORING_PAIRED_BEACON : ACTION_STOP_MONITORING_PAIRED_BEACON);
        startService(context, monitorBeaconIntent);
    }

    /**
     * Same choice for beacon scanning: true sends the start action and false sends the stop
     * action.
     */
    public static void setBeaconScanning(Context context, boolean enable) {
        Intent beaconScanningIntent = new Intent(context, MobilityService.class);
        beaconScanningIntent.setAction(enable ? ACTION_START_BEACON_SCANNING : ACTION_STOP_BEACON_SCANNING);
        startService(context, beaconScanningIntent);
    }

    /**
     * Starts a Bluetooth scan for available devices. No extras and no running-service check.
     */
    public static void startBluetoothScanForAvailableDevices(Context context) {
        Intent startBluetoothScanIntent = new Intent(context, MobilityService.class);
        startBluetoothScanIntent.setAction(ACTION_START_BLUETOOTH_SCAN_FOR_AVAILABLE_DEVICES);
        startService(context, startBluetoothScanIntent);
    }

    /**
     * Starts a Bluetooth scan for connected devices. No extras and no running-service check.
     */
    public static void startBluetoothScanForConnectedDevices(Context context) {
        Intent startBluetoothScanIntent = new Intent(context, MobilityService.class);
        startBluetoothScanIntent.setAction(ACTION_START_BLUETOOTH_SCAN_FOR_CONNECTED_DEVICES);
        startService(context, startBluetoothScanIntent);
    }

    /**
     * Guarded. On Android 12 and later, a disconnect request is sent only to a running service.
     */
    public static void disconnectFromBluetooth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "disconnectFromBluetooth() service not running! Aborting!");
            return;
        }
        Intent disconnectIntent = new Intent(context, MobilityService.class);
        disconnectIntent.setAction(ACTION_DISCONNECT_FROM_BLUETOOTH);
        startService(context, disconnectIntent);
    }

    /**
     * Turns on the geofence. It is unguarded, so it can start the service.
     */
    public static void enableGeofence(Context context) {
        Intent geofenceIntent = new Intent(context, MobilityService.class);
        geofenceIntent.setAction(ACTION_ENABLE_GEOFENCE);
        startService(context, geofenceIntent);
    }

    /**
     * Turns off the geofence. It is unguarded, so it can start the service.
     */
    public static void disableGeofence(Context context) {
        Intent geofenceIntent = new Intent(context, MobilityService.class);
        geofenceIntent.setAction(ACTION_DISABLE_GEOFENCE);
        startService(context, geofenceIntent);
    }

    /**
     * Guarded. The abort log calls event.getEvent(), so the event has to be non-null even on the
     * path where nothing is sent.
     */
    public static void addMetadataEvent(Context context, MetaDataEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "addMetadataEvent " + event.getEvent() + " service not running! Aborting!");
            return;
        }
        Intent metadataEventIntent = new Intent(context, MobilityService.class);
        metadataEventIntent.setAction(ACTION_ADD_METADATA_EVENT);
        // The cast chooses the Parcelable overload of putExtra, so the event travels as a
        // Parcelable. The cast throws ClassCastException at run time if the object is not one.
        metadataEventIntent.putExtra(ACTION_ADD_METADATA_EVENT_DATA, (Parcelable) event);
        startService(context, metadataEventIntent);
    }

    /**
     * The boolean picks the start or stop screen-state action. For example, false sends
     * ACTION_STOP_MONITOR_SCREEN_STATE_EVENTS.
     */
    public static void setScreenStateMonitoringEnabled(Context context, boolean enable) {
        Intent screenIntent = new Intent(context, MobilityService.class);
        screenIntent.setAction(enable ? MobilityActions.ACTION_START_MONITOR_SCREEN_STATE_EVENTS : MobilityActions.ACTION_STOP_MONITOR_SCREEN_STATE_EVENTS);
        startService(context, screenIntent);
    }

    /**
     * Restarts activity tracking with no extras and no running-service check.
     */
    public static void restartActivityTracking(Context context) {
        Intent startActivityTrackingIntent = new Intent(context, MobilityService.class);
        startActivityTrackingIntent.setAction(MobilityActions.ACTION_RESTART_ACTIVITY_TRACKING);
        MobilityActions.startService(context, startActivityTrackingIntent);
    }

    /**
     * Guarded. It forwards the device string under the DEVICE key, with the non-prefixed constant
     * as the action.
     */
    public static void recordingHandlerAudioOutputChanged(Context context, String device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "recordingHandlerAudioOutputChanged() service not running! Aborting!");
            return;
        }
        Intent recordingHandlerIntent = new Intent(context, MobilityService.class);
        recordingHandlerIntent.setAction(RECORDING_HANDLER_ACTION_AUDIO_OUTPUT_CHANGED);
        recordingHandlerIntent.putExtra(RECORDING_HANDLER_ACTION_AUDIO_OUTPUT_DEVICE, device);
        startService(context, recordingHandlerIntent);
    }

    /**
     * Guarded. Only the phone number is sent; the message content is not part of this intent.
     */
    public static void sendSms(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "sendSms() service not running! Aborting!");
            return;
        }
        Intent sendSmsIntent = new Intent(context, MobilityService.class);
        sendSmsIntent.setAction(ACTION_SEND_SMS);
        sendSmsIntent.putExtra(TELEPHONE_NUMBER, phoneNumber);
        startService(context, sendSmsIntent);
    }

    /**
     * Guarded. It sends the new priority as an int under NOTIFICATION_PRIORITY.
     */
    public static void changeNotificationPriority(Context context, int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "changeNotificationPriority() service not running! Aborting!");
            return;
        }
        Intent notificationPriorityIntent = new Intent(context, MobilityService.class);
        notificationPriorityIntent.setAction(ACTION_CHANGE_NOTIFICATION_PRIORITY);
        notificationPriorityIntent.putExtra(NOTIFICATION_PRIORITY, priority);
        startService(context, notificationPriorityIntent);
    }

    /**
     * Guarded. It sends the ID of the notification to remove as an int under NOTIFICATION_ID.
     */
    public static void clearNotification(Context context, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "clearNotification() service not running! Aborting!");
            return;
        }
        Intent clearNotificationIntent = new Intent(context, MobilityService.class);
        clearNotificationIntent.setAction(ACTION_CLEAR_NOTIFICATION);
        clearNotificationIntent.putExtra(NOTIFICATION_ID, notificationId);
        startService(context, clearNotificationIntent);
    }

    /**
     * Requests an upload of all drives. It is unguarded, so it can start the service.
     */
    public static void uploadAll(Context context) {
        Intent uploadAllIntent = new Intent(context, MobilityService.class);
        uploadAllIntent.setAction(ACTION_UPLOAD_ALL);
        startService(context, uploadAllIntent);
    }

    /**
     * The done report is guarded, but the error report below is not. On Android 12 and later, only
     * the success report is dropped when the service is down.
     */
    public static void uploadAllDone(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "uploadAllDone() service not running! Aborting!");
            return;
        }
        Intent uploadAllDoneIntent = new Intent(context, MobilityService.class);
        uploadAllDoneIntent.setAction(ACTION_UPLOAD_ALL_DONE);
        startService(context, uploadAllDoneIntent);
    }

    /**
     * The error text goes under UPLOAD_ERROR_MESSAGE, the same key uploadError uses.
     */
    public static void uploadAllError(Context context, String errorMessage) {
        Intent uploadAllErrorIntent = new Intent(context, MobilityService.class);
        uploadAllErrorIntent.setAction(ACTION_UPLOAD_ALL_ERROR);
        uploadAllErrorIntent.putExtra(UPLOAD_ERROR_MESSAGE, errorMessage);
        startService(context, uploadAllErrorIntent);
    }

    /**
     * The file name is logged before sending, so the log shows which drive was requested even if
     * the service does not act on it.
     */
    public static void uploadDrive(Context context, String driveFilename, boolean includeUnsynced) {
        Intent uploadDrive = new Intent(context, MobilityService.class);
        uploadDrive.setAction(ACTION_UPLOAD_DRIVE);
        uploadDrive.putExtra(DRIVE_FILENAME, driveFilename);
        uploadDrive.putExtra(UPLOAD_ALL_PARAM, includeUnsynced);
        Logger.log(TAG, "> MobilityActions uploadDrive() driveFilename: " + driveFilename);
        startService(context, uploadDrive);
    }

    /**
     * Guarded, like uploadAllDone, while uploadError below is not.
     */
    public static void uploadDone(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "uploadDone() service not running! Aborting!");
            return;
        }
        Intent uploadDone = new Intent(context, MobilityService.class);
        uploadDone.setAction(ACTION_UPLOAD_DONE);
        startService(context, uploadDone);
    }

    /**
     * Every caller places this after an Android 12 version test joined with &&. Because of
     * short-circuit evaluation it is never called on older versions.
     */
    private static boolean checkServiceIsRunning(Context context) {
        return ServiceUtils.isServiceRunning(context, MobilityService.class);
    }

    /**
     * Unguarded. Failure reports reach the service even when this call has to start it.
     */
    public static void uploadError(Context context, String errorMessage) {
        Intent uploadError = new Intent(context, MobilityService.class);
        uploadError.setAction(ACTION_UPLOAD_ERROR);
        uploadError.putExtra(UPLOAD_ERROR_MESSAGE, errorMessage);
        startService(context, uploadError);
    }

    /**
     * Requests a forced upload of all drives. No extras and no running-service check.
     */
    public static void forceUploadAll(Context context) {
        Intent forceUploadIntent = new Intent(context, MobilityService.class);
        forceUploadIntent.setAction(ACTION_FORCE_UPLOAD_ALL);
        startService(context, forceUploadIntent);
    }

    /**
     * Guarded. It sends the ID as an int and the title, text and ticker as strings. A null string
     * is stored as a null extra.
     */
    public static void showNotification(Context context, int notificationId, String title, String text, String ticker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "showNotification() service not running! Aborting!");
            return;
        }

        Intent showNotification = new Intent(context, MobilityService.class);
        showNotification.setAction(ACTION_SHOW_NOTIFICATION);
        showNotification.putExtra(NOTIFICATION_ID, notificationId);
        showNotification.putExtra(NOTIFICATION_TEXT, text);
        showNotification.putExtra(NOTIFICATION_TITLE, title);
        showNotification.putExtra(NOTIFICATION_TICKER, ticker);

        startService(context, showNotification);
    }

    /**
     * Same extras as showNotification, plus the button's action string and label, under a
     * different action so the receiver can build the extra button.
     */
    public static void showNotificationWithButton(Context context, int notificationId, String title, String text, String ticker, String notificationAction, String notificationActionText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "showNotificationWithButton() service not running! Aborting!");
            return;
        }
        Intent showNotification = new Intent(context, MobilityService.class);
        showNotification.setAction(ACTION_SHOW_NOTIFICATION_WITH_BUTTON);
        showNotification.putExtra(NOTIFICATION_ID, notificationId);
        showNotification.putExtra(NOTIFICATION_TEXT, text);
        showNotification.putExtra(NOTIFICATION_TITLE, title);
        showNotification.putExtra(NOTIFICATION_TICKER, ticker);
        showNotification.putExtra(NOTIFICATION_ACTION, notificationAction);
        showNotification.putExtra(NOTIFICATION_ACTION_TEXT, notificationActionText);

        startService(context, showNotification);
    }

    /**
     * Guarded. It reports only that the audio output changed; the device is not named, unlike
     * recordingHandlerAudioOutputChanged.
     */
    public static void audioOutputChanged(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "audioOutputChanged() service not running! Aborting!");
            return;
        }
        Intent audioOutputChangedIntent = new Intent(context, MobilityService.class);
        audioOutputChangedIntent.setAction(MobilityActions.ACTION_AUDIO_OUTPUT_CHANGED);
        MobilityActions.startService(context, audioOutputChangedIntent);
    }

    /**
     * Guarded. On Android 12 and later, Bluetooth on and off reports are dropped when the service
     * is down.
     */
    public static void bluetoothStateOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "bluetoothStateOn() service not running! Aborting!");
            return;
        }
        Intent bluetoothStataOnIntent = new Intent(context, MobilityService.class);
        bluetoothStataOnIntent.setAction(MobilityActions.ACTION_BLUETOOTH_STATE_ON);
        MobilityActions.startService(context, bluetoothStataOnIntent);
    }

    public static void bluetoothStateOff(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "bluetoothStateOff() service not running! Aborting!");
            return;
        }
        Intent bluetoothStataOnIntent = new Intent(context, MobilityService.class);
        bluetoothStataOnIntent.setAction(MobilityActions.ACTION_BLUETOOTH_STATE_OFF);
        MobilityActions.startService(context, bluetoothStataOnIntent);
    }

    /**
     * The call helpers from here to endCall share one pattern: a guard on Android 12 and later,
     * then the action with the number under TELEPHONE_NUMBER.
     */
    public static void callIncomingReceived(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callIncomingReceived() service not running! Aborting!");
            return;
        }
        Intent callIncomingReceivedIntent = new Intent(context, MobilityService.class);
        callIncomingReceivedIntent.setAction(MobilityActions.ACTION_CALL_INCOMING_RECEIVED);
        callIncomingReceivedIntent.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callIncomingReceivedIntent);
    }

    public static void callIncomingEnded(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callIncomingEnded() service not running! Aborting!");
            return;
        }
        Intent callIncomingEnded = new Intent(context, MobilityService.class);
        callIncomingEnded.setAction(MobilityActions.ACTION_CALL_INCOMING_ENDED);
        callIncomingEnded.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callIncomingEnded);
    }

    /**
     * The missed-call action string does not contain "incoming", although the constant name does;
     * receivers match on the string value.
     */
    public static void callIncomingMissed(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callIncomingMissed() service not running! Aborting!");
            return;
        }

        Intent callIncomingMissed = new Intent(context, MobilityService.class);
        callIncomingMissed.setAction(MobilityActions.ACTION_CALL_INCOMING_MISSED);
        callIncomingMissed.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callIncomingMissed);
    }

    public static void callIncomingAnswered(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callIncomingAnswered() service not running! Aborting!");
            return;
        }

        Intent callIncomingAnswered = new Intent(context, MobilityService.class);
        callIncomingAnswered.setAction(MobilityActions.ACTION_CALL_ANSWERED);
        callIncomingAnswered.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callIncomingAnswered);
    }

    public static void callOutgoingStarted(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callOutgoingStarted() service not running! Aborting!");
            return;
        }

        Intent callOutgoingAnswered = new Intent(context, MobilityService.class);
        callOutgoingAnswered.setAction(MobilityActions.ACTION_CALL_OUTGOING_STARTED);
        callOutgoingAnswered.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callOutgoingAnswered);
    }

    public static void callOutgoingEnded(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "callOutgoingEnded() service not running! Aborting!");
            return;
        }

        Intent callOutgoingAnswered = new Intent(context, MobilityService.class);
        callOutgoingAnswered.setAction(MobilityActions.ACTION_CALL_OUTGOING_ENDED);
        callOutgoingAnswered.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, callOutgoingAnswered);
    }

    /**
     * endCall is a command, while the helpers above it are reports. It carries the number in the
     * same way.
     */
    public static void endCall(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !checkServiceIsRunning(context)) {
            Logger.log(TAG, "endCall() service not running! Aborting!");
            return;
        }

        Intent endCallIntent = new Intent(context, MobilityService.class);
        endCallIntent.setAction(MobilityActions.ACTION_END_CALL);
        endCallIntent.putExtra(TELEPHONE_NUMBER, phoneNumber);
        MobilityActions.startService(context, endCallIntent);
    }

    /**
     * Shared sender for almost every public method. Every command therefore reaches the service
     * through a start call, never through a bound connection or a broadcast.
     */
    private static void startService(Context context, Intent intent) {
        AppPreferences preferences = new AppPreferences(context);

        Logger.log(TAG, "MobilityActions.startService() action:" + intent.getAction());
        // The event is logged only when the MOBILITY_EVENT extra is present, so intents without it
        // produce just the action line.
        if (intent.hasExtra(MobilityActions.MOBILITY_EVENT)) {
            Logger.log(TAG, "MobilityActions.startService() event:" + intent.getStringExtra(MobilityActions.MOBILITY_EVENT));
        }

        // From Android 8.0 (API 26), an app cannot reliably start a plain service from the
        // background, so the foreground variant is used. The platform then expects the started
        // service to call startForeground within a few seconds, or it stops the app with an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log(TAG, "MobilityActions.startService() startForegroundService()");
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Uses Context.stopService, which needs no foreground promotion and does not deliver the
     * intent's action.
     */
    private static void forceStopService(Context context, Intent intent) {
        context.stopService(intent);
    }

    /**
     * Tells the service the upload criteria changed. No extras; the new values are not part of the
     * intent.
     */
    public static void sendUploadCriteriaChanged(Context context) {
        Intent uploadCriteriaChangedIntent = new Intent(context, MobilityService.class);
        uploadCriteriaChangedIntent.setAction(MobilityActions.ACTION_UPLOAD_CRITERIA_CHANGED);
        MobilityActions.startService(context, uploadCriteriaChangedIntent);
    }

    /**
     * Reports a sensor configuration change, using SENSOR_CONFIGURATION_CHANGED as the action,
     * with no extras.
     */
    public static void sensorConfigurationChanged(Context context) {
        Intent sensorConfigurationChanged = new Intent(context, MobilityService.class);
        sensorConfigurationChanged.setAction(SENSOR_CONFIGURATION_CHANGED);
        startService(context, sensorConfigurationChanged);
    }

    /**
     * Builds an email share intent for the log. It exports the stored log into the app cache and
     * attaches it only if the file then exists and is readable.
     */
    public static void sendLogToEmail(Context context) {
        Logger.log(TAG, "sendLogToEmail()");

        // The subject joins manufacturer and model. For example, manufacturer "A" and model "B"
        // give "A B - log file".
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@support.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Build.MANUFACTURER + " " + Build.MODEL + " - log file");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is the log file from user: " + MobilityApi.getDriverEmail(context));

        File sd = Environment.getExternalStorageDirectory();
        // Only the file name is passed to the exporter below. The existence and readability check
        // afterwards is what confirms the file is actually at this cache path before it is shared.
        File zipFile = new File(context.getCacheDir(), "log.txt");
        // The stored log is exported to log.txt in the cache directory; while no log store is open
        // nothing is exported, and the method ends with nothing shown and no error.
        if (!Logger.isIsInitialized()) return;
        Logger.createCachedFileFromLog(context, zipFile.getName());

        if (zipFile.exists() && zipFile.canRead()) {
            // The authority has to match a FileProvider declared in the manifest, whose path
            // configuration covers the cache directory. Otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", zipFile);
            Logger.log(TAG, "sendLogToEmail() uri:" + uri.toString());
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick an email app. If the context passed in is not an
            // Activity, startActivity needs FLAG_ACTIVITY_NEW_TASK, which this intent does not
            // carry.
            context.startActivity(Intent.createChooser(sendIntent, "Pick an Email provider"));
        }
    }
}
