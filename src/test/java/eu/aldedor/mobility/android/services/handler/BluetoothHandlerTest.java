/*
 * One test sets up the adapter's shadow with the car on the A2DP proxy and headphones on the
 * headset proxy, then moves MobilityService through commands and system broadcasts (ACL connected
 * and disconnected, device found, discovery finished). After each step it calls run.deliver and
 * checks the binder, which gives the service's view of the car. The CAR_BLUETOOTH_EVENT metadata
 * and the app events are only compared at the end, as one ordered history of the whole run.
 */
package eu.aldedor.mobility.android.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.IMobilityService;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.ServiceRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * The car's Bluetooth device (its address in the settings) through the Bluetooth adapter: found
 * among the connected devices when tracking starts, then disconnecting and connecting, found by a
 * scan for available devices, and forgotten on disconnectFromBluetooth. Each finding is a
 * CAR_BLUETOOTH_EVENT metadata command, an app event and the binder's state.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHandlerTest {
    /**
     * Stored as the car's address, so only this device's connections count as the car's.
     */
    private static final String CAR = "00:11:22:33:44:55";

    @Test
    public void carDeviceConnectsDisconnectsAndIsFound() throws Exception {
        ServiceRun run = new ServiceRun();
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth tracking and metadata sensing both have to be on for the car's changes to be
        // reported as metadata.
        new AppPreferences(run.app).setBluetoothTrackingEnabled(true).setMetaDataSensingEnabled(true).setCarBluetoothAddress(CAR);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice(CAR);
        BluetoothDevice headphones = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // Shadow.newInstanceOf builds profile proxies without a Bluetooth stack; the adapter's
        // shadow then hands them to whoever asks for these profiles.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(headphones);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(car, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        List<String> events = run.appEvents("eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED", "eu.aldedor.mobility.BLUETOOTH_SCAN_FINISHED");
        IMobilityService binder = run.service().binder;

        MobilityActions.startActivityTracking(run.app);
        run.deliver();
        assertTrue(binder.isBluetoothEnabled());
        assertTrue(binder.isBluetoothDeviceConnected());
        // The expected order puts the headset proxy's device before the A2DP proxy's device.
        assertEquals(List.of(headphones, car), binder.getConnectedBluetoothDevices());

        // The broadcast goes through the app context and reaches the receivers the service
        // registered; deliver then runs what they sent to the service.
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        run.deliver();
        assertFalse(binder.isBluetoothDeviceConnected());
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        run.deliver();
        assertTrue(binder.isBluetoothDeviceConnected());

        MobilityActions.startBluetoothScanForAvailableDevices(run.app);
        run.deliver();
        // The scan command starts discovery on the adapter, and the found broadcasts below feed
        // its result in order.
        assertTrue(adapter.isDiscovering());
        for (BluetoothDevice device : List.of(car, headphones)) {
            run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        run.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        run.deliver();
        assertFalse(adapter.isDiscovering());
        // The available devices keep the order they were found in, and finding the car among them
        // marks the paired device as near.
        assertEquals(List.of(car, headphones), binder.getAvailableBluetoothDevices());
        assertTrue(binder.isBluetoothPairedDeviceNear());

        MobilityActions.disconnectFromBluetooth(run.app);
        run.deliver();
        // The disconnect command clears the connection state without any ACL broadcast.
        assertFalse(binder.isBluetoothDeviceConnected());
        // the car is forgotten: its next connection is not reported
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        run.deliver();
        assertFalse(binder.isBluetoothDeviceConnected());

        // Start of tracking gives DEVICE_CONNECTED before SENSOR_ON; the last connect broadcast
        // adds no entry after the final DEVICE_DISCONNECTED.
        assertEquals(List.of("BLUETOOTH_SENSOR_DEVICE_CONNECTED", "BLUETOOTH_SENSOR_ON", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED",
                "BLUETOOTH_SENSOR_DEVICE_CONNECTED", "BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED"),
                run.metadata("CAR_BLUETOOTH_EVENT"));
        // Only two actions are collected: both disconnects and the one scan finish, with no event
        // for connects.
        assertEquals(List.of("eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED", "eu.aldedor.mobility.BLUETOOTH_SCAN_FINISHED",
                "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED"), events);
        run.destroy();
    }
}
