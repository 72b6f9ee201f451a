/*
 * Collects periodic snapshots of device and app state, called heartbeats, and stores and uploads
 * them. Collection can be driven by a CountDownTimer, by WorkManager periodic work or by exact
 * AlarmManager alarms, and the chosen method and its intervals are kept in AppPreferences. A start
 * call copies one level's collect and upload intervals into the current intervals, checks them,
 * records the method, and arms that scheduler plus a separate check job. collectHeartbeat builds a
 * Heartbeat from system state, from the flags that onIntent tracks and from the cached activity
 * contexts and location, then hands it to a HeartbeatCallback, possibly later after a
 * fused-location lookup. Uploads post the current driver's stored heartbeats as one JSON array: a
 * success deletes them, while per-item rejections in a 400 response are recorded as
 * FailedHeartbeat rows, left out of later uploads and followed by a daily worker.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat_;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.models.ActivityContext;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.util.DeviceSettingsUtils;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the in-memory state that all three scheduling methods share: the wake lock, the running
 * timer, the recording and sensing flags, and the latest location and activity contexts pushed in
 * through the setters. The chosen method, the type and the intervals are read from and written to
 * AppPreferences instead.
 */
public class HeartbeatHandler implements MobilityService.IntentHandler {

    public static final String LOG_TAG = "HeartbeatHandler";
    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can exist next
     * to this one.
     */
    public static HeartbeatHandler instance = null;
    /**
     * Stays null when no PowerManager is available, and acquireWakeLock then only logs.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Countdown of the current timer cycle; startTimerHeartbeat cancels it before creating a new
     * one.
     */
    public CountDownTimer timer;
    /**
     * Set by onIntent and copied into every collected heartbeat; the transitions in onIntent never
     * leave recording and sensing both true.
     */
    public boolean recording = false;
    public boolean sensing = false;
    /**
     * Cached fix from setLastLocation; when it is non-null, attachLocationAndDeliver uses it and
     * does not ask the fused location provider.
     */
    public Location lastLocation;
    public List<ActivityContext> activityContexts;

    public long getContextTimestamp() {
        return contextTimestamp;
    }

    public long contextTimestamp = System.currentTimeMillis();

    /**
     * Public interface to communicate the outcome of heartbeat collection.
     */
    public interface HeartbeatCallback {
        void onHeartbeatReady(Heartbeat heartbeat);
    }

    /**
     * Level that picks which stored pair of collect and upload intervals applyHeartbeatType copies
     * into the current intervals; OFF copies nothing.
     */
    public enum HEARTBEAT_TYPE {
        OFF,
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Scheduler that drives collection; the value stored in preferences is what
     * stopCurrentHeartbeatMethod reads to decide what to cancel.
     */
    public enum HEARTBEAT_METHOD {
        OFF,
        TIMER,
        WORK_MANAGER,
        ALARM_MANAGER
    }

