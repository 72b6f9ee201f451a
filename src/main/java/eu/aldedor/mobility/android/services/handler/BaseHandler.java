package eu.aldedor.mobility.android.services.handler;

import com.google.android.gms.location.DetectedActivity;

/**
 * State shared by the tracking handlers: the enabled switch, the activity-tracking-in-progress
 * flag and readable names of the Play services activity types.
 */
public abstract class BaseHandler {

    /**
     * Results are processed only while enabled; MobilityService enables the handler in onCreate.
     */
    public boolean enabled = false;
    public boolean activityTrackingInProgress = false;

    public String getActivityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.WALKING:
                return "WALKING";
            case DetectedActivity.RUNNING:
                return "RUNNING";
            default:
                return "UNKNOWN";
        }
    }
}
