/*
 * Checks the log export in MobilityActions.sendLogToEmail twice on one Robolectric activity: first
 * before Logger.init, when no activity may start, then after one line is logged, when a chooser
 * must wrap an ACTION_SEND. The send intent's stream extra is a content URI, and the test reads
 * that URI back through the application's content resolver. It then looks for the logged line, so
 * both the intent handed to the mail app and the file content behind it are covered.
 */
package eu.aldedor.mobility.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.test.amodoapp.AppProcessHost;
import eu.aldedor.test.amodoapp.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored log, exported to log.txt, goes to support through the send chooser the app's screen
 * opens, from the driver's address; with no log store open nothing is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSharingTest {

    @Test
    public void storedLogIsAttachedToTheSendChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setDriverEmail("driver@example.com").setFileLogging(true);
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        MobilityActions.sendLogToEmail(screen);
        // Logger.init has not run yet, so sending the log must start no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Everything after this point needs the log store, so the ObjectBox check comes first.
        AppProcessHost.assumeObjectBoxLoads();
        Logger.init(app);
        Logger.log("MobilityService", "On Create()");
        // The logger writes on its own looper thread; idling that looper stores the entry before
        // the export reads it.
        shadowOf(Logger.loggerThread.getLooper()).idle();

        // the app's screen asks for it
        MobilityActions.sendLogToEmail(screen);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"logs@support.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("This is the log file from user: driver@example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        // the mail app reads the attachment through the content resolver
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        List<String> lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app.getContentResolver().openInputStream(attached)))) {
            lines = reader.lines().collect(Collectors.toList());
        }
        // Passing the lines as the message shows the whole exported file when nothing matches;
        // matching on the suffix ignores whatever prefix comes before the tag.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.endsWith(" [acme.MobilityService] ---On Create()")));
    }
}
