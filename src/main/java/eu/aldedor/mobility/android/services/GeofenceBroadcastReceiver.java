/*
 * Handles geofence transition broadcasts from Play services location. For each triggering
 * geofence, the two moving geofences make GeofenceManager re-centre them on the triggering
 * location and then start automatic recording. Any other geofence starts high sensing, unless a
 * recording is already running. Error events are logged by their status string and otherwise
 * ignored.
 */
package eu.aldedor.mobility.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.util.Logger;

import java.util.List;

/**
 * Receiver which handles geofence transition events.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public static String logTag = GeofenceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Logger.log(logTag, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
            return;
        }

        // Transition code 1 is labelled "enter" and every other code is labelled "exit". The label
        // is used only in the log line below.
        int transition = geofencingEvent.getGeofenceTransition();
        String action = "exit";
        if (transition == 1) {
            action = "enter";
        }

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        if (triggeringGeofences != null) {
            Logger.log(logTag, "Number of geofences triggered: " + triggeringGeofences.size());
            for (Geofence geofence : triggeringGeofences) {
                Logger.log(logTag, "Received Geofence " + action + " for id " + geofence.getRequestId());

                // New moving geofences are registered around the triggering location before
                // recording starts. If both moving geofences trigger in the same event, the
                // re-registration and the recording start run once for each of them.
                if (geofence.getRequestId().equals("moving_geofence_small") ||
                        geofence.getRequestId().equals("moving_geofence_large") ) {
                    GeofenceManager.getInstance(context).registerMovingGeofences(
                            geofencingEvent.getTriggeringLocation().getLatitude(),
                            geofencingEvent.getTriggeringLocation().getLongitude()
                    );

                    Logger.log(logTag, "Starting service");

                    MobilityApi.startAutomaticRecording(context);
                } else {
                    // Non-moving geofences only raise sensing when no recording is active, so a
                    // running recording is left untouched.
                    if (!MobilityApi.isRecording(context)) {
                        Logger.log(logTag, "Starting high sensing");
                        MobilityActions.startHighSensing(context);
                    }
                }
            }
        } else {
            Logger.log(logTag, "Number of geofences triggered: null");
        }
    }
}
