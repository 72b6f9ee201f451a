/*
 * Decides whether the user is driving by feeding activity recognition results, fused location
 * fixes and raw motion sensor readings into a user mode of 1 (driving) or 0 (not driving).
 * Commands reach it as intents through onIntent, which start or stop tracking, react to recordings
 * starting and stopping, switch geofences and screen monitoring, and change the sensing level.
 * Recognition results go through ActivityClassifier; confident driving or walking results switch
 * the mode, and a still result while driving starts an eight minute timer that falls back to not
 * driving. Location runs at a normal or a three-minute high-sensing rate and feeds listeners, the
 * speed estimator, the heartbeat and the open sensing block. The user mode, the timers, the wake
 * lock and the static pending intent are shared by all callbacks; startActivityTracking sets the
 * in-progress flags before requesting updates, and reset undoes the session.
 */
package eu.aldedor.mobility.android.services.handler;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.arshell.ActivityClassifier;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.MobilityConfigurations;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.ActivityContext;
import eu.aldedor.mobility.android.models.DriveSensingQueue;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;
import eu.aldedor.mobility.android.services.GPSPollingBroadcastReceiver;
import eu.aldedor.mobility.android.services.GeofenceManager;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.ScreenStateReceiver;
import eu.aldedor.mobility.android.services.handler.cluster.LocationListener;
import eu.aldedor.mobility.android.services.handler.location.ActivityContextListener;
import eu.aldedor.mobility.android.services.heartbeat.HeartbeatHandler;
import eu.aldedor.mobility.android.util.DeviceSettingsUtils;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This module receives sensor data events and processes them to detect if the user is in a vehicle.
 * It is responsible to fire user mode and recording events, and process debugging data.
 */
