/*
 * Checks that AppPreferences writes the driver identity and device specs to the
 * GPSPropertiesPreferences file in a form that hides the plain values. Each test writes with one
 * instance and reads with a new one, so the values must come back from the file and not from
 * fields of the writing instance.
 */
package eu.aldedor.mobility.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void identityIsStoredEncryptedAndReadBack() {
        // The setters return the instance, which lets them chain.
        new AppPreferences(context)
                .setDriverToken("9944b09199c62bcf9418ad846dd0e4bbdfc6ee4b")
                .setDriverId(4711)
                .setDriverEmail("driver@example.org")
                .setVehicleId(987654321);

        SharedPreferences raw = context.getSharedPreferences("GPSPropertiesPreferences", Context.MODE_PRIVATE);
        String[][] plain = {{"driver_token", "9944b09199c62bcf9418ad846dd0e4bbdfc6ee4b"}, {"driver_id", "4711"},
                {"driver_email", "driver@example.org"}, {"vehicle_id", "987654321"}};
        // Each raw entry must exist and must not contain its plain value, so an empty entry and a
        // plainly stored one both fail; the key is the assertion message.
        for (String[] entry : plain) {
            String stored = raw.getString(entry[0], "");
            assertFalse(entry[0], stored.isEmpty() || stored.contains(entry[1]));
        }

        AppPreferences preferences = new AppPreferences(context);
        assertEquals("9944b09199c62bcf9418ad846dd0e4bbdfc6ee4b", preferences.getDriverToken());
        assertEquals(4711, preferences.getDriverId());
        assertEquals("driver@example.org", preferences.getDriverEmail());
        assertEquals(987654321, preferences.getVehicleId());
    }

    @Test
    public void deviceSpecsLongerThanA1024BitBlockAreStoredAndReadBack() {
        // This JSON runs past 128 bytes, the size of a 1024-bit block, so the round trip covers a
        // value that spans more than one block.
        String specs = "{\"manufacturer\":\"samsung\",\"model\":\"SM-G991B\",\"os\":\"Android 14\",\"sdk\":34,"
                + "\"app_version\":\"2.4.1\",\"sensors\":[\"accelerometer\",\"gyroscope\",\"magnetometer\"]}";
        new AppPreferences(context).setDeviceSpecs(specs);
        assertEquals(specs, new AppPreferences(context).getDeviceSpecs());
    }
}
