package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.test.amodoapp.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The exported log (log.txt in the app's external files) goes to support through the send
 * chooser the app's screen opens, from the driver's address.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSharingTest {

    @Test
    public void logIsAttachedToTheSendChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setDriverEmail("driver@example.com");
        File log = new File(app.getExternalFilesDir(null), "log.txt");
        Files.writeString(log.toPath(), "2024-05-02 08:00:00.000 [acme.MobilityService] ---On Create()\n");

        // the app's screen asks for it
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        MobilityActions.sendLogToEmail(screen);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"logs@support.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("This is the log file from user: driver@example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(log), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
