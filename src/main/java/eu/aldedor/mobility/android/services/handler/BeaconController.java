/*
 * Drives the AltBeacon BeaconManager for two jobs. It monitors one paired-beacon region built from
 * UUID, major and minor preferences, and reports entering and leaving it as metadata and mobility
 * events while mirroring the state in the close-to-beacon preference. It also ranges a scan region
 * to fill detectedBeacons. As the BeaconConsumer, it lets the library bind through it:
 * bindBeaconService checks preferences and permissions, sets up foreground-service scanning and
 * binds, and the library then calls onBeaconServiceConnect, which applies scan periods and starts
 * monitoring. A Bluetooth state receiver restarts or stops monitoring as the adapter turns on or
 * off, and unbindBeaconService undoes the setup.
 */
package eu.aldedor.mobility.android.services.handler;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityExtension;
import eu.aldedor.mobility.android.api.exceptions.MobilityServiceException;
import eu.aldedor.mobility.android.models.DetectedBeacon;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.util.DeviceSettingsUtils;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;

public class BeaconController implements BeaconConsumer {

    private static final String TAG = "h";
    private Context context;
    private AppPreferences prefs;
    private Region monitorRegion;
    private Region scanRegion;
    private final BeaconManager beaconManager;
    /**
     * Replaced in content on each ranging callback. The getter hands out this same list, not a
     * copy.
     */
    private List<DetectedBeacon> detectedBeacons = new ArrayList<>();
    private boolean bluetoothListening = false;
    /**
     * In-memory copy of the close-to-beacon state. It stops enter or exit from being sent twice in
     * a row.
     */
    private boolean closeToBeacon = false;
    /**
     * True until the first region state arrives after monitoring starts, so only that first
     * determination is reported. stopMonitoringForBeacons resets it.
     */
    private boolean regionUnknown = true;
    /**
     * Set in bindBeaconService just before binding and cleared in unbindBeaconService.
     * isBeaconActive reports it.
     */
    private boolean beaconActive = false;



    public BeaconController(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        detectedBeacons = new ArrayList<>();


        // Static library settings, applied before the instance is fetched. The exit period of
        // 30000 ms is how long the library waits without detections before reporting a region
        // exit.
        BeaconManager.setAndroidLScanningDisabled(true);
        BeaconManager.setRegionExitPeriod(30000L);

        beaconManager = BeaconManager.getInstanceForApplication(context);

        // Adds a layout parser to the shared manager. Beacons whose advertisement doesn't fit a
        // registered layout are not decoded.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        //prepare powersave
        org.altbeacon.beacon.powersave.BackgroundPowerSaver powersave = new org.altbeacon.beacon.powersave.BackgroundPowerSaver(getApplicationContext());
    }