public class ActivityTrackingHandler extends BaseHandler implements SensorController, MobilityService.IntentHandler, SensorEventListener, SensorProcessor.SensorCallback {
    public static final String logTag = ActivityTrackingHandler.class.getSimpleName();
    public ActivityContextListener activityRecorder;
    public ActivityRecognitionClient activityRecognitionClient;
    public static Intent activityIntent;
    public static PendingIntent activityPendingIntent;
    public Context context;
    /**
     * Driving state shared by all paths: 1 means driving and 0 not driving, as the DRIVING and NOT
     * DRIVING labels in the fired events show. It is written by the classifier logic, the still
     * timer, intents and setUserMode.
     */
    public int userMode;
    public PermissionMonitor trackingController;
    public AppPreferences appPreferences;
    public ActivityClassifier activityClassifier = new ActivityClassifier();
    /**
     * Set once the first activity result of a sensing block has been stored as its initial
     * contexts; cleared whenever sensing data collection stops, so the next block again gets an
     * initial set.
     */
    public boolean initialActivitiesAdded = false;
    public CountDownTimer stillActivityTimer;
    public CountDownTimer reconnectTimer;
    public CountDownTimer highSensingTimer;
    /**
     * Single thread used here only for the heartbeat task, so heartbeat readings run off the
     * calling thread and never overlap each other.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the scheduled heartbeat task, kept so stopHeartbeatTimer can cancel it before a
     * new one is scheduled.
     */
    public ScheduledFuture<?> heartbeatFuture;
    public PowerManager.WakeLock wakeLock;
    /**
     * Wall-clock time of the last activity context batch forwarded to the recorder; 0 means none
     * has been sent yet and lets the first batch through.
     */
    public long lastActivityUpdateTime;
    public ScreenStateReceiver screenStateReceiver;
    public LocationListener locationListener;
    /**
     * Copy of the probable activities from the previous recognition result, replaced on each
     * result.
     */
    public List<DetectedActivity> recentActivities;
    /**
     * True once geofences have been set up, so the location callback registers its initial
     * geofences only once; the disable geofence action sets it back to false.
     */
    public boolean geofenceActive = false;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor gyroscope;
    public Sensor magnetometer;
    public SensorProcessor sensorListener;
    public boolean powerSaveReceiverRegistered = false;
    /**
     * Keeps showPowerSaveNotification from posting the warning twice and tells the receiver
     * whether there is a warning to clear.
     */
    public boolean powerSaveNotificationShown = false;


//    subscribe to the phone's power saving mode broadcaster
    public BroadcastReceiver powerSaveReceiver = new BroadcastReceiver() {
        // Runs on each power save mode change: entering power saving posts the warning, and
        // leaving it removes the warning only if one was posted.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MobilityApi.isPowerSavingMode(context)) {
                showPowerSaveNotification();
            } else if (!MobilityApi.isPowerSavingMode(context) && powerSaveNotificationShown) {
                clearPowerSaveNotification();
            }
        }
    };

    /**
     * Updates the location of the user
     */
    public LocationCallback locationCallback = new LocationCallback() {
        // Availability changes are only logged; no tracking state depends on them.
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            if (locationAvailability.isLocationAvailable()) {
                Logger.log(ActivityTrackingHandler.getLogTag(), "Location available");
            } else {
                Logger.log(ActivityTrackingHandler.getLogTag(), "Location not available");
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Every fix in the batch is handled in order, so the sensing queue and listeners see
            // all points, not only the newest.
            for (int i = 0; i < locationResult.getLocations().size(); i++) {
                onLocationChanged(locationResult.getLocations().get(i));
            }
//            if geofencing is enabled and not active yet, we establish an initial geofence
            if(getAppPreferencesOf(ActivityTrackingHandler.this).isGeofenceSensingEnabled() && !isGeofenceActive(ActivityTrackingHandler.this)) {
                // Only the last location of the batch decides which path is taken.
                Location location = locationResult.getLastLocation();
//                if accuracy is not fine enough or undefined, the geofences are registered at the current location instead
                if (location.getAccuracy() > 0.0f && location.getAccuracy() < 75) {
                    // Accuracy is a radius in meters; a value above 0 and under 75 counts as good
                    // enough, so the geofences are centred on this fix. For example, accuracy 20
                    // takes this branch, while 0 (unknown) or 120 take the else branch.
                    GeofenceManager.getInstance(getContextOf(ActivityTrackingHandler.this)).registerInitialGeofence(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                    GeofenceManager.getInstance(getContextOf(ActivityTrackingHandler.this)).registerMovingGeofences(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                } else {
                    Logger.log(getLogTag(), "Location accuracy=" + location.getAccuracy() + " requesting new location for geofence");
                    GeofenceManager.getInstance(getContextOf(ActivityTrackingHandler.this)).registerInitialGeofenceAtCurrentLocation();
                    GeofenceManager.getInstance(getContextOf(ActivityTrackingHandler.this)).registerMovingGeofencesAtCurrentLocation();
                }
                // Set after either branch, so the geofences are set up once and not again on each
                // later location batch.
                setGeofenceActiveOf(ActivityTrackingHandler.this, true);
            }
        }
    };

    /**
     * helper function that fires the status event
     */
    public final void fireActivityTrackingEvent(String additionalData) {
        // The given data gets a second line naming the current mode, e.g. vehicleScore:80 followed
        // by a new line and DRIVING when userMode is 1.
        if (this.userMode == 1) {
            MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.activity_tracking", additionalData + "\nDRIVING");
        } else {
            MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.activity_tracking", additionalData + "\nNOT DRIVING");
        }
    }

    /**
     * Builds the long-lived services the handler needs: preferences, a partial wake lock, the
     * sensor manager and the activity recognition client. Tracking does not start here; that takes
     * the start activity tracking intent.
     */
    public ActivityTrackingHandler(Context context, ActivityContextListener recorder) {
        this.context = context;
        this.activityRecorder = recorder;
        this.appPreferences = new AppPreferences(this.context);
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            Logger.log(logTag, "Setup wake lock!");
            // A partial wake lock keeps the CPU running while the screen is off; the tag string
            // depends on the device manufacturer. It is only created here and is acquired in
            // startActivityTracking.
            this.wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    Build.MANUFACTURER.equals("Huawei") ? "LocationManagerService" : "mobility:tag"
            );
        }
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.activityRecognitionClient = ActivityRecognition.getClient(context);
    }

    /**
     * Reads the activity tracking preference, which requestActivityUpdates sets to true on success
     * and the stop intent sets to false.
     */
    @Override
    public boolean isActive() {
        return this.appPreferences.isActivityTrackingEnabled();
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * static accessors used by the inner classes
     */
    public static String getLogTag() {
        return logTag;
    }

    /**
     * These static helpers take the handler explicitly and are what the anonymous timer, task and
     * location callbacks in this class call to reach its state and methods.
     */
    public static Context getContextOf(ActivityTrackingHandler activityTrackingHandler) {
        return activityTrackingHandler.context;
    }

    public static boolean isGeofenceActive(ActivityTrackingHandler activityTrackingHandler) {
        return activityTrackingHandler.geofenceActive;
    }

    public static boolean isPowerSaveNotificationShown(ActivityTrackingHandler activityTrackingHandler) {
        return activityTrackingHandler.powerSaveNotificationShown;
    }

    public static AppPreferences getAppPreferencesOf(ActivityTrackingHandler activityTrackingHandler) {
        return activityTrackingHandler.appPreferences;
    }

    public static int getUserModeOf(ActivityTrackingHandler activityTrackingHandler) {
        return activityTrackingHandler.userMode;
    }

    public static void clearPowerSaveNotificationOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.clearPowerSaveNotification();
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setUserModeOf(ActivityTrackingHandler activityTrackingHandler, int userMode) {
        activityTrackingHandler.userMode = userMode;
        return userMode;
    }

    public static void cancelActivityUpdatesOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.cancelActivityUpdates();
    }

    public static void requestActivityUpdatesOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.requestActivityUpdates();
    }

    public static void restartReconnectTimerOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.restartReconnectTimer();
    }

    public static void stopHighSensingTimerOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.stopHighSensingTimer();
    }

    public static void stopHighSensingOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.stopHighSensing();
    }

    public static void stopStillActivityTimerOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.stopStillActivityTimer();
    }

    public static void showPowerSaveNotificationOf(ActivityTrackingHandler activityTrackingHandler) {
        activityTrackingHandler.showPowerSaveNotification();
    }

    /**
     * Writes the static field shared by all handler instances; cancelActivityUpdates passes null
     * here once its removal task reports cancellation.
     */
    public static PendingIntent setActivityPendingIntent(PendingIntent activityPendingIntent) {
        ActivityTrackingHandler.activityPendingIntent = activityPendingIntent;
        return activityPendingIntent;
    }

    public static Intent setActivityIntent(Intent activityIntent) {
        ActivityTrackingHandler.activityIntent = activityIntent;
        return activityIntent;
    }

    public static void processUserModesOf(ActivityTrackingHandler activityTrackingHandler, int currentMode, int oldMode, RecordingHandler.RECORDING_EVENT_REASON recording_event_reason) {
        activityTrackingHandler.processUserModes(currentMode, oldMode, recording_event_reason);
    }

    public static boolean setGeofenceActiveOf(ActivityTrackingHandler activityTrackingHandler, boolean geofenceActive) {
        activityTrackingHandler.geofenceActive = geofenceActive;
        return geofenceActive;
    }

    /**
     * Builds the fused location request for the two sensing levels. Both use balanced power
     * accuracy; only the rates and the minimum movement differ.
     */
    public final LocationRequest createLocationRequest(boolean sensing) {
        LocationRequest locationRequest = LocationRequest.create();
        if(sensing) {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // High sensing: a fix about every 5 s, at most one per second, and only after at least
            // 10 m of movement.
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setSmallestDisplacement(10.0f);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Normal sensing: about every 10 s, at most every 5 s, and only after 50 m of
            // movement, which costs less battery.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setSmallestDisplacement(50.0f);
        }
        return locationRequest;
    }

    /**
     * start "high sensing" in this mode we get location immediately and update more often
     * Such fast location updates are expensive, so high sensing is stopped again by a timer
     */
    public final void startHighSensing(boolean initial) {
        // High sensing needs tracking in progress, a battery that is not low and no running
        // recording. A refused call leaves the current location updates unchanged.
        if(!this.activityTrackingInProgress) {
            Logger.log(logTag, "Cant start high sensing tracking disabled");
            return;
        }

        if(MobilityApi.isBatteryLow(context)){
            Logger.log(logTag, "Cant start high sensing battery low");
            return;
        }

        if(appPreferences.getIsRecording()) {
            Logger.log(logTag, "Cant start high sensing during recording");
            return;
        }

        Logger.log(logTag, "Starting high sensing");
        // The running request is removed before the high-rate one is added, and the timer then
        // limits the high rate to three minutes.
        stopLocationUpdates();
        startLocationUpdates(true);
        startHighSensingTimer();

        // The first run at tracking start (initial true) adds no marker; later runs record a
        // SENSING_LEVEL_HIGH event in the open sensing block.
        if(DriveSensingQueue.getSensingQueue().getCurrentSensingBlock() != null && !initial ) {
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(new MetaDataEvent("SDK_STATE_SENSING", "SENSING_LEVEL_HIGH"));
        }
    }

    public final void startLocationUpdates(boolean highSensing) {
        // Either fine or coarse location permission is enough; with neither, no updates are
        // requested and only a log line is written.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            Logger.log(logTag, "Starting location client");
            appPreferences.setHighSensingInProgress(highSensing);
            LocationRequest locationRequest = createLocationRequest(highSensing);
            // The shared locationCallback receives results for both levels, so stopLocationUpdates
            // can remove either request with the same callback.
            LocationServices.getFusedLocationProviderClient(this.context).requestLocationUpdates(locationRequest, this.locationCallback, null);
            return;
        }
        Logger.log(logTag, "Missing location permission ");
    }

    public final void startHighSensingTimer() {
        // Any running countdown is cancelled first, so a new high sensing call restarts the full
        // three minutes instead of leaving two timers running.
        if(highSensingTimer != null){
            stopHighSensingTimer();
        }
        Logger.log(logTag, "starting high sensing timer");
        // 180000 ms is three minutes of high sensing; the 10 s ticks only log the remaining
        // seconds.
        this.highSensingTimer = new CountDownTimer(180000L, 10000L) {
            @Override
            public void onFinish() {
                // At the end the location request falls back to normal sensing, then the finished
                // timer is cleared.
                ActivityTrackingHandler.stopHighSensingOf(ActivityTrackingHandler.this);
                ActivityTrackingHandler.stopHighSensingTimerOf(ActivityTrackingHandler.this);
                // When neither high power sensing nor a recording keeps the service busy, the stop
                // service timer is started.
                if(!getAppPreferencesOf(ActivityTrackingHandler.this).getHighPowerSensingEnabled() && !getAppPreferencesOf(ActivityTrackingHandler.this).getIsRecording()) {
                    MobilityActions.startStopServiceTimer(getContextOf(ActivityTrackingHandler.this));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log(ActivityTrackingHandler.getLogTag(), "highSensingTimer.onTick() seconds until finish: " + (millisUntilFinished / 1000));
            }
        };
        this.highSensingTimer.start();
    }

    /**
     * function to stop timer for high sensing
     */
    public final void stopHighSensingTimer() {
        Logger.log(logTag, "Stopping highSensingTimer");
        // Cancelling and nulling lets startHighSensingTimer see that no timer runs; when none
        // runs, this only logs.
        if (this.highSensingTimer != null) {
            this.highSensingTimer.cancel();
            this.highSensingTimer = null;
        }
    }

    /**
     * function to stop high sensing as an event
     */
    public final void stopHighSensing() {
        Logger.log(logTag, "Stopping high sensing");
        // The high-rate request is removed; normal updates resume only if tracking is still
        // enabled and no recording runs, since a recording start stops location updates itself.
        stopLocationUpdates();
        if (appPreferences.isActivityTrackingEnabled() && !appPreferences.getIsRecording()) {
            startLocationUpdates(false);
        }
        // A SENSING_LEVEL_NORMAL marker is added whenever a sensing block is open, including after
        // the initial high sensing run that added no HIGH marker.
        if (DriveSensingQueue.getSensingQueue().getCurrentSensingBlock() != null) {
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(new MetaDataEvent("SDK_STATE_SENSING", "SENSING_LEVEL_NORMAL"));
        }
    }

    public final void stopLocationUpdates() {
        Logger.log(logTag, "Stopping location client");
        // Removes whichever request uses locationCallback; it is also called when no request is
        // active.
        LocationServices.getFusedLocationProviderClient(this.context).removeLocationUpdates(this.locationCallback);
    }

    public final void aquireWakeLock() {
        // The held check keeps the lock from being acquired twice, so the single release in
        // releaseWakeLock frees it.
        if (this.wakeLock == null || this.wakeLock.isHeld()) {
            Logger.log(logTag, "aquireWakeLock() Couldn't acquire wake lock.");
            return;
        }
        Logger.log(logTag, "aquireWakeLock() acquire");
        this.wakeLock.acquire();
    }

    public final void releaseWakeLock() {
        // Releases the lock only when it is currently held; otherwise it just logs.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            Logger.log(logTag, "releaseWakeLock() release");
            this.wakeLock.release();
        } else if (!wakeLock.isHeld()) {
            Logger.log(logTag, "releaseWakeLock() Couldn't release wake lock. Wake lock is not acquired.");
        } else {
            Logger.log(logTag, "releaseWakeLock() Couldn't release wake lock. Wake lock is null.");
        }
    }

    @SuppressLint("MissingPermission")
    public final void requestActivityUpdates() {
        Logger.log(logTag, "requestActivityUpdates()");
        // Without activity recognition permission, the permission monitor is told which permission
        // is missing, a tracking stopped event is fired and nothing is registered.
        if (!PermissionUtils.hasActivityRecognition(this.context)) {
            Logger.log(logTag, "Can't Missing permission");
            this.trackingController.notifyMissingPermissions(true, Arrays.asList("android.permission.ACTIVITY_RECOGNITION"));
            MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.tracking_stopped");
            return;
        }
        // A fresh pending intent is built on each request, replacing the static one that
        // cancelActivityUpdates later uses to unregister.
        initActivityPendingIntent();
        // Results are requested about every 5000 ms and come back through the pending intent as
        // service intents that reach onIntent.
        Task<Void> requestUpdates = this.activityRecognitionClient.requestActivityUpdates(5000L, activityPendingIntent);
        requestUpdates.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void voidR) {
                Logger.log(ActivityTrackingHandler.getLogTag(), "requestActivityUpdates -> task.onSuccess()");
                // Only a successful registration marks tracking as enabled in preferences and
                // announces the start; that flag is what isActive reports.
                getAppPreferencesOf(ActivityTrackingHandler.this).setActivityTrackingEnabled(true);
                MobilityActions.updateNotification(getContextOf(ActivityTrackingHandler.this));
                MobilityActions.activityTrackingStarted(getContextOf(ActivityTrackingHandler.this));
                MobilityActions.fireMobilityEvent(getContextOf(ActivityTrackingHandler.this), "eu.aldedor.mobility.tracking_started");
            }
        });
        requestUpdates.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Logger.log(ActivityTrackingHandler.getLogTag(), "requestActivityUpdates -> task.onFailure()");
                Logger.log(ActivityTrackingHandler.getLogTag(), exception.getMessage());
                // A failed registration undoes the whole start: the in-progress flag is cleared
                // and reset tears down location, sensors, timers and receivers.
                activityTrackingInProgress = false;
                ActivityTrackingHandler.this.reset();
                MobilityActions.activityTrackingStopped(getContextOf(ActivityTrackingHandler.this));
                MobilityActions.fireMobilityEvent(getContextOf(ActivityTrackingHandler.this), "eu.aldedor.mobility.tracking_stopped");
            }
        });
    }

    @SuppressLint("MissingPermission")
    public final void cancelActivityUpdates() {
        Logger.logWithToast(this.context, logTag, "cancelActivityUpdates()");
        // Removal needs a pending intent equal to the registered one; when the static field is
        // null it is rebuilt with the same target service, request code 0 and flags, which matches
        // it.
        if (activityPendingIntent == null) {
            initActivityPendingIntent();
        }
        // The returned task is checked for null before a listener is attached.
        Task<Void> removeUpdates = this.activityRecognitionClient.removeActivityUpdates(activityPendingIntent);
        if (removeUpdates != null) {
            removeUpdates.addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Logger.log(ActivityTrackingHandler.getLogTag(), "cancelActivityUpdates() task.onCanceled()");
                    setActivityIntent(null);
                    setActivityPendingIntent(null);
                }
            });
        }
    }

    public final void initActivityPendingIntent() {
        Logger.log(logTag, "initActivityDetectionPendingIntent()");
        // The intent targets MobilityService, so recognition results arrive there as service
        // starts.
        activityIntent = new Intent(context, MobilityService.class);
        // From Android 12 on a pending intent must state its mutability; it is mutable so the
        // system can add the recognition result extras, and UPDATE_CURRENT refreshes an existing
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityPendingIntent = PendingIntent.getService(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            activityPendingIntent = PendingIntent.getService(context, 0, activityIntent, 0);
        }
    }

    public final void setupReconnectTimer() {
        Logger.log(logTag, "setupReconnectTimer()");
        // Watchdog: 60 s without a recognition result re-registers activity updates and starts the
        // countdown again. Each result in onIntent restarts it, so it only fires when results stop
        // coming.
        this.reconnectTimer = new CountDownTimer(60000L, 10000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.log(getLogTag(), "reconnectTimer restart activity updates");
                // Cancel comes before request so the old registration is dropped before the new
                // one is added, then the timer restarts for the next 60 s window.
                cancelActivityUpdatesOf(ActivityTrackingHandler.this);
                requestActivityUpdatesOf(ActivityTrackingHandler.this);
                restartReconnectTimerOf(ActivityTrackingHandler.this);
            }
        };
    }

    public final void stopReconnectTimer() {
        Logger.log(logTag, "stopReconnectTimer()");
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer = null;
        }
    }

    public final void restartReconnectTimer() {
        Logger.log(logTag, "restartReconnectTimer()");
        // Does nothing until setupReconnectTimer has created the timer; cancel then start restarts
        // the countdown from the full 60 s.
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer.start();
        }
    }

    /**
     * The enabled flag gates handleActivityRecognition and the driving started and stopped actions
     * in setUserMode; location fixes and intent actions are still handled when it is false.
     */
    @Override
    public void setEnabled(boolean enabled) {
//        if module is enabled, we will do data processing
        this.enabled = enabled;
    }

    /**
     * The reported state is the user mode, 1 for driving and 0 otherwise.
     */
    @Override
    public int getState() {
        return this.userMode;
    }
    //set modes
    public void setUserMode(int userMode, RecordingHandler.RECORDING_EVENT_REASON reason) {
        // Driving started or stopped is sent only for a real change and only when the handler is
        // enabled, but the mode itself changes either way. The mode event below fires even without
        // a change, e.g. setUserMode(1) while already driving only fires vehicleScore 100.
        if (userMode != this.userMode) {
            if (userMode == 1) {
                if (this.enabled) {
                    MobilityActions.drivingStarted(this.context, reason);
                }
            } else if (this.enabled) {
                MobilityActions.drivingStopped(this.context, reason);
            }
            this.userMode = userMode;
        }
        fireUserModeEvent();
    }

    public final void fireUserModeEvent() {
        // The score is a fixed 100 when driving and 0 otherwise, not the classifier's confidence.
        if (this.userMode == 1) {
            fireVehicleScoreEvent(100);
        } else {
            fireVehicleScoreEvent(0);
        }
    }

    public final void fireVehicleScoreEvent(int score) {
        // Same event action as fireActivityTrackingEvent, with the score line followed by the mode
        // label.
        if (this.userMode == 1) {
            MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.activity_tracking", "vehicleScore:" + score + "\n" +"DRIVING");
        } else {
            MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.activity_tracking", "vehicleScore:" + score + "\n" +"NOT DRIVING");
        }
    }

    //call onIntent when intent arrives at service
    @Override
    public void onIntent(Intent intent) {
        // An intent can carry both a recognition result and an action; the result is handled
        // first, then the action is matched.
        String action = intent.getAction();
        if (ActivityRecognitionResult.hasResult(intent)) {
            // Any result shows recognition still works, so the reconnect watchdog restarts even
            // when the handler is disabled and the result is not classified.
            restartReconnectTimer();
            if (this.enabled) {
                handleActivityRecognition(intent);
            }
        }
        if (action != null) {
            switch (action) {
                // Audio output changes are stored as CALL_AUDIO_OUTPUT_EVENT only while sensing
                // data collection is enabled, the queue is monitoring and a device name was sent.
                case "eu.aldedor.mobility.android.recording_handler_audio_output_changed":
                    if (MobilityApi.getCollectingDataInSensingEnabled(this.context)) {
                        String device = intent.getStringExtra("eu.aldedor.mobility.android.recording_handler_audio_output_device");
                        if (DriveSensingQueue.getSensingQueue().getIsMonitoring() && device != null) {
                            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(new MetaDataEvent("CALL_AUDIO_OUTPUT_EVENT", device));
                            return;
                        }
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.stop_activity_tracking":
                    // Stopping drops the permission monitor, clears the tracking preference and
                    // tears everything down through reset, then registers a geofence at the
                    // current position and resets the speed estimator.
                    this.trackingController = null;
                    this.appPreferences.setActivityTrackingEnabled(false);
                    reset();
                    GeofenceManager.getInstance(this.context).registerInitialGeofenceAtCurrentLocation();
                    SpeedEstimator.getInstance(this.context).reset();
                    return;
                case "eu.aldedor.mobility.android.start_activity_tracking":
                    // A new permission monitor is created on each start, and tracking begins only
                    // if it confirms the required permissions.
                    this.trackingController = new PermissionMonitor(this.context);
                    if (this.trackingController.verifyPermissions()) {
                        startActivityTracking();
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.set_user_mode":
                    // The reason arrives as an enum ordinal; when the extra is absent it defaults
                    // to MANUAL's ordinal.
                    setUserMode(intent.getIntExtra("eu.aldedor.mobility.android.user_mode", 0), RecordingHandler.RECORDING_EVENT_REASON.values()[intent.getIntExtra("eu.aldedor.android.recording_event_reason", RecordingHandler.RECORDING_EVENT_REASON.MANUAL.ordinal())]);
                    return;
                case "eu.aldedor.mobility.android.started_recording":
                    // Only a recording that was not auto started, with the handler disabled, sets
                    // the mode to driving directly; otherwise the classifier's mode stands. The
                    // field is written without firing driving started.
                    if (!intent.getBooleanExtra("eu.aldedor.mobility.android.auto_start_param", false) && !this.enabled) {
                        this.userMode = 1;
                        fireUserModeEvent();
                    }
//                    stop timer and tracking
                    stopLocationUpdates();
                    stopStillActivityTimer();
                    if (appPreferences.isScreenMonitoringEnabled()) {
                        unregisterScreenStateReceiver();
                    }
                    // Sensing data collection ends when the recording begins, so raw sensors, the
                    // heartbeat and the initial activities flag are reset with it.
                    if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
//                        this is where we stop the data collection
                        DriveSensingQueue.getSensingQueue().stopRecordingSensingData();
                        initialActivitiesAdded = false;
                        if (appPreferences.getRawSensorDataCollectionEnabled()) {
                            stopSensorRecording();
                        }
                        stopHeartbeatTimer();
                    }
                    // With geofences and GPS polling both on, polling is rescheduled with true,
                    // the value the stop_recording case passes as false.
                    if (appPreferences.isGeofenceSensingEnabled() && appPreferences.isGpsPollingEnabled()) {
                        GPSPollingBroadcastReceiver.schedulePolling(this.context, true);
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.stop_recording":
                    // Mirrors the start case: only a recording that was not auto stopped, with the
                    // handler disabled, sets the mode to not driving directly.
                    if (!intent.getBooleanExtra("eu.aldedor.mobility.android.auto_stop_param", false) && !this.enabled) {
                        this.userMode = 0;
                        fireUserModeEvent();
                    }
                    // After a recording, geofences are registered again at the current position
                    // and polling is rescheduled with false, matching the enable geofence case,
                    // which passes the recording state.
                    if (this.appPreferences.isGeofenceSensingEnabled()) {
                        GeofenceManager.getInstance(this.context).registerGeofenceAtCurrentLocation();
                        GeofenceManager.getInstance(this.context).registerMovingGeofencesAtCurrentLocation();
                        if (this.appPreferences.isGpsPollingEnabled()) {
                            GPSPollingBroadcastReceiver.schedulePolling(this.context, false);
                        }
                    }
                    // Normal tracking resumes: the speed history is reset, normal-rate location
                    // updates and screen monitoring restart, and any still timer is cleared.
                    SpeedEstimator.getInstance(this.context).reset();
                    startLocationUpdates(false);
                    if (this.appPreferences.isScreenMonitoringEnabled()) {
                        registerScreenStateReceiver();
                    }
                    stopStillActivityTimer();
                    // A new sensing block opens after the recording, with raw sensors and
                    // heartbeat if enabled, as in startActivityTracking.
                    if (MobilityApi.getCollectingDataInSensingEnabled(this.context)) {
                        DriveSensingQueue.getSensingQueue().startRecordingSensingData(DeviceSettingsUtils.getDeviceSettings(this.context));
                        if (this.appPreferences.getRawSensorDataCollectionEnabled()) {
                            startSensorRecording();
                        }
                        startHeartbeatTimer();
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.start_still_timer":
                    startStillActivityTimer();
                    return;
                case "eu.aldedor.mobility.android.stop_still_timer":
                    stopStillActivityTimer();
                    return;
                case "eu.aldedor.mobility.android.start_high_sensing_mode":
                    // false marks this as a later run, so a SENSING_LEVEL_HIGH marker is added to
                    // an open sensing block.
                    startHighSensing(false);
                    return;
                case "eu.aldedor.mobility.android.sensor_configuration_changed":
                    // Sensors are re-registered with the new configuration only while tracking
                    // runs; when raw collection was turned off they stay stopped.
                    if (this.activityTrackingInProgress) {
                        stopSensorRecording();
                        if (this.appPreferences.getRawSensorDataCollectionEnabled()) {
                            startSensorRecording();
                        }
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.action_add_metadata_event":
                    if (MobilityApi.getCollectingDataInSensingEnabled(this.context)) {
                        // The metadata event arrives as a parcelable extra and is stored only when
                        // present and the queue is monitoring.
                        MetaDataEvent event = intent.getParcelableExtra("eu.aldedor.mobility.android.action_add_metadata_event_data");
                        if (event != null && DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
                            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(event);
                            return;
                        }
                        return;
                    }
                    return;
                case "eu.aldedor.mobility.android.restart_activity_tracking":
                    Logger.log(logTag, "Restarting activity tracking");
                    // Same cancel, request and restart order as the reconnect watchdog.
                    cancelActivityUpdates();
                    requestActivityUpdates();
                    restartReconnectTimer();
                    return;
                case "eu.aldedor.mobility.android.action_enable_geofence":
                    this.appPreferences.setGeofenceSensingEnabled(true);
                    GeofenceManager.getInstance(this.context).registerInitialGeofenceAtCurrentLocation();
                    GeofenceManager.getInstance(this.context).registerMovingGeofencesAtCurrentLocation();
                    if (this.appPreferences.isGpsPollingEnabled()) {
                        // Polling gets the current recording state, matching the true and false
                        // the recording cases pass.
                        GPSPollingBroadcastReceiver.schedulePolling(this.context, this.appPreferences.getIsRecording());
                    }
                    // Marking geofences active keeps the location callback from registering its
                    // own initial geofences on top of these.
                    this.geofenceActive = true;
                    return;
                case "eu.aldedor.mobility.android.action_disable_geofence":
                    this.appPreferences.setGeofenceSensingEnabled(false);
                    // Disabling removes the geofences and polling and clears the flag, so a later
                    // enable starts from scratch.
                    GeofenceManager.getInstance(this.context).removeAllGeofences();
                    GPSPollingBroadcastReceiver.cancelPolling(this.context);
                    this.geofenceActive = false;
                    return;
                case "eu.aldedor.mobility.android.start_monitor_screen_state_events":
                    this.appPreferences.setScreenMonitoringEnabled(true);
                    // The preference is saved so startActivityTracking and the stop_recording case
                    // register the receiver again later.
                    registerScreenStateReceiver();
                    return;
                case "eu.aldedor.mobility.android.stop_monitor_screen_state_events":
                    this.appPreferences.setScreenMonitoringEnabled(false);
                    unregisterScreenStateReceiver();
                    return;
                default:
                    return;
            }
        }
    }
    /**
     * Given an activity recognition intent, processes it into user mode
     * information. The logic for determining if the phone is in a vehicle
     * is as follows:
     * Using rolling chance&confidence to determine whether a trip is starting or ongoing
     *
     * @param intent An activity recognition intent.
     */

    public final void handleActivityRecognition(Intent intent) {
        // Handles one result: stores it in the sensing block, turns it into ActivityContext
        // records for the recorder and heartbeat, logs it, keeps a copy, then lets
        // ActivityClassifier decide the mode and reports any change through processUserModes.
        Logger.log(logTag, "track()");
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Logger.log(logTag, String.format("Activity recognition result arrived with delay of: %d milis", Long.valueOf(SystemClock.elapsedRealtime() - result.getElapsedRealtimeMillis())));
        DetectedActivity mostProbableActivity = result.getMostProbableActivity();
        // The first result of a sensing block is added as its initial contexts, later ones as
        // activity context events.
        if (MobilityApi.getCollectingDataInSensingEnabled(this.context) && DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            if (!this.initialActivitiesAdded) {
                DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addInitialActivityContexts(result.getProbableActivities());
                this.initialActivitiesAdded = true;
            } else {
                DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addActivityContextEvent(result.getProbableActivities());
            }
        }
        int mostProbableActivityConfidence = mostProbableActivity.getConfidence();
        int mostProbableActivityType = mostProbableActivity.getType();
//        List of all activities in the array
        List<ActivityContext> contexts = new ArrayList<>();
        Logger.log(logTag, "Activity recognition result - most probable activities:");
        String activities = "[";
        for (int index = 0; index < result.getProbableActivities().size(); index++) {
            DetectedActivity detectedActivity = result.getProbableActivities().get(index);
            ActivityContext context = new ActivityContext();
            // The type codes follow DetectedActivity's constants; codes without a case become
            // UNKNOWN, while code 2 is left without a context type.
            switch (detectedActivity.getType()) {
                case 0:
                    context.contextType = ActivityContext.ContextType.AUTOMOTIVE;
                    break;
                case 1:
                    context.contextType = ActivityContext.ContextType.CYCLING;
                    break;
                case 2:
                    // no context type is assigned for this activity
                    break;
                case 3:
                    context.contextType = ActivityContext.ContextType.STILL;
                    break;
                case 5:
                    context.contextType = ActivityContext.ContextType.TILTING;
                    break;
                case 7:
                    context.contextType = ActivityContext.ContextType.WALKING;
                    break;
                case 8:
                    context.contextType = ActivityContext.ContextType.RUNNING;
                    break;
                default:
                    context.contextType = ActivityContext.ContextType.UNKNOWN;
                    break;
            }
            context.confidence = detectedActivity.getConfidence();
            contexts.add(context);
            // The log string puts each activity on its own line, with commas between entries but
            // none after the last.
            activities = activities +"\n" +  "[type=" + getActivityName(detectedActivity.getType()) + ",confidence=" + detectedActivity.getConfidence() + "]";
            if (index < result.getProbableActivities().size() - 1) {
                activities = activities + ",";
            }
        }
        activities = activities + "]";
        // Contexts reach the recorder at most once per 30 s by wall clock: for batches at 0 s, 20
        // s and 31 s, the first and the third are forwarded.
        if (this.lastActivityUpdateTime == 0 || System.currentTimeMillis() - this.lastActivityUpdateTime > 30000) {
            this.activityRecorder.onContextsReceived(contexts, result.getElapsedRealtimeMillis());
            this.lastActivityUpdateTime = System.currentTimeMillis();
        }
        if (appPreferences.isHeartbeatEnabled()) {
            // The heartbeat handler gets its own copy because the list is cleared just below.
            HeartbeatHandler.getInstance(this.context).setActivityContexts(new ArrayList<>(contexts), result.getTime());
        }

        contexts.clear();

//        activities results
        Logger.log(logTag, activities);

        // Both branches end with recentActivities holding a copy of this result's probable
        // activities.
        if (this.recentActivities != null && this.userMode == 0) {
            for(int index = 0; index < result.getProbableActivities().size();index++) {
                DetectedActivity detectedActivity = result.getProbableActivities().get(index);
                if (detectedActivity.getType() == 0) {
                    detectedActivity.getConfidence();
                }
            }
            for (int index = 0; index < this.recentActivities.size(); index++) {
                DetectedActivity detectedActivity = this.recentActivities.get(index);
                if (detectedActivity.getType() == 0) {
                    detectedActivity.getConfidence();
                }
            }
            this.recentActivities = new ArrayList<>();
            for (int index = 0; index < result.getProbableActivities().size(); index++) {
                this.recentActivities.add(result.getProbableActivities().get(index));
            }
        } else {
            this.recentActivities = new ArrayList<>();
            for (int index = 0; index < result.getProbableActivities().size(); index++) {
                DetectedActivity detectedActivity = result.getProbableActivities().get(index);
                this.recentActivities.add(detectedActivity);
            }
        }

        // The classifier is fed each result, and its type and confidence, not the raw most
        // probable activity, decide the mode below.
        this.activityClassifier.classify(result);
        // The mode is captured before the branches below change it, so processUserModes can
        // detect a transition.
        int preValue = this.userMode;
        Logger.log(logTag, "mostProbableActivityType: " + getActivityName(mostProbableActivityType) + ", mostProbableActivityConfidence: " + mostProbableActivityConfidence + ", mostProbableActivityPrediction: " + getActivityName(this.activityClassifier.getActivityType()) + ", mostProbableActivityPredictionConfidence:" + this.activityClassifier.getActivityConfidence() + ", userMode:" + this.userMode);
        Logger.log(logTag, "appPreferences.getPreviousActivityType(): " + appPreferences.getPreviousActivityType());
        // While the stored previous type is -1, the result only records its type and leaves the
        // mode alone. Otherwise a classifier confidence above 60 for type 0 sets driving, for 7 or
        // 8 sets not driving, and for 3 while driving starts the still timer; exactly 60 changes
        // nothing. For example, type 0 at 61 while not driving sets mode 1 and processUserModes
        // fires driving started.
        if (appPreferences.getPreviousActivityType() == -1) {
            appPreferences.setPreviousActivityType(mostProbableActivityType);

        } else if (this.activityClassifier.getActivityType() == 0 && this.activityClassifier.getActivityConfidence() > 60) {
//          Driving mode
            this.userMode = 1;
            Logger.log(logTag, "Activity recognition detected driving");
            Logger.log(logTag, "setting userMode to DRIVING");
            stopStillActivityTimer();

        } else if ((this.activityClassifier.getActivityType() == 7 || this.activityClassifier.getActivityType() == 8) && this.activityClassifier.getActivityConfidence() > 60) {
//          walking mode
            this.userMode = 0;
            Logger.log(logTag, "Activity recognition detected walking or running");
            Logger.log(logTag, "setting userMode to NOT_DRIVING");
            stopStillActivityTimer();

        } else if (this.activityClassifier.getActivityType() == 3 && this.activityClassifier.getActivityConfidence() > 60 && this.userMode == 1) {
//            keeping still, and user mode is driving, still timer starting
            startStillActivityTimer();
        }
//        Process changed modes
        processUserModes(this.userMode, preValue, RecordingHandler.RECORDING_EVENT_REASON.CONTEXT);
    }

    /**
     * function to start activity tracking
     */
    public final void startActivityTracking() {
        // The current mode is fired and power saving watched on every call, even when tracking
        // already runs and the call returns early.
        Logger.log(logTag, "startActivityTracking()");
        fireUserModeEvent();
        registerPowerSaveReceiver();
        if (MobilityApi.isPowerSavingMode(this.context))
            showPowerSaveNotification();

        if (this.activityTrackingInProgress) {
            Logger.log(logTag, "Attempted to start tracking, but tracking already in progress");
            return;
        }
        // Outside a recording the mode starts as not driving; during a recording the current mode
        // is kept.
        if (!this.appPreferences.getIsRecording()) {
            this.userMode = 0;
        }
        if (appPreferences.isScreenMonitoringEnabled()) {
            registerScreenStateReceiver();
        }
        // Both in-progress flags must be set before requestActivityUpdates and
        // startHighSensing(true). startHighSensing returns early while activityTrackingInProgress
        // is false.
        this.appPreferences.setActivityTrackingInProgress(true);
        this.activityTrackingInProgress = true;
        Logger.log(logTag, "startActivityTracking userMode:" + this.userMode);
        // Activity updates are requested asynchronously; a failure is handled in the task listener
        // by reset, which undoes what follows here.
        requestActivityUpdates();
        // initial true: the fast location phase at start adds no sensing marker and still ends
        // after three minutes.
        startHighSensing(true);
        // The wake lock stays held for the whole tracking session and is released in reset.
        aquireWakeLock();
        // When sensing data collection is on, a sensing block opens at once, with raw sensor and
        // heartbeat recording if enabled.
        if (MobilityApi.getCollectingDataInSensingEnabled(this.context)) {
            DriveSensingQueue.getSensingQueue().startRecordingSensingData(DeviceSettingsUtils.getDeviceSettings(this.context));
            if (appPreferences.getRawSensorDataCollectionEnabled()) {
                startSensorRecording();
            }
            startHeartbeatTimer();
        }
        // The reconnect timer is only created here, not started. restartReconnectTimer starts it,
        // which first happens when an activity recognition result arrives in onIntent.
        setupReconnectTimer();
    }

    /**
     * function to stop all tracking
     */
    @Override
    public void reset() {

        // Undoes startActivityTracking: receivers, sensing data, location, sensors, heartbeat,
        // recognition updates, wake lock and the still, high sensing and reconnect timers. It runs
        // for the stop intent and after a failed recognition registration.
        Logger.log(logTag, "stopActivityTracking userMode:" + this.userMode);
        unregisterPowerSaveReceiver();
        // The initial activities flag is cleared with the sensing block, so the next session's
        // first result is stored as initial contexts.
        if (MobilityApi.getCollectingDataInSensingEnabled(this.context) && DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            DriveSensingQueue.getSensingQueue().stopRecordingSensingData();
            this.initialActivitiesAdded = false;
        }
        stopLocationUpdates();
        if (appPreferences.getRawSensorDataCollectionEnabled()) {
            stopSensorRecording();
        }
        stopHeartbeatTimer();
        // Both in-progress flags are cleared here, so a high sensing request arriving afterwards
        // is refused.
        this.appPreferences.setActivityTrackingInProgress(false);
        this.activityTrackingInProgress = false;
        unregisterScreenStateReceiver();
        MobilityActions.updateNotification(this.context);
        MobilityActions.stopForegroundService(this.context);
        cancelActivityUpdates();
        // The mode event reports the mode as it was, since reset does not change userMode.
        fireUserModeEvent();
        releaseWakeLock();
        stopStillActivityTimer();
        stopHighSensingTimer();
        stopReconnectTimer();
    }

    /**
     * Each run adds a HeartbeatReading with the current time, but only while the queue is
     * monitoring, so a tick between sensing blocks adds nothing.
     */
    public final Runnable createHeartbeatRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
                    HeartbeatReading heartbeatReading = new HeartbeatReading(System.currentTimeMillis());
                    DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(heartbeatReading);
                }
            }
        };
    }

    public final void startHeartbeatTimer() {
        stopHeartbeatTimer();
        // Any earlier task is cancelled first; the new one runs at once (delay 0) and then every
        // 60 s on the scheduler thread.
        this.heartbeatFuture = this.scheduler.scheduleAtFixedRate(createHeartbeatRunnable(), 0, 60, TimeUnit.SECONDS);
    }

    public final void stopHeartbeatTimer() {
        // cancel(true) may interrupt a run in progress; the future is kept, and cancelling an
        // already cancelled future has no effect.
        if (this.heartbeatFuture != null)
            this.heartbeatFuture.cancel(true);
    }

    /**
     * One SensorProcessor receives the accelerometer, gyroscope and magnetometer at the configured
     * delay and calls back into the reading methods below. A sensor the device lacks comes back
     * null and is not registered.
     */
    public final void startSensorRecording() {
        Logger.log(logTag, "StartSensorRecording");
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        MobilityConfigurations.SENSOR_CONFIGURATION sensorConfig = this.appPreferences.getSensorConfiguration();
        this.sensorListener = new SensorProcessor(sensorConfig, this);


        if (this.accelerometer != null & this.sensorListener != null)
            this.sensorManager.registerListener(this.sensorListener, this.accelerometer, sensorConfig.getSubscriptionDelay());

        if (this.gyroscope != null && this.sensorListener != null)
            this.sensorManager.registerListener(this.sensorListener, this.gyroscope, sensorConfig.getSubscriptionDelay());

        if (this.magnetometer != null && this.sensorListener != null)
            this.sensorManager.registerListener(this.sensorListener, this.magnetometer, sensorConfig.getSubscriptionDelay());
    }

    /**
     * function to init still_timer and start it
     */
    public final void startStillActivityTimer() {
        // Starting is ignored while a timer runs, so repeated still results do not push its end
        // back; only restartStillActivityTimer does that.
        if (this.stillActivityTimer == null) {
            Logger.log(logTag, "startStillActivityTimer()");
            // 480000 ms is eight minutes of stillness while driving before the mode drops to not
            // driving; the 10 s ticks only log.
            this.stillActivityTimer = new CountDownTimer(480000L, 10000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.log(getLogTag(), "stillActivityTimer.onTick() seconds until finish: " + (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    Logger.log(getLogTag(), "stillActivityTimer.onFinish()");
                    // Switches to not driving with reason TIMER, fires driving stopped if the mode
                    // was 1, and clears the timer so a later still result can start a new one.
                    int preValue = getUserModeOf(ActivityTrackingHandler.this);
                    setUserModeOf(ActivityTrackingHandler.this, 0);
                    processUserModesOf(ActivityTrackingHandler.this, getUserModeOf(ActivityTrackingHandler.this), preValue, RecordingHandler.RECORDING_EVENT_REASON.TIMER);
                    stopStillActivityTimerOf(ActivityTrackingHandler.this);
                }
            };
            this.stillActivityTimer.start();
        }
    }

    /**
     * function to stop still_timer
     */
    public final void stopStillActivityTimer() {
        // Cancelling and nulling lets startStillActivityTimer create a new timer next time.
        if (this.stillActivityTimer != null) {
            Logger.log(logTag, "stopStillActivityTimer()");
            this.stillActivityTimer.cancel();
            this.stillActivityTimer = null;
        }
    }

    /**
     * function to restart still_timer
     */
    public final void restartStillActivityTimer() {
        // Each location fix calls this, pushing the end of a running still timer back to a full
        // eight minutes, so the timer ends only after eight minutes without a fix. Nothing happens
        // when no timer runs.
        if (this.stillActivityTimer != null) {
            Logger.log(logTag, "restartStillActivityTimer()");
            this.stillActivityTimer.cancel();
            this.stillActivityTimer.start();
        }
    }

    /**
     * function to stop sensors
     */
    public final void stopSensorRecording() {
        // Unregistering the processor removes it from all three sensors at once before it is
        // released; with no processor, nothing is done.
        if (this.sensorManager != null && this.sensorListener != null)
            this.sensorManager.unregisterListener(this.sensorListener);

        if (this.sensorListener != null) {
            this.sensorListener.release();
            this.sensorListener = null;
        }

        Logger.log(this.logTag, "StopSensorRecording");
    }

    /**
     * function to receive location from phone and assign it to model
     *
     * @param phoneLocation
     */

    public void onLocationChanged(Location phoneLocation) {
        // Each fix is forwarded to the location listener, stored as a GPS point in an open sensing
        // block, passed to the heartbeat, still timer and speed estimator, and announced with a
        // point updated event.
        Logger.log(ActivityTrackingHandler.logTag, "onLocationChanged() raw location:" + phoneLocation.toString());
        Logger.log(ActivityTrackingHandler.logTag, "onLocationChanged() location: " + phoneLocation.getLatitude() + ";" + phoneLocation.getLongitude() + ", accuracy:" + phoneLocation.getAccuracy() + ", time:" + phoneLocation.getTime() + ", speed:" + phoneLocation.getSpeed() + ", altitude:" + phoneLocation.getAltitude() + ", bearing:" + phoneLocation.getBearing() + ", isMock:" + phoneLocation.isFromMockProvider());

        if (this.locationListener != null)
            this.locationListener.onLocationUpdate(phoneLocation);

//        while the sensing queue is monitoring, the location is added to it as a point
        if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            GPSLoggerPoint point = new GPSLoggerPoint(phoneLocation.getLatitude(), phoneLocation.getLongitude(), phoneLocation.getAccuracy(), phoneLocation.getTime(), phoneLocation.getSpeed(), phoneLocation.getAltitude(), phoneLocation.getBearing(), phoneLocation.isFromMockProvider());
            // Missing or NaN values are stored as -1, e.g. a fix without speed gets speed -1
            // instead of the 0 that Location reports.
            if (!phoneLocation.hasSpeed() || Float.isNaN(phoneLocation.getSpeed())) {
                point.speed = -1;
            }
            if (Float.isNaN(phoneLocation.getBearing())) {
                point.bearing = -1;
            }
            if (Double.isNaN(phoneLocation.getAltitude())) {
                point.altitude = -1;
            }
            if (Float.isNaN(phoneLocation.getAccuracy())) {
                point.accuracy = -1;
            }
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(point);
        }

        if (appPreferences.isHeartbeatEnabled()) {
            HeartbeatHandler.getInstance(this.context).setLastLocation(phoneLocation);
        }
        restartStillActivityTimer();
        SpeedEstimator.getInstance(this.context).addLocation(phoneLocation);
        MobilityActions.fireMobilityEvent(this.context, "eu.aldedor.mobility.gps_point_updated");
    }

    /**
     * function to process userMode changes
     *
     * @param currentMode
     * @param oldMode
     * @param recording_event_reason
     */
    public final void processUserModes(int currentMode, int oldMode, RecordingHandler.RECORDING_EVENT_REASON recording_event_reason) {
        // Unlike setUserMode, this fires driving started or stopped on any change whatever the
        // enabled flag, and always sends the classifier's confidences for types 0, 7, 8 and 3 as
        // the activity tracking event.
        Logger.log(logTag, "processUserModes() userMode: " + currentMode + ", oldUserMode:" + oldMode);
        if (currentMode != oldMode) {
            if (currentMode == 1) {
                MobilityActions.drivingStarted(this.context, recording_event_reason);
            } else {
                MobilityActions.drivingStopped(this.context, recording_event_reason);
            }
        }
        fireActivityTrackingEvent("vehicleScore:" + this.activityClassifier.getConfidence(0) + ", \nwalkingConfidence:" + this.activityClassifier.getConfidence(7) + ", \nrunningConfidence:" + this.activityClassifier.getConfidence(8) + ", \nstillConfidence:" + this.activityClassifier.getConfidence(3));
    }

    @Override
    public void onAccelerometerReading(float x, float y, float z, long systemTs) {
        if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            // Acceleration in m/s² becomes thousandths of standard gravity: x = 9.80665 gives
            // 1000, and x = 4.9 gives about 500.
            AccelerometerReading reading = new AccelerometerReading((x * 1000.0f) / 9.80665f, (y * 1000.0f) / 9.80665f, (z * 1000.0f) / 9.80665f, systemTs);
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(reading);
        }
    }

    @Override
    public void onGyroscopeReading(float x, float y, float z, long systemTs) {
        if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            // Gyroscope and magnetometer values are stored unchanged.
            GyroscopeReading reading = new GyroscopeReading(x, y, z, systemTs);
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(reading);
        }
    }

    @Override
    public void onMagnetometerReading(float x, float y, float z, long systemTs) {
        if (DriveSensingQueue.getSensingQueue().getIsMonitoring()) {
            MagnetometerReading reading = new MagnetometerReading(x, y, z, systemTs);
            DriveSensingQueue.getSensingQueue().getCurrentSensingBlock().addSensingEvent(reading);
        }
    }

    /**
     * Registers a receiver for screen on and screen off events.
     */

    public final void registerScreenStateReceiver() {
        // Any earlier receiver is unregistered first, so a repeated call does not leave two
        // receivers for the screen on and off broadcasts.
        unregisterScreenStateReceiver();
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.context.registerReceiver(screenStateReceiver, screenStateFilter);
    }

    public final void registerPowerSaveReceiver() {
        IntentFilter powerSaveIntentFilter = new IntentFilter();
        powerSaveIntentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // The flag lets unregisterPowerSaveReceiver skip when nothing was registered.
        this.context.registerReceiver(this.powerSaveReceiver, powerSaveIntentFilter);
        powerSaveReceiverRegistered = true;
    }

    public final void unregisterPowerSaveReceiver() {
        // An IllegalArgumentException from the platform is logged, and the flag then stays set.
        if (powerSaveReceiverRegistered) {
            try {
                context.unregisterReceiver(this.powerSaveReceiver);
                this.powerSaveReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                Logger.log(this.logTag, e.getMessage());
            }
        }
    }

    /**
     * An IllegalArgumentException means the receiver was not registered and is ignored, so this
     * can be called at any time.
     */
    public final void unregisterScreenStateReceiver() {
        try {
            if (this.screenStateReceiver != null) {
                this.context.unregisterReceiver(this.screenStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            // the receiver was not registered
        }
    }

    public final void showPowerSaveNotification() {
        if (!powerSaveNotificationShown) {
            String title = LocalizationManager.getInstance(this.context).getString("power_saving_mode_notification_title");
            String message = LocalizationManager.getInstance(this.context).getString("power_saving_mode_notification_message");
            String ticker = LocalizationManager.getInstance(this.context).getString("power_saving_mode_notification_ticker");

            // Missing or empty localized strings fall back to built-in English texts.
            if (title == null || title.length() == 0) {
                title = "Power saving mode";
            }

            if (message == null || message.length() == 0) {
                message = "The application can not record while in power saving mode due to accuracy issues.";
            }

            if (ticker == null || ticker.length() == 0) {
                ticker = "Performance warning";
            }

            // The warning is posted under the service notification id, and the flag is set only
            // after posting.
            MobilityActions.showNotification(this.context, NotificationHandler.serviceNotificationId, title, message, ticker);
            powerSaveNotificationShown = true;
        }
    }

    /**
     * Clears the notification with that id and resets the flag so the warning can be shown again.
     */
    public final void clearPowerSaveNotification() {
        MobilityActions.clearNotification(this.context, NotificationHandler.serviceNotificationId);
        powerSaveNotificationShown = false;
    }

    /**
     * Single value sensor callback functions, not needed.
     * */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    /**
     * The raw sensors are registered with SensorProcessor, which reports through the
     * SensorCallback methods; these SensorEventListener callbacks do nothing.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSingleValueSensorChanged(float lightLevelScalar) {

    }
}
