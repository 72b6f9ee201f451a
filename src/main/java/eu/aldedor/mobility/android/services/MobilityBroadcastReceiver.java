/*
 * Turns Activity Recognition transition broadcasts into recording and service actions. Events more
 * than an hour old are skipped. A fresh STILL enter, when not recording, calls
 * startStopServiceTimer (unless high-power sensing is on) and asks for an initial geofence at the
 * current location, then ends handling of the broadcast. IN_VEHICLE enters and exits start or stop
 * drives and control the still timer. If any event was fresh, activity tracking is started and
 * every event is logged.
 */
package eu.aldedor.mobility.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.services.handler.RecordingHandler;
import eu.aldedor.mobility.android.util.Logger;

import java.util.concurrent.TimeUnit;

public class MobilityBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = MobilityBroadcastReceiver.class.getSimpleName();

    /**
     * Maps the activity code to a label, using UNKNOWN for any other code, and shows it with ENTER
     * or EXIT as a log line and toast. Any transition type other than ENTER is shown as EXIT.
     */
    public final void logTransition(Context context, ActivityTransitionEvent event) {
        String activityType;
        switch (event.getActivityType()) {
            case DetectedActivity.IN_VEHICLE:
                activityType = "IN_VEHICLE";
                break;
            case DetectedActivity.ON_BICYCLE:
                activityType = "ON_BICYCLE ";
                break;
            case DetectedActivity.ON_FOOT:
                activityType = "ON_FOOT ";
                break;
            case DetectedActivity.STILL:
                activityType = "STILL";
                break;
            case DetectedActivity.WALKING:
                activityType = "WALKING";
                break;
            case DetectedActivity.RUNNING:
                activityType = "RUNNING";
                break;
            default:
                activityType = "UNKNOWN";
                break;
        }

        String transitionType;
        if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
            transitionType = " ENTER";
        } else {
            transitionType = " EXIT";
        }

        Logger.logWithToast(context,TAG,"TRANSITION API " + activityType + transitionType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, with or without transition results, is shown as a toast first.
        Logger.logWithToast(context,TAG,"BroadcastIntentReceived");
        if(ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            if (result != null) {
                int oldEventCount = 0;
                for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                    // Age of the event in whole seconds on the elapsed-realtime clock, truncated.
                    // An event 3600.9 s old gives 3600, which is not above 3600, so it still
                    // counts as fresh.
                    long secondsSinceEvent = TimeUnit.SECONDS.convert(SystemClock.elapsedRealtimeNanos() - event.getElapsedRealTimeNanos(), TimeUnit.NANOSECONDS);
                    if (secondsSinceEvent > 60 * 60) {
                        Logger.log(TAG, "Transition too old: " + secondsSinceEvent + " seconds");
                        oldEventCount++;
                        continue;
                    }

                    // A STILL enter returns below. Later events in the batch and the
                    // start-tracking step are then skipped for this broadcast.
                    if (event.getActivityType() == DetectedActivity.STILL
                            && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {

                        if(!MobilityApi.isRecording(context)) {

                            if (!MobilityApi.isHighPowerSensing(context)) {
                                MobilityActions.startStopServiceTimer(context);
                                Logger.logWithToast(context,TAG,"Stopping service");
                            }

                            // Register the initial geofence at the current location.
                            GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                            geofenceManager.registerInitialGeofenceAtCurrentLocation();
                        }

                        logTransition(context, event);
                        return;
                    } else if (event.getActivityType() == DetectedActivity.IN_VEHICLE
                            && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        // Entering a vehicle starts a drive when not recording. While recording,
                        // it cancels the still timer instead.
                        if(!MobilityApi.isRecording(context)) {
                            MobilityActions.drivingStarted(context, RecordingHandler.RECORDING_EVENT_REASON.TRANSITION_API);
                        } else {
                            MobilityActions.stopStillTimer(context);
                        }
                    } else if (event.getActivityType() == DetectedActivity.IN_VEHICLE
                            && ActivityTransition.ACTIVITY_TRANSITION_EXIT == event.getTransitionType()) {
                        // For a vehicle exit, the whole batch is scanned, including events already
                        // found too old. A foot, walking or running enter stops the drive, and a
                        // still enter starts the still timer; both act only while recording. For
                        // example, [IN_VEHICLE exit, WALKING enter] stops an ongoing recording.
                        for (ActivityTransitionEvent e : result.getTransitionEvents()) {
                            if ((DetectedActivity.ON_FOOT == e.getActivityType() ||
                                DetectedActivity.WALKING == e.getActivityType() ||
                                DetectedActivity.RUNNING == e.getActivityType()) &&
                                ActivityTransition.ACTIVITY_TRANSITION_ENTER == e.getTransitionType()) {
                                    if(MobilityApi.isRecording(context)) {
                                        MobilityActions.drivingStopped(context, RecordingHandler.RECORDING_EVENT_REASON.TRANSITION_API);
                                    }
                            } else if(DetectedActivity.STILL == e.getActivityType() &&
                                ActivityTransition.ACTIVITY_TRANSITION_ENTER == e.getTransitionType()) {
                                    if(MobilityApi.isRecording(context)) {
                                        MobilityActions.startStillTimer(context);
                                    }
                            }
                        }
                    }
                }

                // Continue only if at least one event is newer than an hour
                if (result.getTransitionEvents().size() != oldEventCount) {
                    // Compares counts, so with 3 events all too old nothing more happens. With
                    // even one fresh event, tracking starts and all 3 events are logged, including
                    // the old ones.
                    Logger.logWithToast(context,TAG,"Starting service");

                    MobilityActions.startActivityTracking(context);

                    for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                        logTransition(context, event);
                    }
                }
            }
        }
    }
}
