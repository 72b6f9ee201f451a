/*
 * Runs MobilityService under a Robolectric service controller and reads its live state through the
 * IMobilityService that MobilityExtension obtains by binding. The test first opens the store and
 * grants the permissions. It then registers the service's binder with the shadow application,
 * handles ACTION_START_SERVICE and idles the main looper so the bind completes. After that it
 * starts recording and feeds one location fix straight into the recording handler's callback. The
 * bound service must then report that fix as its last point and as the drive's one point. stop
 * destroys the service and closes the static store.
 */
package eu.aldedor.mobility.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationResult;

import eu.aldedor.mobility.android.IMobilityService;
import eu.aldedor.mobility.android.api.exceptions.MobilityServiceException;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;

import java.util.Collections;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MobilityExtensionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MobilityService> controller;

    @After
    public void stop() {
        if (controller != null) {
            // controller is still null if the test ended before the service was built.
            controller.destroy();
        }
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    @Test
    public void liveStateIsReadThroughTheBoundService() throws Exception {
        try {
            MobilityDatabase.getStore(app);
        } catch (LinkageError e) {
            // assumeNoException throws, so the test ends here without the return that
            // MobilityDatabaseTest needs.
            Assume.assumeNoException("ObjectBox native library not available", e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.READ_PHONE_STATE);
        MobilityExtension extension = MobilityExtension.getInstance(app);
        // Before the service has started and bound, asking the extension for it throws
        // MobilityServiceException.
        assertThrows(MobilityServiceException.class, extension::getMobilityService);

        // start_service makes the service bind itself through MobilityExtension
        Intent start = new Intent(app, MobilityService.class).setAction(MobilityActions.ACTION_START_SERVICE);
        controller = Robolectric.buildService(MobilityService.class, start).create();
        // Robolectric connects a bindService call only to a binder registered for that component,
        // so the service's own binder is registered before startCommand makes it bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MobilityService.class), controller.get().onBind(start));
        controller.startCommand(0, 1);
        // The connection callback is posted to the main looper and runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        IMobilityService service = extension.getMobilityService();
        // Right after start nothing is recording or tracking activity, and there is no point yet.
        assertFalse(service.isRecording());
        assertFalse(service.isActivityTracking());
        assertNull(service.getLastPoint());
        Notification notification = service.getCurrentNotification();
        // The current notification's title is the app's TITLE string.
        assertEquals(app.getString(air.eu.amodo.amodoapp.R.string.TITLE), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a recording with one fix from the fused location provider
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // withIntent replaces the intent delivered by the next startCommand; start id 2 follows
        // the first command's 1.
        controller.withIntent(new Intent(app, MobilityService.class).setAction(MobilityActions.ACTION_START_RECORDING)).startCommand(0, 2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.0569);
        fix.setLongitude(14.5058);
        fix.setTime(System.currentTimeMillis());
        // The fix carries both wall-clock time and elapsed-realtime nanos, each taken now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The location callback is called directly with a single fix.
        controller.get().recordingHandler.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));

        assertTrue(service.isRecording());
        GPSLoggerPoint point = service.getLastPoint();
        assertEquals(46.0569, point.latitude, 1e-9);
        assertEquals(14.5058, point.longitude, 1e-9);
        // The one fix is the drive's only point.
        assertEquals(1, service.getDrive().getPoints());
    }
}
