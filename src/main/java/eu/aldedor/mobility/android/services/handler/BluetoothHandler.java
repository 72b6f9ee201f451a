/*
 * Tracks whether a car's Bluetooth device, identified by an address kept in AppPreferences, is
 * connected, and reports each change as a MobilityActions event and a CAR_BLUETOOTH_EVENT metadata
 * event. onIntent is the entry point. After checking the adapter, the preference and the
 * permissions, it starts or stops one of three mechanisms: a receiver for ACL connect and
 * disconnect broadcasts and adapter on/off broadcasts, a discovery scan for nearby devices, and a
 * query of the HEADSET and A2DP profile proxies for devices already connected. All three answer
 * later through callbacks. These update the shared flags carDeviceConnected, pairedDeviceFound and
 * sensorOn by comparing device addresses with carBluetoothAddress, so that address must be loaded
 * before results arrive.
 */
package eu.aldedor.mobility.android.services.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns all scan state, and its receivers and listener are inner objects bound to it,
 * so unregistering must go through this same instance.
 */
public class BluetoothHandler implements MobilityService.IntentHandler {

    private static final String logTag = "g";

    /**
     * Null when the device has no Bluetooth adapter; onIntent returns early in that case, so the
     * private methods assume it is non-null.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Context context;

    /**
     * Devices reported by the profile proxies during the latest connected-device scan; replaced by
     * a new list at each scan start and null until the first scan, which getConnectedDevices then
     * returns as is.
     */
    private List<BluetoothDevice> connectedDevices;
    /**
     * Devices seen during the latest discovery; replaced at each discovery start and null until
     * the first one.
     */
    private List<BluetoothDevice> foundDevices;

    /**
     * True while scanReceiver is registered, so stopBluetoothScanForAvailableDevices unregisters
     * it only once.
     */
    private boolean scanningAvailable = false;
    /**
     * True from the start of startBluetoothChangeListener until stopBluetoothChangeListener; it
     * also keeps start_activity_tracking from registering stateReceiver a second time.
     */
    private boolean changeListenerActive = false;
    /**
     * Holds the last value passed to setSensorState.
     */
    private boolean sensorOn = false;
    private boolean pairedDeviceFound = false;
    private boolean carDeviceConnected = false;

    /**
     * These two record that the HEADSET and A2DP proxies answered in the current connected-device
     * scan, not that a device uses that profile; the scan counts as finished once both are true.
     */
    private boolean headsetConnected = false;
    private boolean a2dpConnected = false;

    /**
     * Compared with BluetoothDevice.getAddress() by exact String.equals; loaded from preferences
     * on started_recording and start_activity_tracking, and cleared by disconnectManually.
     */
    private String carBluetoothAddress = "";


    public BluetoothHandler(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();
        Logger.log(logTag, "ForLogcat > execute() action:" + action);

        // Checks run in this order: no adapter, tracking disabled in preferences, missing
        // permissions; only the permission failure reports an event.
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return;
        }

        if (!new AppPreferences(context).isBluetoothTrackingEnabled()) {
            Logger.log(logTag, "Bluetooth tracking disabled");
            return;
        }

        if (!PermissionMonitor.hasBluetoothPermissions(context)) {
            Logger.log(logTag, "Missing permissions for bluetooth");
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_MISSING_PERMISSIONS");
            return;
        }

        AppPreferences preferences = new AppPreferences(context);
        if (preferences.getMetaDataSensingEnabled()) {
            if ("eu.aldedor.mobility.android.started_recording".equals(action)) {
                // Re-sends the current sensorOn value, so a new recording gets a sensor on/off
                // metadata event even though the adapter state has not changed.
                setSensorState(sensorOn);
                carBluetoothAddress = preferences.getCarBluetoothAddress();
                if (!carBluetoothAddress.isEmpty()) {
                    Logger.log(logTag, "Found paired device, starting scanning");
                    // getProfileProxy answers through profileListener after it returns, so the
                    // carDeviceConnected check just below sees the value left by earlier events;
                    // this scan reports its own result through notifyConnectedScanFinished.
                    startBluetoothScanForConnectedDevices();
                }
                if (carDeviceConnected) {
                    Logger.log(logTag, "if bluetoothDeviceConnected");
                    MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_CONNECTED");
                    MobilityActions.addMetadataEvent(context, event);
                } else {
                    Logger.log(logTag, "else bluetoothDeviceConnected");
                    MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");
                    MobilityActions.addMetadataEvent(context, event);
                }
            } else if ("eu.aldedor.mobility.android.start_activity_tracking".equals(action)) {
                // The guard keeps a repeated start from registering stateReceiver twice; the flags
                // are reset and the address reloaded before the scan so that results are matched
                // against the current car.
                if (!changeListenerActive) {
                    sensorOn = false;
                    pairedDeviceFound = false;
                    carDeviceConnected = false;
                    carBluetoothAddress = preferences.getCarBluetoothAddress();
                    // The connected-device scan runs before the listener is registered, so the
                    // initial state comes from the profiles and later changes come from ACL
                    // broadcasts.
                    startBluetoothScanForConnectedDevices();
                    startBluetoothChangeListener();
                }
            }
        }

