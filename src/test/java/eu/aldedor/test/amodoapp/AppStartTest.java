/*
 * Runs the full app start under Robolectric with the needed permissions already granted. It
 * launches MainActivity, takes the two service intents the activity started, in the order they
 * were recorded, and drives MobilityService through create and two start commands. It then reads
 * the service's foreground notification and the saved preferences, prints a summary, checks the
 * application class, that the service is running, the notification title and the start activity,
 * and destroys the service.
 */
package eu.aldedor.test.amodoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.LocalizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start, as README's start command runs it: the Application from the manifest has run
 * onCreate, MainActivity launches, the host starts MobilityService with the intents the activity
 * sent, and the service runs in the foreground with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsTheMobilityServiceInTheForeground() {
        // The service opens an ObjectBox store when it starts, so the test is skipped wherever the
        // native library cannot load.
        AppProcessHost.assumeObjectBoxLoads();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before launch, as on a phone where the user has already
        // allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);

        // setup() takes the activity through create, start and resume, and it is during these
        // steps that the service intents are sent.
        Robolectric.buildActivity(MainActivity.class).setup();

        // getNextStartedService removes recorded intents in order, so the first call returns the
        // first intent started and the second call returns the one after it.
        Intent startService = shadowOf(app).getNextStartedService();
        Intent startTracking = shadowOf(app).getNextStartedService();
        // The two commands use start ids 1 and 2, as the system would number successive starts of
        // the same service.
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class, startService).create().startCommand(0, 1);
        controller.withIntent(startTracking).startCommand(0, 2);
        MobilityService service = controller.get();
        // This is the notification most recently passed to startForeground; the asserts below read
        // its title.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        AppPreferences preferences = new AppPreferences(app);

        // The printed lines are only for someone reading the test output; the asserts below do not
        // check them.
        System.out.println("application: " + app.getClass().getName());
        System.out.println("commands from MainActivity: " + startService.getAction() + ", " + startTracking.getAction());
        System.out.println("service running: " + MobilityService.isRunning() + ", in foreground: " + !shadowOf(service).isForegroundStopped());
        System.out.println("localized strings saved: " + LocalizationManager.getInstance(app).strings.size());
        System.out.println("notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("notification text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("settings: start activity " + preferences.getPackageNameWithStartActivity()
                + ", trip upload prefix " + preferences.getTripUploadURLPrefix()
                + ", raw sensor data " + preferences.getRawSensorDataCollectionEnabled()
                + ", collecting data in sensing " + preferences.isSensorRecordingInSensingEnabled()
                + ", activity tracking confirmed by Play services " + preferences.isActivityTrackingEnabled());

        assertTrue(app instanceof AndroidApplication);
        assertTrue(MobilityService.isRunning());
        // The notification title has to match the app's TITLE string resource.
        assertEquals(app.getString(air.eu.amodo.amodoapp.R.string.TITLE), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("eu.aldedor.test.amodoapp.MainActivity", preferences.getPackageNameWithStartActivity());
        // Destroying the service ends its lifecycle inside this test.
        controller.destroy();
    }
}
