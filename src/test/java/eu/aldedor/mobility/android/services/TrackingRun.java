package eu.aldedor.mobility.android.services;

import eu.aldedor.test.amodoapp.AppProcessHost;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.aldedor.mobility.android.AppPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Android's part for the tracking tests: permissions granted, GPS on, battery at 80 %,
 * MobilityService created and listed as running. The commands the SDK starts on the service are
 * kept in order; a test hands on those its job needs ({@link #deliver}). App events (local
 * broadcasts) are collected. Play services is absent: its requests fail, and the results it
 * would send are built by the tests with play-services-location's own classes.
 */
public class TrackingRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppPreferences preferences = new AppPreferences(app);
    public final List<Intent> sent = new ArrayList<>();
    public final List<Intent> events = new ArrayList<>();
    public ServiceController<MobilityService> controller;

    public TrackingRun(String... eventNames) {
        AppProcessHost.assumeObjectBoxLoads();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        IntentFilter filter = new IntentFilter();
        for (String name : eventNames) {
            filter.addAction(name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    /** The system creates the service (a start or a restart of the process). */
    public TrackingRun start() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MobilityService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller = Robolectric.buildService(MobilityService.class).create();
        return this;
    }

    public MobilityService service() {
        return controller.get();
    }

    /** Actions of the commands started on the service so far. */
    public List<String> sentActions() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            sent.add(intent);
        }
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The last command sent with this action, null when none was sent. */
    public Intent sent(String action) {
        int index = sentActions().lastIndexOf(action);
        return index < 0 ? null : sent.get(index);
    }

    /** Hands the last command sent with this action to the service. */
    public TrackingRun deliver(String action) {
        Intent intent = sent(action);
        assertTrue(action + " was not sent", intent != null);
        return deliver(intent);
    }

    public TrackingRun deliver(Intent intent) {
        controller.withIntent(intent).startCommand(0, sent.size() + 1);
        return this;
    }

    /** Waits for work that comes back from other threads (e.g. a failed Play services request). */
    public void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public int eventCount(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Intent event : events) {
            count += name.equals(event.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** A fresh fix as the fused location provider hands it, {@code secondsAgo} old. */
    public static Location fix(double latitude, double longitude, int secondsAgo) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis() - secondsAgo * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - secondsAgo * 1_000_000_000L);
        return location;
    }
}
