/*
 * Checks Logger end to end. Log calls run on Logger's own handler thread and are stored in the log
 * ObjectBox store only while file logging is on. Stored tags get an "acme." prefix. The export
 * writes a phone-info line first, then one "date [tag] ---message" line per entry.
 */
package eu.aldedor.mobility.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.LogDatabase;
import eu.aldedor.mobility.android.database.entities.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        try {
            // Logger.init opens the ObjectBox store; a LinkageError means the native library is
            // missing, and the test is then skipped.
            Logger.init(context);
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library not available", e);
        }
    }

    @After
    public void stopLoggerThread() {
        // the stores and Logger's fields are reset for the next test by AppProcessHost
        if (Logger.loggerThread != null) {
            // Quitting the looper stops this test's logger thread so it does not keep running into
            // the next test.
            Logger.loggerThread.quit();
        }
    }

    private static void logAndWait(String tag, String msg) {
        Logger.log(tag, msg);
        // Log posts its work to the logger thread; idling that looper runs the posted write before
        // the caller makes any assertion.
        shadowOf(Logger.loggerThread.getLooper()).idle();
    }

    @Test
    public void entriesAreStoredWhileFileLoggingIsOnAndExported() throws Exception {
        // File logging is off at this point, so this entry is not stored, which is why the count
        // below is two and not three.
        logAndWait("Before", "dropped while file logging is off");
        new AppPreferences(context).setFileLogging(true);
        logAndWait("Recording", "started");
        logAndWait("Upload", "done");

        List<Log> stored = LogDatabase.getStore(context).boxFor(Log.class).getAll();
        assertEquals(2, stored.size());
        assertEquals("acme.Recording", stored.get(0).tag);
        assertEquals("started", stored.get(0).message);

        Logger.createCachedFileFromLog(context, "log.txt");
        List<String> lines = Files.readAllLines(new File(context.getCacheDir(), "log.txt").toPath());
        // The first exported line is the phone-info header, and it ends with the device brand.
        assertTrue(lines.get(0), lines.get(0).endsWith("[acme.phoneInfo] ---Brand: " + android.os.Build.BRAND));
        assertTrue(lines.contains(stored.get(0).date + " [acme.Recording] ---started"));
        // The last line is the newest entry, formatted with its stored date.
        assertEquals(stored.get(1).date + " [acme.Upload] ---done", lines.get(lines.size() - 1));
    }
}