    private void startBluetoothChangeListener() {
        Logger.log(TAG, "ForLogcat > startBluetoothChangeListener()");
        // Set before registering so stopBluetoothChangeListener knows to unregister.
        bluetoothListening = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    private void stopBluetoothChangeListener() {
        Logger.log(TAG, "ForLogcat > stopBluetoothChangeListener()");
        if (bluetoothListening) {
            try {
                // An IllegalArgumentException from unregistering a receiver that isn't registered
                // is logged, and the flag is cleared anyway.
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, "ForLogcat > stopBluetoothChangeListener() e:" + e);
            }
            bluetoothListening = false;
        }
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Defaults to -1 when the extra is missing, which matches neither branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Logger.log(TAG, "Bluetooth state changed new state: " + state);

                if (state == BluetoothAdapter.STATE_ON) {
                    // Monitoring restarts only if a paired UUID is configured. Turning Bluetooth
                    // off always clears the preference and sends an exit.
                    if (!prefs.getBeaconUuid().isEmpty())
                        startMonitoringForBeacons();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    stopMonitoringForBeacons();
                    prefs.setCloseToBeacon(false);
                    dispatchBeaconExit();
                }
            }
        }
    };



    @Override
    public void onBeaconServiceConnect() {
        Logger.log(TAG, "onBeaconServiceConnect()");
        // Called by the library once the bind completes. Foreground periods are set here, and the
        // background ones in bindBeaconService.
        prefs.setBeaconDetection(true);

        beaconManager.setForegroundBetweenScanPeriod(prefs.getBeaconInBetweenScanPeriod());
        beaconManager.setForegroundScanPeriod(prefs.getBeaconScanPeriod());

        try {
            // Pushes the new periods to the running scanner. A RemoteException is printed and
            // monitoring still starts.
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!prefs.getBeaconUuid().isEmpty())
            startMonitoringForBeacons();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // The flags argument is not used, and BIND_AUTO_CREATE is always passed. The service is
        // also started, as a foreground service from Android O on, and true is returned whatever
        // the bind result.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
        return true;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // The service was started as well as bound, so it is stopped explicitly before unbinding.
        context.stopService(new Intent(context, BeaconService.class));
        context.unbindService(conn);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the stored context, which the power saver and the permission check use.
        return this.context;
    }

    /**
     * Requires Bluetooth tracking enabled in preferences and scan permissions. A missing
     * permission fires BEACON_MISSING_PERMISSIONS instead of throwing. Setup runs only when
     * isBound(this) returns false.
     */
    public void bindBeaconService() {
        Logger.log(TAG, "bindBeaconService()");

        if (!new AppPreferences(context).isBluetoothTrackingEnabled()) {
            Logger.log(TAG, "Bluetooth tracking disabled");
            return;
        }

        if (!PermissionMonitor.hasScanPermissions(getApplicationContext())) {
            Logger.log(TAG, "Missing permission for beacon");

            MobilityActions.fireMobilityEvent(getApplicationContext(), "eu.aldedor.mobility.BEACON_MISSING_PERMISSIONS");
            return;
        }


        try {
            if (!beaconManager.isBound(this)) {
                // The foreground-scanning notification is taken from the running MobilityService.
                // A MobilityServiceException from that lookup lands in the catch below, and
                // nothing is bound.
                Notification notification = MobilityExtension.getInstance(context).getMobilityService().getCurrentNotification();
                Logger.log(TAG, "setting notification for foreground service: " + notification);

                // The library runs scanning in a foreground service, showing this notification
                // under ID 1.
                beaconManager.enableForegroundServiceScanning(notification, 1);


                // Scheduled scan jobs are turned off so that scanning runs in that foreground
                // service.
                beaconManager.setEnableScheduledScanJobs(false);

                beaconManager.setBackgroundBetweenScanPeriod(prefs.getBeaconInBetweenScanPeriod());
                beaconManager.setBackgroundScanPeriod(prefs.getBeaconScanPeriod());

                Logger.log(TAG, "Notification for Foreground service set");
                beaconActive = true;

                // Binding leads the library to call onBeaconServiceConnect, which starts
                // monitoring.
                beaconManager.bind(this);

                // The Bluetooth listener is added only when this call did the binding, so repeated
                // calls don't stack it.
                startBluetoothChangeListener();
            }
        } catch (RemoteException e) {
            Logger.log(TAG, e.getMessage());
            e.printStackTrace();
        } catch (MobilityServiceException e) {
            Logger.log(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Logger.log(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Clears the close-to-beacon preference first. Monitoring and ranging are then stopped before
     * unbind(this), and the Bluetooth listener is removed last.
     */
    public void unbindBeaconService() {
        Logger.log(TAG, "unbindBeaconService()");
        beaconActive = false;
        prefs.setCloseToBeacon(false);
        if (beaconManager != null) {
            stopMonitoringForBeacons();
            stopBeaconScanning();
            beaconManager.unbind(this);
            stopBluetoothChangeListener();
        }
    }

    /**
     * Callers get the same list that the ranging callback clears and refills.
     */
    public List<DetectedBeacon> getDetectedBeacons() {
        return detectedBeacons;
    }

    public boolean isBeaconActive() {
        return beaconActive;
    }

    private void dispatchBeaconEnter() {
        // Sends the metadata event first, then the mobility event. didDetermineStateForRegion
        // sends the same pair inline.
        Logger.log(TAG, ">>> Dispatch MobilityCallbackEvents.PAIRED_BEACON_ENTER");
        MetaDataEvent event = new MetaDataEvent("BEACON_EVENT", "BEACON_CONNECTED");
        MobilityActions.addMetadataEvent(context, event);

        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.paired_beacon_enter");
    }

    private void dispatchBeaconExit() {
        Logger.log(TAG, ">>> Dispatch MobilityCallbackEvents.PAIRED_BEACON_EXIT");
        MetaDataEvent event = new MetaDataEvent("BEACON_EVENT", "BEACON_DISCONNECTED");
        MobilityActions.addMetadataEvent(context, event);

        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.paired_beacon_exit");
    }

    public void startMonitoringForBeacons() {

        // Returns with no retry. bluetoothReceiver calls this again when the adapter reaches
        // STATE_ON.
        if (!DeviceSettingsUtils.isBluetoothEnabled()) {
            Logger.log(TAG, "Can't start monitoring for beacons bluetooth is off");
            return;
        }

        monitorRegion = new Region("eu.aldedor.drivercopilot.pairedBeaconRegion",
                Identifier.parse(prefs.getBeaconUuid()),
                Identifier.parse(prefs.getBeaconMajor()),
                Identifier.parse(prefs.getBeaconMinor()));

        Logger.log(TAG, "startMonitoringForBeacons in region " + monitorRegion);
        // Old notifiers are removed so that repeated starts don't leave several notifiers each
        // sending enter and exit.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                // Enter is sent only on a change from not-close, so repeated callbacks don't
                // repeat it.
                if (!closeToBeacon) {
                    closeToBeacon = true;
                    prefs.setCloseToBeacon(true);
                    dispatchBeaconEnter();
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                // State 1 is taken as inside and any other value as outside. Example: monitoring
                // starts while near the beacon, so state 1 sends enter and sets closeToBeacon, and
                // a later didEnterRegion then sends nothing.
                if (regionUnknown) {
                    regionUnknown = false;
                    if (state == 1) {
                        Logger.log(TAG, "region state: inside");
                        MetaDataEvent event = new MetaDataEvent("BEACON_EVENT", "BEACON_CONNECTED");
                        MobilityActions.addMetadataEvent(context, event);
                        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.paired_beacon_enter");
                        closeToBeacon = true;
                        prefs.setCloseToBeacon(true);
                    } else {
                        Logger.log(TAG, "region state: outside(" + state + ")");
                        MetaDataEvent event = new MetaDataEvent("BEACON_EVENT", "BEACON_DISCONNECTED");
                        MobilityActions.addMetadataEvent(context, event);

                        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.paired_beacon_exit");
                        closeToBeacon = false;
                        prefs.setCloseToBeacon(false);
                    }
                }
            }

            @Override
            public void didExitRegion(Region region) {
                // Exit is sent only if an enter or inside state was recorded first.
                if (closeToBeacon) {
                    closeToBeacon = false;
                    prefs.setCloseToBeacon(false);
                    dispatchBeaconExit();
                    Logger.log(TAG, "didExitRegion");
                }
            }
        });
        try {
            beaconManager.startMonitoringBeaconsInRegion(monitorRegion);
            // Set only when startMonitoringBeaconsInRegion returns without throwing.
            prefs.setBeaconScanningInProgress(true);
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void stopMonitoringForBeacons() {
        try {
            Logger.log(TAG, "stopMonitoringForBeacons in region " + monitorRegion);
            // Does nothing if monitoring never started. Resetting regionUnknown lets the next
            // start report its first state again, while closeToBeacon keeps its value.
            if (monitorRegion != null) {
                beaconManager.stopMonitoringBeaconsInRegion(monitorRegion);
                beaconManager.removeAllMonitorNotifiers();
                prefs.setBeaconScanningInProgress(false);
                monitorRegion = null;
                regionUnknown = true;
            }
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void startBeaconScanning() {

        // With no scan UUID the identifier is null, and major and minor are always null; in an
        // AltBeacon Region a null identifier matches any value.
        scanRegion = new Region("eu.aldedor.drivercopilot.beaconScanningRegion", prefs.getScanBeaconUuid() != null ? Identifier.parse(prefs.getScanBeaconUuid()) : null, null, null);
        Logger.log(TAG, "startBeaconScanning in region " + scanRegion);

        // Replaces earlier range notifiers so only this one fills detectedBeacons.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                Logger.log(TAG, "============================================");
                Logger.log(TAG, "didRangeBeaconsInRegion()");
                // Cleared on each callback, so the list holds only the latest ranging cycle, and
                // an empty cycle leaves it empty.
                detectedBeacons.clear();
                for (Beacon beacon : beacons) {
                    String uuid = beacon.getId1().toString();
                    String major = beacon.getId2().toString();
                    String minor = beacon.getId3().toString();
                    // The value stored as the fourth DetectedBeacon argument is the beacon's
                    // Bluetooth address, held in the variable rssi.
                    String rssi = beacon.getBluetoothAddress();
                    Logger.log(TAG, String.format("DETECTED beacon with UUID:%s Major:%s  Minor:%s!", uuid, major, minor));
                    detectedBeacons.add(new DetectedBeacon(uuid, major, minor, rssi));
                }
            }
        });

        try {
            Logger.log(TAG, "startRanging()");
            beaconManager.startRangingBeaconsInRegion(scanRegion);
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void stopBeaconScanning() {
        try {
            Logger.log(TAG, "stopBeaconScanning in region " + scanRegion);
            // Does nothing if ranging never started. detectedBeacons is not cleared, so it keeps
            // the last cycle's results.
            if (scanRegion != null) {
                beaconManager.stopRangingBeaconsInRegion(scanRegion);
                beaconManager.removeAllRangeNotifiers();
                scanRegion = null;
            }
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }
}
