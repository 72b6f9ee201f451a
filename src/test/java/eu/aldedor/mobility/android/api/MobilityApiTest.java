/*
 * Tests static MobilityApi helpers under Robolectric. Shadows set the connectivity and battery
 * state for the network type name and the low-battery check. The unsynced trip count is read from
 * drives put into the ObjectBox store. That test skips when the native library fails to load.
 * closeStore closes and clears the static store after each test.
 */
package eu.aldedor.mobility.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MobilityApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // The store is a static field, so it is closed and set to null to keep a later test from
        // using this one.
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    @Test
    public void networkTypeNamesTheActiveConnectionAndIsNeverNull() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the name is NONE rather than null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NONE", MobilityApi.getNetworkType(app));

        // Each row pairs a connection type with a mobile subtype. WIFI ignores the subtype; EDGE,
        // HSPA, LTE and NR map to 2G, 3G, 4G and 5G. An unknown subtype falls back to MOBILE.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN}};
        String[] expected = {"WIFI", "2G", "3G", "4G", "5G", "MOBILE"};
        for (int i = 0; i < cases.length; i++) {
            // Every case is built as available and connected, so only the type and subtype change
            // the result.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], MobilityApi.getNetworkType(app));
        }
    }

    @Test
    public void batteryIsLowAtOrBelowTheWarningLevel() {
        // At capacity 15 with a warning level of 15 the battery is low, and at 16 it is not, so
        // the level itself counts as low.
        new AppPreferences(app).setBatteryWarningLevel(15);
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 15);
        assertTrue(MobilityApi.isBatteryLow(app));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 16);
        assertFalse(MobilityApi.isBatteryLow(app));
    }

    @Test
    public void unsyncedTripsAreTheFinishedDrivesOfTheDriverThatShouldSync() {
        Box<Drive> drives;
        try {
            drives = MobilityDatabase.getStore(app).boxFor(Drive.class);
        } catch (LinkageError e) {
            // Turns a missing native library into a skipped test instead of a failure.
            Assume.assumeNoException("ObjectBox native library not available", e);
            return;
        }
        new AppPreferences(app).setDriverId(7);
        // Of the five drives, only the first two are for driver 7, finished and marked to sync.
        // The third, fourth and fifth each fail one of those conditions, so the count is 2.
        drives.put(drive(7, true, true), drive(7, true, true), drive(7, false, true), drive(7, true, false), drive(8, true, true));
        assertEquals(2, MobilityApi.getNumberOfUnsyncedTrips(app));
    }

    /**
     * Builds an unsaved drive with only the driver id, finished flag and sync flag set.
     */
    private static Drive drive(int driverId, boolean finished, boolean shouldSync) {
        Drive drive = new Drive();
        drive.setDriverId(driverId);
        drive.setDriveRecordingFinished(finished);
        drive.setShouldSync(shouldSync);
        return drive;
    }
}
