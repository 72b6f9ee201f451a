/*
 * Runs mobility tracking as an Android foreground service. onCreate builds the handler objects and
 * registers each one in a multimap under the action strings it reacts to. It then shows the
 * service notification and posts delayed restore steps. onStartCommand handles the activity
 * transition, sleep and stop-timer actions itself and passes every other action to handleCommand,
 * which calls onIntent on each handler registered for that action, in registration order. Bound
 * clients read live state through the binder stub. The handlers share the static instance, the
 * flags serviceBound, transitionActive and sleepApiActive, an optional cluster detector, a
 * countdown timer that can stop the service, and settings read through AppPreferences.
 */
package eu.aldedor.mobility.android.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.IMobilityService;
import eu.aldedor.mobility.android.api.MobilityExtension;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.models.ActivityContext;
import eu.aldedor.mobility.android.models.ActivityContextsResult;
import eu.aldedor.mobility.android.models.DetectedBeacon;
import eu.aldedor.mobility.android.models.DriveSensingQueue;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.services.handler.ActivityTrackingHandler;
import eu.aldedor.mobility.android.services.handler.BeaconController;
import eu.aldedor.mobility.android.services.handler.RecordingHandler;
import eu.aldedor.mobility.android.services.handler.cluster.Cluster;
import eu.aldedor.mobility.android.services.handler.cluster.ClusterDetector;
import eu.aldedor.mobility.android.services.handler.AudioRouteReceiver;
import eu.aldedor.mobility.android.services.handler.BatteryStatusTracker;
import eu.aldedor.mobility.android.services.handler.PhoneCallHandler;
import eu.aldedor.mobility.android.services.handler.BluetoothHandler;
import eu.aldedor.mobility.android.services.handler.SensorController;
import eu.aldedor.mobility.android.services.handler.NotificationHandler;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.services.handler.NetworkStateHandler;
import eu.aldedor.mobility.android.services.handler.UploadTripHandler;
import eu.aldedor.mobility.android.services.handler.location.ActivityContextListener;
import eu.aldedor.mobility.android.services.heartbeat.HeartbeatHandler;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.ActivityResolver;
import eu.aldedor.mobility.android.util.PermissionUtils;
import eu.aldedor.mobility.android.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * Implementing ActivityContextListener lets onContextsReceived take context lists, which it stores
 * for the binder and forwards to the recording handler.
 */
public class MobilityService extends Service implements ActivityContextListener {
    public static final String TAG = MobilityService.class.getSimpleName();
    /**
     * Set at the start of onCreate and cleared in onDestroy; isRunning reads it, and handleCommand
     * calls stopService only while it is set.
     */
    public static MobilityService instance = null;

    /**
     * Typed as SensorController but given an ActivityTrackingHandler in onCreate, which then casts
     * it to ActivityTrackingHandler and IntentHandler, so assigning any other SensorController
     * here would make those casts throw ClassCastException.
     */
    public SensorController activityHandler;
    /**
     * Registered in onCreate under started_recording, stoped_recording and the start and stop
     * activity tracking actions.
     */
    public AudioRouteReceiver trackingHandler;
    /**
     * Receives the same four actions as trackingHandler, and stopService calls stopTracking on it.
     */
    public BatteryStatusTracker motionHandler;
    /**
     * Created in onCreate and never set back to null, so the binder methods that use it without a
     * null check rely on onCreate having run.
     */
    public BluetoothHandler bluetoothHandler;
    /**
     * Owns the drive being recorded; the binder reads currentDrive and findLatestDrive from it,
     * and onContextsReceived forwards contexts to it.
     */
    public RecordingHandler recordingHandler;
    public UploadTripHandler uploadHandler;
    public HeartbeatHandler heartbeatHandler;
    /**
     * Registered ahead of recordingHandler for start_recording and stop_recording, so it sees
     * those intents first.
     */
    public PhoneCallHandler recordingControlHandler;
    /**
     * stopService calls stopMonitoring on it.
     */
    public NetworkStateHandler sensorHandler;
    public NotificationHandler notificationHandler;
    /**
     * Holds the last notification that updateNotification built, or null if the builder returned
     * null; the binder hands it out as the current notification.
     */
    public Notification notification;
    public BeaconController beaconHandler;
    /**
     * Non-null only while a countdown is running; startStopServiceTimer does nothing while it is
     * set, and cancelStopServiceTimerNow cancels it and sets it back to null.
     */
    public CountDownTimer stopServiceTimer;
    public AppPreferences preferences;
    /**
     * Null until the first onContextsReceived call, after which it always holds the latest
     * contexts with their timestamp.
     */
    public ActivityContextsResult lastActivityContext;

    /**
     * Maps action strings to handler registrations and is filled in onCreate. handleCommand calls
     * onIntent on every handler that get returns for an action, so one action can reach several
     * handlers.
     */
    public MultiValuedMap<String, IntentHandler> handlers = new ArrayListValuedHashMap<>();

    /**
     * Holds the result of the last bindService call. It stays false after a failed bind, so the
     * next start request binds again. stopService clears it after unbinding.
     */
    public boolean serviceBound = false;
    /**
     * Set to true as soon as transition updates are requested, before the task completes, so a
     * second start is refused even while the first is still pending; a failure or a stop sets it
     * back to false.
     */
    public boolean transitionActive = false;
    /**
     * Set to true only in the success callback, so two start requests made before the first one
     * succeeds both reach the recognition client.
     */
    public boolean sleepApiActive = false;

    /**
     * Created in onCreate only when GPS clustering is enabled, and set to null by stopService.
     * Every use checks for null.
     */
    public ClusterDetector clusterDetector = null;

    // ####################################################################################################
    // SERVICE BINDER INTERFACE FOR EXTERN ACCESS
    // ####################################################################################################

