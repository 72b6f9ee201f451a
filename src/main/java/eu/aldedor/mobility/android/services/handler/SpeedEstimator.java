/*
 * Estimates travel speed from recent location fixes while no recording runs, and calls
 * MobilityActions.drivingStarted once the average exceeds 5 m/s. addLocation filters each fix,
 * drops fixes older than two minutes from the front of the window, and needs three fixes before
 * computing. Consecutive pairs give distance over whole seconds; the estimate falls to zero if the
 * heading turns more than 110 degrees or speed changes by more than 4 m/s² between segments. One
 * shared instance is reached through getInstance.
 */
package eu.aldedor.mobility.android.services.handler;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.util.GeoUtils;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SpeedEstimator {
    public static SpeedEstimator instance;
    public static final String TAG = "m";
    public List<Location> locations;
    public Context context;
    public double averageSpeed = 0;
    public AppPreferences preferences;

    public SpeedEstimator(Context context) {
        this.context = context;
        locations = new ArrayList<>();
        preferences = new AppPreferences(context);
    }


    public static SpeedEstimator getInstance(Context context) {
        // Created on first use; the first caller's context is kept for all later calls.
        if(instance == null) {
            instance = new SpeedEstimator(context);
        }
        return instance;
    }

    /**
     * Initial great-circle bearing from loc1 to loc2 in degrees, shifted from atan2's -180..180
     * range into 0..360, so -90 (west) becomes 270.
     */
    public final double calculateBearing(Location loc1, Location loc2) {

        float lat1 = GeoUtils.toRadians(loc1.getLatitude());
        float lon1 = GeoUtils.toRadians(loc1.getLongitude());
        float lat2 = GeoUtils.toRadians(loc2.getLatitude());
        float lon2 = GeoUtils.toRadians(loc2.getLongitude());

        double dlon = lon2 - lon1;
        double y = Math.sin(dlon) * Math.cos(lat2);
        double x = (Math.cos(lat1) * Math.sin(lat2)
                - Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(dlon));

        float brng = GeoUtils.toDegrees((float)Math.atan2(y, x));
        if (brng >= 0) {
            return brng;
        }
        return brng + 360;
    }

    public final void removeOldLocations() {
        // Fixes are assumed to be in arrival order: the scan stops at the first fix younger than
        // two minutes and removes everything before it. If all are old, index stays at the size
        // and the whole list is cleared; if the first is young, nothing is removed.
        int index = locations.size();
        for(int i = 0; i < locations.size(); i ++) {
            long timeDiff = TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - locations.get(i).getElapsedRealtimeNanos());
            if(timeDiff < TimeUnit.MINUTES.toMillis(2)) {
                index = i;
                break;
            }
        }
        if(index > 0) {
            locations.subList(0, index).clear();
        }
    }

    public void addLocation(Location location) {
        if(isValidLocation(location) == false) return;
        // While a recording is active, fixes are ignored and the window is left as it is.
        if(preferences.getIsRecording() == true) return;

        removeOldLocations();
        locations.add(location);
        if(locations.size() < 3) {
            Logger.log(TAG, "Need more points for calculation");
            return;
        }
        Logger.log(TAG, "Start calculating speed at " + SystemClock.elapsedRealtimeNanos());
        double speedSum = 0;
        double lastSpeed = 0;
        double lastBearing = 0;
        // One pass per segment between consecutive fixes; three fixes give two segments.
        for(int i = 1; i < locations.size(); i ++) {
            Location current = locations.get(i);
            Location prev = locations.get(i - 1);
            double distance = Math.abs(GeoUtils.locationDistance(current, prev, GeoUtils.unitMeters));
            Logger.log(TAG, "Distance from point: " + distance);
            double bearing = calculateBearing(prev, current);
            Logger.log(TAG, "Calc bearing: " + bearing);
            // The division is on longs, so the gap is whole seconds, truncated: 1,900 ms gives 1,
            // and 900 ms gives 0, leaving that segment's speed at 0.
            double timeDiff = Math.abs((current.getTime() - prev.getTime()) / 1000L);
            Logger.log(TAG, "Elapsed time from point " + i + " [" + current.getLatitude() + ";" + current.getLongitude() + "] to point " + (i - 1) + " [" + prev.getLatitude() + ";" + prev.getLongitude() + "] : " + timeDiff);
            double speed = 0;
            if(distance > 0 && timeDiff > 0) {
                speed = (distance / (double) timeDiff);
                Logger.log(TAG, "Calculated speed from point "+ (i - 1) + " to point " + i +": " + speed);
                // A segment above 50 m/s counts as 0 instead of ending the calculation.
                if (speed > 50) {
                    Logger.log(TAG, "Calculated speed is grater tha 30m/s, defaulting speed to 0");
                    speed = 0;
                }
            }else {
                Logger.log(TAG, "Calculated speed or distance between points " + i + " [" + current.getLatitude() + ";" + current.getLongitude() + "] and " + (i - 1) + " [" + prev.getLatitude() + ";" + prev.getLongitude() + "] is 0, defaulting speed to 0");
            }
            // Turn and acceleration checks need a previous segment, so they start at the second
            // one.
            if (i > 1) {
                Logger.log(TAG, "Current bearing=" + bearing + " previousBearing=" + lastBearing);
                // Both directions of the turn are wrapped into 0..360 and the smaller kept:
                // bearings 350 and 10 give 20 and 340, so the turn is 20.
                double bearingDiff1 = bearing - lastBearing;
                if (bearingDiff1 < 0) {
                    bearingDiff1 += 360;
                }
                double bearingDiff2 = lastBearing - bearing;
                if (bearingDiff2 < 0) {
                    bearingDiff2 += 360;
                }
                double bearingdiff = Math.abs(Math.min(bearingDiff1, bearingDiff2));
                Logger.log(TAG, "Calculated bearing difference: " + bearingdiff);
                if (bearingdiff > 110) {
                    Logger.log(TAG, "Calculated bearing diff is greater than 110");
                    speedSum = 0;
                    break;
                }

                // Example: 10 m/s after 2 m/s over 1 s is 8 m/s², which resets the sum and ends
                // the loop.
                double acceleration = Math.abs((speed - lastSpeed) / (double) timeDiff);
                Logger.log(TAG, "Calculated acceleration from point " + i + " to point " + (i - 1) + ": " + acceleration);
                if (acceleration > 4) {
                    Logger.log(TAG, "Calculated acceleration is greater than 4. Reset speed sum :" + speedSum);
                    speedSum = 0;
                    break;
                }
            }
            speedSum = speedSum + speed;
            Logger.log(TAG, "Calculated speed sum: "+ speedSum);
            lastSpeed = speed;
            lastBearing = bearing;
        }
        if(speedSum > 0) {
            if(locations.size() > 1) {
                // Divides by the number of segments, fixes minus one: with 4 fixes the divisor is
                // 3.
                averageSpeed = speedSum / (double) (locations.size() - 1);
            }else {
                averageSpeed = speedSum;
            }
            Logger.log(TAG, "Calculated average speed: " + averageSpeed);
        }else {
            Logger.log(TAG, "Calculated average speed defaulting to 0");
            averageSpeed = 0;
        }
        if(locations.size() > 0) {
           // Dropping the oldest fix leaves two in the window, so the next valid fix triggers a
           // new calculation.
           locations.remove(0);
        }

        // Each calculation above 5.0 m/s calls drivingStarted.
        if(averageSpeed > 5.0) {
            Logger.log(TAG, "Start recording reason calculated speed " + averageSpeed + "m/s is above " + 5.0);
            MobilityActions.drivingStarted(context, RecordingHandler.RECORDING_EVENT_REASON.CALCULATED_SPEED);
        }
    }

    public void reset() {
        locations.clear();
        averageSpeed = 0;
    }

    public final boolean isValidLocation(Location location) {
        // Rejects fixes older than 10 s by elapsed realtime, with accuracy outside (0, 100]
        // metres, or with the same latitude, longitude and time as a fix already in the window.
        long timeDiff = TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
        if(timeDiff > 10000) {
            Logger.log(TAG, "Location too old: " + timeDiff);
            return false;
        }
        if(location.getAccuracy() <= 0 || location.getAccuracy() > 100) {
            Logger.log(TAG, "Location accuracy not good: " + location.getAccuracy());
            return false;
        }
        for(Location l : locations) {
            if(location.getLatitude() == l.getLatitude() && location.getLongitude() == l.getLongitude() && location.getTime() == l.getTime()) {
                Logger.log(TAG, "Location point already exists. Discarding");
                return false;
            }
        }
        return true;
    }
}
