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
import org.altbeacon.beacon.c;
import org.altbeacon.beacon.service.BeaconService;

/**
 * Monitors one paired-beacon region built from the stored UUID, major and minor. It can also range
 * a scan region. Enter and exit become metadata events plus mobility events, and the
 * close-to-beacon preference mirrors the current state.
 */
public class BeaconController implements org.altbeacon.beacon.d {

    private static final String TAG = "h";
    private Context context;
    private AppPreferences prefs;
    private org.altbeacon.beacon.j monitorRegion;
    private org.altbeacon.beacon.j scanRegion;
    private final BeaconManager beaconManager;
    /**
     * The list is replaced on each ranging callback. getDetectedBeacons returns this same list, so
     * callers see later updates.
     */
    private List<DetectedBeacon> detectedBeacons = new ArrayList<>();
    private boolean bluetoothListening = false;
    private boolean closeToBeacon = false;
    /**
     * True until the first region-state report after monitoring starts. stopMonitoringForBeacons
     * sets it back, so the next start reports its initial state again.
     */
    private boolean regionUnknown = true;
    private boolean beaconActive = false;



    public BeaconController(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        detectedBeacons = new ArrayList<>();


        BeaconManager.U(true);
        BeaconManager.b0(30000L);

        beaconManager = BeaconManager.z(context);

        beaconManager.q().add(new BeaconParser().s("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        //prepare powersave
        org.altbeacon.beacon.powersave.a powersave = new org.altbeacon.beacon.powersave.a(d());
    }

    private void startBluetoothChangeListener() {
        Logger.log(TAG, "ForLogcat > startBluetoothChangeListener()");
        // The flag is set before registering so that stopBluetoothChangeListener attempts the
        // unregister.
        bluetoothListening = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    private void stopBluetoothChangeListener() {
        Logger.log(TAG, "ForLogcat > stopBluetoothChangeListener()");
        if (bluetoothListening) {
            try {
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
                // The -1 default matches neither ON nor OFF, so a missing extra is ignored.
                // Turning-on and turning-off states are ignored too.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Logger.log(TAG, "Bluetooth state changed new state: " + state);

                // Turning Bluetooth on resumes monitoring only when a paired UUID is stored.
                // Turning it off reports an exit even if no enter was reported.
                if (state == BluetoothAdapter.STATE_ON) {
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
    public void b() {
        Logger.log(TAG, "onBeaconServiceConnect()");
        prefs.setBeaconDetection(true);

        beaconManager.Z(prefs.getBeaconInBetweenScanPeriod());
        beaconManager.a0(prefs.getBeaconScanPeriod());

        try {
            // A RemoteException is only printed, and monitoring is still attempted.
            beaconManager.k0();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!prefs.getBeaconUuid().isEmpty())
            startMonitoringForBeacons();
    }

    @Override
    public boolean c(Intent intent, ServiceConnection conn, int flags) {
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (android.os.Build.VERSION.SDK_INT >= 26)
            context.startForegroundService(intent);
        else
            context.startService(intent);
        return true;
    }

    @Override
    public void a(ServiceConnection conn) {
        context.stopService(new Intent(context, BeaconService.class));
        context.unbindService(conn);
    }

    @Override
    public Context d() {
        return this.context;
    }

    /**
     * Requires Bluetooth tracking enabled in preferences and scan permissions. A missing
     * permission fires BEACON_MISSING_PERMISSIONS instead of throwing. Setup runs only when
     * N(this) returns false.
     */
    public void bindBeaconService() {
        Logger.log(TAG, "bindBeaconService()");

        if (!new AppPreferences(context).isBluetoothTrackingEnabled()) {
            Logger.log(TAG, "Bluetooth tracking disabled");
            return;
        }

        if (!PermissionMonitor.hasScanPermissions(d())) {
            Logger.log(TAG, "Missing permission for beacon");

            MobilityActions.fireMobilityEvent(d(), "eu.aldedor.mobility.BEACON_MISSING_PERMISSIONS");
            return;
        }


        try {
            if (!beaconManager.N(this)) {
                Notification notification = MobilityExtension.getInstance(context).getMobilityService().getCurrentNotification();
                Logger.log(TAG, "setting notification for foreground service: " + notification);

                beaconManager.m(notification, 1);


                beaconManager.Y(false);

                beaconManager.V(prefs.getBeaconInBetweenScanPeriod());
                beaconManager.X(prefs.getBeaconScanPeriod());

                Logger.log(TAG, "Notification for Foreground service set");
                beaconActive = true;

                beaconManager.i(this);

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
     * j0(this), and the Bluetooth listener is removed last.
     */
    public void unbindBeaconService() {
        Logger.log(TAG, "unbindBeaconService()");
        beaconActive = false;
        prefs.setCloseToBeacon(false);
        if (beaconManager != null) {
            stopMonitoringForBeacons();
            stopBeaconScanning();
            beaconManager.j0(this);
            stopBluetoothChangeListener();
        }
    }

    public List<DetectedBeacon> getDetectedBeacons() {
        return detectedBeacons;
    }

    public boolean isBeaconActive() {
        return beaconActive;
    }

    private void dispatchBeaconEnter() {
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

        // Monitoring needs Bluetooth on. Each call rebuilds monitorRegion from the current
        // preferences.
        if (!DeviceSettingsUtils.isBluetoothEnabled()) {
            Logger.log(TAG, "Can't start monitoring for beacons bluetooth is off");
            return;
        }

        monitorRegion = new org.altbeacon.beacon.j("eu.aldedor.drivercopilot.pairedBeaconRegion",
                org.altbeacon.beacon.f.h(prefs.getBeaconUuid()),
                org.altbeacon.beacon.f.h(prefs.getBeaconMajor()),
                org.altbeacon.beacon.f.h(prefs.getBeaconMinor()));

        Logger.log(TAG, "startMonitoringForBeacons in region " + monitorRegion);
        beaconManager.R();
        beaconManager.e(new org.altbeacon.beacon.h() {
            @Override
            public void a(org.altbeacon.beacon.j region) {
                // An enter is reported once, and then not again until an exit clears
                // closeToBeacon.
                if (!closeToBeacon) {
                    closeToBeacon = true;
                    prefs.setCloseToBeacon(true);
                    dispatchBeaconEnter();
                }
            }

            @Override
            public void b(int state, org.altbeacon.beacon.j region) {
                // Only the first state report after monitoring starts is used. State 1 is treated
                // as inside, as logged, and any other value as outside. The same events as
                // dispatchBeaconEnter/Exit are sent here directly.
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
            public void c(org.altbeacon.beacon.j region) {
                // An exit is reported only after an enter or an inside state was recorded.
                if (closeToBeacon) {
                    closeToBeacon = false;
                    prefs.setCloseToBeacon(false);
                    dispatchBeaconExit();
                    Logger.log(TAG, "didExitRegion");
                }
            }
        });
        try {
            beaconManager.e0(monitorRegion);
            // Set only when e0 returns without throwing.
            prefs.setBeaconScanningInProgress(true);
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void stopMonitoringForBeacons() {
        try {
            Logger.log(TAG, "stopMonitoringForBeacons in region " + monitorRegion);
            // A null monitorRegion means monitoring is not running, so a second call does nothing.
            if (monitorRegion != null) {
                beaconManager.g0(monitorRegion);
                beaconManager.R();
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

        // With no scan UUID stored, every identifier passed is null.
        scanRegion = new org.altbeacon.beacon.j("eu.aldedor.drivercopilot.beaconScanningRegion", prefs.getScanBeaconUuid() != null ? org.altbeacon.beacon.f.h(prefs.getScanBeaconUuid()) : null, null, null);
        Logger.log(TAG, "startBeaconScanning in region " + scanRegion);

        beaconManager.S();
        beaconManager.f(new org.altbeacon.beacon.i() {
            @Override
            public void a(Collection<c> beacons, org.altbeacon.beacon.j region) {
                Logger.log(TAG, "============================================");
                Logger.log(TAG, "didRangeBeaconsInRegion()");
                // Cleared on every callback, so the list holds only the latest batch. An empty
                // batch leaves it empty.
                detectedBeacons.clear();
                for (c beacon : beacons) {
                    String uuid = beacon.l().toString();
                    String major = beacon.m().toString();
                    String minor = beacon.n().toString();
                    String rssi = beacon.d();
                    Logger.log(TAG, String.format("DETECTED beacon with UUID:%s Major:%s  Minor:%s!", uuid, major, minor));
                    detectedBeacons.add(new DetectedBeacon(uuid, major, minor, rssi));
                }
            }
        });

        try {
            Logger.log(TAG, "startRanging()");
            beaconManager.f0(scanRegion);
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void stopBeaconScanning() {
        try {
            Logger.log(TAG, "stopBeaconScanning in region " + scanRegion);
            // A null scanRegion means ranging is not running, so a repeated stop does nothing.
            if (scanRegion != null) {
                beaconManager.h0(scanRegion);
                beaconManager.S();
                scanRegion = null;
            }
        } catch (RemoteException | NullPointerException ex) {
            Logger.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }
}
