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
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import eu.aldedor.mobility.android.services.handler.RecordingHandler;
import eu.aldedor.mobility.android.sntp.SntpClient;
import eu.aldedor.mobility.android.util.NtpTimeFetcher;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.sntp.SntpResponder;

/**
 * Android's part for the recording and upload tests: the permissions granted and GPS on, the
 * ObjectBox store open (the test is skipped where its native library is missing), WorkManager in
 * its test mode, MobilityService created and listed as running, every command the SDK sends to it
 * delivered in order with the main looper run in between, and the events the SDK fires to the app
 * (LocalBroadcastManager) collected.
 */
public class TripRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> commands = new ArrayList<>();
    public final List<Intent> events = new ArrayList<>();
    public final ServiceController<MobilityService> controller;

    public TripRun(String... eventActions) {
        AppProcessHost.assumeObjectBoxLoads();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        controller = Robolectric.buildService(MobilityService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MobilityService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        IntentFilter filter = new IntentFilter();
        for (String action : eventActions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    public RecordingHandler recording() {
        return controller.get().recordingHandler;
    }

    /** Delivers the commands sent so far, and those they send in turn. */
    public TripRun run() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            if (MobilityService.class.getName().equals(intent.getComponent().getClassName())) {
                commands.add(intent.getAction());
                controller.withIntent(intent).startCommand(0, commands.size());
            }
        }
        return this;
    }

    /** Runs commands until the condition holds (work of the SDK's own threads, e.g. the NTP reply). */
    public TripRun runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            run();
        }
        assertTrue(condition.getAsBoolean());
        return run();
    }

    /** An NTP server on this machine for the SDK's time stamps, while a test runs. */
    public static class LocalNtp extends ExternalResource {
        private SntpResponder responder;

        @Override
        protected void before() throws IOException {
            responder = new SntpResponder();
            SntpClient.port = responder.getPort();
            NtpTimeFetcher.server = "127.0.0.1";
        }

        @Override
        protected void after() {
            responder.close();
            SntpClient.port = 123;
            NtpTimeFetcher.server = "europe.pool.ntp.org";
        }
    }

    public List<String> eventActions() {
        List<String> actions = new ArrayList<>();
        for (Intent event : events) {
            actions.add(event.getAction());
        }
        return actions;
    }
}
