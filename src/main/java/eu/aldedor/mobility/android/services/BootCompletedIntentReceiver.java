/*
 * On a device boot broadcast, starts the mobility service and then re-registers the geofences
 * through GeofenceManager; any other action is only logged.
 */
package eu.aldedor.mobility.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.util.Logger;

/**
 * Receiver which is responsible for receiving device reboot event.
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {

    public final String tag = BootCompletedIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(tag, "Broadcast event received:" + intent.getAction()  );

        // The action is compared as a plain string, so a null action simply fails the check. The
        // service is started before the geofences are registered again.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            MobilityActions.startService(context);
            Logger.log(tag, "Broadcast event " + intent.getAction() + " started service after reboot");
            GeofenceManager.getInstance(context).reRegisterGeofences();
        }
    }
}
