/*
 * Holds one geofence's id and centre coordinates, set by the constructor or by Gson when the
 * preference is read back, and only read afterwards.
 */
package eu.aldedor.mobility.android.models;

/**
 * A registered geofence as stored (Gson) in the "existing_geofences" preference.
 */
public class ExistingGeofence {
    private String id;
    private double latitude;
    private double longitude;

    public ExistingGeofence(String id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
