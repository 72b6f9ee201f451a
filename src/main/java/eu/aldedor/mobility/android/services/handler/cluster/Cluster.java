/*
 * Holds the location fixes of one cluster and recomputes its derived figures after each added fix:
 * mean center, time span, mean turn angle and bounding-box diameter. Membership is tested against
 * the first fix only. The reported flag is set from outside and makes the detector start a new
 * cluster instead of extending this one.
 */
package eu.aldedor.mobility.android.services.handler.cluster;

import android.location.Location;

import eu.aldedor.mobility.android.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Incapsulate location update cluster.
 */
public class Cluster {
    /**
     * Fixes in the order added; the turn angles and the center's time depend on that order.
     */
    public List<Location> points = new ArrayList<>();
    // Precalculated fields
    public Location center;
    public double diameter;
    public double durationSeconds;
    public double averageAngle;

    /**
     * Movement states that the detector assigns from a run of clusters.
     */
    public enum ClusterContext {
        UNKNOWN,
        STOP,
        PAUSE,
        DRIVING,
        MOVING
    }
    /**
     * Set by the detector after a context change. A reported last cluster receives no more fixes.
     */
    public boolean reported;

    public Cluster() {
    }

    public Cluster(Location l) {
        addLocation(l);
    }

    public double getAverageAngle() {
        return averageAngle;
    }

    /**
     * Null fixes are ignored. Every field is recomputed over all points on each add, so the cost
     * grows with the cluster size.
     */
    public void addLocation(Location l) {
        if (l == null) return;

        points.add(l);
        updateCenter();
        updateDistances();
        updateDuration();
        updateAverageAngle();
        updateDiameter();
    }

    public List<Location> getPoints() {
        return points;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Distance is measured to the first fix, not the center, and the radius is inclusive. An empty
     * cluster is never near.
     */
    public boolean isNear(Location l, int clusterRadius) {
        if (points.size() > 0) {
            Location v = points.get(0);
            double distance = GeoUtils.haversineDistance(l.getLatitude(), l.getLongitude(), v.getLatitude(), v.getLongitude(), GeoUtils.unitMeters);
            if (distance <= clusterRadius) {
                return true;
            }
        }
        return false;
    }

    public Location getCenter() {
        return center;
    }

    public double getDuration() {
        return durationSeconds;
    }

    public double getDiameter() {
        return diameter;
    }

    public final void updateAverageAngle() {
        // Fewer than five fixes give 0. Otherwise the result is the mean of the absolute turn
        // angles over each run of three consecutive fixes, which is n - 2 angles for n fixes.
        // Example: 5 fixes with turns 30, -60 and 90 give (30 + 60 + 90) / 3 = 60.
        if (points.size() < 5) {
            averageAngle = 0;
            return;
        }
        int angleCount = 0;
        double sum = 0;
        for (int i=0; i < points.size() - 2; i++) {
            double angle = GeoUtils.turnAngle(points.get(i), points.get(i+1), points.get(i+2));
            // Take into account only relative turn not directional
            sum += Math.abs(angle);
            angleCount += 1;
        }
        if (angleCount == 0) {
            averageAngle = 0;
        } else {
            averageAngle = sum / angleCount;
        }
    }

    public final void updateCenter() {
        // Plain mean of latitudes and longitudes, and the center takes the time of the last added
        // fix. Example: (10, 20) and (12, 22) give (11, 21).
        if (points.size() > 0) {
            Location v = new Location("");
            double longitude = 0;
            double latitude = 0;
            for (Location l: points) {
                latitude += l.getLatitude();
                longitude += l.getLongitude();
            }
            v.setLatitude(latitude / points.size());
            v.setLongitude(longitude / points.size());
            v.setTime(points.get(points.size() - 1).getTime());
            center = v;
        } else {
            center = null;
        }
    }

    /*
    * Computes distances between consecutive points; the results are not stored.
     */
    public final void updateDistances() {
        if (points.size() <= 1) return;
        for (int i=1; i < points.size(); i++) {
            double latitude = points.get(i).getLatitude();
            double longitude = points.get(i).getLongitude();
            double distance = Math.abs(GeoUtils.haversineDistance(latitude, longitude, points.get(i-1).getLatitude(), points.get(i-1).getLongitude(), GeoUtils.unitMeters));
        }
    }

    public final void updateDuration() {
        if (points.size() > 0) {
            // Absolute span between the first and last fix, in seconds. Example: fixes 90000 ms
            // apart give 90.0.
            durationSeconds = Math.abs(points.get(points.size() - 1).getTime() - points.get(0).getTime()) / 1000.0;
        } else {
            durationSeconds = 0;
        }
    }

    /*
    * Approximate circle diameter with a square.
     */
    public final void updateDiameter() {
        // No need to calculate diameter for only one point
        if (points.size() <= 1) {
            diameter = 0;
            return;
        }
        // Calculate bounding box
        double minLatitude = points.get(0).getLatitude();
        double maxLatitude = points.get(0).getLatitude();
        double minLongitude = points.get(0).getLongitude();
        double maxLongitude = points.get(0).getLongitude();
        for (Location v: points) {
            if (v.getLatitude() < minLatitude) {
                minLatitude = v.getLatitude();
            } else if (v.getLatitude() > maxLatitude) {
                maxLatitude = v.getLatitude();
            }
            if (v.getLongitude() < minLongitude) {
                minLongitude = v.getLongitude();
            } else if (v.getLongitude() > maxLongitude) {
                maxLongitude = v.getLongitude();
            }
            // Sandwich square approach.
            // Get diameter from bounding square.
            diameter = Math.abs(GeoUtils.haversineDistance(minLatitude, minLongitude, maxLatitude, maxLongitude, GeoUtils.unitMeters));
        }
    }
}
