/*
 * Groups incoming fixes into short-lived clusters and derives a movement context from them. Each
 * fix first drops clusters older than nine minutes and keeps at most five. It then joins the last
 * cluster or starts a new one, and speed, distance and duration over the clusters decide the
 * context. A countdown timer, restarted on each fix that arrives while the last cluster is
 * unreported, calls checkNoPositionUpdate after four quiet minutes. Context changes go to the
 * ContextListener and mark every cluster reported.
 */
package eu.aldedor.mobility.android.services.handler.cluster;

import android.location.Location;
import android.os.CountDownTimer;

import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.GeoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClusterDetector implements LocationListener {
    /**
     * The hash suffix tells apart log lines from several detectors.
     */
    public final String tag = ClusterDetector.class.getSimpleName() + Integer.toHexString(this.hashCode());
    public Location lastLocation;
    public List<Cluster> clusters = new ArrayList<>();
    public Cluster.ClusterContext context = Cluster.ClusterContext.UNKNOWN;
    public ContextListener listener;
    public CountDownTimer timeoutTimer;
    /**
     * Static, so every detector instance reads and changes the same radius in metres. setContext
     * sets it to 35 or 50.
     */
    public static int clusterRadius = 50;

    public ClusterDetector(ContextListener listener) {
        new Date();
        this.listener = listener;
        // The listener is set before reset, so it is told of the initial UNKNOWN context.
        reset();
    }

    @Override
    public void onLocationUpdate(Location location) {
        onPositionUpdate(location);
    }

    public void clear() {
        Logger.log(tag, "clear()");
        // Clearing the listener first keeps reset from notifying it.
        this.listener = null;
        reset();
    }

    /**
     * A positive ts is taken as the current time, while 0, as the timer passes, means use the wall
     * clock. STOP is set when the last fix is more than four minutes older. Example: last fix at
     * 1000000 ms and now at 1250000 ms give a gap of 250000 > 240000, so STOP.
     */
    public final void checkNoPositionUpdate(long ts) {
        long now = ts;
        Logger.log(tag,"noPositionUpdate check timestamp: " + ts);
        if (this.lastLocation != null) {
            // In STOP the context is kept as it is
            if (this.context != Cluster.ClusterContext.STOP) {
                if (ts > 0) {
                    now = ts;
                    ts = this.lastLocation.getTime();
                } else {
                    now = (new Date()).getTime();
                    ts = this.lastLocation.getTime();
                }
                if (now - ts > (60 * 4 * 1000)) {
                    setContext(Cluster.ClusterContext.STOP, false);
                }
            }
        } else {
            // lastLocation is null
            Logger.log(tag, "noPositionUpdate set ClusterContext.unknown");
            setContext(Cluster.ClusterContext.UNKNOWN, false);
        }
    }

    /**
     * The radius is 35 for UNKNOWN, PAUSE and STOP and 50 for DRIVING and MOVING. STOP also
     * cancels the timeout timer. When internal is false the listener is called even if the mode is
     * unchanged; internal true suppresses the call.
     */
    public void setContext(Cluster.ClusterContext mode, boolean internal) {
        this.context = mode;
        // adjust cluster radius according to contexts!
        switch(mode) {
            case UNKNOWN:
            case PAUSE:
            case STOP:
                clusterRadius = 35;
                break;
            case DRIVING:
            case MOVING:
                clusterRadius = 50;
                break;
        }
        if (this.context == Cluster.ClusterContext.STOP && timeoutTimer != null) {
            Logger.log(tag, "Cancel timer" + Integer.toHexString(timeoutTimer.hashCode()) + " Context is STOP");
            timeoutTimer.cancel();
        }

        if (this.listener != null && !internal) {
            this.listener.onContextChanged(this.context);
        }
    }

    public final boolean isStationary(Cluster c) {
        if (c == null) return false;
        // Stationary when the cluster spans over 240 seconds, or over 150 seconds with a mean turn
        // above 90. Example: 200 s with mean turn 100 is stationary, but 200 s with 60 is not.
        if (c.getDuration() > 240 || (c.getAverageAngle() > 90 && c.getDuration() > 150)) {
            return true;
        }
        return false;
    }
    /**
     * Metres per second over the whole cluster sequence; fewer than two clusters or zero duration
     * give 0. Example: 300 m over 60 s gives 5.0, which is above the driving threshold.
     */
    public final double getAverageSpeed() {
        if (this.clusters == null || this.clusters.size() == 0 || this.clusters.size() < 2) return 0.0;
        double distance = getTotalDistance();
        double duration = getClustersDuration();
        if (duration == 0) {
            return 0;
        } else {
            double speed = distance / duration;
            return speed;
        }
    }
    /*
     * Cleanup clusters only
     */
    public final List<Cluster> cleanupClusters(Location last) {
        // Keeps clusters whose first fix lies within nine minutes of last in either direction and
        // drops empty ones. It returns at most the five newest, so with 7 kept, positions 2 to 6
        // survive, and the result may be a subList view of the list built here.
        List<Cluster> remainedClusters = new ArrayList<>();
        for (Cluster c: clusters) {
            if (c.getPoints().size() > 0 && Math.abs(last.getTime() - c.getPoints().get(0).getTime()) < (1000 * 60 * 9)) {
                remainedClusters.add(c);
            } else {
                if (c.getPoints().size() > 0) {
                    Logger.log(tag, "cleanup() Cluster removed");
                }
            }
        }
        List<Cluster> lastClusters = null;
        if (remainedClusters.size() > 5) {
            lastClusters = remainedClusters.subList(remainedClusters.size() - 5, remainedClusters.size());
        } else {
            lastClusters = remainedClusters;
        }
        return lastClusters;
    }

    public final void onPositionUpdate(Location location) {
        // check GPS accuracy
        if (location.getAccuracy() > 1000) {
            Logger.log(tag, "Low GPS accuracy " + location.getAccuracy() + " skipping");
            return;
        }

        // Log a high acceleration; the update is still used
        // acceleration = Math.abs(new distance * (2.0) / ((deltaTimeSec)**2));
        if (lastLocation != null) {
            double distance = GeoUtils.locationDistance(lastLocation, location, GeoUtils.unitMeters);
            double deltaTime = Math.abs(location.getTime() - lastLocation.getTime()) / 1000.0;
            double acceleration = 0;
            if (distance > 5 && deltaTime != 0) {
                // Example: 50 m in 3 s gives 100 / 9, about 11.1, which is above the limit of 5.
                acceleration = distance * 2 / (deltaTime * deltaTime);
            }
            if (Math.abs(acceleration) > 5) {
                Logger.log(tag, "High acceleration detected " + acceleration + " skipping");
            }
        }

        // Stored before cleanup so that cluster ages are measured from this fix.
        lastLocation = location;

        clusters = cleanupClusters(lastLocation);
        Logger.log(tag, "positionUpdate() Number of clusters is " + clusters.size() );
        // A context change marks clusters reported, so the first fix after it always starts a new
        // cluster and does not restart the timer.
        if (clusters.size() == 0 || clusters.get(clusters.size() - 1).isReported()) {
            Cluster newCluster = new Cluster(location);
            clusters.add(newCluster);
        } else {
            Cluster lastCluster = clusters.get(clusters.size() - 1);
            if (lastCluster.isNear(location, clusterRadius)) {
                // Valid cluster, add to the last
                lastCluster.addLocation(location);
            } else {
                Cluster newCluster = new Cluster(location);
                clusters.add(newCluster);
            }

            if (timeoutTimer != null) {
                Logger.log(tag, "Canceling timer " + Integer.toHexString(timeoutTimer.hashCode()));
                timeoutTimer.cancel();
            }
            // Each restart gives 240 s for another fix to arrive; otherwise onFinish calls
            // checkNoPositionUpdate(0), which judges by the wall clock. Ticks every 10 s only log.
            timeoutTimer = new CountDownTimer(240000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished    The amount of time until finished.
                    Logger.log(tag, "Timer " + Integer.toHexString(timeoutTimer.hashCode()) + " time until finished: " + (millisUntilFinished / 1000) + " seconds");
                }
                @Override
                public void onFinish() {
                    Logger.log(tag, "Timer" + Integer.toHexString(timeoutTimer.hashCode()) + " finished");
                    checkNoPositionUpdate(0);
                }
            }.start();
            Logger.log(tag, "Started new timer " + Integer.toHexString(timeoutTimer.hashCode()));
        }

        // Previous context, compared at the end to detect a change.
        Cluster.ClusterContext olm = this.context;
        double avsp = this.getAverageSpeed(); // for all clusters
        double distance = this.getTotalDistance();
        double clusterDuration = this.getClustersDuration();
        // clusters context logic below
        // If there's stationary cluster - STOP
        Logger.log(tag, "clustersTotalDistance: " + distance + " clustersDuration: " + clusterDuration + " clustersAverageSpeed: " + avsp + " numberOfClusters: " + this.clusters.size());
        // Branches are tried in order: a stationary last cluster wins first, then very short
        // sequences wait, then too few points while idle wait, and only after that does speed
        // decide.
        if (this.context != Cluster.ClusterContext.STOP && this.clusters.size() > 0 && isStationary(this.clusters.get(this.clusters.size() - 1))) {
            setContext(Cluster.ClusterContext.STOP, false);
        } else if (clusterDuration < 3) {
            // Do nothing for a duration under 3 seconds
        } else if ((this.context == Cluster.ClusterContext.UNKNOWN || this.context == Cluster.ClusterContext.PAUSE || this.context == Cluster.ClusterContext.STOP) && this.countPoints() < 3) {
            // Wait for points to have enough data
        } else {
            // STOP if duration is high
            if (avsp <= 1.5) {
                // Slow (up to 1.5 m/s) and over 240 s gives STOP. Slow but shorter gives PAUSE
                // unless the context is STOP or UNKNOWN.
                if (clusterDuration > 240) {
                    setContext(Cluster.ClusterContext.STOP, false);
                } else {
                    // PAUSE IF NOT STOP
                    if (this.context != Cluster.ClusterContext.STOP && this.context != Cluster.ClusterContext.UNKNOWN) {
                        setContext(Cluster.ClusterContext.PAUSE, false);
                    }
                }
            } else {
                // Fast (over 5 m/s) on a straight path gives DRIVING. Other speeds above 1.5 m/s
                // give MOVING, but DRIVING is never downgraded to MOVING here.
                if (avsp > 5 && isStraightPath()) {
                    Logger.log(tag, "DRIVING DETECTED. Speed: " + avsp + " clusters: " + this.clusters.size());
                    setContext(Cluster.ClusterContext.DRIVING, false);
                } else {
                    if (this.context != Cluster.ClusterContext.DRIVING) {
                        setContext(Cluster.ClusterContext.MOVING, false);
                    }
                }
            }
        }

        // After a change every cluster is marked reported, so later fixes open new clusters
        // instead of extending old ones.
        if (olm != this.context){
            Logger.log(tag, "Context changed: " + this.context.name() + " - total distance: " + distance + " clustersDuration: " + clusterDuration + " clusters: " + this.clusters.size());
            Date after = new Date();
            if (this.clusters.size() > 0) {
                for (Cluster c : this.clusters) {
                    c.setReported(true);
                }
            }
        }
    }

    public final boolean isStraightPath() {
        // Turn angle of the last three cluster centers, passed newest first; a turn over 110 in
        // either direction counts as not straight. Fewer than three clusters, or a missing center,
        // counts as straight.
        if (this.clusters.size() > 2 && this.clusters.get(this.clusters.size() - 1).getCenter() != null && this.clusters.get(this.clusters.size() - 2).getCenter() != null && this.clusters.get(this.clusters.size() - 3).getCenter() != null) {
            double calculatedAngle = GeoUtils.turnAngle(this.clusters.get(this.clusters.size() - 1).getCenter(), this.clusters.get(this.clusters.size() - 2).getCenter(), this.clusters.get(this.clusters.size() - 3).getCenter());
            Logger.log(tag, "calculatedAngle: " + calculatedAngle);
            if (Math.abs(calculatedAngle) > 110) {
                return false;
            }
        }
        return true;
    }

    public Cluster.ClusterContext getContext() {
        return context;
    }


    /*
     * Get number of points in clusters
     */
    public final int countPoints() {
        if (this.clusters.size() == 0) {
            return 0;
        }
        int count = 0;
        for (Cluster c: clusters) {
            count += c.getPoints().size();
        }
        return count;
    }

    /*
    * Get total distance of clusters sequence.
     */
    public final double getTotalDistance() {
        if (this.clusters == null || this.clusters.size() == 0) return 0;
        // A single cluster contributes its own diameter. Otherwise the result is the sum of
        // distances between consecutive centers, skipping any pair that lacks a center.
        if (this.clusters.size() == 1) return clusters.get(0).getDiameter();
        double totalDistance = 0;
        Cluster prevCluster = this.clusters.get(0);
        for (int i = 1; i < this.clusters.size(); i++) {
            Cluster currentCluster = clusters.get(i);
            if (currentCluster.getCenter() != null && prevCluster.getCenter() != null) {
                double distance = GeoUtils.locationDistance(currentCluster.getCenter(),
                        prevCluster.getCenter(), GeoUtils.unitMeters);
                totalDistance += distance;
            }
            prevCluster = currentCluster;
        }
        return totalDistance;
    }

    /*
    * Get clusters movement duration. Duration is related
    * to clusters centers.
     */
    public final double getClustersDuration() {
        if (this.clusters == null || this.clusters.size() == 0) return 0.0;
        // A single cluster gives its own time span. Otherwise the result is the gap between the
        // first and last cluster centers, each timed at its cluster's last fix. Example: centers
        // at 10 s and 70 s give 60.0.
        if (this.clusters.size() == 1) return clusters.get(0).getDuration();
        if (clusters.get(0).getCenter() !=null && clusters.get(clusters.size() - 1).getCenter() != null) {
            return Math.abs(clusters.get(clusters.size() - 1).getCenter().getTime() - clusters.get(0).getCenter().getTime()) / 1000.0;
        }
        return 0.0;
    }

    public void reset() {
        Logger.log(tag, "reset()");
        // lastLocation is kept, so checkNoPositionUpdate still compares against it after a reset.
        clusters = new ArrayList<>();
        setContext(Cluster.ClusterContext.UNKNOWN, false);
        clusterRadius = 35;
        new Date();
        if (timeoutTimer != null) {
            Logger.log(tag, "Canceling timer " + Integer.toHexString(timeoutTimer.hashCode()));
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }
}
