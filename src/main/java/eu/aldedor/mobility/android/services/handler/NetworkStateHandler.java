/*
 * Turns device connectivity changes into metadata events while monitoring is on: Wi-Fi and mobile
 * data availability, GPS on/off, cellular network generation and power-save mode, each sent
 * through MobilityActions.addMetadataEvent. onIntent reacts to recording and activity-tracking
 * broadcasts by calling startMonitoring or stopMonitoring, which register or unregister all four
 * sources together. The listener objects, the recorded network ids, the GPS flag, the last network
 * type and the recording flag are static, so every instance in the process shares them. The
 * network, GPS and network-type listeners compare each report with that stored state and only send
 * an event when it differs.
 */
package eu.aldedor.mobility.android.services.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.Logger;

public class NetworkStateHandler implements MobilityService.IntentHandler {

    public static final String TAG = "k";
    /**
     * -1 means no type seen yet; the first data-connection callback with any other type records
     * and reports it.
     */
    public static int lastNetworkType = -1;
    public static boolean gpsEnabled = false;
    /**
     * String form of the Network currently counted as mobile (and below, as Wi-Fi), or null when
     * none; it suppresses repeated TURNED_ON events for one network and lets onLost tell which
     * transport went down.
     */
    public static String mobileNetworkId;
    public static String wifiNetworkId;
    /**
     * Shared guard so startMonitoring registers everything at most once and stopMonitoring only
     * unregisters after a start.
     */
    public static boolean recording = false;
    public static boolean powerReceiverRegistered;
    public static ConnectivityManager.NetworkCallback networkCallback;
    public static BroadcastReceiver gpsReceiver;
    public static PhoneStateListener dataConnectionListener;
    public static BroadcastReceiver powerSaveReceiver;
    public ConnectivityManager connectivityManager;
    public TelephonyManager telephonyManager;
    public Context context;

    public NetworkStateHandler(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each listener is built only while its static slot is empty, so later handlers reuse the
        // first handler's objects; the network callback and phone listener capture that first
        // handler through NetworkStateHandler.this and send through its context and connectivity
        // manager.
        if(networkCallback == null) networkCallback = createNetworkCallback();
        if(gpsReceiver == null) gpsReceiver = createGpsReceiver();
        if(dataConnectionListener == null) dataConnectionListener = createDataConnectionListener();
        if(powerSaveReceiver == null) powerSaveReceiver = createPowerSaveReceiver();
    }

