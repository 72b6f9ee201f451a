/*
 * Receives each new location fix; ClusterDetector implements it.
 */
package eu.aldedor.mobility.android.services.handler.cluster;

import android.location.Location;

public interface LocationListener {
    public void onLocationUpdate(Location l);
}