    /**
     * Created on the first call with that call's context; later calls return the same instance and
     * ignore their context.
     */
    public static HeartbeatHandler getInstance(Context context) {
        if (instance == null) {
            instance = new HeartbeatHandler(context);
        }
        return instance;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Only prepares the wake lock; nothing is acquired or scheduled until a start method runs.
     */
    public HeartbeatHandler(Context context) {
        Executors.newScheduledThreadPool(1);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            Logger.log(LOG_TAG, "Setup wake lock!");
            // The comparison with "Huawei" is exact and case-sensitive, so any other spelling of
            // the manufacturer gets the default tag.
            String wakeLockTag = Build.MANUFACTURER.equals("Huawei")
                    ? "LocationManagerService"
                    : "mobility:tag";
            // Created but not acquired here; acquireWakeLock takes it when a timer cycle starts.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        }
    }

    /**
     * OFF falls through to the default branch and stops nothing. No start path cancels another
     * method's scheduling, yet each one overwrites the stored method that
     * stopCurrentHeartbeatMethod reads, so call stopHeartbeat before switching methods.
     */
    public void startHeartbeat(Context context, HEARTBEAT_METHOD method, HEARTBEAT_TYPE type){
        switch (method) {
            case TIMER:
                startTimerHeartbeat(context, type);
                break;
            case WORK_MANAGER:
                startWorkManagerHeartbeat(context, type);
                break;
            case ALARM_MANAGER:
                startAlarmHeartbeat(context, type);
                break;
            default:
                break;
        }
    }

    /**
     * Also called by HeartbeatTimer.onFinish at the end of every upload interval, so each cycle
     * re-reads the intervals for the stored type and builds a new timer.
     */
    public void startTimerHeartbeat(@NonNull Context context, HEARTBEAT_TYPE type) {
        if(timer != null){
            // Cancelled before the checks, so an invalid configuration leaves no timer running.
            timer.cancel();
        }
        // Wake locks are reference-counted by default. acquireWakeLock only acquires when the lock
        // is not held, so restarting every cycle keeps a single hold that one releaseWakeLock
        // frees. The lock is taken only after the interval checks below pass.
        AppPreferences preferences = new AppPreferences(context);
        // Copies the level's stored intervals into the current intervals read just below; with OFF
        // they keep their old values, which after stopHeartbeat are 0 and fail the next check.
        applyHeartbeatType(preferences, type);

        preferences.setCurrentHeartbeatMethod(HEARTBEAT_METHOD.TIMER);

        int collectInterval = preferences.getCurrentHeartbeatCollectIntervaInSeconds();
        int uploadInterval = preferences.getCurrentHeartbeatUploadIntervalInSeconds();

        // Both early returns come after the type and the method were already written to
        // preferences, but they leave the in-progress flag untouched and schedule nothing.
        if(collectInterval <= 0 || uploadInterval <=0) {
            Logger.log(LOG_TAG, "Collect and upload interval need to be greater than 0");
            return;
        }
        // Example: collect 600 with upload 300 is rejected, while collect 300 with upload 1800
        // passes.
        if (uploadInterval < collectInterval) {
            Logger.log(LOG_TAG, "Upload interval cant be lower than collect interval");
            return;
        }


        acquireWakeLock();
        // The countdown lasts one upload interval and ticks once per collect interval, both turned
        // from seconds into milliseconds; with collect 300 and upload 1800 that gives about six
        // collections, after which onFinish uploads and starts the next cycle.
        timer = new HeartbeatTimer(this, uploadInterval * 1000,collectInterval * 1000, context, preferences).start();
        // The timer method uses WorkManager for its check job, while the alarm method uses a
        // repeating alarm.
        scheduleHeartbeatCheckWork(context);
        preferences.setHeartbeatInProgress(true);
    }

    /**
     * Nothing existing is cancelled first; the unique work name together with KEEP decides what
     * happens to an earlier request.
     */
    public void startWorkManagerHeartbeat(@NonNull Context context, HEARTBEAT_TYPE type) {
        AppPreferences preferences = new AppPreferences(context);
        applyHeartbeatType(preferences, type);

        preferences.setCurrentHeartbeatMethod(HEARTBEAT_METHOD.WORK_MANAGER);

        int collectInterval = preferences.getCurrentHeartbeatCollectIntervaInSeconds();
        int uploadInterval = preferences.getCurrentHeartbeatUploadIntervalInSeconds();

        if(collectInterval <= 0 || uploadInterval <=0) {
            Logger.log(LOG_TAG, "Collect and upload interval need to be greater than 0");
            return;
        }
        if (uploadInterval < collectInterval) {
            Logger.log(LOG_TAG, "Upload interval cant be lower than collect interval");
            return;
        }


        // WorkManager raises periodic intervals below 15 minutes to 15 minutes, so shorter collect
        // intervals run less often than set. The backoff is a fifth of the collect interval by
        // integer division, so 900 seconds gives 180 seconds, and WorkManager raises any backoff
        // under 10 seconds to 10.
        PeriodicWorkRequest periodicCollectRequest =
                new PeriodicWorkRequest.Builder(HeartbeatWorker.class, collectInterval, TimeUnit.SECONDS)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, (collectInterval / 5), TimeUnit.SECONDS)
                        .setInitialDelay(15, TimeUnit.SECONDS)
                        .build();

        // KEEP leaves an already enqueued collect work untouched, so a new interval takes effect
        // only after cancelHeartbeatCollectWork has removed the old work.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("aldedor.mobility.android.HEARTBEAT_COLLECT_WORK", ExistingPeriodicWorkPolicy.KEEP, periodicCollectRequest);
        scheduleHeartbeatCheckWork(context);
        preferences.setHeartbeatInProgress(true);
    }

