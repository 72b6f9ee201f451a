/*
 * One test takes MobilityService, run through ServiceRun, from switching beacon detection on to
 * switching it off. It grants the permissions and the BLE feature, turns the adapter on, stores
 * the pairing in the preferences, and binds AltBeacon's BeaconService in this process so that
 * BeaconManager's bind reaches a real service. It then takes the monitored region and the
 * notifiers from the BeaconManager singleton, calls them directly, and after each run.deliver
 * checks the preferences, the BEACON_EVENT metadata, the app events and the handler's binding.
 */
package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.DetectedBeacon;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.ServiceRun;

import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Beacon detection through AltBeacon: the paired beacon's region is monitored and a scan region
 * ranged; AltBeacon's notifiers (called here with AltBeacon's own Region and Beacon objects, as its
 * scanning service would) give the BEACON_EVENT metadata, the app events, the closeToBeacon setting
 * and the binder's beacon list.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconControllerTest {
    /**
     * Used as the paired beacon's UUID, as the scan UUID and as the ranged beacon's id1; inside
     * this class the name hides java.util.UUID.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Test
    public void pairedBeaconEnterExitAndRanging() throws Exception {
        ServiceRun run = new ServiceRun();
        // Detection needs these permissions, the BLE feature and an enabled adapter; it checks
        // them before binding.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppPreferences preferences = new AppPreferences(run.app).setBluetoothTrackingEnabled(true)
                .setBeaconUuid(UUID).setBeaconMajor("1").setBeaconMinor("2").setScanBeaconUuid(UUID);
        // AltBeacon's scanning service, in this process as in the app
        ServiceController<BeaconService> beaconService = Robolectric.buildService(BeaconService.class).create();
        Intent bind = new Intent(run.app, BeaconService.class);
        // Robolectric answers any bindService for this intent with BeaconService's own binder.
        shadowOf(run.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), beaconService.get().onBind(bind));
        // The list fills as the two actions arrive and is only read at the end of the test.
        List<String> events = run.appEvents("eu.aldedor.mobility.paired_beacon_enter", "eu.aldedor.mobility.paired_beacon_exit");

        MobilityActions.startService(run.app);
        MobilityActions.toggleBeaconDetection(run.app, true);
        // One deliver handles both the service start and the toggle, in the order they were sent.
        run.deliver();
        assertTrue(preferences.isBeaconDetectionEnabled());
        assertTrue(preferences.isBeaconScanningInProgress());
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(run.app);
        // The paired pair gives the only monitored region: id1 is the UUID and id3 the minor "2".
        Region region = beaconManager.getMonitoredRegions().iterator().next();
        assertEquals(Identifier.parse(UUID), region.getId1());
        assertEquals("2", region.getId3().toString());

        // AltBeacon reports the region's first state (outside) as monitoring starts
        assertEquals(List.of("BEACON_DISCONNECTED"), run.metadata("BEACON_EVENT"));
        MonitorNotifier monitor = beaconManager.getMonitoringNotifiers().iterator().next();
        monitor.didEnterRegion(region);
        run.deliver();
        assertTrue(preferences.isCloseToBeacon());
        monitor.didExitRegion(region);
        run.deliver();
        assertFalse(preferences.isCloseToBeacon());
        // Each region change gives one metadata entry and one app event, and the first exit event
        // mirrors the first outside state.
        assertEquals(List.of("BEACON_DISCONNECTED", "BEACON_CONNECTED", "BEACON_DISCONNECTED"), run.metadata("BEACON_EVENT"));
        assertEquals(List.of("eu.aldedor.mobility.paired_beacon_exit", "eu.aldedor.mobility.paired_beacon_enter", "eu.aldedor.mobility.paired_beacon_exit"), events);

        MobilityActions.setBeaconScanning(run.app, true);
        run.deliver();
        // Minor 7 differs from the paired minor 2, yet the ranged beacon still shows up in the
        // binder's list.
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3("7").setBluetoothAddress("C4:7C:8D:6A:12:34").setRssi(-61).build();
        // Ranging results are handed over through the region being ranged, and the binder lists
        // each beacon with its UUID and minor.
        beaconManager.getRangingNotifiers().iterator().next().didRangeBeaconsInRegion(List.of(beacon), region);
        List<DetectedBeacon> detected = run.service().binder.getDetectedBeacons();
        assertEquals(1, detected.size());
        assertEquals(UUID, detected.get(0).uuid);
        assertEquals("7", detected.get(0).minor);

        // Bluetooth off stops detection; on again resumes it
        MobilityActions.bluetoothStateOff(run.app);
        run.deliver();
        // beaconHandler is the consumer bound to BeaconManager, so its binding shows whether
        // detection runs.
        assertFalse(beaconManager.isBound(run.service().beaconHandler));
        MobilityActions.bluetoothStateOn(run.app);
        run.deliver();
        assertTrue(beaconManager.isBound(run.service().beaconHandler));

        MobilityActions.toggleBeaconDetection(run.app, false);
        run.deliver();
        assertFalse(preferences.isBeaconDetectionEnabled());
        assertFalse(beaconManager.isBound(run.service().beaconHandler));
        // The app's service is destroyed before AltBeacon's, which it is still bound to.
        run.destroy();
        beaconService.destroy();
    }
}
