/*
 * Keeps one process-wide MobilityExtension that holds the binder to MobilityService and sends
 * events as in-app local broadcasts. The first getInstance call stores its Context in a static
 * field that dispatchAsyncEvent, the connection callback and unbindService all use, so getInstance
 * must run before any of them. Once the service connects, the callback stores the IMobilityService
 * proxy, sets connected and fires the initialized event; getMobilityService throws until then and
 * again after a disconnect or unbind.
 */
package eu.aldedor.mobility.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.aldedor.mobility.android.IMobilityService;
import eu.aldedor.mobility.android.api.exceptions.MobilityServiceException;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.Logger;

public class MobilityExtension {

    private static final String TAG = "MobilityExtension";
    private static MobilityExtension instance = null;
    /**
     * Set only on the first getInstance call; contexts passed later are ignored.
     */
    private static Context context = null;
    /**
     * flag to see whether the MobilityService has bound correctly to {@link MobilityExtension}
     */
    public boolean connected = false;
    /**
     * callback retrieving connection updates from the {@link MobilityService}
     */
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mobilityService = IMobilityService.MobilityServiceStub.asInterface(service);
            connected = true;

            // Fired after mobilityService and connected are set, so a listener reacting to it
            // finds the service available.
            MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.initialized");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = false;
            mobilityService = null;
        }
    };
    private IMobilityService mobilityService;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized MobilityExtension getInstance(Context context) {
        if (instance == null) {
            instance = new MobilityExtension();
            MobilityExtension.context = context;
        }

        return instance;
    }

    /**
     * this method sends asynchronous events as local broadcasts
     *
     * @param eventName {@link String}
     * @param message   {@link String}
     */
    public static void dispatchAsyncEvent(String eventName, String message) {
        // The event name is the broadcast action and the text travels in the "message" extra;
        // context is null until getInstance has been called.
        Intent intent = new Intent(eventName);
        intent.setAction(eventName);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public IMobilityService getMobilityService() throws MobilityServiceException {
        if (mobilityService == null) {
            throw new MobilityServiceException();
        }

        return mobilityService;
    }

    public void unbindService() {
        // Unbinds only while the service reports it is running; an exception from unbindService is
        // logged and leaves connected and mobilityService unchanged.
        if (context != null && MobilityService.isRunning() && connection != null) {
            try {
                context.unbindService(connection);
                connected = false;
                mobilityService = null;
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }
}