    public final IMobilityService.MobilityServiceStub binder = new IMobilityService.MobilityServiceStub() {
        // The handler fields used here are assigned in onCreate, which the platform runs before it
        // binds any client.
        @Override
        public boolean isBluetoothEnabled() throws RemoteException {
            return bluetoothHandler.isSensorOn();
        }

        @Override
        public boolean isBluetoothDeviceConnected() throws RemoteException {
            return bluetoothHandler.isCarDeviceConnected();
        }

        @Override
        public boolean isDriving() throws RemoteException {
            // Only state 1 counts as driving; every other value returned by getState reports
            // false.
            return activityHandler.getState() == 1;
        }

        @Override
        public boolean isBluetoothPairedDeviceNear() throws RemoteException {
            return bluetoothHandler.isPairedDeviceFound();
        }

        @Override
        public void setBluetoothPairedDeviceNear(boolean isNear) throws RemoteException {
            bluetoothHandler.setPairedDeviceFound(isNear);
        }

        @Override
        public boolean isActivityTracking() throws RemoteException {
            return activityHandler.isActive();
        }

        @Override
        public List<BluetoothDevice> getConnectedBluetoothDevices() throws RemoteException {
            // Returns null rather than an empty list when no Bluetooth handler exists.
            if (bluetoothHandler != null) {
                return bluetoothHandler.getConnectedDevices();
            }
            return null;
        }

        @Override
        public List<BluetoothDevice> getAvailableBluetoothDevices() throws RemoteException {
            if (bluetoothHandler != null) {
                return bluetoothHandler.getFoundDevices();
            }
            return null;
        }

        @Override
        public boolean isRecording() throws RemoteException {
            // Reads the in-memory currentDrive rather than the recording flag stored in
            // preferences.
            return recordingHandler.currentDrive != null;
        }

        @Override
        public Drive getDrive() throws RemoteException {
            return recordingHandler.findLatestDrive();
        }

        @Override
        public GPSLoggerPoint getLastPoint() throws RemoteException {
            // Checks an active drive first and takes the point from findLatestDrive; failing that,
            // it uses the current sensing block while the queue is monitoring; otherwise it
            // returns null. For example, if no drive is active and monitoring is on but no block
            // exists yet, the result is null.
            if (recordingHandler.currentDrive != null) {
                Drive drive = recordingHandler.findLatestDrive();
                return drive.getLastPoint();
            } else if (DriveSensingQueue.getSensingQueue().getIsMonitoring() && DriveSensingQueue.getSensingQueue().getCurrentSensingBlock() != null) {
                return DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().getLastPoint();
            }
            return null;
        }

        @Override
        public ActivityContextsResult getLastActivityContext() throws RemoteException {
            return lastActivityContext;
        }

        @Override
        public Notification getCurrentNotification() throws RemoteException {
            return notification;
        }

        @Override
        public List<DetectedBeacon> getDetectedBeacons() throws RemoteException {
            // beaconHandler stays null until setBeaconDetection(true) runs for the first time, so
            // callers must accept null here.
            if (beaconHandler != null) {
                return beaconHandler.getDetectedBeacons();
            }
            return null;
        }
    };

