/*
 * Checks that strings saved through LocalizationManager outlive the singleton. Setting the static
 * instance to null makes getInstance build a new object, which has to load the earlier values. A
 * key that was never set reads back as null.
 */
package eu.aldedor.mobility.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {

    @Test
    public void stringsSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is cleared first, so the strings are set on a new object and not on one
        // left over from an earlier test.
        LocalizationManager.instance = null;
        LocalizationManager.getInstance(context)
                .setString(context, LocalizationManager.TITLE, "Drive")
                .setString(context, LocalizationManager.RECORDING_STARTED, "Recording");

        // Clearing the instance again makes the next getInstance load from saved state instead of
        // returning the object that is still in memory.
        LocalizationManager.instance = null;
        LocalizationManager reloaded = LocalizationManager.getInstance(context);
        assertEquals("Drive", reloaded.getString(LocalizationManager.TITLE));
        assertEquals("Recording", reloaded.getString(LocalizationManager.RECORDING_STARTED));
        assertNull(reloaded.getString(LocalizationManager.NOTIFICATION_CHANNEL_NAME));
    }
}