    /**
     * Cancels any pending collect alarm, then arms one exact alarm 15 seconds out.
     * setExactAndAllowWhileIdle fires only once, so collection goes on only if
     * scheduleNextHeartbeatAlarm arms the next alarm each time.
     */
    public void startAlarmHeartbeat(@NonNull Context context, HEARTBEAT_TYPE type) {
        cancelHeartbeatAlarm(context);
        AppPreferences preferences = new AppPreferences(context);
        applyHeartbeatType(preferences, type);

        preferences.setCurrentHeartbeatMethod(HEARTBEAT_METHOD.ALARM_MANAGER);

        int collectInterval = preferences.getCurrentHeartbeatCollectIntervaInSeconds();
        int uploadInterval = preferences.getCurrentHeartbeatUploadIntervalInSeconds();

        if(collectInterval <= 0 || uploadInterval <=0) {
            Logger.log(LOG_TAG, "Collect and upload interval need to be greater than 0");
            return;
        }
        if (uploadInterval < collectInterval) {
            Logger.log(LOG_TAG, "Upload interval cant be lower than collect interval");
            return;
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(context, HeartbeatBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT drops any matching PendingIntent before creating this one; from API
        // level S a mutability flag must be given explicitly.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                context, 0, notifyIntent, flags);
        if (alarmManager != null) {
            Logger.log(LOG_TAG, "Heartbeat with alarm manager start");
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; the AllowWhileIdle variant may also fire in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15*1000, notifyPendingIntent);
        }
        schedulePeriodicCheckAlarm(context);
        preferences.setHeartbeatInProgress(true);
    }

    /**
     * The delay is three upload intervals turned into whole minutes, with a floor of 5: upload
     * 3600 s gives 180 minutes, while upload 60 s gives 3, which is raised to 5. Called by every
     * start and by HeartbeatSaveCallback after each saved heartbeat.
     */
    public void scheduleHeartbeatCheckWork(@NonNull Context context) {
        int checkingInterval = ((new AppPreferences(context).getCurrentHeartbeatUploadIntervalInSeconds() * 3) / 60);
        if(checkingInterval < 5) {
            checkingInterval = 5;
        }
        Logger.log(LOG_TAG, "Scheduling heartbeat check with WorkManager in " + checkingInterval + " minutes");

        OneTimeWorkRequest checkWorkRequest =
                new OneTimeWorkRequest.Builder(HeartbeatCheckWorker.class)
                        .setInitialDelay(checkingInterval, TimeUnit.MINUTES)
                        .build();

        // REPLACE cancels the pending check and starts a new delay, so each call pushes the check
        // further out; it runs only once a full delay passes with no further call.
        WorkManager.getInstance(context).enqueueUniqueWork("aldedor.mobility.android.HEARTBEAT_CHECK_WORK", ExistingWorkPolicy.REPLACE, checkWorkRequest);

    }

    /**
     * The interval is three upload intervals in milliseconds, with a floor of 15 minutes: upload
     * 600 s gives 1,800,000 ms, while upload 120 s gives 360,000, which is raised to 900,000. The
     * product is computed in int.
     */
    public final void schedulePeriodicCheckAlarm(Context context) {
        int intervalMillis = new AppPreferences(context).getCurrentHeartbeatUploadIntervalInSeconds() * 1000 * 3;
        int fifteenMinMillis = 15 * 60 * 1000;
        if(intervalMillis < fifteenMinMillis){
            intervalMillis = fifteenMinMillis;
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(context, HeartbeatCheckBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT replaces the earlier check PendingIntent, and setRepeating with it
        // then replaces the earlier repeating alarm.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                context, 0, notifyIntent, flags);
        if (alarmManager != null) {
            Logger.log(LOG_TAG, "Scheduling periodic heartbeat check with AlarmManager in interval " +intervalMillis );
            // setRepeating is inexact on current Android, so checks may come later than the
            // interval; the first one is due one interval from now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +intervalMillis,intervalMillis, notifyPendingIntent);
        }
    }

    /**
     * Holds with no timeout until releaseWakeLock; the else branch also covers a lock that is
     * already held, which keeps the count at one.
     */
    public final void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            Logger.log(LOG_TAG, "aquireWakeLock() acquire");
            wakeLock.acquire();
        } else {
            Logger.log(LOG_TAG, "aquireWakeLock() Couldn't acquire wake lock.");
        }
    }

    /**
     * In this class it is called when the timer method is stopped.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.log(LOG_TAG, "releaseWakeLock() release");
            wakeLock.release();
        } else if (!wakeLock.isHeld()) {
            Logger.log(LOG_TAG, "releaseWakeLock() Couldn't release wake lock. Wake lock is not acquired.");
        } else {
            Logger.log(LOG_TAG, "releaseWakeLock() Couldn't release wake lock. Wake lock is null.");
        }
    }

    /**
     * Returns the empty string when the package lookup fails, and the manifest's versionName
     * otherwise.
     */
    public final String getAppVersionName(@NonNull Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "package info failed. " + e.getMessage());
        }
        return versionName;
    }