    // ####################################################################################################
    // LIFECYCLE ROUTINES
    // ####################################################################################################

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "onBind()");
        // Each bind receives the same binder instance, so all clients share this service's state.
        return this.binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so isRunning already reports true while the rest of onCreate
        // and the delayed restore posts run.
        instance = this;

        // Logger must be initialised before its first log call, which is the next line.
        Logger.init(getApplicationContext());
        Logger.log(TAG, "On Create()");

        // The preferences must exist before the cluster check, updateNotification and
        // restoreState, because each of them reads these settings.
        preferences = new AppPreferences(getApplicationContext());

        // The detector is built only when GPS clustering is enabled in settings, and its callback
        // is onClusterContextChanged.
        if (clusterDetector == null && preferences.isGPSClusteringEnabled()) {
            clusterDetector = new ClusterDetector(this::onClusterContextChanged);
        }

        // activity tracking
        activityHandler = new ActivityTrackingHandler(getApplicationContext(), this);
        // Enabled straight away, before it is registered for any action.
        activityHandler.setEnabled(true);
        // Hands the detector to the tracking handler as its location listener, so tracked
        // locations feed the clustering.
        if (clusterDetector != null) {
            ((ActivityTrackingHandler) activityHandler).setLocationListener(clusterDetector);
        }
        // Handlers for one key run in the order they are put. For start_activity_tracking that is
        // this handler, trackingHandler, bluetoothHandler, motionHandler, sensorHandler, and
        // finally handleStartActivityTracking, which makes six calls.
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.restart_activity_tracking", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", (IntentHandler) activityHandler);
        // handleCommand substitutes this key for activity recognition and transition results,
        // which is how those results reach activityHandler.
        handlers.put("activity_track_action", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.set_user_mode", (IntentHandler) activityHandler);
        // started_recording is a separate key from start_recording; it reaches this handler, the
        // tracking, Bluetooth, battery and network handlers, the cluster step when a detector
        // exists, and the heartbeat handler.
        handlers.put("eu.aldedor.mobility.android.started_recording", (IntentHandler) activityHandler);
        // stop_recording and stoped_recording are separate keys: this one reaches this handler,
        // recordingControlHandler, recordingHandler and the cluster reset, while stoped_recording
        // reaches the tracking, battery, network and heartbeat handlers.
        handlers.put("eu.aldedor.mobility.android.stop_recording", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.action_enable_geofence", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.action_disable_geofence", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.start_high_sensing_mode", (IntentHandler) activityHandler);

        // add meta data
        handlers.put("eu.aldedor.mobility.android.action_add_metadata_event", (IntentHandler) activityHandler);

        // handle audio output state changes
        handlers.put("eu.aldedor.mobility.android.recording_handler_audio_output_changed", (IntentHandler) activityHandler);

        // listen sensor state change
        handlers.put("eu.aldedor.mobility.android.sensor_configuration_changed", (IntentHandler) activityHandler);

        // screen state changes for still detection
        handlers.put("eu.aldedor.mobility.android.start_monitor_screen_state_events", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.stop_monitor_screen_state_events", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.start_still_timer", (IntentHandler) activityHandler);
        handlers.put("eu.aldedor.mobility.android.stop_still_timer", (IntentHandler) activityHandler);

        // recording controller
        recordingControlHandler = new PhoneCallHandler(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.start_recording", recordingControlHandler);
        handlers.put("eu.aldedor.mobility.android.stop_recording", recordingControlHandler);

        // Receives recording and activity tracking events only, with no action of its own.
        trackingHandler = new AudioRouteReceiver(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.started_recording", trackingHandler);
        handlers.put("eu.aldedor.mobility.android.stoped_recording", trackingHandler);
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", trackingHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", trackingHandler);

        // bluetooth controller
        bluetoothHandler = new BluetoothHandler(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.started_recording", bluetoothHandler);
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", bluetoothHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", bluetoothHandler);
        handlers.put("eu.aldedor.mobility.android.star_bluetooth_scan_of_available_devices", bluetoothHandler);
        handlers.put("eu.aldedor.mobility.android.star_bluetooth_scan_of_connected_devices", bluetoothHandler);
        handlers.put("eu.aldedor.mobility.android.disconnect_from_bluetooth", bluetoothHandler);

        // battery state tracker
        motionHandler = new BatteryStatusTracker(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.started_recording", motionHandler);
        handlers.put("eu.aldedor.mobility.android.stoped_recording", motionHandler);
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", motionHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", motionHandler);

        // network tracking sensor
        sensorHandler = new NetworkStateHandler(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.started_recording", sensorHandler);
        handlers.put("eu.aldedor.mobility.android.stoped_recording", sensorHandler);
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", sensorHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", sensorHandler);

        // notification controller
        notificationHandler = new NotificationHandler(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.show_notification", notificationHandler);
        handlers.put("eu.aldedor.mobility.android.show_notification_button", notificationHandler);
        handlers.put("eu.aldedor.mobility.android.clear_notification", notificationHandler);
        handlers.put("eu.aldedor.mobility.android.set_notification_priority", notificationHandler);

        // trip storage
        recordingHandler = new RecordingHandler(getApplicationContext());
        if (clusterDetector != null) {
            recordingHandler.setClusterCallback(clusterDetector);
        }
        // For driving_started, this handler runs first and handleDrivingStarted, registered later,
        // runs second and cancels the stop timer.
        handlers.put("eu.aldedor.mobility.android.driving_started", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.driving_stopped", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.start_recording", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.stop_recording", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.stop_recording_after_restart", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.resume_or_stop_recording_after_restart", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.clear_current_drive", recordingHandler);
        // clear_all_drives reaches this handler and then uploadHandler, which is registered for
        // the same key further down.
        handlers.put("eu.aldedor.mobility.android.clear_all_unsynced_drives", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.clear_all_drives", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.clear_drive", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.set_gps_settings", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.recording_handler_audio_output_changed", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.audio_output_changed", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.action_add_metadata_event", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.set_last_or_current_drive_name", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.action_battery_low", recordingHandler);

        // handle start and stop of calls
        handlers.put("eu.aldedor.mobility.android.end_call", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_answered", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_incoming_received", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_incoming_ended", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_missed", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_outgoing_started", recordingHandler);
        handlers.put("eu.aldedor.mobility.android.call_outgoing_ended", recordingHandler);

        // listen sensor state change
        handlers.put("eu.aldedor.mobility.android.sensor_configuration_changed", recordingHandler);

        // trip uploader
        uploadHandler = new UploadTripHandler(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.upload_drive", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_all", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.force_upload_all", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_done", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_error", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_all_done", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_all_error", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.upload_criteria_chanegd", uploadHandler);
        handlers.put("eu.aldedor.mobility.android.clear_all_drives", uploadHandler);

        // service controller
        handlers.put("eu.aldedor.mobility.android.driving_started", (IntentHandler) this::handleDrivingStarted);
        handlers.put("eu.aldedor.mobility.android.start_activity_tracking", (IntentHandler) this::handleStartActivityTracking);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", (IntentHandler) this::handleStopActivityTracking);
        handlers.put("eu.aldedor.mobility.android.toggle_beacon_detection", (IntentHandler) this::handleToggleBeaconDetection);
        handlers.put("eu.aldedor.mobility.android.start_beacon_scanning", (IntentHandler) this::handleStartBeaconScanning);
        handlers.put("eu.aldedor.mobility.android.stop_beacon_scanning", (IntentHandler) this::handleStopBeaconScanning);
        handlers.put("eu.aldedor.mobility.android.bluetooth_state_off", (IntentHandler) this::handleBluetoothOff);
        handlers.put("eu.aldedor.mobility.android.bluetooth_state_on", (IntentHandler) this::handleBluetoothOn);
        handlers.put("eu.aldedor.mobility.android.start_monitoring_paired_beacon", (IntentHandler) this::handleStartMonitoringPairedBeacon);
        handlers.put("eu.aldedor.mobility.android.stop_monitoring_paired_beacon", (IntentHandler) this::handleStopMonitoringPairedBeacon);
        handlers.put("eu.amaodo.mobility.android.open_gps_settings", (IntentHandler) this::handleOpenGpsSettings);
        // The start request is only partly handled here; binding and the initialized event come
        // from handleStartService.
        handlers.put("eu.aldedor.mobility.android.start_service", (IntentHandler) this::handleStartService);
        handlers.put("eu.aldedor.mobility.android.bring_app_to_foreground", (IntentHandler) this::handleBringToForeground);
        handlers.put("eu.aldedor.mobility.android.stop_service", (IntentHandler) this::handleStopService);
        handlers.put("eu.aldedor.mobility.android.update_notification", (IntentHandler) this::handleUpdateNotification);
        handlers.put("eu.aldedor.mobility.android.change_notification_priority", (IntentHandler) this::handleChangeNotificationPriority);
        handlers.put("eu.aldedor.mobility.android.stop_foreground_service", (IntentHandler) this::handleStopForegroundService);

        // clustering
        if (clusterDetector != null) {
            // These handlers exist only when a detector does. They still check for null, because
            // stopService can clear the detector later.
            handlers.put("eu.aldedor.mobility.android.started_recording", (IntentHandler) this::handleStartedRecordingCluster);
            handlers.put("eu.aldedor.mobility.android.stop_recording", (IntentHandler) this::handleStopRecordingCluster);
        }

        // heartbeat
        heartbeatHandler = HeartbeatHandler.getInstance(getApplicationContext());
        handlers.put("eu.aldedor.mobility.android.started_recording", heartbeatHandler);
        handlers.put("eu.aldedor.mobility.android.stoped_recording", heartbeatHandler);
        handlers.put("eu.aldedor.mobility.android.activity_tracking_started", heartbeatHandler);
        handlers.put("eu.aldedor.mobility.android.activity_tracking_stopped", heartbeatHandler);
        handlers.put("eu.aldedor.mobility.android.stop_activity_tracking", heartbeatHandler);

        // startup notification
        updateNotification();

        // restore the original state of the service
        restoreState();
    }

    @Override
    public void onDestroy() {
        // Only clears the static instance. Tracking, timers and the notification are torn down in
        // stopService.
        super.onDestroy();
        instance = null;
        Logger.log(TAG, "onDestroy()");
        Logger.log(TAG, String.format("%s destroyed", MobilityService.class.getSimpleName()));
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(TAG, "onRebind()");
        super.onRebind(intent);
    }

    // ####################################################################################################
    // COMMAND LOGIC
    // ####################################################################################################

    /**
     * Dispatches a command sent to the running {@link MobilityService} to every {@link IntentHandler}
     * registered for its action.
     * <p>
     * The service is stopped if the configured start activity cannot be found. On Android 8+ the
     * foreground notification is shown again if it is missing. Activity recognition and activity
     * transition results are dispatched under the activity track action.
     *
     * @param intent the started intent object
     */
    public final void handleCommand(Intent intent) {
        // check if we received a valid package name
        String packageMessage = validatePackageName(getApplicationContext());

        // for invalid package signals get instantly stop the service and return
        if (!packageMessage.equalsIgnoreCase("no_error")) {
            // stopService runs only if an instance is registered. In both cases the command is
            // dropped.
            if (isRunning()) {
                // Nothing is dispatched after this call, even though stopService sends its own
                // stop intent to recordingHandler.
                stopService();
            }
            return;
        }

        // android 8+ requires constant visible notification while foreground service is running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Logs whether the notification handler still reports its notification as shown.
            Logger.log(TAG, "handleCommand() notificationHandler.hasServiceNotification(): " + this.notificationHandler.isNotificationShown());
            // re-display notification if by any chance something may have cleared it
            if (this.notificationHandler != null && !this.notificationHandler.isNotificationShown()) {
                // The set of required permissions depends on whether activity tracking is enabled
                // in settings. Without all of them, no notification is rebuilt and the command
                // still continues.
                String[] permissions = PermissionUtils.requiredPermissions(this.preferences.isActivityTrackingEnabled());
                if (ServiceUtils.hasAllPermissions(getApplicationContext(), permissions)) {
                    updateNotification();
                }
            }
        }

        // May be null, for example when the platform restarts the service or when a recognition
        // result arrives without an action.
        String action = intent.getAction();
        Logger.log(TAG, "handleCommand() intent.action: " + action);

        // results from activity recognition or activity transitions are dispatched as activity track action
        if (ActivityRecognitionResult.hasResult(intent) || com.google.android.gms.location.ActivityTransitionResult.hasResult(intent)) {
            // Replaces any action the intent carried, so an intent with a recognition or
            // transition result reaches only the activity_track_action handlers.
            action = "activity_track_action";
        }

        // nothing to dispatch without an action
        if (action == null && (!ActivityRecognitionResult.hasResult(intent) || !com.google.android.gms.location.ActivityTransitionResult.hasResult(intent))) {
            return;
        }

        intent.getStringExtra("eu.aldedor.mobility.android.mobility_event");
        // Now let the respective handler handle the action
        for (IntentHandler handler : handlers.get(action)) {
            if (handler != null) {
                handler.onIntent(intent);
            } else {
                // Logged and skipped, so one missing entry does not stop the remaining handlers
                // for the same action.
                Logger.log(TAG, "handler not available");
            }
        }
    }

    private void handleToggleBeaconDetection(Intent intent) {
        // A missing extra reads as false, so sending the toggle without it turns detection off.
        boolean beaconDetectionEnabled = intent.getBooleanExtra("eu.aldedor.mobility.android.beacon_detection_enabled", false);
        setBeaconDetection(beaconDetectionEnabled);
    }

    private void enableBeaconDetection() {
        // Used as a Runnable by restoreState's delayed post.
        setBeaconDetection(true);
    }

    /**
     * Runs from a delayed post in restoreState. On Android 12 and later it starts tracking only
     * if this service is still running when the post fires; earlier versions always start.
     */
    private void startActivityTrackingIfAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isServiceRunning(getApplicationContext())) {
            MobilityActions.startActivityTracking(getApplicationContext());
        }
    }

    private void resumeRecordingAfterRestart() {
        // Uses the same version and running check as startActivityTrackingIfAllowed, but sends the
        // resume-or-stop request for the drive interrupted by the restart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isServiceRunning(getApplicationContext())) {
            MobilityActions.resumeOrStopRecordingAfterRestart(getApplicationContext());
        }
    }

    private void handleDrivingStarted(Intent intent) {
        // A detected drive cancels any pending automatic stop, so the service keeps running
        // through the trip.
        cancelStopServiceTimerNow();
    }

    private void handleStartService(Intent intent) {
        if (!serviceBound) {
            // Binds with the incoming intent and stores whether the bind succeeded. Once bound, a
            // later start request fires the initialized event only if the extension reports it is
            // connected; bound but not yet connected does nothing.
            serviceBound = getApplicationContext().bindService(intent, MobilityExtension.getInstance(getApplicationContext()).connection, Context.BIND_AUTO_CREATE);
        } else if (MobilityExtension.getInstance(getApplicationContext()).connected) {
            MobilityActions.fireMobilityEvent(getApplicationContext(), "eu.aldedor.mobility.initialized");
        }
    }

    private void handleBringToForeground(Intent intent) {
        // Only starts the activity; a missing start activity is just logged.
        launchStartActivity();
    }

    private void handleStopService(Intent intent) {
        stopService();
    }

    private void handleUpdateNotification(Intent intent) {
        String[] pass = PermissionUtils.requiredPermissions(this.preferences.isActivityTrackingEnabled());
        // Without the required permissions the notification is left as it is.
        if (ServiceUtils.hasAllPermissions(getApplicationContext(), pass)) {
            updateNotification();
        }
    }

    private void handleChangeNotificationPriority(Intent intent) {
        // A missing extra gives priority 0, which is then stored and applied.
        int newPriority = intent.getIntExtra("eu.aldedor.mobiltiy.android.notification_priority", 0);
        setNotificationPriority(newPriority);
    }

    private void handleStopForegroundService(Intent intent) {
        // Reads the settings afresh. Example: recording off, tracking off and low priority on
        // means stopForeground(true), which also removes the notification; if any of the three
        // differs, the notification is rebuilt, provided the permissions are granted.
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        boolean recordingEnabled = prefs.getIsRecording();
        boolean activityTrackingEnabled = prefs.isActivityTrackingEnabled();
        boolean lowPriority = prefs.getNotificationLowPriority();
        if (!activityTrackingEnabled && !recordingEnabled && lowPriority) {
            stopForeground(true);
        } else {
            String[] pass = PermissionUtils.requiredPermissions(activityTrackingEnabled);
            if (ServiceUtils.hasAllPermissions(getApplicationContext(), pass)) {
                updateNotification();
            }
        }
    }

    private void handleStartedRecordingCluster(Intent intent) {
        // Resets only when the detector is not already in DRIVING, so a repeated started_recording
        // does not wipe an ongoing driving cluster.
        if (clusterDetector != null && clusterDetector.getContext() != Cluster.ClusterContext.DRIVING) {
            clusterDetector.reset();
            clusterDetector.setContext(Cluster.ClusterContext.DRIVING, true);
        }
    }

    private void handleStopRecordingCluster(Intent intent) {
        if (clusterDetector != null) {
            // Any stop_recording discards the detector's collected state, whatever context it is
            // in.
            clusterDetector.reset();
        }
    }

    private void handleStartActivityTracking(Intent intent) {
        // Each tracking start brings the boot receiver in line with the wake-on-boot setting; a
        // stop always disables it.
        setBootReceiverEnabled(preferences.getWakeOnBoot());
        // Binds only once; the result decides whether later start requests try again.
        if (!serviceBound) {
            Logger.log(TAG, "Binding service");
            serviceBound = getApplicationContext().bindService(intent, MobilityExtension.getInstance(getApplicationContext()).connection, Context.BIND_AUTO_CREATE);
        }
        // Starting tracking also cancels a pending automatic stop.
        cancelStopServiceTimerNow();
    }

    private void handleStopActivityTracking(Intent intent) {
        setBootReceiverEnabled(false);
    }

    private void handleStartMonitoringPairedBeacon(Intent intent) {
        // Monitoring needs a controller, the detection setting on and a non-empty stored UUID; if
        // any is missing the request is ignored.
        if (beaconHandler != null && this.preferences.isBeaconDetectionEnabled()) {
            String monitoredUuid = this.preferences.getBeaconUuid();
            if (!monitoredUuid.isEmpty()) {
                beaconHandler.startMonitoringForBeacons();
            }
        }
    }

    private void handleStopMonitoringPairedBeacon(Intent intent) {
        // Unlike the start path, stopping does not check the stored UUID.
        if (beaconHandler != null && preferences.isBeaconDetectionEnabled()) {
            beaconHandler.stopMonitoringForBeacons();
        }
    }

    /**
     * Stops detection while Bluetooth is off. The setting stays on, so bluetooth_state_on binds
     * again.
     */
    private void handleBluetoothOff(Intent intent) {
        if (beaconHandler != null && beaconHandler.isBeaconActive()) {
            beaconHandler.unbindBeaconService();
        }
    }

    private void handleBluetoothOn(Intent intent) {
        // Binds again only if detection is still enabled and the controller is not already active,
        // so repeated on events bind at most once.
        if (beaconHandler != null && preferences.isBeaconDetectionEnabled() && !beaconHandler.isBeaconActive()) {
            setBeaconDetection(true);
        }
    }

    private void handleStartBeaconScanning(Intent intent) {
        // Scanning needs an active binding, which setBeaconDetection or handleBluetoothOn sets up
        // first.
        if (beaconHandler != null && preferences.isBeaconDetectionEnabled() && beaconHandler.isBeaconActive()) {
            beaconHandler.startBeaconScanning();
        }
    }

    private void handleStopBeaconScanning(Intent intent) {
        // Uses the same three checks as the scan start.
        if (beaconHandler != null && preferences.isBeaconDetectionEnabled() && beaconHandler.isBeaconActive()) {
            beaconHandler.stopBeaconScanning();
        }
    }

    private void handleOpenGpsSettings(Intent intent) {
        // Opens the system location settings screen as a new task.
        openLocationSettings();
    }

    /**
     * Restores the persisted state of the {@link Service} when it is created.
     * <p><br>
     * <p><b>Drive recording:</b></p><br>
     * If a {@link Drive} was being recorded, recording is resumed or stopped.
     * <p><br>
     * <p><b>Activity tracking:</b></p><br>
     * If activity tracking is enabled and the required permissions are granted, it is started again.
     * <p><br>
     * <p><b>Beacon detection:</b></p><br>
     * If beacon detection is enabled, it is started again.
     * <p><br>
     * All actions are posted with a short delay on a {@link Handler}.
     */
    public final void restoreState() {
        Logger.log(TAG, "restoreState()");

        AppPreferences prefs = new AppPreferences(getApplicationContext());
        // The persisted recording flag shows the service stopped during a drive. The
        // resume-or-stop request is posted 3000 ms later through a Handler bound to the main
        // thread's looper, which runs onCreate.
        if (prefs.getIsRecording()) {
            new Handler().postDelayed(this::resumeRecordingAfterRestart, 3000);
        }

        PermissionMonitor permMonitor = new PermissionMonitor(getApplicationContext());
        // Tracking restarts only if the permission monitor confirms the permissions; otherwise it
        // stays off until a new start request arrives.
        if (prefs.isActivityTrackingEnabled() && permMonitor.verifyPermissions()) {
            // start service after small delay
            new Handler().postDelayed(this::startActivityTrackingIfAllowed, 3000);
        }

        // restart beacon scanning
        if (prefs.isBeaconDetectionEnabled()) {
            // The three restore steps are posted independently with the same 3000 ms delay, so
            // they run in posting order: recording, tracking, beacons.
            new Handler().postDelayed(this::enableBeaconDetection, 3000);
        }
    }

    // ####################################################################################################
    // HELPING HANDS
    // ####################################################################################################

    public final void logMessage(final String message, final boolean shouldToast) {
        // Only logs the message; shouldToast has no effect here.
        Logger.log(TAG, message);
    }

    // ####################################################################################################
    // BUSINESS LOGIC
    // ####################################################################################################

    public final void setBootReceiverEnabled(boolean enable) {
        // Switching the boot receiver component on or off decides whether a device boot can reach
        // it.
        ComponentName receiver = new ComponentName(getApplicationContext(), BootCompletedIntentReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();

        // DONT_KILL_APP keeps the app process running while the component state changes.
        pm.setComponentEnabledSetting(
                receiver,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Stops all tracking, sensing and recording, removes the foreground notification and stops
     * the service.
     */
    public final synchronized void stopService() {
        // synchronized keeps calls from the timer, the transition cancel listener and the stop
        // handler from running teardown on this instance at the same time.
        Logger.log(TAG, "stopService()");
        // stop activity tracking
        if (this.activityHandler != null) {
            // Each handler is checked for null before it is stopped, so teardown also works for
            // parts that were never created.
            this.activityHandler.reset();
        }

        // stop battery state tracking
        if (this.motionHandler != null) {
            this.motionHandler.stopTracking();
        }

        // stop beacon scanning
        if (this.beaconHandler != null) {
            // Unbinds beacons whether or not detection is active, and leaves the detection setting
            // unchanged.
            this.beaconHandler.unbindBeaconService();
        }

        // stop network tracking
        if (this.sensorHandler != null) {
            this.sensorHandler.stopMonitoring();
        }

        // stop recording session
        if (this.recordingHandler != null) {
            // The stop intent goes straight to recordingHandler rather than through the handler
            // map, so the other stop_recording handlers are not called.
            this.recordingHandler.onIntent(new Intent("eu.aldedor.mobility.android.stop_recording"));
            // Location updates are stopped after the drive has been closed.
            this.recordingHandler.stopLocationUpdates();
        }

        // stop cluster detection
        if (clusterDetector != null) {
            clusterDetector.clear();
            // After this the cluster handlers see null, and a new detector appears only when
            // onCreate runs again.
            clusterDetector = null;
        }

        // The notification is removed with the foreground state before stopSelf asks the platform
        // to stop the service; the rest of this method still runs.
        stopForeground(true);
        stopSelf();

        // Notify that service has stopped
        MobilityActions.fireMobilityEvent(getApplicationContext(), "eu.aldedor.mobility.stopped");

        // unbind of service
        if (serviceBound) {
            // Unbinds only if a bind succeeded, then clears the flag so the next start binds
            // again.
            MobilityExtension.getInstance(this).unbindService();
            serviceBound = false;
        }
    }

    /**
     * Verifies if the passed package is correct, so the service can run properly
     *
     * @param ctx The context provided for information lookups
     * @return the error message
     */
    public final String validatePackageName(Context ctx) {
        // Returns the literal no_error on success. handleCommand compares case-insensitively and
        // treats any other value as failure. The lookup uses ctx, while the preference comes from
        // the application context.
        String packageWithError;
        // A fresh preferences object reads the stored package value at every call.
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        String preferredPackage = prefs.getPackageNameWithStartActivity();

        // The stored value is checked as an activity that ctx can resolve, and any failure is
        // logged.
        if (!ActivityResolver.isActivityAvailable(ctx, preferredPackage)) {
            packageWithError = "The provided package: %s path cannot be found! " +
                    "A valid package path with an existing start activity is required to run MobilityService!";

            logMessage(String.format(packageWithError, preferredPackage), true);
            return packageWithError;
        }
        return "no_error";
    }

    /**
     * Start the main activity of the base app
     */
    public final void launchStartActivity() {
        // Uses the same stored value and check as validatePackageName, but only logs and does not
        // stop anything when the check fails.
        String currentPackage = preferences.getPackageNameWithStartActivity();
        if (!ActivityResolver.isActivityAvailable(this, currentPackage)) {
            String packageError = "The provided package: %s path cannot be found! " +
                    "A valid package path with an existing start activity is required to run MobilityService!";
            logMessage(String.format(packageError, currentPackage), true);
        } else {
            Context ctx = getApplicationContext();
            Intent resultIntent = new Intent();

            PendingIntent stackBuilderIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                stackBuilderIntent = TaskStackBuilder.create(ctx)
                        .addNextIntentWithParentStack(resultIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                stackBuilderIntent = TaskStackBuilder.create(ctx)
                        .addNextIntentWithParentStack(resultIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // the intent now links to the Activity to be started
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.setClassName(ctx, currentPackage);
            // make it a new task on itself with flags
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // lastly start the Activity
            ctx.startActivity(resultIntent);
        }
    }

    public final void openLocationSettings() {
        // Opens the system location settings, and needs NEW_TASK for the same reason.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Context context = getApplicationContext();
        context.startActivity(intent);
    }

    /**
     * Build an {@link android.app.Notification} for the foreground task and start the service in foreground
     */
    public final void updateNotification() {
        Logger.log(TAG, "setNotification()");
        // Cleared first, so if the builder returns null the field stays null and startForeground
        // is skipped.
        this.notification = null;
        // Recording takes priority over activity tracking, which takes priority over the default;
        // only the localized description key differs between the three.
        if (this.preferences.getIsRecording()) {
            this.notification = this.notificationHandler.buildServiceNotification(
                    LocalizationManager.getInstance(getApplicationContext()).getString("title"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("service_description_TICKER"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("recording_state_description"));
        } else if (this.preferences.isActivityTrackingEnabled()) {
            this.notification = this.notificationHandler.buildServiceNotification(
                    LocalizationManager.getInstance(getApplicationContext()).getString("title"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("service_description_TICKER"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("activity_tracking_state_description"));
        } else {
            this.notification = this.notificationHandler.buildServiceNotification(
                    LocalizationManager.getInstance(getApplicationContext()).getString("title"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("service_description_TICKER"),
                    LocalizationManager.getInstance(getApplicationContext()).getString("default_state_description"));
        }

        Logger.log(TAG, "setNotification() notification:" + this.notification);
        if (this.notification != null) {
            // The fixed id 1 makes each call replace the same foreground notification.
            startForeground(1, this.notification);
        }
    }

    @SuppressLint("MissingPermission")
    public final void startSleepTracking() {
        // The sleep segment API is used only from API level Q onward; on older versions this only
        // logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Logger.log(TAG, "SleepAPI not supported because of OS version");
        } else if (sleepApiActive) {
            Logger.log(TAG, "Can't start sleepAPI. Already running");
        } else {
            Intent receiverIntent = new Intent(getApplicationContext(), SleepApiBroadcastReceiver.class);
            PendingIntent sleepPendingIntent;
            // From API level S a PendingIntent must state its mutability, so FLAG_MUTABLE is added
            // there. FLAG_CANCEL_CURRENT replaces any existing broadcast intent with request code
            // 0 for this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sleepPendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
                );
            } else {
                sleepPendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
            }

            // Requests sleep segment updates with the default request; results arrive as
            // broadcasts to the sleep receiver.
            Task<Void> apiTask = ActivityRecognition.getClient(getApplicationContext())
                    .requestSleepSegmentUpdates(sleepPendingIntent, SleepSegmentRequest.getDefaultSleepSegmentRequest());
            // Handle success / failure of the request
            apiTask.addOnSuccessListener(this::onSleepApiInitialized);
            apiTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.log(TAG, "SleepAPI initialization failed " + e);
                    // A failed request clears the flag so a later start can try again.
                    sleepApiActive = false;
                }
            });
        }
    }

    public final void stopSleepTracking() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Logger.log(TAG, "SleepAPI not supported because of OS version");
        } else {
            // Builds the receiver intent the same way as startSleepTracking, with the same flags
            // for each version.
            Intent receiverIntent = new Intent(getApplicationContext(), SleepApiBroadcastReceiver.class);
            PendingIntent sleepPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sleepPendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
                );
            } else {
                sleepPendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
            }

            Task<Void> apiTask = ActivityRecognition.getClient(getApplicationContext()).removeSleepSegmentUpdates(sleepPendingIntent);
            // The flag is cleared right away, without waiting for the removal task, so a start
            // right after a stop is not refused.
            sleepApiActive = false;
            // Only a cancellation of the removal task is logged; success and failure get no
            // listener.
            apiTask.addOnCanceledListener(MobilityService::onSleepApiCanceled);
        }
    }

    // SleepAPI canceled
    public static void onSleepApiCanceled() {
        Logger.log(TAG, "SleepAPI canceled");
    }

    // SleepAPI initialized
    private void onSleepApiInitialized(Void aVoid) {
        Logger.log(TAG, "SleepAPI initialised successfully");
        // Marks the API active only once the request has succeeded, which the start guard depends
        // on.
        sleepApiActive = true;
    }

    @Override
    public void onContextsReceived(List<ActivityContext> contexts, long timestamp) {
        // Stores the result for the binder before forwarding, so clients see the latest contexts
        // even while the recording handler is processing them.
        lastActivityContext = new ActivityContextsResult(contexts, timestamp);
        recordingHandler.onActivityContextChange(contexts);
    }

    /**
     * A util function to determine if the service is running
     *
     * @param ctx the context which will be passed
     * @return true if the service is running
     */
    public final boolean isServiceRunning(Context ctx) {
        // Asks ServiceUtils about the running service class rather than reading the static
        // instance.
        return ServiceUtils.isServiceRunning(ctx, MobilityService.class);
    }

    /**
     * Always writes the detection setting, so restoreState repeats whatever the last call chose.
     */
    public final void setBeaconDetection(boolean enabled) {
        Logger.log(TAG, "startBeaconDetection() enabled:" + enabled);
        if (enabled) {
            // The controller is created on first enable and kept afterwards; disabling unbinds it
            // but keeps the object.
            if (beaconHandler == null) {
                beaconHandler = new BeaconController(getApplicationContext());
            }
            if (!beaconHandler.isBeaconActive()) {
                beaconHandler.bindBeaconService();
            }
            preferences.setBeaconDetection(true);
        } else {
            if (beaconHandler != null && beaconHandler.isBeaconActive()) {
                String monitoredUuid = preferences.getBeaconUuid();
                // Monitoring is stopped only when a UUID is stored, and before unbinding.
                if (!monitoredUuid.isEmpty()) {
                    beaconHandler.stopMonitoringForBeacons();
                }
                beaconHandler.unbindBeaconService();
            }
            // Disabling also clears the close-to-beacon flag, even when no controller exists.
            preferences.setCloseToBeacon(false);
            preferences.setBeaconDetection(false);
        }
    }

    public final void setNotificationPriority(int priority) {
        // Stores the priority and then asks for a notification update through MobilityActions
        // instead of rebuilding it directly.
        preferences.setNotificationPriority(priority);
        MobilityActions.updateNotification(getApplicationContext());
    }

    /**
     * Configure request for Activity Transition API
     */
    public final ActivityTransitionRequest createActivityTransitionRequest() {
        // Requests ENTER and EXIT transitions for six activity types, IN_VEHICLE, WALKING, STILL,
        // ON_FOOT, ON_BICYCLE and RUNNING, which makes twelve entries.
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.WALKING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.WALKING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.STILL)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.STILL)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_FOOT)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_FOOT)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_BICYCLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_BICYCLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.RUNNING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());
        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.RUNNING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());

        return new ActivityTransitionRequest(transitions);
    }

    @SuppressLint("MissingPermission")
    public final void startActivityTransitionTracking() {
        // transitionActive is already true while an earlier request is pending, so duplicate
        // starts are refused.
        if (transitionActive) {
            Logger.log(TAG, "Cant start transition. Already running");
        } else {
            // Puts the service in the foreground before requesting transition updates.
            this.updateNotification();
            // Start and stop build this intent with the same receiver, action, request code 0 and
            // flags. PendingIntent matching is based on these, which lets the stop call remove the
            // registration made here.
            Intent receiverIntent = new Intent(getApplicationContext(), MobilityBroadcastReceiver.class);
            receiverIntent.setAction("eu.aldedor.mobility.android.ACTIVITY_TRANSITION");

            PendingIntent transitionIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                transitionIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
            } else {
                // Before API level S no mutability flag is required, so flags are 0.
                transitionIntent = PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        receiverIntent,
                        0
                );
            }

            ActivityTransitionRequest request = createActivityTransitionRequest();

            Task<Void> transitionTask = ActivityRecognition.getClient(getApplicationContext())
                    .requestActivityTransitionUpdates(request, transitionIntent);

            // Set before the task completes; the failure listener clears it again.
            transitionActive = true;

            // listen when task was successfull
            transitionTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logWithToast(getApplicationContext(), TAG, "Transition API successfull");
                    boolean highPowerSensingEnabled = preferences.getHighPowerSensingEnabled();
                    if (!highPowerSensingEnabled) {
                        // 3 * 60 * 1000 is 180000 ms, three minutes; without high power sensing
                        // the service stops after that unless recording starts.
                        startStopServiceTimer(3 * 60 * 1000);
                    }

                    // The enabled state is stored only after the request has succeeded.
                    AppPreferences prefs = new AppPreferences(getApplicationContext());
                    prefs.setActivityTransitionTrackingEnabled(true);
                }
            });

            transitionTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.log(TAG, "Transition API fail " + exception.getMessage());
                    // A failed request stops the service and clears the flag so a later start can
                    // try again.
                    stopSelf();
                    transitionActive = false;
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    public final void stopActivityTransitionTracking(boolean stopServiceWhenCanceled) {
        // Builds the same intent and flags as startActivityTransitionTracking, so the same
        // registration is matched and removed.
        Intent receiverIntent = new Intent(getApplicationContext(), MobilityBroadcastReceiver.class);
        receiverIntent.setAction("eu.aldedor.mobility.android.ACTIVITY_TRANSITION");

        PendingIntent transitionIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            transitionIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0,
                    receiverIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            transitionIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0,
                    receiverIntent,
                    0
            );
        }

        Task<Void> transitionTask = ActivityRecognition.getClient(getApplicationContext())
                .removeActivityTransitionUpdates(transitionIntent);
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        // The setting, the stop timer and the flag are all reset at once, before the removal task
        // completes.
        prefs.setActivityTransitionTrackingEnabled(false);
        cancelStopServiceTimerNow();
        transitionActive = false;
        // Only a cancelled removal task leads to stopService; a successful or failed removal
        // leaves the service running.
        transitionTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Logger.log(TAG, "stopTransitionTracking() task.onCanceled()");

                if (stopServiceWhenCanceled) {
                    stopService();
                }
            }
        });
    }

    /**
     * Does nothing while a timer is already running, so a later call with a different duration is
     * ignored. Ticks come every 10000 ms, so 180000 ms gives about 18 ticks before onFinish.
     */
    public final void startStopServiceTimer(long millis) {
        if (stopServiceTimer == null) {
            stopServiceTimer = new CountDownTimer(millis, 10 * 1000) {
                @Override
                public void onFinish() {
                    // The service is stopped at the end only when no drive is being recorded.
                    if (!preferences.getIsRecording()) {
                        String message = "Stopping service from timer " + Integer.toHexString(stopServiceTimer.hashCode());
                        stopService();
                    }
                    // Sets the field back to null so a later startStopServiceTimer can create a
                    // new timer.
                    cancelStopServiceTimerNow();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // If service started recording before timer is finished cancel timer
                    if (preferences.getIsRecording()) {
                        cancelStopServiceTimerNow();
                    } else {
                        String message = "Stopping service in " + millisUntilFinished / 1000 + " seconds";
                    }
                }

            };
            stopServiceTimer.start();
        }
    }

    public final void cancelStopServiceTimerNow() {
        if (stopServiceTimer != null) {
            stopServiceTimer.cancel();
            stopServiceTimer = null;
        }
    }

    /**
     * Turns cluster changes into drive events marked with the CLUSTER reason. DRIVING starts a
     * drive only when none is being recorded, STOP ends one only when recording is on, and any
     * other context is ignored.
     */
    private void onClusterContextChanged(Cluster.ClusterContext context) {
        switch (context) {
            case DRIVING:
                if (!preferences.getIsRecording()) {
                    MobilityActions.drivingStarted(getApplicationContext(), RecordingHandler.RECORDING_EVENT_REASON.CLUSTER);
                }
                break;
            case STOP:
                if (preferences.getIsRecording()) {
                    MobilityActions.drivingStopped(getApplicationContext(), RecordingHandler.RECORDING_EVENT_REASON.CLUSTER);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "onStartCommand()");
        // Under START_STICKY the platform can restart the service with a null intent; then nothing
        // is dispatched, but the permission check below still runs.
        if (intent != null) {
            Logger.log(TAG, "onStartCommand()" + intent.getAction());
            // Transition and sleep actions are handled here and skip the handler registrations.
            // The one exception: a transition start also goes through handleCommand when
            // transition tracking is off in preferences.
            if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.start_activity_transition_tracking")) {
                startActivityTransitionTracking();
                boolean arTransisionEnabled = preferences.isTransitionTrackingEnabled();
                if (!arTransisionEnabled) {
                    handleCommand(intent);
                }
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.restart_activity_transition_tracking")) {
                Logger.log(TAG, "Restarting activity transition tracking");
                // The stop clears transitionActive synchronously and passes false, so the service
                // keeps running and the start that follows is not refused by its guard.
                stopActivityTransitionTracking(false);
                startActivityTransitionTracking();
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.stop_activity_transition_tracking")) {
                // Passing true stops the whole service if the removal task is cancelled.
                stopActivityTransitionTracking(true);
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.start_sleep_tracking")) {
                startSleepTracking();
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.stop_sleep_tracking")) {
                stopSleepTracking();
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.start_stop_service_timer")) {
                // Starts the three-minute countdown of 180000 ms; an already running timer is
                // kept.
                startStopServiceTimer(3 * 60 * 1000);
            } else if (intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.stop_stop_service_timer")) {
                cancelStopServiceTimerNow();
            } else {
                handleCommand(intent);
            }
        }

        // if there are no permission, stop self
        String[] pass = PermissionUtils.requiredPermissions(this.preferences.isActivityTrackingEnabled());
        if (!ServiceUtils.hasAllPermissions(getApplicationContext(), pass)) {
            stopSelf();
        }

        // Transition start and stop requests return START_NOT_STICKY, so the platform does not
        // recreate the service for them after a kill; every other start returns START_STICKY.
        if ((intent != null && intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.start_activity_transition_tracking")) || (intent != null && intent.getAction() != null && intent.getAction().equals("eu.aldedor.mobility.android.stop_activity_transition_tracking"))) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public static boolean isRunning() {
        // Reports only whether onCreate has run without a following onDestroy, not whether the
        // platform still lists the service.
        return instance != null;
    }

    /**
     * Each registered action calls onIntent with the original intent; the service's own steps fill
     * this interface through method references.
     */
    public interface IntentHandler {
        void onIntent(Intent intent);
    }
}
