/*
 * Reacts to Sleep API broadcasts. For segment events, it logs each segment. If background location
 * is granted, it takes one balanced-power fix that is only logged, and if tracking is enabled and
 * in progress it restarts stale activity tracking. Classify events are checked in order: an awake
 * reading repeats those two steps, clears the asleep-or-still flag and starts high sensing if the
 * flag was set, then stops. An asleep reading sets the flag.
 */
package eu.aldedor.mobility.android.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.SleepSegmentEvent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityExtension;
import eu.aldedor.mobility.android.api.exceptions.MobilityServiceException;
import eu.aldedor.mobility.android.models.ActivityContextsResult;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.util.Logger;

import java.util.List;

public class SleepApiBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = SleepApiBroadcastReceiver.class.getName();

    @SuppressLint("MissingPermission")
    public final void requestLocation(Context context) {
        Logger.log(TAG,"making location request");

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setNumUpdates(1);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    Logger.log(TAG,"Location not avaliable");
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLocations().size() > 0) {
                    Location currentLocation = locationResult.getLocations().get(0);
                    Logger.log(TAG,"Polled location: " + currentLocation.getLatitude() + ","
                                    + currentLocation.getLongitude()
                                    + " accuracy:" + currentLocation.getAccuracy());

                    // After we retrieved the current location, stop location updates
                    LocationServices.getFusedLocationProviderClient(context)
                            .removeLocationUpdates(this);
                }
            }
        };

        LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Restarts activity tracking, plus transition tracking when that is enabled, if the last
     * activity context is at least one minute old. With no context, the age defaults to exactly
     * 60,000 ms, which meets the >= test and so restarts. For example, 45,000 ms since the last
     * context does nothing, while 61,000 ms restarts. Service errors are printed and otherwise
     * ignored.
     */
    public final void restartActivityTrackingIfStale(Context context, AppPreferences prefs) {
        try {
            ActivityContextsResult activityContextsResult = MobilityExtension.getInstance(context)
                    .getMobilityService()
                    .getLastActivityContext();
            long timeSinceLastReceivedContext = 1000 * 60; // default 1 minute
            if (activityContextsResult != null) {
                // Both values are on the elapsed-realtime clock, so the difference is the age in
                // milliseconds.
                timeSinceLastReceivedContext = SystemClock.elapsedRealtime() - activityContextsResult.elapsedRealtimeMillis;
            }

            if (timeSinceLastReceivedContext >= 1000 * 60) {
                Logger.log(TAG, "Restarting activity tracking");
                MobilityActions.restartActivityTracking(context);

                if (prefs.isActivityTransitionTrackingEnabled()) {
                    Logger.log(TAG, "Restarting activity transition tracking");
                    MobilityActions.restartActivityTransitionTracking(context);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (MobilityServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG,"onReceive ");
        AppPreferences prefs = new AppPreferences(context);

        if (SleepSegmentEvent.hasEvents(intent)) {
            List<SleepSegmentEvent> events = SleepSegmentEvent.extractEvents(intent);

            if (PermissionMonitor.hasBackgroundLocation(context)) {
                requestLocation(context);
            }

            // Stale tracking is only restarted when tracking is both enabled and marked in
            // progress.
            if (prefs.isActivityTrackingEnabled() && prefs.isActivityTrackingInProgress()) {
                restartActivityTrackingIfStale(context, prefs);
            }

            for (SleepSegmentEvent segmentEvent : events) {
                Logger.log(TAG,"SleepSegmentEvent duration: " + segmentEvent.getSegmentDurationMillis()
                        + " start time:" + segmentEvent.getStartTimeMillis()
                        + " end time: " + segmentEvent.getEndTimeMillis()
                        + " status " + segmentEvent.getStatus());
            }
        } else if (SleepClassifyEvent.hasEvents(intent)) {
            List<SleepClassifyEvent> events = SleepClassifyEvent.extractEvents(intent);

            for (SleepClassifyEvent classifyEvent : events) {
                Logger.log(TAG,"SleepClassifyEvent confidence: " + classifyEvent.getConfidence()
                        + " light: " + classifyEvent.getLight()
                        + " motion: " + classifyEvent.getMotion()
                        + " timestamp " + classifyEvent.getTimestampMillis());

                // Awake means confidence under 30 with motion 3 or more. For example, confidence
                // 20 with motion 4 is awake. Confidence 80 with motion 1 is asleep, unless the
                // flag is already set. Confidence 50 with motion 2 matches neither and is ignored.
                if (classifyEvent.getConfidence() < 30 && classifyEvent.getMotion() >= 3) {
                    // User is awake.

                    if (PermissionMonitor.hasBackgroundLocation(context)) {
                        requestLocation(context);
                    }

                    if (prefs.isActivityTrackingEnabled() && prefs.isActivityTrackingInProgress()) {
                        restartActivityTrackingIfStale(context, prefs);
                    }

                    // High sensing starts only on the change from asleep-or-still to awake, not on
                    // every awake reading.
                    if (prefs.getUserIsAsleepOrStill()) {
                        Logger.log(TAG,"User is awake. Starting service");
                        prefs.setUserIsAsleepOrStill(false);
                        MobilityActions.startHighSensing(context);
                    }

                    // The first awake reading ends handling, so later classify events in the same
                    // broadcast are not examined.
                    return;
                } else if (!prefs.getUserIsAsleepOrStill() && classifyEvent.getConfidence() > 75 && classifyEvent.getMotion() < 2) {
                    // User is asleep.
                    Logger.log(TAG, "User is asleep. ");
                    // Only the flag changes on falling asleep. Because the branch first tests the
                    // flag, a user already marked asleep falls through to the log-only branch.
                    prefs.setUserIsAsleepOrStill(true);
                } else {
                    Logger.log(TAG,"No significant change ignoring.");
                }
            }
        }
    }
}