    /**
     * Answers "GRANTED", "WHEN_IN_USE" or "DENIED". Background location is checked separately only
     * on API level Q exactly; on every other level fine location alone counts as "GRANTED".
     */
    public final String getLocationPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return "GRANTED";
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return "WHEN_IN_USE";
            }
            return "DENIED";
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return "GRANTED";
            }
            return "DENIED";
        }
    }

    /**
     * Activity recognition became a runtime permission at API level Q, so lower levels report
     * "GRANTED" without a check.
     */
    public final String getMotionPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "GRANTED";
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
             return "GRANTED";
        }
        return "DENIED";
    }

    public final String getExternalStoragePermission(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ? "GRANTED"
                : "DENIED";
    }

    /**
     * False when no LocationManager is available; only the GPS provider is checked, not network
     * location.
     */
    public final boolean isGpsEnabled(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets level and state only when a BatteryManager exists; otherwise the heartbeat keeps
     * whatever defaults it has.
     */
    public final void fillBatteryInfo(@NonNull Context context, Heartbeat heartbeat) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
            heartbeat.setBattery_level(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            int status;
            // BATTERY_PROPERTY_STATUS needs API level O; lower levels read the sticky
            // ACTION_BATTERY_CHANGED broadcast, which registerReceiver with a null receiver
            // returns without registering anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            else {
                Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) : BatteryManager.BATTERY_STATUS_UNKNOWN;
            }
            // Statuses not listed here also leave battery_state unset.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    heartbeat.setBattery_state("unknown");
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    heartbeat.setBattery_state("charging");
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    heartbeat.setBattery_state("unplugged");
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    // don't set info if status is not charging.
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    heartbeat.setBattery_state("full");
                    break;
            }
        }
    }

    /**
     * Fills every field that can be read right away, then attachLocationAndDeliver decides whether
     * and when the callback runs: at once, later from a location task, or not at all while GPS is
     * off.
     */
    public void collectHeartbeat(Context context, HeartbeatCallback callback) {
        AppPreferences preferences = new AppPreferences(context);
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.setIs_gps_on(isGpsEnabled(context));
        heartbeat.setTimestamp(System.currentTimeMillis());
        heartbeat.setIs_in_power_save(MobilityApi.isPowerSavingMode(context));
        // These flags come from onIntent, so they reflect only the broadcasts this instance has
        // received.
        heartbeat.setIs_recording(isRecording());
        heartbeat.setIs_sensing(isSensing());
        heartbeat.setApp_version(getAppVersionName(context));
        heartbeat.setSdk_version("3.1.39");
        heartbeat.setApp_state(DeviceSettingsUtils.getAppState(context));
        heartbeat.setLocation_permission(getLocationPermission(context));
        heartbeat.setNotification_permission(new Heartbeat.NotificationState(NotificationManagerCompat.from(context).areNotificationsEnabled()));
        heartbeat.setMotion_permission(getMotionPermission(context));
        // Stored as the string form of the driver id; uploads select rows by this exact string, so
        // heartbeats saved under another driver id are not sent.
        heartbeat.setUser(String.valueOf(preferences.getDriverId()));
        heartbeat.setDevice_brand_and_model(Build.MANUFACTURER + " " + Build.MODEL);
        heartbeat.setExternal_storage_permission(getExternalStoragePermission(context));
        heartbeat.setData_connection(MobilityApi.getNetworkType(context));
        heartbeat.setOs_version(String.valueOf(Build.VERSION.SDK_INT));
        heartbeat.setHeartbeat_interval(preferences.getCurrentHeartbeatCollectIntervaInSeconds());
        heartbeat.setUpload_interval(preferences.getCurrentHeartbeatUploadIntervalInSeconds());

        // Context and battery must be set before the next call, because delivery can happen inside
        // it and the callback may store the heartbeat at once.
        attachActivityContext(heartbeat);
        fillBatteryInfo(context, heartbeat);
        attachLocationAndDeliver(context, heartbeat, callback);
    }

    /**
     * Attach location (if available) and deliver the Heartbeat through callback.onHeartbeatReady().
     * Nothing is delivered while GPS is off.
     */

    @SuppressLint("MissingPermission")
    public final synchronized void attachLocationAndDeliver(Context context, Heartbeat heartbeat, HeartbeatCallback callback) {

        // If GPS off, the heartbeat is not delivered
        if (!isGpsEnabled(context)) {
            return;
        }

        // Try last known location first
        Location lastKnown = getLastLocation();
        // A cached location set through setLastLocation comes first, and its coordinates are
        // attached even when its time is 0; in that case only the GPS timestamp is left out.
        if (lastKnown != null) {
            heartbeat.setLocation(new Heartbeat.Location(
                    lastKnown.getLatitude(),
                    lastKnown.getLongitude()
            ));
            if (lastKnown.getTime() != 0) {
                heartbeat.setGps_timestamp(lastKnown.getTime());
            }
            callback.onHeartbeatReady(heartbeat);
            return;
        }

        // If no background location permission, deliver without location
        if (!PermissionMonitor.hasBackgroundLocation(context)) {
            callback.onHeartbeatReady(heartbeat);
            return;
        }

        // The fused lookup is asynchronous: this method returns, and gives up its lock, before any
        // listener runs. The task ends in exactly one of success, cancellation or failure, so the
        // heartbeat is delivered once.
        LocationServices.getFusedLocationProviderClient(context)
                .getLastLocation()
                .addOnSuccessListener(location -> {
                    // A null location on success still delivers the heartbeat, without location.
                    addLocationAndDeliver(heartbeat, callback, location);
                })
                .addOnCanceledListener(() -> {
                    // Cancelled => deliver heartbeat without location
                    deliverWithoutLocation(callback, heartbeat);
                })
                .addOnFailureListener(exception -> {
                    // Location fetch failed => deliver heartbeat without location
                    deliverLocationError(callback, heartbeat, exception);
                });

    }

    /**
     * Unlike the cached path, a location whose time is 0 is dropped entirely, coordinates
     * included.
     */
    public static void addLocationAndDeliver(Heartbeat heartbeat, HeartbeatCallback callback, Location location) {
        if (location != null && location.getTime() != 0) {
            heartbeat.setLocation(new Heartbeat.Location(
                    location.getLatitude(),
                    location.getLongitude()
            ));
            heartbeat.setGps_timestamp(location.getTime());
        }
        callback.onHeartbeatReady(heartbeat);
    }

    public static void deliverWithoutLocation(HeartbeatCallback callback, Heartbeat heartbeat) {
        callback.onHeartbeatReady(heartbeat);
    }

    public static void deliverLocationError(HeartbeatCallback callback, Heartbeat heartbeat, Exception e) {
        // Treat location error as another way of delivering heartbeat without location
        callback.onHeartbeatReady(heartbeat);
    }

    /**
     * The type is written first, so it is updated even for OFF, which leaves the current intervals
     * unchanged.
     */
    public final void applyHeartbeatType(AppPreferences preferences, HEARTBEAT_TYPE type) {
        preferences.setCurrentHeartbeatType(type);
        // Indexing values() by the ordinal yields type itself.
        switch (HEARTBEAT_TYPE.values()[type.ordinal()]) {
            case LOW:
                preferences.setCurrentHeartbeatCollectIntervalInSeconds(preferences.getHeartbeatCollectLowIntervalInSeconds());
                preferences.setCurrentHeartbeatUploadIntervalInSeconds(preferences.getHeartbeatUploadLowIntervalInSeconds());
                break;
            case MEDIUM:
                preferences.setCurrentHeartbeatCollectIntervalInSeconds(preferences.getHeartbeatCollectMediumIntervalInSeconds());
                preferences.setCurrentHeartbeatUploadIntervalInSeconds(preferences.getHeartbeatUploadMediumIntervalInSeconds());
                break;
            case HIGH:
                preferences.setCurrentHeartbeatCollectIntervalInSeconds(preferences.getHeartbeatCollectHighIntervalInSeconds());
                preferences.setCurrentHeartbeatUploadIntervalInSeconds(preferences.getHeartbeatUploadHighIntervalInSeconds());
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the per-level intervals; the current ones change at the next applyHeartbeatType,
     * which for the timer method is the next cycle. Example: while a heartbeat runs, collectLow 60
     * and uploadLow 300 are both stored as 900; when none runs, collectLow stays 60 but uploadLow
     * still becomes 900. Medium and high values are stored as given.
     */
    public void setHeartbeatIntervals(@NonNull Context context, int collectIntervalLow, int uploadIntervalLow, int collectIntervalMedium, int uploadIntervalMedium, int collectIntervalHigh, int uploadIntervalHigh){
        AppPreferences preferences = new AppPreferences(context);

        int minInterval = 15 * 60;

        if(preferences.isHeartbeatInProgress() && collectIntervalLow < minInterval){
            collectIntervalLow = minInterval;
        }

        if(uploadIntervalLow < minInterval){
            uploadIntervalLow = minInterval;
        }

        preferences.setHeartbeatCollectLowIntercalInSeconds(collectIntervalLow)
                .setHeartbeatUploadLowIntervalInSeconds(uploadIntervalLow)
                .setHeartbeatCollectMediumIntercalInSeconds(collectIntervalMedium)
                .setHeartbeatUploadMediumIntervalInSeconds(uploadIntervalMedium)
                .setHeartbeatCollectHighIntercalInSeconds(collectIntervalHigh)
                .setHeartbeatUploadHighIntervalInSeconds(uploadIntervalHigh);
    }

    /**
     * Sends the current driver's stored heartbeats, except those already marked as failed, in one
     * request through altClient. The handler runs later and works on the list loaded here, not on
     * the store's contents at response time.
     */
    public void uploadStoredHeartbeats(Context context){
        AppPreferences preferences = new AppPreferences(context);
        // Ids of heartbeats rejected by an earlier 400 response; leaving them out keeps a rejected
        // heartbeat from being sent again here.
        long[] failedHeartbeatIds = MobilityDatabase.getStore(context).boxFor(FailedHeartbeat.class).query().build().property(FailedHeartbeat_.failedHeartbeatId).findLongs();
        // The whole selection is loaded into memory; an empty result still posts an empty JSON
        // array.
        List<Heartbeat> heartbeats = MobilityDatabase.getStore(context).boxFor(Heartbeat.class).query().equal(Heartbeat_.user, String.valueOf(preferences.getDriverId()), io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE).notIn(Heartbeat_.id, failedHeartbeatIds).build().find();

        JsonElement json = new Gson().toJsonTree(heartbeats);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int numberOfUploadedHeartbeats = heartbeats.size();
                // Removes exactly the uploaded entities, so heartbeats saved while the request was
                // in flight stay for the next upload.
                MobilityDatabase.getStore(context).boxFor(Heartbeat.class).remove(heartbeats);
                Logger.log(HeartbeatHandler.getLogTag(), "Heartbeat upload success!");
                if(preferences.areHeartbeatNotificationsEnabled()) {
                    DeviceSettingsUtils.showNotification(context, "Heartbeats uploaded", "Number of heartbeats uploaded: " + numberOfUploadedHeartbeats, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String LOG_TAG = HeartbeatHandler.getLogTag();

                Logger.log(LOG_TAG, "Heartbeat upload failure: " + error.getMessage());

                // Only a 400 is handled; on any other failure nothing is removed or marked, so the
                // same heartbeats go out again with the next upload.
                switch (statusCode){
                    case 400:
                        // One entry per uploaded heartbeat; a non-empty entry marks a rejected heartbeat
                        String response = new String(responseBody);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            int corruptedHeartbeats = 0;
                            // Entry i is paired with heartbeats.get(i), so this relies on the
                            // response listing its results in the order of the uploaded array.
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject item = jsonArray.getJSONObject(i);
                                if(item.keys().hasNext()){
                                    corruptedHeartbeats++;
                                    // Marked rows are skipped by the notIn filter of later uploads
                                    // but stay in the Heartbeat box.
                                    MobilityDatabase.getStore(context).boxFor(FailedHeartbeat.class).put(new FailedHeartbeat(heartbeats.get(i).id));
                                }
                            }
                            // Retries right away only if at least one heartbeat was rejected and
                            // at least one was accepted. When all were rejected, only the daily
                            // worker below is scheduled.
                            if(corruptedHeartbeats > 0 && corruptedHeartbeats < heartbeats.size()){
                                // Example: with 10 sent and 3 rejected, the 3 are marked and the
                                // other 7 are sent again at once; with 10 sent and 10 rejected
                                // there is no retry.
                                uploadStoredHeartbeats(context);
                            }
                            // Scheduled whether or not the retry above was started.
                            scheduleFailedHeartbeatUpload(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                }
            }
        };

        String token = preferences.getDriverToken();

        // The headers go onto the shared static client, so they also apply to its later requests;
        // with an empty token no headers are added here.
        if (!token.isEmpty()) {
            eu.aldedor.mobility.android.network.DriverCopilotApi.altClient.addHeader("Authorization", "Token " + token);
            eu.aldedor.mobility.android.network.DriverCopilotApi.altClient.addHeader("Accept", "application/json");
        }

        // The body is the serialized list in the same order as heartbeats, which the 400 handling
        // above relies on.
        eu.aldedor.mobility.android.network.DriverCopilotApi.postWithAltClient(context, preferences.getTripUploadURLPrefix(), "heartbeat/", json.getAsJsonArray(), handler);
    }

    /**
     * Same selection, success handling and 400 handling as uploadStoredHeartbeats, but the request
     * goes through DriverCopilotApi.client with post.
     */
    public void uploadStoredHeartbeatsAlt(@NonNull final Context context){

        AppPreferences preferences = new AppPreferences(context);
        long[] failedHeartbeatIds = MobilityDatabase.getStore(context).boxFor(FailedHeartbeat.class).query().build().property(FailedHeartbeat_.failedHeartbeatId).findLongs();
        List<Heartbeat> heartbeats = MobilityDatabase.getStore(context).boxFor(Heartbeat.class).query().equal(Heartbeat_.user, String.valueOf(preferences.getDriverId()), io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE).notIn(Heartbeat_.id, failedHeartbeatIds).build().find();

        JsonElement json = new Gson().toJsonTree(heartbeats);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int numberOfUploadedHeartbeats = heartbeats.size();
                MobilityDatabase.getStore(context).boxFor(Heartbeat.class).remove(heartbeats);
                Logger.log(HeartbeatHandler.getLogTag(), "Heartbeat upload success!");
                if(preferences.areHeartbeatNotificationsEnabled()) {
                    DeviceSettingsUtils.showNotification(context, "Heartbeats uploaded", "Number of heartbeats uploaded: " + numberOfUploadedHeartbeats, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String LOG_TAG = HeartbeatHandler.getLogTag();

                Logger.log(LOG_TAG, "Heartbeat upload failure: " + error.getMessage());

                switch (statusCode){
                    case 400:
                        // One entry per uploaded heartbeat; a non-empty entry marks a rejected heartbeat
                        String response = new String(responseBody);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            int corruptedHeartbeats = 0;
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject item = jsonArray.getJSONObject(i);
                                if(item.keys().hasNext()){
                                    corruptedHeartbeats++;
                                    MobilityDatabase.getStore(context).boxFor(FailedHeartbeat.class).put(new FailedHeartbeat(heartbeats.get(i).id));
                                }
                            }
                            if(corruptedHeartbeats > 0 && corruptedHeartbeats < heartbeats.size()){
                                // The retry calls uploadStoredHeartbeats, so it is sent through
                                // altClient.
                                uploadStoredHeartbeats(context);
                            }
                            scheduleFailedHeartbeatUpload(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                }
            }
        };

        String token = preferences.getDriverToken();

        if (!token.isEmpty()) {
            eu.aldedor.mobility.android.network.DriverCopilotApi.client.addHeader("Authorization", "Token " + token);
            eu.aldedor.mobility.android.network.DriverCopilotApi.client.addHeader("Accept", "application/json");
        }

        eu.aldedor.mobility.android.network.DriverCopilotApi.post(context, preferences.getTripUploadURLPrefix(), "heartbeat/", json.getAsJsonArray(), handler);
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSensing() {
        return sensing;
    }

    /**
     * Periodic work once a day, first run one day from now, only with a network connection; failed
     * runs retry after 5, 10, 15 minutes and so on.
     */
    public void scheduleFailedHeartbeatUpload(@NonNull Context context){
        Logger.log(LOG_TAG, "Scheduling faild heartbeats upload work");
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest uploadWorkRequest =
                new PeriodicWorkRequest.Builder(FailedHeartbeatUploadWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                        .setInitialDelay(1, TimeUnit.DAYS)
                        .build();

        // KEEP leaves an existing schedule in place, so calling this after every 400 response does
        // not reset its timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("aldedor.mobility.android.FAILED_HEARTBEAT_UPLOAD_WORK", ExistingPeriodicWorkPolicy.KEEP, uploadWorkRequest);
    }

    public void cancelFailedHeartbeatUpload(@NonNull Context context){
        Logger.log(LOG_TAG, "Canceling faild heartbeats upload work");
        WorkManager.getInstance(context).cancelUniqueWork("aldedor.mobility.android.FAILED_HEARTBEAT_UPLOAD_WORK");
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "eu.aldedor.mobility.android.started_recording":
                recording = true;
                sensing = false;
                break;
            // Ending a recording switches back to sensing.
            case "eu.aldedor.mobility.android.stoped_recording":
                sensing = true;
                recording = false;
                break;
            case "eu.aldedor.mobility.android.stop_activity_tracking":
            case "eu.aldedor.mobility.android.activity_tracking_stopped":
                sensing = false;
                break;
            // A tracking start does not turn sensing on during a recording, which keeps recording
            // and sensing from both being true.
            case "eu.aldedor.mobility.android.activity_tracking_started":
                if (!recording) {
                    sensing = true;
                }
                break;
            default:
                break;
        }
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Replaces the list and its timestamp together; attachActivityContext copies this timestamp
     * into each heartbeat until the next call.
     */
    public void setActivityContexts(List<ActivityContext> activityContexts, long timestamp) {
        this.activityContexts = activityContexts;
        this.contextTimestamp = timestamp;
    }

    public List<ActivityContext> getActivityContexts() {
        return activityContexts;
    }

    /**
     * A null list gives an empty context stamped with the current time. Otherwise entries with no
     * contextType are skipped and the stored timestamp is used, so a list whose entries all lack a
     * type gives an empty context with that stored timestamp.
     */
    public final void attachActivityContext(Heartbeat heartbeat) {
        List<ActivityContext> contextList = getActivityContexts();
        List<Heartbeat.ActivityContext> contextsToUpload = new ArrayList<>();
        if (contextList != null) {
            for (ActivityContext ctx : contextList) {
                if (ctx.contextType != null) {
                    Heartbeat.ActivityContext activityContext = new Heartbeat.ActivityContext(ctx.contextType.name(), ctx.confidence);
                    contextsToUpload.add(activityContext);
                }
            }
            Heartbeat.ActivityContexts activityContexts = new Heartbeat.ActivityContexts(contextsToUpload, getContextTimestamp());
            heartbeat.setContext(activityContexts);
        }
        else {
            Heartbeat.ActivityContexts activityContexts = new Heartbeat.ActivityContexts(new ArrayList<>(), System.currentTimeMillis());
            heartbeat.setContext(activityContexts);
        }
    }

    public void cancelHeartbeatCollectWork(@NonNull Context context){
        WorkManager.getInstance(context).cancelUniqueWork("aldedor.mobility.android.HEARTBEAT_COLLECT_WORK");
    }

    public void cancelHeartbeatCheckWork(@NonNull Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("aldedor.mobility.android.HEARTBEAT_CHECK_WORK");
    }

    /**
     * PendingIntents match by component and request code, not by flags, so this one matches the
     * check alarm set by schedulePeriodicCheckAlarm and cancels it.
     */
    public void cancelHeartbeatCheckAlarm(Context context) {
        Intent intent = new Intent(context, HeartbeatCheckBroadcastReceiver.class);
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent heartbeatPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Logger.log(LOG_TAG, "Collecting heartbeat stop");
            alarmManager.cancel(heartbeatPendingIntent);
        }
    }

    /**
     * Cancels the one pending collect alarm, whether armed by startAlarmHeartbeat or by
     * scheduleNextHeartbeatAlarm.
     */
    public void cancelHeartbeatAlarm(Context context) {
        Intent intent = new Intent(context, HeartbeatBroadcastReceiver.class);
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent heartbeatPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Logger.log(LOG_TAG, "Collecting heartbeat stop");
            alarmManager.cancel(heartbeatPendingIntent);
        }
    }

    /**
     * Arms one exact alarm a collect interval ahead and replaces any pending one; unlike
     * startAlarmHeartbeat it does not check the interval. Example: collect 900 gives 900,000 ms,
     * multiplied in int before widening.
     */
    public void scheduleNextHeartbeatAlarm(Context context){
        int collectInterval = new AppPreferences(context).getCurrentHeartbeatCollectIntervaInSeconds();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(context, HeartbeatBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                context, 0, notifyIntent, flags);
        long interval = collectInterval * 1000;
        if (alarmManager != null) {
            Logger.log(LOG_TAG, "Scheduling next heartbeat creation in " + interval);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, notifyPendingIntent);
        }
    }

    /**
     * Order matters: stopCurrentHeartbeatMethod reads the stored method, so it must run before the
     * method is reset to OFF.
     */
    public void stopHeartbeat(@NonNull Context context){
        AppPreferences preferences = new AppPreferences(context);
        stopCurrentHeartbeatMethod(context);

        preferences.setCurrentHeartbeatType(HEARTBEAT_TYPE.OFF);
        // Zeroed intervals make a later start with type OFF fail its interval check.
        preferences.setCurrentHeartbeatCollectIntervalInSeconds(0);
        preferences.setCurrentHeartbeatUploadIntervalInSeconds(0);
        preferences.setCurrentHeartbeatMethod(HEARTBEAT_METHOD.OFF);
        preferences.setHeartbeatInProgress(false);
    }

    public final void stopCurrentHeartbeatMethod(@NonNull Context context){
        // Starts an upload of the stored heartbeats before cancelling anything; the request
        // finishes later.
        uploadStoredHeartbeats(context);
        AppPreferences preferences = new AppPreferences(context);
        HEARTBEAT_METHOD currentMethod = preferences.getCurrentHeartbeatMethod();
        switch (currentMethod) {
            case TIMER:
                // A handler that never started a timer has a null timer here, so it also skips the
                // wake lock release and the cancelling of the check work.
                if (timer != null) {
                    timer.cancel();
                    releaseWakeLock();
                    cancelHeartbeatCheckWork(context);
                }
                break;
            case WORK_MANAGER:
                cancelHeartbeatCollectWork(context);
                cancelHeartbeatCheckWork(context);
                break;
            // The alarm method uses a check alarm instead of check work, so both alarms are
            // cancelled here.
            case ALARM_MANAGER:
                cancelHeartbeatAlarm(context);
                cancelHeartbeatCheckAlarm(context);
                break;
            default:
                break;
        }
    }
}
