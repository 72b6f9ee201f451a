package eu.aldedor.test.amodoapp;

import eu.aldedor.mobility.android.api.MobilityExtension;
import eu.aldedor.mobility.android.database.LogDatabase;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.models.DriveSensingQueue;
import eu.aldedor.mobility.android.services.GeofenceManager;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.handler.PermissionMonitor;
import eu.aldedor.mobility.android.services.handler.NetworkStateHandler;
import eu.aldedor.mobility.android.services.handler.SpeedEstimator;
import eu.aldedor.mobility.android.services.heartbeat.HeartbeatHandler;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;

import java.lang.reflect.Field;
import java.security.Security;

import io.objectbox.internal.NativeLibraryLoader;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Assume;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The device's part for every Robolectric test, done before the manifest's Application runs
 * onCreate: each test starts as a new app process (Robolectric keeps one class loader for all
 * tests, so the app's process-wide singletons are emptied here, and a store left open is closed),
 * with the Android KeyStore (stand-in) in place as on a phone. Robolectric finds this plugin
 * through META-INF/services.
 */
public class AppProcessHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(new AndroidKeyStoreProvider());

        MobilityService.instance = null;
        LocalizationManager.instance = null;
        HeartbeatHandler.instance = null;
        GeofenceManager.instance = null;
        SpeedEstimator.instance = null;
        PermissionMonitor.permissionGrantedState = null;
        NetworkStateHandler.recording = false;
        Logger.logBox = null;
        Logger.preferences = null;
        Logger.initialized = false;
        clear(MobilityExtension.class, "instance");
        clear(MobilityExtension.class, "context");
        clear(DriveSensingQueue.class, "sensingQueue");
        clear(BeaconManager.class, "sInstance");
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
        if (LogDatabase.store != null) {
            LogDatabase.store.close();
            LogDatabase.store = null;
        }
    }

    /**
     * For a test whose path opens an ObjectBox store (MobilityService opens the log store as it
     * starts): ObjectBox serves no native library for Arm Linux, so there the test is skipped.
     */
    public static void assumeObjectBoxLoads() {
        try {
            NativeLibraryLoader.ensureLoaded();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library not available", e);
        }
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