    /**
     * The telephony manager is fetched on each call and kept for stopPhoneListening. If listen
     * throws IllegalStateException, the listener is detached with LISTEN_NONE and registration is
     * tried once more; a second failure is only logged.
     */
    public final void startPhoneListening() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            try {
                telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }catch(IllegalStateException e) {
                // Re-register after clearing the previous listener
                Logger.log(TAG, e.getMessage());
                try {
                    stopPhoneListening();
                    telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                }catch(IllegalStateException retryError) {
                    Logger.log(TAG, retryError.getMessage());
                }
            }
        }
    }

    /**
     * Does nothing until startPhoneListening has fetched the telephony manager.
     */
    public final void stopPhoneListening() {
        if(telephonyManager != null) {
            telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public final void registerPowerSaveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        context.registerReceiver(powerSaveReceiver, filter);
        // Set only after registerReceiver returns, so unregisterPowerSaveReceiver skips the
        // unregister when registration never completed.
        powerReceiverRegistered = true;
    }

    public final void unregisterPowerSaveReceiver() {
        if(powerReceiverRegistered) {
            context.unregisterReceiver(powerSaveReceiver);
            powerReceiverRegistered = false;
        }
    }

    public final void unregisterGpsReceiver() {
        // No guard of its own; stopMonitoring only reaches it after startMonitoring registered the
        // receiver.
        context.unregisterReceiver(gpsReceiver);
    }

    /**
     * Forgetting both ids means the next registerNetworkCallback starts from the currently active
     * network only.
     */
    public final void clearNetworkState() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        mobileNetworkId = null;
        wifiNetworkId = null;

    }

    public final void registerNetworkCallback() {
        // The ids are seeded before registering because the platform then reports
        // already-connected networks through onAvailable; since their ids already match, no
        // TURNED_ON is sent for a network that was up before monitoring began.
        updateActiveNetwork();
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivityManager.registerNetworkCallback(builder.build(),  networkCallback);
    }

    /**
     * Example: TYPE_WIFI with false becomes WIFI_STATE_EVENT/TURNED_OFF; any type other than Wi-Fi
     * or mobile produces no event.
     */
    public final void sendNetworkEvent(final int type, final boolean isOn) {
        MetaDataEvent networkEvent = null;
        if(type == ConnectivityManager.TYPE_WIFI) {
            if(isOn) {
                networkEvent = new MetaDataEvent("WIFI_STATE_EVENT", "TURNED_ON");
            }else {
                networkEvent = new MetaDataEvent("WIFI_STATE_EVENT", "TURNED_OFF");
            }
        }else if(type == ConnectivityManager.TYPE_MOBILE) {
            if(isOn) {
                networkEvent = new MetaDataEvent("MOBILE_DATA_STATE_EVENT", "TURNED_ON");
            }else {
                networkEvent = new MetaDataEvent("MOBILE_DATA_STATE_EVENT", "TURNED_OFF");
            }
        }
        if(networkEvent != null) {
            MobilityActions.addMetadataEvent(context, networkEvent);
        }
    }

    public final void startMonitoring() {
        if(recording == false) {
            registerNetworkCallback();
            registerGpsReceiver();
            startPhoneListening();
            registerPowerSaveReceiver();
            // Set only after all four registrations return; the network ids are seeded before the
            // callback goes live.
            recording = true;
        }
    }

    public void stopMonitoring() {
        if(recording == true) {
            clearNetworkState();
            unregisterGpsReceiver();
            stopPhoneListening();
            unregisterPowerSaveReceiver();
            recording = false;
        }
    }

    @Override
    public void onIntent(Intent intent) {
        final String action = intent.getAction();
        AppPreferences preferences = new AppPreferences(context);
        // While metadata sensing is disabled and nothing is being monitored, every action is
        // ignored. Monitoring that is already running can still be stopped.
        if(preferences.getMetaDataSensingEnabled() == false && recording == false) return;
        // Only these four actions do anything. The activity-tracking pair acts only when
        // collecting data during sensing is enabled; the recording pair always acts.
        switch(action) {
            case "eu.aldedor.mobility.android.started_recording":
                startMonitoring();
                break;
            case "eu.aldedor.mobility.android.stoped_recording":
                stopMonitoring();
                break;
            case "eu.aldedor.mobility.android.start_activity_tracking":
                if(MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    startMonitoring();
                }
                break;
            case "eu.aldedor.mobility.android.stop_activity_tracking":
                if(MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    stopMonitoring();
                }
                break;
        }
    }

    public final BroadcastReceiver createGpsReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Provider-change broadcasts arrive for any location provider, so comparing GPS
                // state with the stored flag filters out the rest. Example: stored false and GPS
                // now on sets the flag and sends GPS_STATUS_EVENT/TURNED_ON; a later broadcast
                // with GPS still on sends nothing.
                if(manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) != isGpsEnabled()) {
                    setGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    String type = isGpsEnabled() ? "TURNED_ON" : "TURNED_OFF";
                    MetaDataEvent gpsEvent = new MetaDataEvent("GPS_STATUS_EVENT", type);
                    MobilityActions.addMetadataEvent(context, gpsEvent);
                }
            }
        };
    }

    public final void registerGpsReceiver() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(manager != null) {
            // Seeding the flag before the receiver starts keeps the first broadcast from reporting
            // a change made before monitoring; without a location manager the old value stays.
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        context.registerReceiver(gpsReceiver, filter);
    }

    public final ConnectivityManager.NetworkCallback createNetworkCallback() {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                NetworkCapabilities capabilities = getConnectivityManager(NetworkStateHandler.this).getNetworkCapabilities(network);

                // When the capabilities lookup returns null nothing is recorded or sent.
                if(capabilities != null) {
                    // Cellular is checked first, so a network with both transports counts as
                    // mobile. One id is kept per transport: a different network of the same
                    // transport replaces it and sends TURNED_ON again.
                    if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                            network.toString().equals(getMobileNetworkId()) == false) {
                        setMobileNetworkId(network.toString());
                        dispatchNetworkEvent(NetworkStateHandler.this, ConnectivityManager.TYPE_MOBILE, true);
                    }else if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            network.toString().equals(getWifiNetworkId()) == false) {
                        setWifiNetworkId(network.toString());
                        dispatchNetworkEvent(NetworkStateHandler.this, ConnectivityManager.TYPE_WIFI, true);
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // Matching on the stored id means losing a network that was not recorded, or whose
                // id was replaced, sends no event.
                if(network.toString().equals(getMobileNetworkId())) {
                    setMobileNetworkId(null);
                    dispatchNetworkEvent(NetworkStateHandler.this, ConnectivityManager.TYPE_MOBILE, false);
                }else if(network.toString().equals(getWifiNetworkId())) {
                    setWifiNetworkId(null);
                    dispatchNetworkEvent(NetworkStateHandler.this, ConnectivityManager.TYPE_WIFI, false);
                }
            }
        };
    }

    public final void updateActiveNetwork() {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

        // Only the id for the active network's transport is set and the other keeps its value;
        // with no active network or no capabilities, both are cleared.
        if(networkCapabilities != null && activeNetwork != null) {
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                wifiNetworkId = activeNetwork.toString();
            }else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                mobileNetworkId = activeNetwork.toString();
            }
        }else {
            mobileNetworkId =null;
            wifiNetworkId = null;
        }
    }

    public final PhoneStateListener createDataConnectionListener() {
        return new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                super.onDataConnectionStateChanged(state, networkType);
                // Only a change of network type is reported: LTE followed by LTE again gives one
                // NETWORK_TYPE/TYPE_4G event.
                if (getLastNetworkType() != networkType) {
                    setLastNetworkType(networkType);
                    // Null for any type getNetworkTypeName does not list; it is passed to the
                    // event as is.
                    String type = NetworkStateHandler.getNetworkTypeName(networkType);
                    Logger.log(getTag(), "Network type changed: " +type);

                    MetaDataEvent netEvent = new MetaDataEvent("NETWORK_TYPE", type);
                    MobilityActions.addMetadataEvent(getContext(NetworkStateHandler.this), netEvent);
                }
            }
        };
    }

    public final BroadcastReceiver createPowerSaveReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MetaDataEvent powerEvent;
                // Unlike the other listeners there is no stored state: every broadcast sends an
                // event with the mode read fresh.
                if(MobilityApi.isPowerSavingMode(context)) {
                    powerEvent = new MetaDataEvent("POWER_SAVE_MODE_EVENT", "TURNED_ON");
                }else {
                    powerEvent = new MetaDataEvent("POWER_SAVE_MODE_EVENT", "TURNED_OFF");
                }
                MobilityActions.addMetadataEvent(context, powerEvent);
            }
        };
    }

    public static String getNetworkTypeName(int type) {
        // Example: NETWORK_TYPE_HSPAP gives TYPE_3G and NETWORK_TYPE_NR gives TYPE_5G; unlisted
        // types, NETWORK_TYPE_UNKNOWN included, give null.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "TYPE_2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "TYPE_3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "TYPE_4G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "TYPE_3G";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "TYPE_2G";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "TYPE_3G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "TYPE_5G";
            default:
                return null;
        }
    }

    public static String getTag() {
        return TAG;
    }


    /**
     * Static accessors that take the handler let the anonymous callbacks reach a given instance's
     * fields; the setters below return the value they stored.
     */
    public static ConnectivityManager getConnectivityManager(NetworkStateHandler networkStateHandler) {
        return networkStateHandler.connectivityManager;
    }

    public static int getLastNetworkType() {
        return lastNetworkType;
    }

    public static int setLastNetworkType(int lastNetworkType) {
        NetworkStateHandler.lastNetworkType = lastNetworkType;
        return lastNetworkType;
    }

    public static Context getContext(NetworkStateHandler networkStateHandler) {
        return networkStateHandler.context;
    }

    public static void dispatchNetworkEvent(NetworkStateHandler networkStateHandler, int networkType, boolean enabled ) {
        networkStateHandler.sendNetworkEvent(networkType, enabled);
    }

    public static String setMobileNetworkId(String mobileNetworkId) {
        NetworkStateHandler.mobileNetworkId = mobileNetworkId;
        return mobileNetworkId;
    }

    public static String getMobileNetworkId() {
        return mobileNetworkId;
    }

    public static String setWifiNetworkId(String wifiNetworkId) {
        NetworkStateHandler.wifiNetworkId = wifiNetworkId;
        return wifiNetworkId;
    }

    public static String getWifiNetworkId() {
        return wifiNetworkId;
    }

    /**
     * True while a network of that transport is recorded as up.
     */
    public static boolean hasMobileNetworkId() {
        return (mobileNetworkId != null);
    }

    public static boolean hasWifiNetworkId() {
        return (wifiNetworkId != null);
    }

    public static boolean setGpsEnabled(boolean gpsEnabled) {
        NetworkStateHandler.gpsEnabled = gpsEnabled;
        return gpsEnabled;
    }

    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /**
     * Same value as isGpsEnabled.
     */
    public static boolean getGpsEnabled() {
        return gpsEnabled;
    }

}
