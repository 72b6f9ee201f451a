/*
 * Great-circle distance and heading helpers for coordinates given in degrees. Both distance
 * methods choose an Earth radius from a unit string, convert the coordinate differences to radians
 * and apply the haversine formula, so the result comes out in the radius's unit. turnAngle uses
 * plain degree differences rather than the sphere.
 */
package eu.aldedor.mobility.android.util;

import android.location.Location;

public class GeoUtils {
    /**
     * Radii and unit names are public mutable statics, so changing one alters every later distance
     * call.
     */
    public static int radiusMiles = 3963;
    public static int radiusFeet = 20925525;
    public static int radiusKm = 6372;
    public static int radiusMeters = 6378000;
    public static String unitMeters = "meters";
    public static String unitKm = "km";
    public static String unitFeet = "feet";
    public static String unitMiles = "miles";
    public static double degToRad = Math.PI/180.0;

    public static float toRadians(double value) {
        return (float)(value * Math.PI / 180.0);
    }

    public static float toDegrees(float value) {
        return (float)(value * 180.0f / Math.PI);
    }

    /**
     * Units are matched with case-sensitive equals, so "Meters" falls back to the kilometre
     * radius, and a null unit throws NullPointerException.
     */
    public static double locationDistance(Location l1, Location l2, String unit) {
        double raius;
        double dLat;
        double dLng;
        double a;
        double c;

        if (unit.equals(unitMeters)) {
            raius = radiusMeters;
        }
        else if (unit.equals(unitKm)) {
            raius = radiusKm;
        }
        else if (unit.equals(unitFeet)) {
            raius = radiusFeet;
        }
        else if (unit.equals(unitMiles)) {
            raius = radiusMiles;
        }
        else {
            raius = radiusKm;
        }
        dLat = (l2.getLatitude() - l1.getLatitude()) * degToRad;
        dLng = (l2.getLongitude() - l1.getLongitude()) * degToRad;
        // a is the haversine term and c the central angle in radians. Example: two equator points
        // 1 degree of longitude apart give dLng 0.01745, a 7.6e-5 and c 0.01745, so with the km
        // radius the result is about 111.2.
        a = Math.sin(dLat * 0.5) * Math.sin(dLat * 0.5) + Math.sin(dLng * 0.5) * Math.sin(dLng * 0.5) * Math.cos(l1.getLatitude() * degToRad) * Math.cos(l2.getLatitude() * degToRad);
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return raius * c;
    }

    /**
     * Same computation and unit fallback as locationDistance, taking raw coordinates instead of
     * Location objects.
     */
    public static double haversineDistance(double latitude1, double longitude1, double latitude2, double longitude2, String unit) {
        double raius;
        double dLat;
        double dLng;
        double a;
        double c;

        if (unit.equals(unitMeters)) {
            raius = radiusMeters;
        }
        else if (unit.equals(unitKm)) {
            raius = radiusKm;
        }
        else if (unit.equals(unitFeet)) {
            raius = radiusFeet;
        }
        else if (unit.equals(unitMiles)) {
            raius = radiusMiles;
        }
        else {
            raius = radiusKm;
        }
        dLat = (latitude2 - latitude1) * degToRad;
        dLng = (longitude2 - longitude1) * degToRad;
        a = Math.sin(dLat * 0.5) * Math.sin(dLat * 0.5) + Math.sin(dLng * 0.5) * Math.sin(dLng * 0.5) * Math.cos(latitude1 * degToRad) * Math.cos(latitude2 * degToRad);
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return raius * c;
    }

    public static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        return haversineDistance(latitude1, longitude1, latitude2, longitude2, unitKm);
    }

    // Change of heading in degrees between the segment l1->l2 and the segment l2->l3
    public static double turnAngle(Location l1, Location l2, Location l3) {
        // atan2 of the latitude and longitude differences gives each heading in degrees from the
        // longitude axis, and the result is not wrapped, so it lies between -360 and 360. Example:
        // heading east, then north gives 360 - 450 = -90.
        double inAngle = Math.atan2(l2.getLatitude() - l1.getLatitude(),
                l2.getLongitude() - l1.getLongitude()) * (180 / Math.PI) + 360;

        double outAngle = Math.atan2(l3.getLatitude() - l2.getLatitude(),
                l3.getLongitude() - l2.getLongitude()) * (180 / Math.PI) + 360;

        return inAngle - outAngle;
    }
}
