package eu.aldedor.mobility.android.util;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    private static Location location(double lat, double lng) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void distancesInEachUnit() {
        // Zagreb to Ljubljana, about 117 km
        double km = GeoUtils.distanceKm(45.8150, 15.9819, 46.0569, 14.5058);
        assertEquals(117.0, km, 2.0);
        assertEquals(km, GeoUtils.locationDistance(location(45.8150, 15.9819), location(46.0569, 14.5058), "km"), 1e-9);
        // meters use a 6378 km radius, km 6372 km
        assertEquals(km * 1000 * 6378.0 / 6372.0, GeoUtils.haversineDistance(45.8150, 15.9819, 46.0569, 14.5058, "meters"), 1e-3);
        assertEquals(km * 3963.0 / 6372.0, GeoUtils.haversineDistance(45.8150, 15.9819, 46.0569, 14.5058, "miles"), 1e-6);
        // an unknown unit falls back to km; one degree of latitude is about 111.2 km
        assertEquals(111.2, GeoUtils.haversineDistance(0, 0, 1, 0, "parsecs"), 0.1);
        assertEquals(0.0, GeoUtils.distanceKm(10, 10, 10, 10), 0.0);
    }
}
