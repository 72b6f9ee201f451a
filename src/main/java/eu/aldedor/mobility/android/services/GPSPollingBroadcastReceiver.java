/*
 * Runs a self-rescheduling chain of one-shot wakeup alarms, where each alarm requests a single
 * fused location fix and only logs it. schedulePolling cancels any pending alarm and sets a new
 * one. Each delivery to onReceive checks the GPS provider, the background-location permission and
 * the polling preference, requests one location, and then calls schedulePolling again with an
 * interval chosen by whether recording is active. cancelPolling and schedulePolling both build the
 * same receiver Intent with request code 0, so they address one shared PendingIntent. The chain
 * stops when polling is disabled, or when GPS or the permission is missing, because those paths
 * never reschedule.
 */
package eu.aldedor.mobility.android.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.util.Logger;

/**
 * Broadcast receiver which schedules fetching current location from system every some minutes and do nothing with it.
 */
public class GPSPollingBroadcastReceiver extends BroadcastReceiver {
    public static final String logTag = GPSPollingBroadcastReceiver.class.getSimpleName();

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Cancels the polling.
     */
    public static void cancelPolling(Context context) {
        Intent pollingIntent = new Intent(context, GPSPollingBroadcastReceiver.class);
        PendingIntent displayIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            displayIntent = PendingIntent.getBroadcast(context, 0, pollingIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            displayIntent = PendingIntent.getBroadcast(context, 0, pollingIntent, 0);
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When the alarm service is unavailable, nothing is cancelled and nothing is logged.
        if (manager != null) {
            Logger.log(logTag, "GPS polling stop");
            manager.cancel(displayIntent);
        }
    }

    /**
     * Schedules polling.
     */
    public static void schedulePolling(Context context, boolean isRecording) {
        // Cancel previous schedule if there was any
        cancelPolling(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent keepAliveIntent = new Intent(context, GPSPollingBroadcastReceiver.class);

        PendingIntent pKeepAliveIntent = null;

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this same slot before the new
        // one is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pKeepAliveIntent =
                    PendingIntent.getBroadcast(context, 0, keepAliveIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pKeepAliveIntent =
                    PendingIntent.getBroadcast(context, 0, keepAliveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The interval is in milliseconds: 30 * 1000 = 30,000 (30 s) while recording, and 10 * 60
        // * 1000 = 600,000 (10 min) otherwise. It is added to elapsed realtime, which keeps
        // counting during sleep, and the wakeup alarm type wakes the device to deliver it.
        final long schedulingIntervalBase = isRecording ? 30 * 1000 : 10 * 60 * 1000;

        if (alarmManager != null) {
            Logger.log(logTag, "GPS polling start in interval " + schedulingIntervalBase);

            // From Android 12 the inexact set is used, so the system may defer delivery; earlier
            // versions use setExact. Either way the alarm fires only once, and onReceive must
            // schedule the next one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + schedulingIntervalBase,
                        pKeepAliveIntent
                );
            } else {
                alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + schedulingIntervalBase,
                        pKeepAliveIntent
                );
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.log(logTag, "GPS pool received");
        // Requires both an enabled GPS provider and the background location permission. Otherwise
        // only a log line is written, no new alarm is set, and the chain ends here.
        if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) && PermissionMonitor.hasBackgroundLocation(context)) {

            final AppPreferences appPreferences = new AppPreferences(context);
            // A disabled preference also cancels any alarm still pending and returns without
            // rescheduling.
            if (!appPreferences.isGpsPollingEnabled()) {
                Logger.log(logTag, "GPS polling not enabled return");

                cancelPolling(context);

                return;
            }

            Logger.log(logTag, "GPS polling retrieve location");

            // Asks for exactly one balanced-power fix. The result is only logged; it is not stored
            // or passed on anywhere.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setNumUpdates(1);

            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    if (!locationAvailability.isLocationAvailable()) {
                        Logger.log(getLogTag(), "Location not avaliable");
                    }
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Only the first location in the result is read, and the callback removes
                    // itself once one has arrived.
                    if (locationResult.getLocations().size() > 0) {
                        Location polledLocation = locationResult.getLocations().get(0);
                        Logger.log(getLogTag(), "Polled location: " + polledLocation.getLatitude() + "," + polledLocation.getLongitude() + " accuracy:" + polledLocation.getAccuracy());
                        // Stop location polling as we got location update. No need to query more.
                        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(this);
                    }
                }
            }, null);

            // Rescheduling happens right after the request is made, not after a fix arrives, so
            // the next alarm never depends on a location being delivered. The current recording
            // state picks the 30 s or the 10 min interval.
            GPSPollingBroadcastReceiver.schedulePolling(context, MobilityApi.isRecording(context));
        } else {
            Logger.log(logTag, "GPS turned off or missing permission return");
        }
    }
}
