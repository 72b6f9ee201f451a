/*
 * Checks, under Robolectric, that MainActivity entering and leaving the foreground updates the
 * foreground flag in AppPreferences while MobilityService is created and listed as running. It
 * also checks that each change sends MobilityService a metadata command carrying the matching
 * app-state event. The provider, the service and the ActivityManager shadow are set up before the
 * activity is built, so they are in place when the first lifecycle events arrive.
 * lastAppStateEvent drains the queue of started intents, so the background check sees only
 * commands sent after the foreground check.
 */
package eu.aldedor.test.amodoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppStateReportingTest {

    @Test
    public void processLifecycleReachesMobilityApiWhileTheServiceRuns() {
        AppProcessHost.assumeObjectBoxLoads();
        Application app = RuntimeEnvironment.getApplication();
        // the platform creates the manifest's providers: androidx.startup attaches ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider.class, "air.eu.amodo.amodoapp.androidx-startup");
        ServiceController<MobilityService> service = Robolectric.buildService(MobilityService.class).create();
        // the system lists the service as running (MobilityActions sends nothing on S+ otherwise)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MobilityService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // setup() takes the activity through create, start, resume and visible, so the process is
        // in the started state before the first assertions.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(new AppPreferences(app).isAppInForeground());
        assertEquals(MetaDataEvent.FOREGROUND, lastAppStateEvent(app));

        activity.pause().stop();
        // ProcessLifecycleOwner dispatches its stop event after a delay posted on the main looper,
        // so the paused looper must be advanced before the background state shows; one second of
        // idle time covers that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new AppPreferences(app).isAppInForeground());
        assertEquals(MetaDataEvent.BACKGROUND, lastAppStateEvent(app));
        service.destroy();
    }

    /** The app-state event of the last metadata command sent to MobilityService so far. */
    private static String lastAppStateEvent(Application app) {
        String last = null;
        Intent intent;
        // getNextStartedService removes each intent it returns, so this loop empties the queue and
        // a later call sees only newer intents.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MobilityActions.ACTION_ADD_METADATA_EVENT.equals(intent.getAction())) {
                MetaDataEvent event = intent.getParcelableExtra(MobilityActions.ACTION_ADD_METADATA_EVENT_DATA);
                // Any metadata command of another type fails the test here rather than being
                // skipped; intents with other actions are ignored.
                assertEquals(MetaDataEvent.APP_STATE_EVENT, event.getType());
                last = event.getEvent();
            }
        }
        // Null when no metadata command was started since the last drain, which makes the caller's
        // assertEquals fail.
        return last;
    }
}