        // Stopping is not bound to metadata sensing, so a listener started before sensing was
        // turned off is still released.
        if ("eu.aldedor.mobility.android.stop_activity_tracking".equals(action)) {
            stopBluetoothChangeListener();
        } else if ("eu.aldedor.mobility.android.star_bluetooth_scan_of_available_devices".equals(action)) {
            startBluetoothScanForAvailableDevices();
        } else if ("eu.aldedor.mobility.android.star_bluetooth_scan_of_connected_devices".equals(action)) {
            startBluetoothScanForConnectedDevices();
        } else if ("eu.aldedor.mobility.android.disconnect_from_bluetooth".equals(action)) {
            disconnectManually();
        }
    }

    private void startBluetoothChangeListener() {
        Logger.log(logTag, "ForLogcat > startBluetoothChangeListener()");
        // Set before registering, so stopBluetoothChangeListener will try to unregister even if
        // registration failed.
        changeListenerActive = true;

        // Set the initial state of the sensor based on whether the Bluetooth adapter is enabled.
        setSensorState(bluetoothAdapter.isEnabled());

        // ACL broadcasts carry the device in EXTRA_DEVICE, while ACTION_STATE_CHANGED carries
        // EXTRA_STATE; stateReceiver tells them apart by action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Register the broadcast receiver to listen for changes in the Bluetooth state.
        context.registerReceiver(stateReceiver, intentFilter);
    }

    @SuppressLint("MissingPermission")
    private void startBluetoothScanForAvailableDevices() {
        Logger.log(logTag, "ForLogcat > startBluetoothScanForAvailableDevices()");
        // Marks the receiver as registered so the stop method knows to unregister it. foundDevices
        // is reset before registering so ACTION_FOUND always has a list to add to, and
        // pairedDeviceFound with it, so it tells whether this scan found the car.
        scanningAvailable = true;
        foundDevices = new ArrayList<>();
        pairedDeviceFound = false;

        // Register the BroadcastReceiver to handle the result of the Bluetooth scan for available devices.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(scanReceiver, filter);

        // Start the Bluetooth scan for available devices.
        if (!bluetoothAdapter.startDiscovery()) {
            // When discovery cannot start, the receiver just registered is removed, so neither
            // BLUETOOTH_SCAN_FINISHED nor PAIRED_DEVICE_NOT_FOUND is sent for this attempt.
            stopBluetoothScanForAvailableDevices();
        }
    }

    /**
     * The flags are cleared and a fresh connectedDevices list is made before any proxy is
     * requested, because addConnectedDevices reads that list when a proxy answers.
     */
    private void startBluetoothScanForConnectedDevices() {
        Logger.log(logTag, "ForLogcat > startBluetoothScanForConnectedDevices()");
        headsetConnected = false;
        a2dpConnected = false;
        notifyConnectedScanStarted();
        connectedDevices = new ArrayList<>();
        // One request per profile; each answer goes to profileListener.onServiceConnected, and the
        // finished event is sent only after both have answered.
        bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
    }

    /**
     * Does nothing when the listener is not active; an IllegalArgumentException for a receiver
     * that is not registered is logged and swallowed, and the flag is cleared either way.
     */
    private void stopBluetoothChangeListener() {
        Logger.log(logTag, "ForLogcat > stopBluetoothChangeListener()");

        if (changeListenerActive) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(logTag, "ForLogcat > stopBluetoothChangeListener() e:" + e);
            }
            changeListenerActive = false;
        }
    }

    @SuppressLint("MissingPermission")
    private void stopBluetoothScanForAvailableDevices() {
        // cancelDiscovery runs on every call, even when scanningAvailable is false and no receiver
        // is unregistered.
        bluetoothAdapter.cancelDiscovery();

        // Unregister the BroadcastReceiver to stop listening for Bluetooth scan results.
        if (scanningAvailable) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(logTag, "ForLogcat > stopBluetoothScanForAvailableDevices() e:" + e);
            }
            scanningAvailable = false;
        }
    }

    /**
     * Every call stores and reports the state, even when it equals the previous one, sending both
     * a mobility event and a CAR_BLUETOOTH_EVENT metadata event.
     */
    private void setSensorState(Boolean state) {
        sensorOn = state;
        MetaDataEvent event;
        if (sensorOn) {
            event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_ON");
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_ON");
        } else {
            event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_OFF");
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_OFF");
        }
        MobilityActions.addMetadataEvent(context, event);
    }

    // BroadcastReceiver to handle the state of the Bluetooth.
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read before the action is checked; state-change intents carry no device, so it is
            // null there and only the ACL branches use it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            Logger.log(logTag, "ForLogcat > onReceive() action:" + action);
            if (null != device) logDeviceInfo(device);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (null != device) handleDeviceConnected(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (null != device) handleDeviceDisconnected(device);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 when the extra is missing; that value and the TURNING_ON and TURNING_OFF
                // states match no case and have no effect.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_ON:
                        setSensorState(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // carDeviceConnected is cleared directly here, without sending a
                        // DEVICE_DISCONNECTED event.
                        carDeviceConnected = false;
                        setSensorState(false);
                        break;
                }
            }
        }
    };

    // BroadcastReceiver to handle the result of the Bluetooth scan for available devices.
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A discovery can report the same device more than once; handleDeviceFound filters
                // the repeats.
                handleDeviceFound(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                notifyScanStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                notifyScanFinished();
            }
        }
    };

    // BluetoothProfile.ServiceListener to handle the result of the Bluetooth scan for connected devices.
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        // Each proxy is used only within its callback and is closed right after its device list is
        // read.
        private BluetoothA2dp a2dpProxy;
        private BluetoothHeadset headsetProxy;

        @SuppressLint("MissingPermission")
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetConnected = true;
                headsetProxy = (BluetoothHeadset) proxy;
                // A device connected over both profiles is reported by both proxies;
                // addConnectedDevices counts it once.
                List<BluetoothDevice> devices = headsetProxy.getConnectedDevices();
                addConnectedDevices(devices);
                bluetoothAdapter.closeProfileProxy(profile, headsetProxy);
            } else if (profile == BluetoothProfile.A2DP) {
                a2dpConnected = true;
                a2dpProxy = (BluetoothA2dp) proxy;
                List<BluetoothDevice> devices = a2dpProxy.getConnectedDevices();
                addConnectedDevices(devices);
                bluetoothAdapter.closeProfileProxy(profile, a2dpProxy);
            }
            // Both flags were cleared at scan start, so this fires on whichever profile answers
            // second; for example, if HEADSET answers first and A2DP second, the finish is sent
            // from the A2DP callback.
            if (headsetConnected && a2dpConnected) {
                notifyConnectedScanFinished();
            }

        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logger.log(logTag, "ForLogcat > onServiceDisconnected()");
        }
    };


    /////////////////////////// BLUETOOTH EVENTS ////////////////////////
    public void setPairedDeviceFound(boolean state) {
        pairedDeviceFound = state;
    }

    public boolean isCarDeviceConnected() {
        return carDeviceConnected;
    }

    public boolean isSensorOn() {
        return sensorOn;
    }

    public boolean isPairedDeviceFound() {
        return pairedDeviceFound;
    }

    // Notify the app that the Bluetooth scan for available devices has started.
    private void notifyScanStarted() {
        Logger.log(logTag, "ForLogcat > scanStarted()");
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SCAN_STARTED");
    }

    // Notify the app that the Bluetooth scan for available devices has finished.
    private void notifyScanFinished() {
        Logger.log(logTag, "ForLogcat > scanFinished()");
        // foundDevices was created when this discovery started, before scanReceiver was
        // registered, so it is non-null here.
        for (BluetoothDevice device : foundDevices) {
            logDeviceInfo(device);
        }
        // Unregisters scanReceiver, so a new discovery must register it again through
        // startBluetoothScanForAvailableDevices.
        stopBluetoothScanForAvailableDevices();
        // pairedDeviceFound was reset at scan start and is set only by handleDeviceFound, so this
        // reports whether this discovery saw the car.
        if (!pairedDeviceFound) {
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_PAIRED_DEVICE_NOT_FOUND");
        }
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SCAN_FINISHED");
    }

    // Notify the app that the Bluetooth scan for connected devices has finished.
    private void notifyConnectedScanFinished() {
        Logger.log(logTag, "ForLogcat > scanForConnectedFinished()");
        // addConnectedDevices only ever sets this flag to true, so a false here is the value held
        // before the scan.
        if (carDeviceConnected) {
            MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_CONNECTED");
            MobilityActions.addMetadataEvent(context, event);
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_CONNECTED");
        } else {
            MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");
            MobilityActions.addMetadataEvent(context, event);
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");
        }
        // Sent after the connection event in both branches.
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_CONNECTED_SCAN_FINISHED");
    }

    // Notify the app that the Bluetooth scan for connected devices has started.
    private void notifyConnectedScanStarted() {
        Logger.log(logTag, "ForLogcat > scanForConnectedStarted()");
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_CONNECTED_SCAN_STARTED");
    }

    /////////////////////////////// BLUETOOTH ACTIONS //////////////////
    private void disconnectManually() {
        Logger.log(logTag, "Device disconnected manually");
        MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");
        MobilityActions.addMetadataEvent(context, event);
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");

        // With the address cleared, later ACL and scan results no longer match until the address
        // is read again on started_recording or start_activity_tracking.
        pairedDeviceFound = false;
        carDeviceConnected = false;
        carBluetoothAddress = "";
    }

    // Handle the result of the Bluetooth scan for connected devices.
    private void addConnectedDevices(List<BluetoothDevice> devices) {
        // Only devices not already in connectedDevices count as new. For example, if HEADSET
        // returns [car] and A2DP then returns [car, speaker], the second call adds only speaker,
        // and the car is checked once.
        ArrayList<BluetoothDevice> newDevices = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            if (!connectedDevices.contains(device)) {
                newDevices.add(device);
            }
        }
        connectedDevices.addAll(newDevices);

        for (BluetoothDevice device : newDevices) {
            logDeviceInfo(device);
            // The loop stops at the car, so devices after it in newDevices are still added to the
            // list but are neither logged nor checked.
            if (device.getAddress().equals(carBluetoothAddress)) {
                carDeviceConnected = true;
                break;
            }
        }
    }

    // Handle the result of the Bluetooth scan for available devices.
    private void handleDeviceFound(BluetoothDevice device) {
        // Repeated reports of a device are ignored, so PAIRED_DEVICE_FOUND is sent at most once
        // per discovery.
        if (!foundDevices.contains(device)) {
            foundDevices.add(device);
            if (device.getAddress().equals(carBluetoothAddress)) {
                logDeviceInfo(device);
                MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND");
                MobilityActions.addMetadataEvent(context, event);
                MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND");
                pairedDeviceFound = true;
            }
        }
    }

    // Handle a device that has connected.
    private void handleDeviceConnected(BluetoothDevice device) {
        Logger.log(logTag, "ForLogcat > deviceConnected()");
        logDeviceInfo(device);
        // Other devices are logged and ignored; for the car, pairedDeviceFound is cleared on
        // connect and on disconnect alike.
        if (device.getAddress().equals(carBluetoothAddress)) {
            MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_CONNECTED");
            MobilityActions.addMetadataEvent(context, event);
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_CONNECTED");

            pairedDeviceFound = false;
            carDeviceConnected = true;
        }
    }

    // Handle a device that has disconnected.
    private void handleDeviceDisconnected(BluetoothDevice device) {
        Logger.log(logTag, "ForLogcat > deviceDisconnected()");
        logDeviceInfo(device);
        if (device.getAddress().equals(carBluetoothAddress)) {
            MetaDataEvent event = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");
            MobilityActions.addMetadataEvent(context, event);
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.BLUETOOTH_SENSOR_DEVICE_DISCONNECTED");

            pairedDeviceFound = false;
            carDeviceConnected = false;
        }
    }


    /**
     * Returns the field itself, which is null before the first discovery.
     */
    public List<BluetoothDevice> getFoundDevices() {
        return foundDevices;
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return connectedDevices;
    }

    //----------------------------------------------------------------------------------------------
    //---------------------------------------- HELPERS ---------------------------------------------
    //----------------------------------------------------------------------------------------------

    private void logDeviceInfo(BluetoothDevice device) {

        String deviceName = device.getName();
        String deviceHardwareAddress = device.getAddress(); // MAC address
        BluetoothClass deviceBluetoothClass = device.getBluetoothClass();

        // Devices without a BluetoothClass are not logged at all.
        if (deviceBluetoothClass != null) {
            Logger.log(logTag, "ForLogcat > deviceName:" + deviceName
                    + ", MAC address:" + deviceHardwareAddress
                    + ", deviceBluetoothClass:" + describeDeviceClass(deviceBluetoothClass.getDeviceClass()));
        }
    }

    /**
     * Maps a few device classes to labels; any other class is returned as its decimal number.
     */
    private String describeDeviceClass(int deviceClass) {
        switch (deviceClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                return "Headphones";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                return "HandsFree";
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                return "Wearable Headset";
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                return "Hifi Audio";
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                return "Computer Desktop";
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                return "Computer Laptop";
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                return "Wearable Watch";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                return "CAR";
            default:
                return String.valueOf(deviceClass);
        }
    }
}
